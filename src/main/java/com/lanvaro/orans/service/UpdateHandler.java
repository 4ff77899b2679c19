/*
 * Runs on the service's handler thread and turns the download thread's messages into actions. On
 * code 2 it resets progress, passes the file to KeyboardUtils.installApk, stops the service and
 * clears the notification; on 3 it refreshes the shown progress; on 4 it toasts the message text.
 */
package com.lanvaro.orans.service;

import android.os.Handler;
import android.os.Message;

import com.lanvaro.orans.util.KeyboardUtils;

import java.io.File;

class UpdateHandler extends Handler {
    final DownloadUpdateService service;

    UpdateHandler(DownloadUpdateService service) {
        this.service = service;
    }

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg != null) {
			switch (msg.what) {
			// 下载完成，安装apk
			case 2:
				service.progress = 0;
				final File file = (File) msg.obj;
				KeyboardUtils.installApk(file, service.context);
				service.stopSelf();
				service.updateStatus(msg.what, file, 0);
				break;
			// 刷新进度
			case 3:
				// Uses the service's stored progress, which the thread sets to the same value it
				// puts in msg.obj before sending.
				service.updateStatus(msg.what, null, service.progress);
				break;
			// 直接提示
			case 4:
				service.showToast(msg.obj.toString());
				service.updateStatus(msg.what, null, 0);
				break;
			default:
				break;
			}
		}
	}

}
