/*
 * Lets the user pick a shop on the first run and stores its URL for MallActivity. The screen
 * continues only while the is_first preference is true, and otherwise finishes at once. It pages
 * through a shop list fetched with AsyncHttpClient, sending pageNo, pageSize and an optional store
 * name. The results go into the shops list that ShopAdapter displays, and the load-more, search
 * and item-click helpers drive further requests. Its state lives in the preferences file named by
 * AppUtils under shop_url and is_first, and MallActivity reads both.
 */
package com.lanvaro.orans;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvaro.orans.util.AppUtils;
import com.lanvaro.orans.util.KeyboardUtils;
import com.lanvaro.orans.view.ClearEditText;
import com.lanvaro.orans.view.listview.widget.LoadMoreFooter;
import com.lanvaro.orans.view.listview.widget.ZrcListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

/**
 * 选择店铺的Activity
 * 
 */
public class SelectShopActivity extends Activity implements
		TextView.OnEditorActionListener {

	private ClearEditText searchEdit;
	ZrcListView listView;
	/**
	 * ShopAdapter receives this same list instance and reads it directly.
	 */
	ArrayList<ShopItem> shops = new ArrayList<SelectShopActivity.ShopItem>();
	ShopAdapter adapter;
	/**
	 * Sent as the pageNo parameter; updateEmptyView treats page 1 as a case that shows the empty
	 * text.
	 */
	int pageNo = 1;
	private int pageSize = 50;
	TextView emptyView;

	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_shop);

		prefs = getSharedPreferences(AppUtils.getPrefsName(this),
				Context.MODE_PRIVATE);
		// 非第一次启动时直接关闭
		if (!isFirstRun()) {
			finish();
			return;
		}

		// initViews must run first because loadShops reads searchEdit.
		initViews();
		loadShops();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key keeps the user on this screen until a shop is chosen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 请求得到最新的电子商城列表
	 */
	final void loadShops() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Concatenating with "" turns the int into a string; for example, page 2 is sent as "2".
		params.put("pageNo", "" + pageNo);
		params.put("pageSize", "" + pageSize);
		params.put("act", "list");
		params.put("res", "android");
		// 搜索词
		String searchKey = searchEdit.getText().toString();
		if (!TextUtils.isEmpty(searchKey)) {
			params.put("store_name", searchKey);
		}
		// 请求
		client.get(ApiConfig.getInstance(this).getShopListUrl(), params,
				new ShopListResponseHandler(this));

	}

	/**
	 * 空数据时补充视图
	 */
	final void updateEmptyView() {
		// Applies when pageNo is 1 or the adapter holds no items. For example, pageNo 1 shows
		// "暂无数据" and hides the list.
		if (pageNo == 1 || adapter.isEmpty()) {
			emptyView.setText("暂无数据");
			emptyView.setVisibility(View.VISIBLE);
			listView.setEmptyView(emptyView);
			listView.setVisibility(View.GONE);
		}
	}

	/**
	 * 点击输入框以外时关闭软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The keyboard closes only on the first touch of a gesture, and only when it lands outside
		// the focused view.
		if (ev.getAction() == MotionEvent.ACTION_DOWN
				&& KeyboardUtils.isTouchOutside(getCurrentFocus(), ev)) {
			KeyboardUtils.hideKeyboard(this);
		}
		// An IllegalArgumentException or ArrayIndexOutOfBoundsException thrown during dispatch is
		// swallowed, and the event is reported as not handled.
		try {
			return super.dispatchTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {

		searchEdit = (ClearEditText) findViewById(R.id.et_search);
		searchEdit.setOnEditorActionListener(this);
		searchEdit.setHint("搜索店铺");

		searchEdit.addTextChangedListener(new ShopSearchWatcher(this));

		listView = (ZrcListView) findViewById(R.id.activity_select_shop_list);
		emptyView = (TextView) findViewById(R.id.empty);
		listView.setEmptyView(emptyView);

		// 设置加载更多的底部样式
		LoadMoreFooter footerView = new LoadMoreFooter(this);
		footerView.setColor(Color.WHITE);
		listView.setFootable(footerView);

		// 加载更多
		listView.setOnLoadMoreStartListener(new LoadMoreListener(this));
		
		// Built over the shops field itself, so the list view shows whatever is added to that
		// list.
		adapter = new ShopAdapter(shops);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ShopItemClickListener(this));
		listView.startLoadMore();
	}

	/**
	 * 标记已经打开过至少一次应用程序
	 */
	final synchronized void markNotFirstRun() {
		// Written with commit, which writes synchronously. On later launches this screen then
		// closes at once and MallActivity skips shop selection.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("is_first", false);
		editor.commit();
	}

	/**
	 * 判断是否是应用程序第一次运行
	 * 
	 * @return 如果返回true表示应用程序从来没有运行过
	 */
	private synchronized boolean isFirstRun() {
		return prefs.getBoolean("is_first", true);
	}

	/**
	 * 保存商城地址
	 * 
	 * @param url
	 *            商城地址
	 */
	final synchronized void saveShopUrl(String url) {
		// Written synchronously, so shop_url is stored before MallActivity.onActivityResult reads
		// it.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("shop_url", url);
		editor.commit();
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId,
			KeyEvent keyEvent) {
		switch (textView.getId()) {
		case R.id.et_search:
			// 点击搜索按钮或者点击回车
			if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				loadShops();
				KeyboardUtils.hideKeyboard(this);
			} else {
				// Returning false leaves other editor actions to the default handling.
				return false;
			}
			return true;
		}
		return false;
	}

	class ShopItem {
		public String name;
		public String url;
		public int id;

		@Override
		public String toString() {
			// Returns "" for a shop with no name.
			return name == null ? "" : name;
		}
	}

	public class ShopAdapter extends BaseAdapter {

		ArrayList<ShopItem> items = new ArrayList<SelectShopActivity.ShopItem>();

		public ShopAdapter(ArrayList<ShopItem> shops) {
			// The passed list replaces the initial empty one, so the adapter and activity share
			// one list.
			items = shops;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id, so ids are not stable across list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// A new row is inflated only when no recycled view is offered; recycled rows reuse the
			// TextView cached in their ViewHolder tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectShopActivity.this)
						.inflate(android.R.layout.simple_list_item_1, null);
				viewHolder = new ViewHolder();
				viewHolder.nameView = ((TextView) convertView
						.findViewById(android.R.id.text1));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ShopItem shopItem = items.get(position);

			viewHolder.nameView.setText(shopItem.name);

			return convertView;
		}

		public class ViewHolder {
			public TextView nameView;
		}

	}

}
