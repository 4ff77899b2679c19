/*
 * Drives MallActivity under Robolectric by calling its WebViewClient and WebChromeClient callbacks
 * directly through the ShadowWebView, then checking the views, history, dialogs, started intents
 * and toasts that follow. Each test starts from openChosenShop, which stores HOME as the chosen
 * shop before the activity is created, so the mall opens that page instead of asking for a shop.
 * Intercepted requests fill mall.imageUrls, and the share tests expect that list and the received
 * page title in the outgoing text.
 */
package com.lanvaro.orans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanvaro.orans.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MallActivityTest {

	private static final String HOME = "http://localhost:8080/shop/1/index.html";
	private static final String GOODS = "http://localhost:8080/shop/1/goods/2.html";
	private static final String IMAGE = "http://localhost:8080/goods_img/2.jpg";

	private MallActivity mall;
	private ShadowWebView web;
	private WebViewClient client;

	@Before
	public void openChosenShop() {
		Context context = RuntimeEnvironment.getApplication();
		// The preference is committed before setupActivity so it is readable when the activity
		// starts; without it the mall starts the shop list instead, which SelectShopActivityTest
		// relies on.
		context.getSharedPreferences(AppUtils.getPrefsName(context), Context.MODE_PRIVATE).edit().putString("shop_url", HOME).commit();
		mall = Robolectric.setupActivity(MallActivity.class);
		// Runs work the activity posted to the main looper during setup, such as the first load,
		// before the shadow is read.
		shadowOf(Looper.getMainLooper()).idle();
		web = shadowOf(mall.webView);
		client = web.getWebViewClient();
	}

	@Test
	public void browsingLoadsHomeShowsProgressAndKeepsLinksInside() {
		assertEquals(HOME, web.getLastLoadedUrl());
		assertTrue(mall.webView.getSettings().getJavaScriptEnabled());
		assertEquals("Orans商城", ((TextView) mall.findViewById(R.id.tv_title)).getText().toString());

		web.getWebChromeClient().onProgressChanged(mall.webView, 40);
		assertEquals(View.VISIBLE, mall.progressBar.getVisibility());
		assertEquals(40, mall.progressBar.getProgress());
		web.getWebChromeClient().onProgressChanged(mall.webView, 100);
		assertEquals(View.GONE, mall.progressBar.getVisibility());

		// Returning true means the activity handles the link itself and loads it in the same
		// WebView rather than leaving it to the system.
		assertTrue(client.shouldOverrideUrlLoading(mall.webView, GOODS));
		assertEquals(GOODS, web.getLastLoadedUrl());
		client.shouldInterceptRequest(mall.webView, IMAGE);
		client.shouldInterceptRequest(mall.webView, "http://localhost:8080/css/shop.css");
		// Only the image request is counted: the .jpg URL is added and the .css one is not.
		assertEquals(1, mall.imageUrls.size());
		// Starting a page clears the collected image URLs, so they describe one page at a time.
		client.onPageStarted(mall.webView, HOME, null);
		assertTrue(mall.imageUrls.isEmpty());
	}

	@Test
	public void failedPageShowsErrorViewAndReloads() {
		client.onReceivedError(mall.webView, WebViewClient.ERROR_CONNECT, "连接失败", HOME);
		assertEquals(View.GONE, mall.webView.getVisibility());
		View reload = mall.findViewById(R.id.netError_btn_reLoad);
		assertTrue(reload.isShown());

		reload.performClick();
		assertEquals(1, web.getReloadInvocations());
		// The WebView becomes visible again on the next intercepted request for the page, not on
		// the reload click, so the error view stays until loading actually resumes.
		client.shouldInterceptRequest(mall.webView, HOME);
		assertEquals(View.VISIBLE, mall.webView.getVisibility());
		assertFalse(reload.isShown());
	}

	@Test
	public void backKeyGoesBackInsideAndAsksToExitOnHome() {
		web.pushEntryToHistory(HOME);
		client.shouldOverrideUrlLoading(mall.webView, GOODS);
		web.pushEntryToHistory(GOODS);
		// With GOODS on top of HOME in the shadow history, back goes one step back in the WebView
		// and is consumed, returning true.
		assertTrue(mall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, web.getGoBackInvocations());
		assertEquals(HOME, mall.webView.getUrl());

		// On HOME there is nothing to go back to, so back opens the exit confirmation instead.
		assertTrue(mall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出Orans商城？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling lets the posted dismissal run before the dialog state is checked; the negative
		// button leaves the activity running.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(mall.isFinishing());

		mall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mall.isFinishing());
	}

	@Test
	public void nonWebLinksAlternateBetweenOutsideAppAndHome() {
		// Drains the intent queue so later checks see only intents started by this test's links.
		shadowOf(mall).getNextStartedActivity();
		client.shouldOverrideUrlLoading(mall.webView, GOODS);
		// A tel: request is handed to the system as an ACTION_VIEW intent carrying the same URI.
		client.shouldInterceptRequest(mall.webView, "tel:10086");
		Intent outside = shadowOf(mall).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("tel:10086", outside.getDataString());

		// The next non-web link is handled differently: nothing is started and the home page is
		// loaded again, which is visible only after idling the main looper.
		client.shouldInterceptRequest(mall.webView, "weixin://dl/business");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(HOME, web.getLastLoadedUrl());
		assertEquals(null, shadowOf(mall).getNextStartedActivity());
	}

	/**
	 * Opens the share dialog and picks one radio button; checking it must itself close the dialog
	 * and perform the share, since nothing else is clicked.
	 */
	private void shareTo(int choice) {
		mall.findViewById(R.id.mall_btn_share).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((RadioGroup) dialog.findViewById(R.id.shareDialog_rg_share)).check(choice);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void shareSendsPageToWeChatMomentsOrFriend() {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Registering a package with this name makes the activity treat the share target as
		// installed.
		shadowOf(mall.getPackageManager()).installPackage(wechat);
		shadowOf(mall).getNextStartedActivity();
		client.shouldOverrideUrlLoading(mall.webView, GOODS);
		client.shouldInterceptRequest(mall.webView, IMAGE);
		// The received title becomes the first line of the shared text.
		web.getWebChromeClient().onReceivedTitle(mall.webView, "好茶一盒");

		shareTo(R.id.shareDialog_rb_sendFriendCirle);
		Intent moments = shadowOf(mall).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, moments.getAction());
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", moments.getComponent().getClassName());
		// The text is title, page URL and the collected image URLs, one per line; here that is the
		// single IMAGE caught above.
		assertEquals("好茶一盒\n" + GOODS + "\n" + IMAGE, moments.getStringExtra(Intent.EXTRA_TEXT));

		shareTo(R.id.shareDialog_rb_sendFriend);
		// The other choice sends to the ShareImgUI component of the same package.
		assertEquals("com.tencent.mm.ui.tools.ShareImgUI", shadowOf(mall).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareWithoutWeChatToasts() {
		shadowOf(mall).getNextStartedActivity();
		shareTo(R.id.shareDialog_rb_sendFriend);
		// With the package absent the share ends in a toast and starts nothing.
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(mall).getNextStartedActivity());
	}
}
