/*
 * Returns a random UUID as a 36-character hyphenated string.
 */
package com.ixtalor.sdgjpd.utils;

import java.util.UUID;

public class UUIDGenerator {
	
	public static String getUUID(){
		return UUID.randomUUID().toString();
	}
	
}
