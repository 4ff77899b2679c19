/*
 * Android service that downloads an update APK from a URL in the start intent and reports progress
 * either as a status-bar notification or as a broadcast. onCreate fixes the target directory and
 * file name from the package name; onStartCommand sets up the notification, posts a zero-progress
 * update and starts an ApkDownloadThread. That thread and UpdateHandler share the package-private
 * fields apkFile, cancelled, progress and context. Each status change passes through updateStatus
 * on the handler's thread.
 */
package com.lanvaro.orans.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lanvaro.orans.R;
import com.lanvaro.orans.util.AppUtils;

import java.io.File;

/**
 * apk下载服务类
 * 
 */
public class DownloadUpdateService extends Service {

	/**
	 * Broadcast action used by updateStatus in broadcast mode; receivers read the extras filePath,
	 * what and download_precent.
	 */
	public static String action = "com.lanvaro.orans.service.DownloadUpdateService";

	public static int STYLE_BROADCAST = 1;
	public static int STYLE_NOTIFICATION = 0;
	Context context;
	// 通知栏相关
	private Notification notification;
	private NotificationManager notificationManager;
	private RemoteViews remoteViews;
	private PendingIntent pendingIntent;

	// 下载的apk文件
	File apkFile = null;

	// 是否已取消下载
	boolean cancelled = false;

	// 最近一次通知的下载进度
	int progress = 0;

	// 最大进度
	private final int maxProgress = 100;

	// apk名称
	String apkName = "";

	private int downloadStyle = STYLE_NOTIFICATION;

	// 文件保存路径
	public String saveDirectory = "com.lanvaro.orans";

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;

		// 初始化存储位置
		saveDirectory = AppUtils.getPackageName(context) + "/";
		apkName = AppUtils.getPackageName(context) + ".apk";
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (TextUtils.isEmpty(apkName)) {
			apkName = AppUtils.getPackageName(context) + ".apk";
		}
		// 存放下载文件的位置
		String filePath = saveDirectory + apkName;

		if (intent != null) {

			// The intent's downloadStyle picks notification (0, the default) or broadcast (1)
			// reporting for this run.
			downloadStyle = intent.getIntExtra("downloadStyle", STYLE_NOTIFICATION);
			String url = intent.getStringExtra("url");

			if (downloadStyle == STYLE_NOTIFICATION) {
				notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				remoteViews = new RemoteViews(context.getPackageName(), R.layout.update_statusbar);
				pendingIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification = new Notification();
				notification.iconLevel = 10;
				notification.icon = android.R.drawable.stat_sys_download;
				notification.tickerText = getString(R.string.app_name) + "更新";
				notification.when = System.currentTimeMillis();
				notification.defaults = Notification.DEFAULT_LIGHTS;
				notification.contentView = remoteViews;
				notification.contentIntent = pendingIntent;
				notification.setLatestEventInfo(this, getString(R.string.app_name), "自动更新", pendingIntent);
				// 最后别忘了通知一下,否则不会更新
				notificationManager.notify(100, notification);
			}
			if (downloadStyle == STYLE_BROADCAST) {

			}

			// 启动前刷新一下使用进度是0
			Message msg = handler.obtainMessage(3, Integer.valueOf(0));
			// Sent before the download thread starts so the notification or receiver shows 0% at
			// once.
			handler.sendMessage(msg);
			startDownload(url, filePath);
		}

		return super.onStartCommand(intent, flags, startId);

	}

	/**
	 * 下载apk
	 * 
	 * @apkUrl 下载apk地址
	 * @savePatch apk存储路径
	 */
	public void startDownload(String apkUrl, String apkSavePatch) {
		// Each call starts a new thread that reads and writes this service's shared fields.
		new ApkDownloadThread(DownloadUpdateService.this, apkUrl).start();
	}

	final void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Created during field initialisation, so it is bound to the main thread's looper, where
	 * Android creates services, and the download thread's messages are handled there.
	 */
	Handler handler = new UpdateHandler(DownloadUpdateService.this);

	/**
	 * Code 2 means finished, 3 a progress refresh and 4 a cancel or error. In broadcast mode each
	 * code is broadcast with the file path when present; in notification mode 2 and 4 remove
	 * notification 100, and 3 redraws it with the percent text and a bar out of maxProgress.
	 */
	final void updateStatus(int what, File apkFile, int progress) {

		if (downloadStyle == STYLE_BROADCAST) {
			Intent intent = new Intent();
			intent.setAction(action);
			if (apkFile != null)
				intent.putExtra("filePath", apkFile.getPath());
			intent.putExtra("what", what);
			intent.putExtra("download_precent", progress);
			sendBroadcast(intent);
		}

		if (downloadStyle == STYLE_NOTIFICATION) {
			switch (what) {
			// 下载完成
			case 2:
				notificationManager.cancel(100);
				break;
			// 刷新进度
			case 3:
				// A fresh RemoteViews is built each time and reposted under id 100, so the
				// existing notification is replaced instead of a new one being added.
				remoteViews = new RemoteViews(context.getPackageName(), R.layout.update_statusbar);
				remoteViews.setTextViewText(R.id.tvProcess, "已下载" + progress + "%");
				remoteViews.setProgressBar(R.id.progress, maxProgress, progress, false);
				notification.contentView = remoteViews;
				notification.contentIntent = pendingIntent;
				notificationManager.notify(100, notification);

				break;
			// 下载取消或出错
			case 4:
				notificationManager.cancel(100);
				break;

			default:
				break;
			}
		}
	}

}
