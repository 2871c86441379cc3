/*
 * Loads url.properties from the app assets once into a single process-wide instance. init must run
 * before get, which otherwise returns null.
 */
package com.raldero.ucha.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyUtil {
	private static PropertyUtil propertyUtil = null;
	private Context context = null;
	private Properties props = new Properties();
	
	private PropertyUtil(Context context){
		this.context = context;
		try (InputStream in = this.context.getAssets().open("url.properties")) {
			// If the asset is missing or unreadable, props stays empty and every getString returns
			// null.
			props.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void init(Context context){
		if(propertyUtil == null){
			propertyUtil = new PropertyUtil(context);
		}
	}
	
	public static PropertyUtil get(){
		return propertyUtil;
	}
	
	public String getString(String key){
		return props.getProperty(key);
	}
}
