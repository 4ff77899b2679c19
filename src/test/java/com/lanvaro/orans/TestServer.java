/*
 * A JUnit rule that writes shop and version data plus an apk file into its temporary folder and
 * serves them with MallServer on port 8080, stopping the server before the folder is deleted.
 * waitFor is a static helper for asynchronous results.
 */
package com.lanvaro.orans;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.rules.TemporaryFolder;

import stubs.MallServer;

/**
 * 测试用：在临时目录中以 55 个店铺（每第 5 个名为“茶叶店N”）和一个 apk 文件启动替身服务器，测试结束时停止；并等待异步结果
 */
public final class TestServer extends TemporaryFolder {

	/**
	 * start sets each byte to its index cut to 8 bits; being static, one array is shared by all
	 * tests.
	 */
	static final byte[] APK = new byte[20000];
	private MallServer server;

	void start(int versionCode) throws IOException {
		File dir = getRoot();
		// For example, start(2) writes versionCode 2, versionName 2.0 and the apk name.
		StringBuilder data = new StringBuilder("version\t" + versionCode + "\t" + versionCode + ".0\torans.apk\n");
		for (int i = 1; i <= 55; i++) {
			data.append("shop\t" + i + (i % 5 == 0 ? "\t茶叶店" : "\t店铺") + i + "\thttp://localhost:8080/shop/" + i + "/index.html\n");
		}
		for (int i = 0; i < APK.length; i++) {
			APK[i] = (byte) i;
		}
		Files.write(new File(dir, "orans.apk").toPath(), APK);
		Files.write(new File(dir, "data.txt").toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		// The port is fixed, so only one started server can be bound at a time; a test that never
		// calls start leaves server null, and after() skips stopping it.
		server = new MallServer(8080, new File(dir, "data.txt"));
	}

	@Override
	protected void after() {
		if (server != null) {
			server.stop();
		}
		super.after();
	}

	/**
	 * 一边处理主线程的消息一边等待，最多 20 秒
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				// fail throws, ending the loop; the condition is checked before each idle, so an
				// already true one returns without idling.
				fail("等待超时");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
