/*
 * Checks the version step of WelcomeActivity against a TestServer started with versionCode 1 or 2,
 * or not started at all. With 1 no dialog appears and the mall opens; with 2 an update dialog
 * appears, and either button still leads to the mall, the positive one after starting
 * DownloadUpdateService. When nothing listens on the port, the mall still opens.
 */
package com.lanvaro.orans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lanvaro.orans.service.DownloadUpdateService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Rule
	public TestServer server = new TestServer();

	private Intent waitForNextActivity(WelcomeActivity activity) throws InterruptedException {
		Intent[] next = new Intent[1];
		// Polls with TestServer.waitFor because the next activity starts only after the
		// asynchronous version check; the one-element array carries the intent out of the lambda.
		TestServer.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void sameVersionShowsVersionThenOpensMall() throws Exception {
		server.start(1);
		WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
		// The version text is already set when setup returns, while the check is still running and
		// the loading animation plays.
		assertEquals("版本：V 1.0", ((TextView) activity.findViewById(R.id.welcome_textView_version)).getText().toString());
		assertTrue(activity.loadingAnimation.isRunning());

		assertEquals(MallActivity.class.getName(), waitForNextActivity(activity).getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void newerVersionUpdateStartsDownloadThenMall() throws Exception {
		server.start(2);
		WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message uses the server's versionName, which start(2) writes as 2.0.
		assertEquals("发现新版本 V2.0，是否更新？", shadowOf(dialog).getMessage().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The service intent is recorded on the application, not on the activity.
		Intent service = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(DownloadUpdateService.class.getName(), service.getComponent().getClassName());
		// The download URL is the version's url, built from the request's Host header plus the apk
		// name.
		assertEquals("http://localhost:8080/orans.apk", service.getStringExtra("url"));
		assertEquals(MallActivity.class.getName(), waitForNextActivity(activity).getComponent().getClassName());
	}

	@Test
	public void newerVersionLaterOpensMallOnly() throws Exception {
		server.start(2);
		WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MallActivity.class.getName(), waitForNextActivity(activity).getComponent().getClassName());
		// Declining starts no service.
		assertNull(shadowOf(activity.getApplication()).getNextStartedService());
	}

	@Test
	public void serverDownStillOpensMall() throws Exception {
		// server.start is never called, so requests to port 8080 fail and the rule's after() has
		// nothing to stop.
		WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
		assertEquals(MallActivity.class.getName(), waitForNextActivity(activity).getComponent().getClassName());
	}
}
