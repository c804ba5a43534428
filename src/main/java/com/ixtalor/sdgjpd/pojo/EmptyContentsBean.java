/*
 * Declares an empty class that carries no data.
 */
package com.ixtalor.sdgjpd.pojo;

public class EmptyContentsBean {

}
