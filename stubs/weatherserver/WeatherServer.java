// Stand-in for the city and weather web services the weather screens call (account/api/
// provinces.do, cities.do, locations.do, getlocations.do, cms/GetWeather.do and the weather.com.cn
// search), answering from the provinces, cities and districts of places.json beside it. It holds
// no genuine signing key, so every weather request gets code 202.
package weatherserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class WeatherServer {
	private final JSONArray provinces;

	private WeatherServer(JSONArray provinces) {
		this.provinces = provinces;
	}

	/** Listens on 127.0.0.1:port; jdk.net.hosts.file (hosts beside this file) maps the hosts there. */
	public static HttpServer start(int port, File data) throws IOException {
		WeatherServer s = new WeatherServer(JSON.parseArray(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", s::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80,
				new File(args.length > 1 ? args[1] : "stubs/weatherserver/places.json"));
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
		}
		String body = answer(ex.getRequestURI().getPath(), q);
		byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private String answer(String path, Map<String, String> q) {
		switch (path) {
		case "/account/api/provinces.do":
			return rows(provinces, null, null).toJSONString();
		case "/account/api/cities.do": {
			JSONObject p = find(provinces, q.get("pid"));
			JSONObject parent = new JSONObject();
			if (p != null) {
				parent.put("id", p.get("id"));
				parent.put("name", p.get("name"));
				parent.put("territory", p.getBooleanValue("territory"));
			}
			return rows(p == null ? null : p.getJSONArray("cities"), "province", parent.toJSONString()).toJSONString();
		}
		case "/account/api/locations.do": {
			JSONObject c = null;
			for (int i = 0; i < provinces.size() && c == null; i++) {
				c = find(provinces.getJSONObject(i).getJSONArray("cities"), q.get("cid"));
			}
			return rows(c == null ? null : c.getJSONArray("districts"), "city", c == null ? null : c.getString("name")).toJSONString();
		}
		case "/account/api/getlocations.do":
			return locate(q.get("province"), q.get("city"), q.get("location"));
		case "/cms/GetWeather.do":
			return "{\"code\":202,\"version\":1,\"message\":\"请使用正版软件\"}";
		case "/search": {
			JSONArray found = new JSONArray();
			search(provinces, q.get("cityname"), "", found);
			return q.get("callback") + "(" + found.toJSONString() + ")";
		}
		}
		return null;
	}

	private static JSONArray rows(JSONArray list, String parentKey, String parent) {
		JSONArray rows = new JSONArray();
		for (int i = 0; list != null && i < list.size(); i++) {
			JSONObject o = list.getJSONObject(i), row = new JSONObject();
			row.put("id", o.get("id"));
			row.put("name", o.get("name"));
			row.put("code", o.get("code"));
			if (parentKey != null) {
				row.put(parentKey, parent);
			}
			rows.add(row);
		}
		return rows;
	}

	private static JSONObject find(JSONArray list, String id) {
		for (int i = 0; list != null && i < list.size(); i++) {
			if (list.getJSONObject(i).getString("id").equals(id)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/** The entry of list whose name begins the given place name ("海淀区" matches "海淀"). */
	private static JSONObject match(JSONArray list, String place) {
		for (int i = 0; list != null && place != null && i < list.size(); i++) {
			if (place.startsWith(list.getJSONObject(i).getString("name"))) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/** City code of a located place: the district's, else the city's (municipalities end at the city). */
	private String locate(String province, String city, String district) {
		JSONObject p = match(provinces, province);
		JSONObject c = p == null ? null : match(p.getJSONArray("cities"), city);
		if (c == null) {
			return null;
		}
		JSONObject d = match(c.getJSONArray("districts"), district);
		return (d != null ? d : c).getString("code");
	}

	/** Rows like weather.com.cn's: "ref":"code~name~parent names". */
	private static void search(JSONArray list, String name, String parents, JSONArray found) {
		for (int i = 0; list != null && name != null && !name.isEmpty() && i < list.size(); i++) {
			JSONObject o = list.getJSONObject(i);
			if (o.getString("name").contains(name)) {
				JSONObject row = new JSONObject();
				row.put("ref", o.getString("code") + "~" + o.getString("name") + parents);
				found.add(row);
			}
			search(o.containsKey("cities") ? o.getJSONArray("cities") : o.getJSONArray("districts"),
					name, "~" + o.getString("name") + parents, found);
		}
	}
}
