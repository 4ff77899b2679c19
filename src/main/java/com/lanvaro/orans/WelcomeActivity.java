/*
 * Shows a splash screen with the version name and a looping loading animation. It records the
 * start time and starts a VersionChecker with a WelcomeVersionCallback tied to this activity.
 * goToMain moves on by starting a DelayedStartThread. handler, finished, startTime and endTime are
 * package-visible fields next to those helpers.
 */
package com.lanvaro.orans;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvaro.orans.util.KeyboardUtils;
import com.lanvaro.orans.util.VersionChecker;

/**
 * 欢迎页
 */
public class WelcomeActivity extends Activity {
	private TextView versionView;//版本视图
	private ImageView iconView;
	static final String TAG = WelcomeActivity.class.getName();
	AnimationDrawable loadingAnimation;
	ImageView processView;
	long startTime, endTime;
	boolean finished = false;
	Handler handler = new WelcomeHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		initViews();
	}

	/**
	 * 初始化视图并启动后台任务
	 * 
	 */
	private void initViews() {
		processView = (ImageView) findViewById(R.id.welcome_imageView_process);
		iconView = (ImageView) findViewById(R.id.welcome_imageView_icon);
		versionView=(TextView)findViewById(R.id.welcome_textView_version);
		versionView.setText("版本：V "+ KeyboardUtils.getVersionName(this));
		// The cast requires the layout to give this ImageView an AnimationDrawable.
		loadingAnimation = (AnimationDrawable) processView.getDrawable();
		loadingAnimation.start();
		// Recorded once the animation has started, in milliseconds since the epoch.
		startTime = System.currentTimeMillis();
		// The checker is not kept in a field; the callback receives this activity.
		new VersionChecker(this,new WelcomeVersionCallback(this));
	}

	/**
	 * 在新线程中进入下一界面
	 */
	final void goToMain() {
		new DelayedStartThread(this).start();
	}

}
