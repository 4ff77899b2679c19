/*
 * 商城服务器的替身（stand-in）。真实的商城服务器无法获得，这里用 JDK 自带的 HTTP 服务器，
 * 按给定的数据文件回答应用用到的接口：
 *   GET <api_url>?act=list&res=android&pageNo=N&pageSize=M[&store_name=TEXT]  名称含 TEXT 的店铺，第 N 页（从 1 起），每页 M 个
 *   GET <api_url>?act=version&res=android  最新版本 {"versionCode":…,"versionName":"…","url":"…"}
 *   GET 版本中的 url  apk 文件的内容
 * 数据文件每行一项，字段以制表符分隔（示例见 mall-data.txt）：
 *   version <versionCode> <versionName> <apk 文件，相对于数据文件所在目录>
 *   shop <id> <名称> <商城地址>
 * 手动启动：java stubs/MallServer.java [端口，默认 8080] [数据文件，默认 stubs/mall-data.txt]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallServer implements HttpHandler {

	private static final String JSON = "application/json; charset=utf-8";

	private final HttpServer server;
	private final File dataDir;
	private final List<String[]> shops = new ArrayList<String[]>();
	private String[] version;

	public MallServer(int port, File dataFile) throws IOException {
		dataDir = dataFile.getAbsoluteFile().getParentFile();
		for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
			String[] fields = line.split("\t");
			if (fields[0].equals("shop") && fields.length == 4) {
				shops.add(fields);
			} else if (fields[0].equals("version") && fields.length == 4) {
				version = fields;
			}
		}
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File dataFile = new File(args.length > 1 ? args[1] : "stubs/mall-data.txt");
		new MallServer(port, dataFile);
		System.out.println("商城替身服务器：http://localhost:" + port + "/ ，数据 " + dataFile);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String act = query.get("act");
		if ("list".equals(act)) {
			respond(exchange, 200, JSON, shopPage(query).getBytes(StandardCharsets.UTF_8));
		} else if ("version".equals(act) && version != null) {
			String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + version[3];
			String json = "{\"versionCode\":" + Integer.parseInt(version[1]) + ",\"versionName\":" + quote(version[2])
					+ ",\"url\":" + quote(url) + "}";
			respond(exchange, 200, JSON, json.getBytes(StandardCharsets.UTF_8));
		} else if (version != null && exchange.getRequestURI().getPath().equals("/" + version[3])
				&& new File(dataDir, version[3]).isFile()) {
			respond(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(new File(dataDir, version[3]).toPath()));
		} else {
			respond(exchange, 404, JSON, new byte[0]);
		}
	}

	/**
	 * 名称含 store_name 的店铺中的第 pageNo 页
	 */
	private String shopPage(Map<String, String> query) {
		String name = query.getOrDefault("store_name", "");
		int pageNo = Integer.parseInt(query.getOrDefault("pageNo", "1"));
		int pageSize = Integer.parseInt(query.getOrDefault("pageSize", "50"));
		List<String[]> found = new ArrayList<String[]>();
		for (String[] shop : shops) {
			if (shop[2].contains(name)) {
				found.add(shop);
			}
		}
		StringBuilder json = new StringBuilder("[");
		int from = (pageNo - 1) * pageSize;
		for (int i = Math.max(from, 0); i < Math.min(from + pageSize, found.size()); i++) {
			String[] shop = found.get(i);
			json.append(json.length() > 1 ? "," : "").append("{\"id\":").append(Integer.parseInt(shop[1]))
					.append(",\"name\":").append(quote(shop[2])).append(",\"url\":").append(quote(shop[3])).append('}');
		}
		return json.append(']').toString();
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream output = exchange.getResponseBody();
		output.write(body);
		output.close();
	}
}
