/*
 * Shares a web page as plain text by sending an ACTION_SEND intent straight to an activity inside
 * the app named by WECHAT_PACKAGE. prepare must run first, since share refuses with a toast while
 * wechatInstalled is still false.
 */
package com.lanvaro.orans.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 通过微信的分享界面分享网页：0 为朋友圈，1 为微信好友
 */
public class ShareHelper {

	static final String WECHAT_PACKAGE = "com.tencent.mm";

	private final Activity activity;
	private boolean wechatInstalled;

	public ShareHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 查看是否安装了微信
	 */
	public void prepare() {
		// Only whether the package lookup throws matters; the returned info is ignored.
		try {
			activity.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
			wechatInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			wechatInstalled = false;
		}
	}

	public void share(int scene, String url, String title, String lastUrl, String imageUrl, String description) {
		if (!wechatInstalled) {
			Toast.makeText(activity, "未安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		StringBuilder text = new StringBuilder(title);
		// The text is the title followed, each on its own line, by the url (or lastUrl when url is
		// empty), the image url and the description, skipping empty parts; e.g. title "A", url "",
		// lastUrl "u" and the rest empty gives "A\nu".
		for (String part : new String[] { TextUtils.isEmpty(url) ? lastUrl : url, imageUrl, description }) {
			if (!TextUtils.isEmpty(part)) {
				text.append('\n').append(part);
			}
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		// Scene 0 selects the timeline share screen; any other value, such as 1, selects the other
		// share screen.
		intent.setClassName(WECHAT_PACKAGE, scene == 0 ? "com.tencent.mm.ui.tools.ShareToTimeLineUI"
				: "com.tencent.mm.ui.tools.ShareImgUI");
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		activity.startActivity(intent);
	}
}
