/*
 * Mixed helpers: read the installed version name and code from PackageManager, launch the system
 * installer for a downloaded apk, and support hiding the soft keyboard when a touch lands outside
 * an EditText.
 */
package com.lanvaro.orans.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;

/**
 * 软键盘、版本与安装相关的工具
 */
public class KeyboardUtils {

	/**
	 * 已安装的版本名
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 已安装的版本号
	 */
	static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// A failed lookup yields 0, so VersionChecker would treat any positive server
			// versionCode as newer.
			return 0;
		}
	}

	/**
	 * 打开系统安装界面安装apk
	 */
	public static void installApk(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK is required when the context is not an Activity, for example a Service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 触摸点是否在输入框以外
	 */
	public static boolean isTouchOutside(View view, MotionEvent event) {
		// Any view that is not an EditText counts as inside, so callers leave the keyboard alone
		// for it.
		if (!(view instanceof EditText)) {
			return false;
		}
		Rect rect = new Rect();
		view.getGlobalVisibleRect(rect);
		// Raw coordinates are in screen space, matching the global visible rect; e.g. an EditText
		// spanning y 200 to 300 with a touch at raw y 350 returns true.
		return !rect.contains((int) event.getRawX(), (int) event.getRawY());
	}

	public static void hideKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
