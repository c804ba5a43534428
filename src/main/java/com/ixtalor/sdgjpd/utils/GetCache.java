/*
 * Formats a byte count as a string with two decimals in 1024-based GB, MB or KB. Negative counts
 * give null.
 */
package com.ixtalor.sdgjpd.utils;

public class GetCache {
	/**
	 * 转换文件大小
	 * 
	 * @param fileNum 文件字节数
	 * @return 带单位的大小，负数时为null
	 */
	public static String formatFileSize(long fileNum) {
		int sub_string=0;
		String fileSizeString = null;
		if (fileNum >= 1024 * 1024 * 1024) {
			// Appending "000" makes sure at least two digits follow the point before the string is
			// cut at the point's index + 3.
			sub_string=String.valueOf((float) fileNum / (1024 * 1024 * 1024)).indexOf(".");
			fileSizeString = new StringBuilder()
					.append((float) fileNum / (1024 * 1024 * 1024) + "000")
					.toString().substring(0, sub_string+3)
					+ "GB";
		} else if (fileNum >= 1024 * 1024) {
			sub_string=String.valueOf((float) fileNum / (1024 * 1024)).indexOf(".");
			fileSizeString = new StringBuilder()
					.append((float) fileNum / (1024 * 1024) + "000")
					.toString().substring(0, sub_string+3)
					+ "MB";
		} else if (fileNum >= 0) {
			// Example: 1536 gives 1.5, so the string is "1.5000", the point is at index 1, and
			// substring(0, 4) yields "1.50KB".
			sub_string=String.valueOf((float) fileNum / (1024)).indexOf(".");
			fileSizeString = new StringBuilder()
					.append((float) fileNum / (1024) + "000")
					.toString().substring(0, sub_string+3)
					+ "KB";
		}

		return fileSizeString;
	}
	
}
