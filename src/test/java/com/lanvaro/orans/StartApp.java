/*
 * Walks the app the way it starts: from the launcher intent, each activity is set up, given up to
 * three seconds of main-looper idling to start another, and has its visible text printed before
 * the next intent is followed. The walk ends when an activity starts nothing in that time, and the
 * server on port 8080 is stopped even if a step throws.
 */
package com.lanvaro.orans;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubs.MallServer;

/**
 * 启动应用（不是测试，mvn test 不运行它）：mvn -q test -Dtest=StartApp
 * 替身服务器按 stubs/mall-data.txt 在 8080 端口运行，应用从清单中的启动 Activity 开始，
 * 依次打开各界面启动的下一个界面，并打印每个界面显示的文字。
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The data path is relative to the working directory, and port 8080 must be free for the
		// server to bind.
		MallServer server = new MallServer(8080, new File("stubs/mall-data.txt"));
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			while (intent != null) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				Activity activity = Robolectric.buildActivity(type, intent).setup().get();
				Intent next = null;
				for (long end = System.currentTimeMillis() + 3000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
					shadowOf(Looper.getMainLooper()).idle();
					next = shadowOf(activity).getNextStartedActivity();
				}
				System.out.println("【" + type.getSimpleName() + "】");
				print(activity.getWindow().getDecorView());
				intent = next;
			}
		} finally {
			server.stop();
		}
	}

	private static void print(View view) {
		// isShown needs the view and all its ancestors to be visible, so text in hidden parts of
		// the layout is skipped; buttons and edit boxes print too, being TextViews.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		// Depth first in child order, so the text prints in layout order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
