/*
 * Converts text and bytes to and from Base64 with Android's Base64 and DEFAULT flags, through one
 * lazily created shared instance. The string methods wrap the byte methods, encoding the text as
 * UTF-8 first or reading the decoded bytes back as UTF-8.
 */
package com.cyvolio.aplyer.aplayerdemo.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64工具类
 */
public class Base64Util {
	private static Base64Util instance;
	public static Base64Util getInstance(){
		if (null == instance) {
			instance = new Base64Util();
		}
		return instance;
	}
	
	/**
	 * 编码字符串，返回字符串 
	 * @param str 源字符串
	 */
	public String encode(String str){
		String result = null;
		try {
			// Base64 output is ASCII, so building the String with the default charset keeps it
			// intact.
			result = new String(encode(str.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Null is returned only if UTF-8 is unsupported.
		return result;
	}
	
	/**
	 * 编码字节数组，返回字节数组
	 * @param bytes 源字节数组
	 */
	public byte[] encode(byte[] bytes){
		// DEFAULT inserts line breaks into long output.
		return Base64.encode(bytes, Base64.DEFAULT);
	}
	
	/**
	 * 解码字符串，返回字符串 
	 * @param encoded 源字符串
	 */
	public String decode(String encoded){
		String result = null;
		try {
			result = new String(decode(encoded.getBytes()), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 解码字节数组，返回字节数组
	 * @param encoded 源字节数组
	 */
	public byte[] decode(byte[] encoded){
	    return Base64.decode(encoded, Base64.DEFAULT);
	}

	
}
