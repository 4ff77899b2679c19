/*
 * Downloads an APK over HTTP on a background thread into a directory on external storage, writing
 * straight into the owning service's apkFile and progress fields. It reports through the service's
 * handler with message codes: 3 carries a percentage, 2 the finished file and 4 a text shown as a
 * toast. The service's cancelled flag is checked after each read of up to 1 KB, and a cancelled
 * download deletes the partial file.
 */
package com.lanvaro.orans.service;

import android.os.Environment;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class ApkDownloadThread extends Thread {
    final DownloadUpdateService service;
    final String url;

    ApkDownloadThread(DownloadUpdateService service, String url) {
        this.service = service;
        this.url = url;
    }

	@Override
	public void run() {
		HttpEntity entity;
		try {
			HttpClient client = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);
            HttpResponse response = client.execute(httpGet);
            entity = response.getEntity();
            long length = entity.getContentLength();
            InputStream is = entity.getContent();
            if (is != null) {
                // saveDirectory is set by the service with a trailing slash, so appending apkName
                // below puts the file inside this directory; mkdir creates only the last level.
                File file = new File(Environment.getExternalStorageDirectory(), "/" + service.saveDirectory);

                if (!file.exists() && !file.isDirectory())
                    file.mkdir();

                service.apkFile = new File(Environment.getExternalStorageDirectory(), "/" + service.saveDirectory + service.apkName);
                if (service.apkFile.exists()) {
                    service.apkFile.delete();
                }
                service.apkFile.createNewFile();

                BufferedInputStream input = new BufferedInputStream(is);
                FileOutputStream fileOutputStream = new FileOutputStream(service.apkFile);
                BufferedOutputStream output = new BufferedOutputStream(fileOutputStream);
                long total = 0;
                byte[] buffer = new byte[1024];
                // 本次读取的字节数
                int currentread = 0;
                while ((currentread = input.read(buffer)) != -1) {
                    // 已取消则停止下载
                    if (service.cancelled)
                        break;
                    total += currentread;
                    output.write(buffer, 0, currentread);

                    // 进度每增加5%通知一次
                    int result = (int) (((double) total / length) * 100);
                    // Percent is bytes so far over the reported content length; for example 52,000
                    // of 1,000,000 bytes gives 5, which is 5 above a stored 0 and sends an update.
                    // If the length is unknown (-1) the percent is negative and no update is sent.
                    if ((result - service.progress) >= 5) {
                        service.progress = result;
                        Message msg = service.handler.obtainMessage(3, Integer.valueOf(result));
                        service.handler.sendMessage(msg);
                    }
                }

                // 关闭各种流和连接
                output.flush();
                output.close();
                fileOutputStream.flush();
                fileOutputStream.close();
                is.close();
                input.close();
            }
            if (!service.cancelled) {
                // Success hands the file over with code 2; on cancel the partial file is removed
                // and code 4 carries the text for the toast.
                Message msg = service.handler.obtainMessage(2, service.apkFile);
                service.handler.sendMessage(msg);
            } else {
                service.apkFile.delete();
                Message msg = service.handler.obtainMessage(4, "已取消下载更新文件！");
                service.handler.sendMessage(msg);
            }

        } catch (ClientProtocolException e) {
            // Each failure path sends code 4 with its own text, so the service shows it and
            // removes the notification.
            Message msg = service.handler.obtainMessage(4, "已取消下载更新文件--无法连接服务器！");
            service.handler.sendMessage(msg);
            e.printStackTrace();
        } catch (IOException e) {
            Message msg = service.handler.obtainMessage(4, "已取消下载更新文件--文件读写错误！");
            service.handler.sendMessage(msg);
            e.printStackTrace();
        } catch (Exception e) {
            Message msg = service.handler.obtainMessage(4, "已取消下载更新文件--下载过程中出现异常！");
            service.handler.sendMessage(msg);
            e.printStackTrace();
        }

	}

}
