/*
 * Saves a server XML reply as a Base64 text file and reads it back as a string. createXML removes
 * the rtn element, encodes the rest as UTF-8 Base64 and overwrites the file. readFileByChars reads
 * the file, drops carriage returns and decodes it. Both swallow exceptions: createXML then returns
 * false and readFileByChars returns an empty string.
 */
package com.ixtalor.sdgjpd.utils;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class Dom4jResolveXML {
		
	/** 生成xml文件 */
	public boolean createXML(String fileUrl, String resule) {
		boolean isSucc = false;
		try {
			// Both tags must be present, or substring throws and false is returned. The +6 covers
			// the length of "</rtn>", so the closing tag is cut too.
			String temp = resule.replace(resule.substring(resule.indexOf("<rtn>"), resule.lastIndexOf("</rtn>")+6), "");
			BASE64Encoder base64en = new BASE64Encoder();
			//获取经过Base64编码后的字符串
			String tempjiami =base64en.encode(temp.getBytes("UTF-8"));  
			File file = new File(fileUrl);
			if (!file.exists()) {
				file.createNewFile();
			}
			// 采用字符流，向文件中写入内容
			FileWriter fw = new FileWriter(fileUrl);
			fw.write(tempjiami, 0, tempjiami.length());
			fw.flush();
			fw.close();
			isSucc = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSucc;
	}

	/** 删除xml文件 */
	public void deleteXML(String fileURL) {
		File file = new File(fileURL);
		if(file.exists())
		file.delete();
	}
	
	/** 读文件，返回字符串 */
	public String readFileByChars(String fileURL) {
		StringBuffer result = new StringBuffer();
		StringBuffer tempResult = new StringBuffer();
		Reader reader = null;
		try {
			char[] tempchars = new char[10];
			reader = new InputStreamReader(new FileInputStream(fileURL));// 建立一个输入流对象
			int charRead = 0;
			while ((charRead = reader.read(tempchars)) != -1) {
				// 跳过\r字符
				if (charRead == tempchars.length && tempchars[tempchars.length-1]!='\r')
					tempResult.append(tempchars);
				else {
					for (int i = 0; i < charRead; i++) {
						if (tempchars[i] == '\r') {
							continue;
						} else {
							tempResult.append(tempchars[i]);
						}
					}
				}
			}
			BASE64Decoder decoder = new BASE64Decoder();
			// Decoding runs only after the whole file is read; a decode failure leaves result
			// empty.
			result.append(new String(decoder.decodeBuffer(tempResult.toString()), "UTF-8"));  
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
		return result.toString();
	}
}
