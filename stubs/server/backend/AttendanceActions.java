package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The attendance part's actions of the backend stand-in. Here: the map service's search server
 * (place search, reverse geocoding, input tips) that the search replacement (com.amap.api.services)
 * asks, answering from the places held in Backend.state "places" (each: id, name, type, address,
 * lat, lng, province, city, citycode, district, adcode), in the JSON of the map service's REST API.
 */
public final class AttendanceActions {
	private AttendanceActions() {
	}

	public static void install() {
		Backend.state.putIfAbsent("places", seedPlaces());
		Backend.on("/v3/place/text", AttendanceActions::placeSearch);
		Backend.on("/v3/place/around", AttendanceActions::placeSearch);
		Backend.on("/v3/assistant/inputtips", r -> {
			JSONArray tips = new JSONArray();
			for (Map<String, String> p : match(r.get("keywords"), "", r.get("city"))) {
				tips.put(new JSONObject().put("id", p.get("id")).put("name", p.get("name")).put("district", p.get("district"))
						.put("adcode", p.get("adcode")).put("address", p.get("address")).put("location", p.get("lng") + "," + p.get("lat")));
			}
			return new JSONObject().put("status", "1").put("count", tips.length()).put("tips", tips);
		});
		Backend.on("/v3/geocode/regeo", r -> {
			double[] at = point(r.get("location"));
			int radius = r.get("radius") == null || r.get("radius").isEmpty() ? 1000 : Integer.parseInt(r.get("radius"));
			List<Map<String, String>> near = around(places(), at, Math.max(radius, 1000));
			JSONObject regeo = new JSONObject();
			JSONObject component = new JSONObject();
			if (!near.isEmpty()) {
				Map<String, String> p = near.get(0);
				regeo.put("formatted_address", p.get("province") + p.get("city") + p.get("district") + p.get("address"));
				for (String k : new String[] {"province", "city", "citycode", "district", "adcode"}) {
					component.put(k, p.get(k));
				}
				regeo.put("aois", new JSONArray().put(new JSONObject().put("name", p.get("name"))));
			} else {
				regeo.put("formatted_address", "").put("aois", new JSONArray());
			}
			JSONArray pois = new JSONArray();
			for (Map<String, String> p : near) {
				pois.put(poi(p, at));
			}
			regeo.put("addressComponent", component).put("pois", pois);
			return new JSONObject().put("status", "1").put("regeocode", regeo);
		});
	}

	/** Places matching the words, types and city; around a point they are the ones in the radius, nearest first. */
	private static Object placeSearch(Backend.Request r) throws Exception {
		List<Map<String, String>> found = match(r.get("keywords"), r.get("types"), r.get("city"));
		double[] at = point(r.get("location"));
		if (at != null) {
			String radius = r.get("radius");
			found = around(found, at, radius == null || radius.isEmpty() ? 3000 : Integer.parseInt(radius));
		}
		int page = Math.max(1, parse(r.get("page"), 1));
		int size = Math.max(1, parse(r.get("offset"), 20));
		JSONArray pois = new JSONArray();
		for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
			pois.put(poi(found.get(i), at));
		}
		return new JSONObject().put("status", "1").put("count", found.size()).put("pois", pois);
	}

	private static List<Map<String, String>> match(String words, String types, String city) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> p : places()) {
			boolean word = words == null || words.isEmpty() || p.get("name").contains(words) || p.get("address").contains(words);
			boolean type = types == null || types.isEmpty();
			for (String t : types == null ? new String[0] : types.split("\\|")) {
				type |= !t.isEmpty() && p.get("type").contains(t);
			}
			boolean inCity = city == null || city.isEmpty() || city.equals(p.get("citycode")) || city.equals(p.get("adcode"))
					|| p.get("city").contains(city);
			if (word && type && inCity) {
				out.add(p);
			}
		}
		return out;
	}

	private static List<Map<String, String>> around(List<Map<String, String>> in, double[] at, int radius) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> p : in) {
			if (at != null && distance(at, p) <= radius) {
				out.add(p);
			}
		}
		out.sort((a, b) -> Double.compare(distance(at, a), distance(at, b)));
		return out;
	}

	private static JSONObject poi(Map<String, String> p, double[] at) throws Exception {
		JSONObject o = new JSONObject().put("id", p.get("id")).put("name", p.get("name")).put("type", p.get("type"))
				.put("address", p.get("address")).put("location", p.get("lng") + "," + p.get("lat")).put("pname", p.get("province"))
				.put("cityname", p.get("city")).put("citycode", p.get("citycode")).put("adname", p.get("district"))
				.put("adcode", p.get("adcode"));
		if (at != null) {
			o.put("distance", (int) distance(at, p));
		}
		return o;
	}

	/** Metres between a point and a place, on a sphere. */
	static double distance(double[] at, Map<String, String> p) {
		double lat1 = Math.toRadians(at[0]), lat2 = Math.toRadians(Double.parseDouble(p.get("lat")));
		double dLat = lat2 - lat1, dLng = Math.toRadians(Double.parseDouble(p.get("lng")) - at[1]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(h));
	}

	/** "longitude,latitude" as latitude and longitude, or null. */
	private static double[] point(String location) {
		if (location == null || !location.contains(",")) {
			return null;
		}
		String[] s = location.split(",");
		return new double[] {Double.parseDouble(s[1]), Double.parseDouble(s[0])};
	}

	private static int parse(String s, int dflt) {
		return s == null || s.isEmpty() ? dflt : Integer.parseInt(s);
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, String>> places() {
		return (List<Map<String, String>>) Backend.state.get("places");
	}

	/** The places the search server knows at the start: a few around the run's default location. */
	private static List<Map<String, String>> seedPlaces() {
		List<Map<String, String>> list = new java.util.concurrent.CopyOnWriteArrayList<>();
		String[][] seed = {
				{"Lakeside Office Park", "公司企业", "1 Lakeside Road", "30.27410", "120.15510"},
				{"Riverside Residences", "住宅区", "8 Riverside Street", "30.27520", "120.15730"},
				{"City Hall Service Centre", "政府机构", "20 Civic Square", "30.27230", "120.15320"},
				{"Green Market", "生活服务", "15 Market Lane", "30.27650", "120.15280"},
				{"North Campus Library", "科教文化", "3 College Avenue", "30.28110", "120.16040"},
		};
		int id = 1;
		for (String[] s : seed) {
			Map<String, String> p = new java.util.concurrent.ConcurrentHashMap<>();
			p.put("id", "P" + id++);
			p.put("name", s[0]);
			p.put("type", s[1]);
			p.put("address", s[2]);
			p.put("lat", s[3]);
			p.put("lng", s[4]);
			p.put("province", "Zhejiang");
			p.put("city", "Hangzhou");
			p.put("citycode", "0571");
			p.put("district", "Xihu");
			p.put("adcode", "330106");
			list.add(p);
		}
		return list;
	}
}
