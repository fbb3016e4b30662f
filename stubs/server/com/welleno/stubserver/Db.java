// Stand-in for the backend's database: the server stand-in's in-memory tables, seeded from seed.json.
package com.welleno.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** Tables of JSON rows with integer ids, plus the joins that build the rows the app reads. */
class Db {
	static final String[] RELATIVE = {"业主", "亲戚", "租客", "其他"};

	final JSONObject tables;
	/** The SMS codes issued, by "phone#type". */
	final Map<String, String> codes = new HashMap<>();
	final Random rnd = new Random();

	Db(InputStream seed) throws IOException {
		tables = JSON.parseObject(new String(seed.readAllBytes(), StandardCharsets.UTF_8));
	}

	JSONArray t(String name) {
		JSONArray a = tables.getJSONArray(name);
		if (a == null) tables.put(name, a = new JSONArray());
		return a;
	}

	List<JSONObject> list(String name, Predicate<JSONObject> p) {
		return t(name).stream().map(o -> (JSONObject) o).filter(p).collect(Collectors.toList());
	}

	JSONObject find(String name, Predicate<JSONObject> p) {
		return t(name).stream().map(o -> (JSONObject) o).filter(p).findFirst().orElse(null);
	}

	JSONObject get(String name, Integer id) {
		return id == null ? null : find(name, r -> id.equals(r.getInteger("id")));
	}

	/** The row with this id, or a success:false answer saying what is missing. */
	JSONObject must(String name, int id, String what) {
		JSONObject r = get(name, id);
		if (r == null) throw new StubServer.Fail(what + "不存在");
		return r;
	}

	/** Adds the row with the next id (and the current time when it has none). */
	JSONObject add(String name, JSONObject row) {
		int id = t(name).stream().mapToInt(r -> ((JSONObject) r).getIntValue("id")).max().orElse(0) + 1;
		row.put("id", id);
		if (!row.containsKey("createtime")) row.put("createtime", now());
		t(name).add(row);
		return row;
	}

	/** Removes the matching rows; answers whether there were any. */
	boolean remove(String name, Predicate<JSONObject> p) {
		return t(name).removeIf(o -> p.test((JSONObject) o));
	}

	/** The user with this phone, or null. */
	JSONObject user(String phone) {
		return find("users", u -> is(u, "phone", phone));
	}

	/** The rows about an item: the comments or praises whose type and referId name it. */
	static Predicate<JSONObject> about(int type, int referId) {
		return r -> r.getIntValue("type") == type && r.getIntValue("referId") == referId;
	}

	/** The user's praise of an item, or null. */
	JSONObject praise(int type, int referId, JSONObject u) {
		return find("praises", about(type, referId).and(p -> is(p, "userId", u.get("id"))));
	}

	static boolean is(JSONObject r, String key, Object v) {
		return r != null && v != null && String.valueOf(v).equals(r.getString(key));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String timeStr(JSONObject r) {
		String t = r.getString("createtime");
		return t != null && t.length() >= 16 ? t.substring(0, 16) : t;
	}

	/** A copy of the row with its timeStr added. */
	static JSONObject timed(JSONObject r) {
		return with(r, "timeStr", timeStr(r));
	}

	/** A copy of the row, keys in order, with k set to v. */
	static JSONObject with(JSONObject row, String k, Object v) {
		JSONObject c = new JSONObject(true);
		c.putAll(row);
		c.put(k, v);
		return c;
	}

	/** Newest rows first. */
	static Comparator<JSONObject> newest() {
		return Comparator.comparing((JSONObject r) -> r.getString("createtime")).thenComparing(r -> r.getIntValue("id")).reversed();
	}

	String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	// ---- joins

	/** Room, building, area and city of a room id in one row: roomId, doorNum, floor, buildingId, buildingName, areaId, areaName, cityId, cityName. */
	JSONObject place(Integer roomId) {
		JSONObject room = get("rooms", roomId);
		if (room == null) return null;
		JSONObject b = get("buildings", room.getInteger("buildingId")), a = get("areas", b.getInteger("areaId")), c = get("cities", a.getInteger("cityId"));
		return StubServer.ok("roomId", room.get("id"), "doorNum", room.get("doorNum"), "floor", room.get("floor"), "buildingId", b.get("id"),
				"buildingName", b.get("name"), "areaId", a.get("id"), "areaName", a.get("name"), "cityId", c.get("id"), "cityName", c.get("name"));
	}

	/** The authentication that gives the user's current house: the verified default one, else any verified, else the latest pending or failed. */
	JSONObject houseAuth(int userId) {
		List<JSONObject> mine = list("authentics", a -> a.getIntValue("userId") == userId);
		mine.sort(newest());
		return mine.stream().filter(a -> a.getIntValue("state") == 1 && a.getIntValue("isDefault") == 1).findFirst()
				.orElse(mine.stream().filter(a -> a.getIntValue("state") == 1).findFirst().orElse(mine.isEmpty() ? null : mine.get(0)));
	}

	/** The session user as the app keeps it: account, current house, SIP settings of its estate, unread count. */
	JSONObject userView(JSONObject u) {
		JSONObject v = StubServer.ok("id", u.get("id"), "token", u.get("token"), "name", u.getString("name"), "realName", u.getString("realName"),
				"qq", u.getString("qq"), "email", u.getString("email"), "createtime", u.get("createtime"), "phone", u.get("phone"),
				"pic", u.getString("pic") == null ? "" : u.getString("pic"), "sipact", u.getString("sipact"), "sippwd", u.getString("sippwd"),
				"relative", 3, "state", 0, "roomId", 0, "areaId", 0, "buildingId", 0);
		JSONObject auth = houseAuth(u.getIntValue("id"));
		JSONObject place = auth == null ? null : place(auth.getInteger("roomId"));
		if (place != null) {
			v.putAll(place);
			v.remove("floor");
			v.put("relative", auth.get("relative"));
			v.put("state", auth.getIntValue("state") == 1 ? 1 : auth.getIntValue("state") == 0 ? 0 : 2);
			JSONObject area = get("areas", place.getInteger("areaId"));
			for (String k : new String[]{"sipserver", "sipport", "stunserver", "stunport"}) v.put(k, area.getString(k));
		}
		v.put("noReadMsgCount", unread(u, v.getIntValue("areaId")));
		return v;
	}

	/** Unread notices plus unread news of the user's estate: the messages tab's badge, which opening either lowers. */
	int unread(JSONObject u, int areaId) {
		return list("messages", m -> is(m, "userId", u.get("id")) && m.getIntValue("isRead") == 0).size()
				+ list("news", n -> (n.getIntValue("areaId") == 0 || n.getIntValue("areaId") == areaId)
						&& (n.getJSONArray("readBy") == null || !n.getJSONArray("readBy").contains(u.getInteger("id")))).size();
	}

	/** A user as shown beside a post or in a member list. */
	JSONObject brief(Integer userId) {
		JSONObject u = get("users", userId);
		return StubServer.ok("id", userId, "userId", userId, "name", u == null ? "" : u.getString("name"),
				"realName", u == null ? "" : u.getString("realName"), "phone", u == null ? "" : u.getString("phone"),
				"pic", u == null || u.getString("pic") == null ? "" : u.getString("pic"));
	}

	/** The verified members of a room, owner first. */
	List<JSONObject> roomMembers(Integer roomId) {
		List<JSONObject> l = list("authentics", a -> Objects.equals(a.getInteger("roomId"), roomId) && a.getIntValue("state") == 1);
		l.sort(Comparator.comparing((JSONObject a) -> a.getIntValue("relative") == 0 ? 0 : 1).thenComparing(a -> a.getIntValue("id")));
		return l;
	}

	/** A post row (share, help, trade, circle content) with its author, time, counts and whether the viewer praised it. */
	JSONObject post(JSONObject row, int type, JSONObject viewer) {
		JSONObject v = new JSONObject(true);
		v.putAll(row);
		JSONObject u = brief(row.getInteger("userId"));
		v.put("userName", u.get("name"));
		v.put("userPic", u.get("pic"));
		v.put("timeStr", timeStr(row));
		if (v.getString("pic") == null) v.put("pic", "");
		int id = row.getIntValue("id");
		v.put("commentCount", list("comments", about(type, id)).size());
		v.put("praiseCount", list("praises", about(type, id)).size());
		v.put("hasPraise", viewer != null && praise(type, id, viewer) != null);
		JSONObject cat = get("categories", row.getInteger("categoryId"));
		if (cat != null) v.put("categoryName", cat.get("category"));
		return v;
	}

	/** A notice to a user about an item (type 1 share, 2 circle post, 3 help, 4 trade, 6 an application to the owner's circle, 7 bill, 9 parcel). */
	void notice(Integer toUser, int type, int referId, String content) {
		if (toUser == null) return;
		add("messages", StubServer.ok("userId", toUser, "type", type, "referId", referId, "title", content, "content", content, "isRead", 0));
	}
}
