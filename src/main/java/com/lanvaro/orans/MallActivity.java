/*
 * Shows the mall web page in a WebView and ties the helper classes around it together. On create
 * it reads the preferences, decides the home URL (launching shop selection with request code 1 on
 * a first run without a preset shop), finds the views, attaches the listeners and starts a thread
 * that posts message 1 so the handler loads the home page. The web clients write currentUrl,
 * lastLoadedUrl, pageTitle and imageUrls back into package-visible fields, and the share dialog
 * reads them. The back key shows an exit dialog on the home page and otherwise steps back through
 * WebView history.
 */
package com.lanvaro.orans;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanvaro.orans.util.AppUtils;
import com.lanvaro.orans.util.ShareHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
/**
 * 商城Activity
 */
public class MallActivity extends Activity {

	private static final String TAG = MallActivity.class.getSimpleName();
	/**
	 * 商城加载地址
	 */
	String homeUrl;
	// 消息1加载商城主页，消息2重新载入主页地址
	Handler handler = new MallHandler(this);
	private ImageButton shareButton;
	private ImageButton scanButton;
	/**
	 * 因网络问题加载失败后显示的视图
	 */
	private View errorView;
	private ViewStub errorViewStub;
	private SharedPreferences prefs;
	WebView webView;
	ProgressBar progressBar;
	// 当前网页链接
	String currentUrl;
	// 当前网页标题
	String pageTitle;
	// 最近一次在页面内跳转的地址
	String lastLoadedUrl;
	/**
	 * Goods image URLs requested by the current page. The list is synchronized because
	 * shouldInterceptRequest adds to it off the UI thread, while onPageStarted clears it and the
	 * share dialog reads its first entry.
	 */
	List<String> imageUrls;
	// 初始为是否第一次启动，之后在拦截非http链接时交替切换
	boolean firstLaunch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_mall);
		// Must be assigned before isFirstLaunch and initUrl, which both read it.
		prefs = getSharedPreferences(AppUtils.getPrefsName(this), Context.MODE_PRIVATE);
		// Read before initUrl, which uses it to decide whether to launch shop selection.
		firstLaunch = isFirstLaunch();
		initUrl();
		initViews();
		setListeners();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 如果是选择店铺的结果
		if (requestCode == 1) {
			// Picks up the URL that the selection screen saved under shop_url; onResume runs after
			// this callback and loads currentUrl.
			homeUrl = prefs.getString("shop_url", "");
			currentUrl = homeUrl;
		}
	}

	/**
	 * 初始化主页地址。
	 */
	private void initUrl() {
		// 初始化应用配置
		AppUtils.initAppConfig(this);
		// 确定是否需要选择店铺
		boolean needSelectUrl = AppUtils.isShopUnset(this);
		// 第一次启动，且应用没有预置主页地址，进入选择店铺页面
		if (firstLaunch && needSelectUrl) {
			// Request code 1 is matched in onActivityResult. Execution still continues below and
			// sets homeUrl from the preferences, which may not hold a shop yet.
			startActivityForResult(new Intent(MallActivity.this, SelectShopActivity.class), 1);
		}
		// 已经设置了主页地址
		if (!needSelectUrl) {
			homeUrl = AppUtils.getHomeUrl(this);
			currentUrl = homeUrl;
		} else {
			// 从本地文件中取主页地址
			homeUrl = prefs.getString("shop_url", "");
			currentUrl = homeUrl;
		}
	}

	private synchronized boolean isFirstLaunch() {
		return prefs.getBoolean("is_first", true);
	}

	/**
	 * 加载商城主页
	 */
	protected void loadHomePage() {
		// Reached through handler message 1, which MessageThread posts from initViews.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.loadUrl(homeUrl);
	}

	private void setListeners() {
		scanButton.setOnClickListener(new ScanClickListener(this));
		webView.setWebViewClient(new MallWebViewClient(this));
		webView.setWebChromeClient(new MallWebChromeClient(this));
		shareButton.setOnClickListener(new ShareClickListener(this));
	}

	/**
	 * 显示分享的对话框
	 */
	protected void showShareDialog() {
		View contentView = getLayoutInflater().inflate(R.layout.mall_share_dialog, null);
		ShareHelper shareHelper = new ShareHelper(this);
		shareHelper.prepare();
		AlertDialog shareDialog = new AlertDialog.Builder(this).create();
		shareDialog.setTitle("分享到：");
		shareDialog.setView(contentView);
		shareDialog.show();
		RadioGroup radioGroup = (RadioGroup) contentView.findViewById(R.id.shareDialog_rg_share);
		// The title falls back from the one the chrome client reported, to the WebView's own
		// title, to the app name.
		if (TextUtils.isEmpty(pageTitle)) {
			pageTitle = webView.getTitle();
		}
		if (TextUtils.isEmpty(pageTitle)) {
			pageTitle = AppUtils.getAppName(this);
		}
		radioGroup.setOnCheckedChangeListener(new ShareChoiceListener(this, shareHelper, shareDialog));
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		((TextView) findViewById(R.id.tv_title)).setText(AppUtils.getAppName(this));
		webView = (WebView) findViewById(R.id.mall_webView_list);
		shareButton = (ImageButton) findViewById(R.id.mall_btn_share);
		scanButton = (ImageButton) findViewById(R.id.mall_btn_qrScan);
		errorViewStub = (ViewStub) findViewById(R.id.mall_vs_error);
		progressBar = (ProgressBar) findViewById(R.id.mall_progressbar);
		progressBar.setVisibility(View.GONE);
		// Synchronized because the web client fills it from a background thread.
		imageUrls = Collections.synchronizedList(new ArrayList<String>());
		// The message it posts is handled only after onCreate returns on the main thread, so
		// setListeners has attached the web clients before the home page loads.
		new MessageThread(this).start();
	}

	/**
	 * 显示退出应用的对话框
	 */
	private void showExitDialog() {
		new AlertDialog.Builder(MallActivity.this).setTitle("退出应用").setMessage("确定退出" + AppUtils.getAppName(this) + "？")
				.setPositiveButton("退出", new ExitDialogListener(this))
				.setNegativeButton("取消", new ExitCancelListener(this)).show();
	}

	/**
	 * 网络出现错误时调用，显示错误视图并隐藏webview
	 */
	final void showErrorView() {
		webView.setVisibility(View.GONE);
		// A ViewStub can be inflated only once, so later errors reuse the inflated view by making
		// it visible again.
		if (errorView == null) {
			// 映入ViewStub
			errorView = errorViewStub.inflate();
		} else {
			errorView.setVisibility(View.VISIBLE);
		}
		((Button) errorView.findViewById(R.id.netError_btn_reLoad)).setOnClickListener(new ReloadClickListener(this));
	}

	/**
	 * 显示webview
	 */
	final void showWebView() {
		webView.setVisibility(View.VISIBLE);
		if (errorView != null) {
			errorView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		webView.getSettings().setJavaScriptEnabled(true);
		// Runs on every resume, including after shop selection or scanning, and reloads whatever
		// currentUrl holds at that point.
		webView.loadUrl(currentUrl);
		super.onResume();
	}

	/**
	 * 监听到点击了返回键，如果路径不是首页，那么为回退然后退出；如果是首页，那么询问是否退出应用
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听的是返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 如果homeUrl为空，交给系统处理返回键
			if (TextUtils.isEmpty(homeUrl)) {
				// With no home page known, the default back handling applies, which finishes the
				// activity.
				return super.onKeyDown(keyCode, event);
			}
			// 如果当前网页是首页，那么提示是否退出应用的对话框
			else if (isHomePage(webView.getUrl())) {
				showExitDialog();
				return true;
			}
			// 可以回退
			else if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 判断指定链接是否为商城首页地址
	 * 
	 * @param url
	 *            指定链接
	 * @return 指定链接是商城首页链接时为true,不是则false
	 */
	private boolean isHomePage(String url) {
		// For example, ".../home.html" counts as the home page, but ".../home.html?backuri=x" does
		// not; any URL containing "/index.html" counts.
		return url != null && (url.contains("/index.html") || (url.contains("/home.html") && !url.contains("backuri")));
	}
}
