/*
 * Holds the api_url value, read through AppUtils, in a lazily built singleton shared by the whole
 * process. Both getters return that same base URL, and callers such as VersionChecker add the act
 * query parameter themselves.
 */
package com.lanvaro.orans;

import android.content.Context;

import com.lanvaro.orans.util.AppUtils;

/**
 * 商城接口地址，取自配置中的 api_url
 */
public class ApiConfig {

	private static ApiConfig instance;

	private final String apiUrl;

	private ApiConfig(Context context) {
		apiUrl = AppUtils.getApiUrl(context);
	}

	public static synchronized ApiConfig getInstance(Context context) {
		if (instance == null) {
			instance = new ApiConfig(context);
		}
		return instance;
	}

	/**
	 * 店铺列表接口（act=list）
	 */
	public String getShopListUrl() {
		return apiUrl;
	}

	/**
	 * 最新版本接口（act=version）
	 */
	public String getVersionUrl() {
		return apiUrl;
	}
}
