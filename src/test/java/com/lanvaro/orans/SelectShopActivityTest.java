/*
 * Tests SelectShopActivity against a TestServer holding 55 shops, opened the way the app does it:
 * a MallActivity with no chosen shop starts it. Each test begins with the first page of 50 shops,
 * then checks paging on scroll, search through the keyboard's search action and the clear touch,
 * and that the chosen shop is loaded in the mall and remembered for later launches.
 */
package com.lanvaro.orans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SelectShopActivityTest {

	@Rule
	public TestServer server = new TestServer();
	private ActivityController<MallActivity> mall;
	private SelectShopActivity shopList;

	@Before
	public void openShopListFromMall() throws Exception {
		server.start(1);
		mall = Robolectric.buildActivity(MallActivity.class).setup();
		Intent next = shadowOf(mall.get()).getNextStartedActivity();
		assertEquals(SelectShopActivity.class.getName(), next.getComponent().getClassName());
		shopList = Robolectric.buildActivity(SelectShopActivity.class, next).setup().get();
		// The list arrives asynchronously, so the wait idles the looper until the first page of 50
		// is in.
		TestServer.waitFor(() -> shopList.shops.size() == 50);
	}

	private void search(String text) throws Exception {
		EditText box = (EditText) shopList.findViewById(R.id.et_search);
		box.setText(text);
		// The query is sent by the IME search action, not by typing alone.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void scrollingToTheEndLoadsTheRestThenStops() throws Exception {
		assertEquals("店铺1", shopList.shops.get(0).name);
		// Showing the last row asks for page 2, which holds shops 51 to 55; the last is named
		// 茶叶店55 because every fifth shop gets that prefix.
		shopList.listView.setSelection(49);
		TestServer.waitFor(() -> shopList.shops.size() == 55);
		assertEquals("茶叶店55", shopList.shops.get(54).name);

		// 再滚到底：没有下一页，底部视图移除
		shopList.listView.setSelection(54);
		// Page 3 comes back empty, which removes the footer and stops paging; pageNo is left at
		// the last page asked for.
		TestServer.waitFor(() -> shopList.listView.getFooterViewsCount() == 0);
		assertEquals(55, shopList.shops.size());
		assertEquals(3, shopList.pageNo);
	}

	@Test
	public void searchListsMatchesAndClearingListsAll() throws Exception {
		search("茶叶");
		// Every fifth of the 55 shops carries the prefix, so 11 match.
		TestServer.waitFor(() -> shopList.shops.size() == 11);
		assertTrue(shopList.shops.stream().allMatch(shop -> shop.name.startsWith("茶叶店")));

		search("无此店");
		TestServer.waitFor(() -> shopList.emptyView.getVisibility() == View.VISIBLE);
		assertEquals("暂无数据", shopList.emptyView.getText().toString());
		assertEquals(View.GONE, shopList.listView.getVisibility());

		EditText box = (EditText) shopList.findViewById(R.id.et_search);
		long now = SystemClock.uptimeMillis();
		// An ACTION_UP two pixels inside the right edge hits the clear control, which empties the
		// box and lists all shops again.
		box.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, box.getWidth() - 2, box.getHeight() / 2, 0));
		assertEquals("", box.getText().toString());
		TestServer.waitFor(() -> shopList.shops.size() == 50);
		assertEquals(View.VISIBLE, shopList.listView.getVisibility());
	}

	@Test
	public void choosingAShopLoadsItInTheMallAndOnLaterLaunches() throws Exception {
		// Position 2 is the third shop, whose URL is shop/3.
		shopList.listView.performItemClick(null, 2, 2);
		assertTrue(shopList.isFinishing());

		// The result is RESULT_CANCELED with no data, so the mall cannot take the URL from it, yet
		// after pause and resume it loads shop 3.
		shadowOf(mall.get()).receiveResult(new Intent(mall.get(), SelectShopActivity.class), Activity.RESULT_CANCELED, null);
		mall.pause().resume();
		String shopUrl = "http://localhost:8080/shop/3/index.html";
		assertEquals(shopUrl, shadowOf(mall.get().webView).getLastLoadedUrl());

		// A fresh mall opens shop 3 directly and starts no shop list, so the choice outlives the
		// activity.
		MallActivity later = Robolectric.buildActivity(MallActivity.class).setup().get();
		assertNull(shadowOf(later).getNextStartedActivity());
		assertEquals(shopUrl, shadowOf(later.webView).getLastLoadedUrl());
	}
}
