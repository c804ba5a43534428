package com.ixtalor.sdgjpd;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
