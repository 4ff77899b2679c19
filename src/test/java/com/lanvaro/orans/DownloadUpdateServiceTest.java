/*
 * Robolectric tests for DownloadUpdateService using the TestServer rule. They cover three cases.
 * The default style shows progress in notification 100 and opens the package installer on the
 * saved file. The broadcast style reports through broadcast intents instead of a notification. A
 * failed download shows a toast and removes the notification.
 */
package com.lanvaro.orans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lanvaro.orans.service.DownloadUpdateService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadUpdateServiceTest {

	private static final String APK_URL = "http://localhost:8080/orans.apk";

	@Rule
	public TestServer server = new TestServer();

	/**
	 * 逐条处理主线程消息，记下通知栏显示过的文字，直到 done 成立
	 */
	private List<String> runUntil(DownloadUpdateService service, java.util.function.BooleanSupplier done) throws Exception {
		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		List<String> shown = new ArrayList<String>();
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("等待超时", System.currentTimeMillis() < end);
			if (looper.isIdle()) {
				Thread.sleep(20);
				continue;
			}
			looper.runOneTask();
			Notification notification = shadowOf(manager).getNotification(100);
			if (notification != null) {
				shown.add(((TextView) notification.contentView.apply(service, null).findViewById(R.id.tvProcess)).getText().toString());
			}
		}
		return shown;
	}

	@Test
	public void downloadShowsProgressThenOpensInstaller() throws Exception {
		server.start(2);
		DownloadUpdateService service = Robolectric.buildService(DownloadUpdateService.class).create().get();
		service.onStartCommand(new Intent().putExtra("url", APK_URL), 0, 1);
		// A one-element array lets the lambda store the intent, since lambdas can only capture
		// effectively final locals.
		Intent[] installer = new Intent[1];
		List<String> shown = runUntil(service, () -> (installer[0] = shadowOf(service.getApplication()).getNextStartedActivity()) != null);

		// The last progress text must hold two or more digits with a non-zero first digit, e.g.
		// "已下载57%" or "已下载100%" but not "已下载5%".
		assertTrue(shown.toString(), shown.get(shown.size() - 1).matches("已下载[1-9][0-9]+%"));
		assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		// The installer's file URI must point at bytes identical to TestServer.APK.
		assertArrayEquals(TestServer.APK, Files.readAllBytes(new File(installer[0].getData().getPath()).toPath()));
		// Running the remaining main-thread tasks lets the service finish; the notification must
		// then be gone and the service stopped by itself.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(manager).getNotification(100));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void broadcastStyleBroadcastsProgressAndFile() throws Exception {
		server.start(2);
		DownloadUpdateService service = Robolectric.buildService(DownloadUpdateService.class).create().get();
		service.onStartCommand(new Intent().putExtra("url", APK_URL).putExtra("downloadStyle", DownloadUpdateService.STYLE_BROADCAST), 0, 1);
		List<Intent> broadcasts = shadowOf(service.getApplication()).getBroadcastIntents();
		// Polls until the latest broadcast carries what 2, and that last broadcast's filePath is
		// checked below.
		TestServer.waitFor(() -> !broadcasts.isEmpty() && broadcasts.get(broadcasts.size() - 1).getIntExtra("what", 0) == 2);

		Intent first = broadcasts.get(0);
		assertEquals(DownloadUpdateService.action, first.getAction());
		// The first broadcast must carry what 3 and a download_precent of 0.
		assertEquals(3, first.getIntExtra("what", 0));
		assertEquals(0, first.getIntExtra("download_precent", -1));
		Intent last = broadcasts.get(broadcasts.size() - 1);
		assertArrayEquals(TestServer.APK, Files.readAllBytes(new File(last.getStringExtra("filePath")).toPath()));
		assertNull(shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100));
	}

	@Test
	public void serverDownToastsAndRemovesNotification() throws Exception {
		// No server is started in this test, so the request to APK_URL fails.
		DownloadUpdateService service = Robolectric.buildService(DownloadUpdateService.class).create().get();
		service.onStartCommand(new Intent().putExtra("url", APK_URL), 0, 1);
		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification exists right after the start command, before the failure is handled.
		assertNotNull(shadowOf(manager).getNotification(100));
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("已取消下载更新文件"));
		assertNull(shadowOf(manager).getNotification(100));
	}
}
