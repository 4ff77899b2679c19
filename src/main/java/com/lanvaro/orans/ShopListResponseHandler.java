/*
 * Parses one page of the shop list, a JSON array of objects with id, name and url, into
 * SelectShopActivity's shops list. It then refreshes the adapter and tells the list view whether
 * more pages may follow. A page with items advances pageNo and re-arms loading; an empty page
 * stops load-more and updates the empty view. A parse error or an HTTP failure only updates the
 * empty view.
 */
package com.lanvaro.orans;

import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

class ShopListResponseHandler extends TextHttpResponseHandler {
	final SelectShopActivity activity;

	ShopListResponseHandler(SelectShopActivity selectShopActivity) {
		activity = selectShopActivity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		JSONArray array;
		try {
			array = new JSONArray(responseString);
			// 第一页替换原有列表
			if (activity.pageNo == 1) {
				activity.shops.clear();
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				// ShopItem is an inner class of the activity, so each instance is created through
				// the activity object.
				SelectShopActivity.ShopItem item = activity.new ShopItem();
				item.id = object.optInt("id");
				item.name = object.optString("name");
				item.url = object.optString("url");
				activity.shops.add(item);
			}
		} catch (JSONException e) {
			activity.updateEmptyView();
			return;
		}
		activity.adapter.notifyDataSetChanged();
		if (array.length() > 0) {
			activity.pageNo++;
			activity.listView.setLoadMoreSuccess();
		} else {
			activity.listView.stopLoadMore();
			activity.updateEmptyView();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		activity.updateEmptyView();
	}
}
