/*
 * Repairs text whose bytes were decoded with the wrong charset: hasInvalidCharacter detects
 * characters in the U+0080 to U+00FF range, and getFittableString or getGBKString turn the string
 * back into its ISO-8859-1 bytes and decode them again, with hasSpecialCharacter rejecting any
 * result that contains U+FFFD.
 */
package com.raldero.ucha.util;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public class CharacterUtil {
	private static final String TAG = CharacterUtil.class.getSimpleName();
	
	private static final String ISO8859_1 = "ISO-8859-1";
	
	/**
	 * Example: "Ã©" gives the bytes C3 A9, which decode as UTF-8 to "é", so "é" is returned. If
	 * both UTF-8 and gb2312 produce U+FFFD, or a charset is unsupported, the input comes back
	 * unchanged.
	 */
	public static String getFittableString(String inString) {
		if(!hasInvalidCharacter(inString)){
	    	Log.i(TAG, "Normal String:" + inString);
		}else{
	    	try {
				String okString = new String(inString.getBytes(ISO8859_1), "UTF-8");
		    	if(!hasSpecialCharacter(okString)){
		    		inString = okString;
		    		Log.i(TAG, "UTF-8 String:" + inString);
		    	}else{
			    	okString = new String(inString.getBytes(ISO8859_1), "gb2312");
			    	if(!hasSpecialCharacter(okString)){
			    		inString = okString;
			    		Log.i(TAG, "GB2312 String:" + inString);
			    	}
		    	}
			} catch (UnsupportedEncodingException e) {
			}
		    
		}
    	return inString;
	}
	
	/**
	 * Round-trips the string through each charset in turn and returns the first one that gives it
	 * back unchanged, so ASCII-only text always reports gb2312.
	 */
	public static String guessEncoding(String str) {
		try {
			String s = new String(str.getBytes("gb2312"), "gb2312");
			if (s.equals(str)) {
				return "gb2312";
			}
			s = new String(str.getBytes("utf-8"), "utf-8");
			if (s.equals(str)) {
				return "utf-8";
			}
			s = new String(str.getBytes("gbk"), "gbk");
			if (s.equals(str)) {
				return "gbk";
			}
			s = new String(str.getBytes("gb18030"), "gb18030");
			if (s.equals(str)) {
				return "gb18030";
			}
			s = new String(str.getBytes("ISO-8859-1"), "ISO-8859-1");
			if (s.equals(str)) {
				return "ISO-8859-1";
			}
		} catch (Exception exception) {
		}
		return "Unknow encoding";
	}
	
	/**
	 * 字符串中是否不含U+FFFD和U+FFFF字符
	 * @param chineseStr
	 * @return
	 */
	public static boolean isChineseCharacter(String chineseStr) {
		// Empty input returns true, and the >= 0 test always holds for a char.
		char[] charArray = chineseStr.toCharArray();
		for (int i = 0; i < charArray.length; i++) {
			//U+FFFD和U+FFFF以外的字符均视为有效，否则返回false
			if (charArray[i]>=0 && charArray[i]<0xfffd) 
			 continue;
			if (charArray[i]>0xfffd && charArray[i]<0xffff) 
			continue;
			return false;
		}
		return true;
	}
	
	public static boolean hasSpecialCharacter(String inString){
		// U+FFFD is the character decoders substitute for bytes they cannot read.
		return inString.contains("\uFFFD");
	}
	
	public static String getGBKString(String inString) {
	    String okString = inString;
	    // Strings with no U+0080 to U+00FF character are returned as they are. Null is returned
	    // only when gb2312 is unsupported.
	    if(hasInvalidCharacter(inString)){
	    	
	    	try {
				okString = new String(inString.getBytes(ISO8859_1),"gb2312");
			} catch (UnsupportedEncodingException e) {
				okString = null;
			}
		}
	    
	    return okString;
	}
	
	
	public static boolean hasInvalidCharacter(String inString){
		boolean flag = false;
		try {
			
			// Characters above U+00FF cannot be encoded and become '?', so only U+0080 to U+00FF
			// yields a negative byte.
			byte[] bytes = inString.getBytes(ISO8859_1);
			
			for(int i = 0; i < bytes.length; i++){
				if(bytes[i] < 0){
					flag = true;
					break;
				}
			}
		}catch(UnsupportedEncodingException e){
			
		}
		
		
		return flag;
	}
}
