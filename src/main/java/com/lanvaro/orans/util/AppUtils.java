/*
 * Loads the raw properties resource once into a static Properties, lazily from any getter. It
 * serves api_url and home_url from it, with an empty string when a key is absent. A read error is
 * only printed and leaves an empty Properties stored, so later calls do not retry. It also offers
 * small context helpers and a URL-scheme check.
 */
package com.lanvaro.orans.util;

import android.content.Context;
import android.text.TextUtils;

import com.lanvaro.orans.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 应用配置与常用判断，配置来自 res/raw/realm_properties
 */
public class AppUtils {

	private static Properties config;

	/**
	 * 读取应用配置，只读一次
	 */
	public static synchronized void initAppConfig(Context context) {
		// The synchronized early return makes concurrent first calls load the resource only once.
		if (config != null) {
			return;
		}
		Properties properties = new Properties();
		try {
			InputStream input = context.getResources().openRawResource(R.raw.realm_properties);
			try {
				properties.load(input);
			} finally {
				input.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		config = properties;
	}

	/**
	 * 商城接口地址
	 */
	public static String getApiUrl(Context context) {
		initAppConfig(context);
		return config.getProperty("api_url", "");
	}

	/**
	 * 预置的商城主页地址
	 */
	public static String getHomeUrl(Context context) {
		initAppConfig(context);
		return config.getProperty("home_url", "");
	}

	/**
	 * 没有预置主页地址时需要用户选择店铺
	 */
	public static boolean isShopUnset(Context context) {
		// Example: with no home_url key, getHomeUrl returns "" and this returns true.
		return TextUtils.isEmpty(getHomeUrl(context));
	}

	public static String getPrefsName(Context context) {
		return context.getPackageName() + "_preferences";
	}

	public static String getAppName(Context context) {
		return context.getString(R.string.app_name);
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * 扫描结果只允许网页链接
	 */
	public static boolean isResultAllowed(Context context, String result) {
		return result.startsWith("http://") || result.startsWith("https://");
	}
}
