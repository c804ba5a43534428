package com.ixtalor.sdgjpd.utils;

/**
 * 图片验证码工具。代码里只声明了这个类型的字段（ForgotPasswordActivity.bpCode），没有用到它的任何成员。
 */
public class BPUtil {
}
