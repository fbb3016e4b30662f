// Stand-in for the backend's account side: user, places, authentication, family, doors, bills and payment, news, notices, parcels.
package com.welleno.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welleno.stubserver.StubServer.Fail;
import com.welleno.stubserver.StubServer.Req;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import static com.welleno.stubserver.Db.is;
import static com.welleno.stubserver.StubServer.ok;

class AccountApi {
	static final String APP_KEY = "YOUR_APP_KEY";

	static void register(StubServer s) {
		Db db = s.db;
		// ---- user
		s.on("/api/user/login", r -> {
			JSONObject u = db.user(r.text("phone", "手机号"));
			if (u == null) throw new Fail("该手机号未注册");
			if (!r.text("password", "密码").equals(u.getString("password"))) throw new Fail("密码错误");
			u.put("token", db.newToken());
			return ok("user", db.userView(u));
		});
		s.on("/api/user/getcode", r -> {
			String phone = r.text("phone", "手机号");
			int type = r.i("type", 0);
			if (!md5("phone=" + phone + "&appKey=" + APP_KEY).equalsIgnoreCase(r.s("sign", ""))) throw new Fail("签名错误");
			JSONObject u = db.user(phone);
			if (type == 0 && u != null) throw new Fail("该手机号已注册");
			if (type == 1 && u == null) throw new Fail("该手机号未注册");
			if (type == 2 && r.i("roomId", 0) != 0) db.must("rooms", r.i("roomId", 0), "房间");
			db.codes.put(phone + "#" + type, String.format("%06d", db.rnd.nextInt(1000000)));
			return ok("info", "验证码已发送");
		});
		s.on("/api/user/register", r -> {
			String phone = r.text("phone", "手机号"), pwd = r.text("password", "密码");
			if (db.user(phone) != null) throw new Fail("该手机号已注册");
			if (pwd.length() < 6) throw new Fail("密码不能少于6位");
			useCode(db, phone, 0, r.s("authCode"));
			JSONObject u = db.add("users", ok("phone", phone, "password", pwd, "name", phone, "realName", "", "qq", "", "email", "",
					"pic", "", "sipact", "", "sippwd", "", "token", db.newToken()));
			return ok("info", "注册成功", "user", db.userView(u));
		});
		s.on("/api/user/forget-password", r -> {
			String phone = r.text("phone", "手机号"), pwd = r.text("newPassword", "新密码");
			JSONObject u = db.user(phone);
			if (u == null) throw new Fail("该手机号未注册");
			if (pwd.length() < 6) throw new Fail("密码不能少于6位");
			useCode(db, phone, 1, r.s("code"));
			u.put("password", pwd);
			u.put("token", db.newToken());
			return ok("info", "密码已重置", "user", db.userView(u));
		});
		s.on("/api/user/update-push-token", r -> {
			r.me().put("pushToken", r.s("pushToken", ""));
			return null;
		});
		s.on("/api/user/user-details", r -> {
			JSONObject v = db.userView(r.me()), area = v.getIntValue("state") == 1 ? db.get("areas", v.getInteger("areaId")) : null;
			v.put("monitorAct", r.me().getString("monitorAct"));
			v.put("monitorPwd", r.me().getString("monitorPwd"));
			v.put("monitorserver", area == null ? "" : area.getString("monitorserver"));
			v.put("monitorport", area == null ? "" : area.getString("monitorport"));
			return ok("userInfo", v);
		});
		s.on("/api/user/modify-info", r -> {
			JSONObject u = r.me();
			String name = r.text("name", "昵称");
			if (name.length() > 12) throw new Fail("昵称不能超过12个字");
			u.put("name", name);
			for (String k : new String[]{"realName", "qq", "email"}) if (r.p.containsKey(k)) u.put(k, r.p.get(k).trim());
			return ok("info", "修改成功");
		});
		s.on("/api/user/editPic", r -> {
			r.me().put("pic", r.text("pic", "头像"));
			return ok("info", "修改成功");
		});
		s.on("/api/user/modify-password", r -> {
			JSONObject u = r.me();
			if (!r.s("oldPassword", "").equals(u.getString("password"))) throw new Fail("原密码错误");
			String pwd = r.text("newPassword", "新密码");
			if (pwd.length() < 6) throw new Fail("密码不能少于6位");
			u.put("password", pwd);
			return ok("info", "修改成功");
		});

		// ---- places
		s.on("/api/user/list-city", r -> ok("list", db.t("cities")));
		s.on("/api/user/list-area", r -> ok("list", db.list("areas", a -> a.getIntValue("cityId") == r.need("cityId")).stream()
				.map(a -> ok("id", a.get("id"), "name", a.get("name"), "cityId", a.get("cityId"))).collect(Collectors.toList())));
		s.on("/api/user/list-building", r -> ok("list", db.list("buildings", b -> b.getIntValue("areaId") == r.need("areaId"))));
		s.on("/api/user/list-room", r -> {
			int floor = Math.max(1, r.i("floor", 1));
			List<JSONObject> rooms = db.list("rooms", x -> x.getIntValue("buildingId") == r.need("buildingId") && x.getIntValue("floor") == floor);
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject x : rooms) {
				JSONObject dial = dialMember(db, x.getInteger("id"));
				out.add(Db.with(x, "sipact", dial == null ? "" : db.get("users", dial.getInteger("userId")).getString("sipact")));
			}
			return ok("list", out);
		});
		s.on("/api/user/getBuildingEquipment", r -> ok("list", db.list("equipments", e -> e.getIntValue("buildingId") != 0 && e.getIntValue("buildingId") == r.need("buildingId"))));

		// ---- authentication and family
		s.on("/api/authentic/new-authentic", r -> {
			JSONObject u = r.me();
			String phone = r.text("phone", "手机号");
			int roomId = r.i("roomId", 0), relative = r.i("relative", -1);
			if (roomId == 0) throw new Fail("请选择房号");
			db.must("rooms", roomId, "房间");
			JSONObject place = db.place(roomId);
			if (r.has("areaId") && r.i("areaId", 0) != place.getIntValue("areaId")) throw new Fail("房号与小区不符");
			if (relative < 0 || relative > 3) throw new Fail("请选择与业主关系");
			if (relative == 0 && !phone.equals(u.getString("phone"))) throw new Fail("只有业主账号登录才能认证业主房产");
			useCode(db, phone, 2, r.s("authCode"));
			if (db.find("authentics", a -> is(a, "userId", u.get("id")) && a.getIntValue("roomId") == roomId && a.getIntValue("state") != 2) != null)
				throw new Fail("该房屋已认证或正在审核");
			if (relative == 0 && db.roomMembers(roomId).stream().anyMatch(a -> a.getIntValue("relative") == 0)) throw new Fail("该房屋已有业主");
			boolean approved = relative == 0;
			boolean first = approved && db.find("authentics", a -> is(a, "userId", u.get("id")) && a.getIntValue("state") == 1) == null;
			db.add("authentics", ok("userId", u.get("id"), "roomId", roomId, "relative", relative, "phone", phone,
					"state", approved ? 1 : 0, "isDefault", first ? 1 : 0, "dialDefault", dialMember(db, roomId) == null && approved ? 1 : 0));
			if (approved && (u.getString("sipact") == null || u.getString("sipact").isEmpty())) {
				u.put("sipact", String.valueOf(1000 + u.getIntValue("id")));
				u.put("sippwd", db.newToken().substring(0, 8));
			}
			return ok("info", approved ? "认证通过" : "等待管理员审核", "isDefaultAuth", approved);
		});
		s.on("/api/authentic/authenticted-list", r -> ok("list", authRows(db, r.me(), true)));
		s.on("/api/authentic/get-list", r -> ok("list", authRows(db, r.me(), false)));
		s.on("/api/authentic/change-default-room", r -> {
			JSONObject u = r.me(), auth = db.get("authentics", r.need("id"));
			if (auth == null || !is(auth, "userId", u.get("id")) || auth.getIntValue("state") != 1) throw new Fail("该房屋未认证");
			for (JSONObject a : db.list("authentics", a -> is(a, "userId", u.get("id")))) a.put("isDefault", a == auth ? 1 : 0);
			return ok("info", "切换成功", "userInfo", db.userView(u));
		});
		s.on("/api/family/myfamily-list", r -> {
			JSONObject house = verifiedHouse(db, r.me());
			List<JSONObject> out = new ArrayList<>();
			if (house != null) for (JSONObject a : db.roomMembers(house.getInteger("roomId"))) {
				JSONObject v = db.brief(a.getInteger("userId"));
				v.put("relative", a.get("relative"));
				out.add(v);
			}
			return ok("list", out);
		});
		s.on("/api/family/remove-member", r -> {
			JSONObject u = r.me(), house = verifiedHouse(db, u);
			int del = r.need("delUserId");
			if (house == null || house.getIntValue("relative") != 0) throw new Fail("只有业主可以移除家人");
			if (del == u.getIntValue("id")) throw new Fail("不能移除自己");
			Integer roomId = house.getInteger("roomId");
			if (!db.remove("authentics", a -> a.getIntValue("userId") == del && Objects.equals(a.getInteger("roomId"), roomId)))
				throw new Fail("该用户不是您的家人");
			return ok("info", "移除成功");
		});

		// ---- doors and intercom
		s.on("/api/equipment/get-list", r -> {
			JSONObject v = db.userView(r.me());
			int areaId = r.i("areaId", v.getIntValue("areaId")), buildingId = r.i("buildingId", v.getIntValue("buildingId"));
			JSONObject area = db.get("areas", areaId);
			return ok("areaName", area == null ? "" : area.get("name"), "list", db.list("equipments", e -> e.getIntValue("areaId") == areaId
					&& (e.getIntValue("buildingId") == 0 || e.getIntValue("buildingId") == buildingId)));
		});
		s.on("/api/equipment/open-door", r -> {
			JSONObject u = r.me(), e = db.must("equipments", r.need("id"), "设备");
			boolean open = db.list("authentics", a -> is(a, "userId", u.get("id")) && a.getIntValue("state") == 1).stream()
					.map(a -> db.place(a.getInteger("roomId"))).anyMatch(p -> p.getIntValue("areaId") == e.getIntValue("areaId")
							&& (e.getIntValue("buildingId") == 0 || p.getIntValue("buildingId") == e.getIntValue("buildingId")));
			db.add("openRecords", ok("userId", u.get("id"), "equipmentId", e.get("id"), "name", e.get("name"), "open", open));
			return ok("info", open ? "开门成功" : "您没有该门的权限", "open", open);
		});
		s.on("/api/equipment/get-machine-list", r -> {
			int areaId = r.i("areaId", r.user == null ? 0 : db.userView(r.user).getIntValue("areaId"));
			return ok("list", db.list("equipments", e -> e.getIntValue("areaId") == areaId));
		});
		s.on("/api/equipment/get-dial-account", r -> {
			int roomId = r.need("roomId");
			Object me = r.me().get("id");
			List<JSONObject> members = db.roomMembers(roomId);
			if (members.stream().noneMatch(a -> is(a, "userId", me))) throw new Fail("您不是该房屋的成员");
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject a : members) {
				JSONObject u = db.get("users", a.getInteger("userId"));
				out.add(ok("id", a.get("id"), "userId", u.get("id"), "name", u.get("name"), "phone", u.get("phone"), "sipact", u.get("sipact"),
						"relative", a.get("relative"), "relativeStr", Db.RELATIVE[a.getIntValue("relative")], "isDefault", a.getIntValue("dialDefault")));
			}
			return ok("list", out);
		});
		s.on("/api/equipment/modify-dial-config", r -> {
			JSONObject target = db.must("authentics", r.need("id"), "号码");
			Integer roomId = target.getInteger("roomId");
			if (target.getIntValue("state") != 1) throw new Fail("该号码未认证");
			Object me = r.me().get("id");
			List<JSONObject> members = db.roomMembers(roomId);
			if (members.stream().noneMatch(a -> is(a, "userId", me) && a.getIntValue("relative") == 0)) throw new Fail("只有业主可以设置转呼号码");
			for (JSONObject a : members) a.put("dialDefault", a == target ? 1 : 0);
			return ok("info", "设置成功", "name", db.get("users", target.getInteger("userId")).get("name"));
		});

		// ---- bills and payment
		s.on("/api/bill/get-bill-list", r -> bills(db, r, 0));
		s.on("/api/bill/pay-bill-list", r -> bills(db, r, 2));
		s.on("/api/bill/bill-list", r -> r.has("billIds") ? order(db, r, r.s("billIds")) : bills(db, r, -1));
		s.on("/api/bill/amalgamatePay", r -> order(db, r, r.text("billIds", "账单")));
		s.on("/api/bill/billPay", r -> order(db, r, r.text("billId", "账单")));
		s.on("/api/wxpay/weixin-pay", r -> {
			JSONObject o = findOrder(db, r, r.has("outTradeNo") ? r.s("outTradeNo") : r.text("billId", "订单"));
			o.put("prepayid", "wx" + System.currentTimeMillis() + o.get("id"));
			o.put("payWay", "weixin");
			String nonce = db.newToken(), time = String.valueOf(System.currentTimeMillis() / 1000);
			return ok("outTradeNo", o.get("outTradeNo"), "totalPrice", o.get("totalPrice"), "appid", "wxstubappid", "partnerid", "1900000109",
					"prepayid", o.get("prepayid"), "package", "Sign=WXPay", "noncestr", nonce, "timestamp", time,
					"sign", md5("appid=wxstubappid&noncestr=" + nonce + "&prepayid=" + o.get("prepayid") + "&timestamp=" + time).toUpperCase());
		});
		s.on("/api/bill/payALI", r -> {
			JSONObject o = findOrder(db, r, r.has("out_trade_no") ? r.s("out_trade_no") : r.text("outTradeNo", "订单号"));
			String status = r.s("trade_status", "TRADE_SUCCESS");
			String paid = r.has("total_amount") ? r.s("total_amount") : r.s("total_fee");
			if (paid != null && Double.parseDouble(paid) != o.getDoubleValue("totalPrice")) throw new Fail("金额不符");
			if (!status.equals("TRADE_SUCCESS") && !status.equals("TRADE_FINISHED")) return ok("info", status);
			if (o.getIntValue("state") == 0) {
				o.put("state", 1);
				if (!o.containsKey("payWay")) o.put("payWay", "alipay");
				for (Object id : o.getJSONArray("billIds")) {
					JSONObject b = db.get("bills", (Integer) id);
					b.put("state", 2);
					b.put("paytime", Db.now());
					b.put("outTradeNo", o.get("outTradeNo"));
				}
				db.notice(o.getInteger("userId"), 7, o.getIntValue("id"), "账单已支付：￥" + o.get("totalPrice"));
			}
			return ok("info", "success", "outTradeNo", o.get("outTradeNo"));
		});

		// ---- news and notices
		s.on("/api/news/news-list", r -> {
			JSONObject v = r.user == null ? null : db.userView(r.user);
			List<JSONObject> l = db.list("news", n -> n.getIntValue("areaId") == 0 || v != null && n.getIntValue("areaId") == v.getIntValue("areaId"));
			l.sort(Db.newest());
			return ok("list", r.page(l, n -> news(n, r.user)));
		});
		s.on("/api/news/news-detail", r -> {
			JSONObject n = db.must("news", r.need("id"), "新闻");
			if (r.user != null) {
				JSONArray readBy = n.getJSONArray("readBy");
				if (readBy == null) n.put("readBy", readBy = new JSONArray());
				if (!readBy.contains(r.user.getInteger("id"))) readBy.add(r.user.getInteger("id"));
			}
			return ok("news", news(n, r.user));
		});
		s.on("/api/message/get-list", r -> {
			List<JSONObject> l = db.list("messages", m -> is(m, "userId", r.me().get("id")));
			l.sort(Db.newest());
			return ok("list", r.page(l, Db::timed));
		});
		s.on("/api/message/get-count", r -> ok("count", db.userView(r.me()).getIntValue("noReadMsgCount")));
		s.on("/api/message/check-readed", r -> {
			db.must("messages", r.need("id"), "消息").put("isRead", 1);
			return null;
		});

		// ---- parcels (answers under "data")
		s.on("/api/list-desirable-express", r -> ok("data", r.page(parcels(db, r.me(), 1, 2))));
		s.on("/api/list-express-history", r -> ok("data", r.page(parcels(db, r.me(), 3, 4, 5))));
		s.on("/api/expressDetail", r -> {
			int id = r.need("expressId");
			JSONObject p = db.find("parcels", x -> x.getIntValue("id") == id && (r.user == null || is(x, "userId", r.user.get("id"))));
			if (p == null) p = db.find("parcels", x -> x.getIntValue("deliveryId") == id && (r.user == null || is(x, "userId", r.user.get("id"))));
			if (p == null) throw new Fail("快件不存在");
			return ok("data", p);
		});
	}

	static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}

	/** Checks the SMS code issued to the phone for the type; a used code is gone. */
	static void useCode(Db db, String phone, int type, String code) {
		if (code == null) throw new Fail("验证码不能为空");
		if (!code.equals(db.codes.get(phone + "#" + type))) throw new Fail("验证码错误");
		db.codes.remove(phone + "#" + type);
	}

	/** The user's current house if it is verified: its authentication row. */
	static JSONObject verifiedHouse(Db db, JSONObject u) {
		JSONObject a = db.houseAuth(u.getIntValue("id"));
		return a != null && a.getIntValue("state") == 1 ? a : null;
	}

	/** The room member whose phone takes the room's calls: the marked one, else the owner, else the first. */
	static JSONObject dialMember(Db db, Integer roomId) {
		List<JSONObject> m = db.roomMembers(roomId);
		return m.stream().filter(a -> a.getIntValue("dialDefault") == 1).findFirst().orElse(m.isEmpty() ? null : m.get(0));
	}

	static List<JSONObject> authRows(Db db, JSONObject u, boolean verifiedOnly) {
		List<JSONObject> out = new ArrayList<>();
		List<JSONObject> l = db.list("authentics", a -> is(a, "userId", u.get("id")) && (!verifiedOnly || a.getIntValue("state") == 1));
		l.sort(Db.newest());
		for (JSONObject a : l) {
			JSONObject v = db.place(a.getInteger("roomId"));
			v.putAll(ok("id", a.get("id"), "createtime", a.get("createtime"), "state", a.get("state"), "relative", a.get("relative"),
					"relativeStr", Db.RELATIVE[a.getIntValue("relative")], "isDefault", a.get("isDefault")));
			out.add(v);
		}
		return out;
	}

	/** Bills of the user's verified house: state 0 unpaid, 2 paid, -1 all; sumNum is what is still to pay. */
	static JSONObject bills(Db db, Req r, int state) {
		JSONObject house = verifiedHouse(db, r.me());
		if (house == null) return ok("list", new JSONArray(), "sumNum", "0.00");
		JSONObject place = db.place(house.getInteger("roomId"));
		List<JSONObject> all = db.list("bills", b -> Objects.equals(b.getInteger("roomId"), place.getInteger("roomId")));
		double due = all.stream().filter(b -> b.getIntValue("state") == 0).mapToDouble(b -> b.getDoubleValue("money")).sum();
		List<JSONObject> l = all.stream().filter(b -> state < 0 || b.getIntValue("state") == state).collect(Collectors.toList());
		l.sort(state == 2 ? Comparator.comparing((JSONObject b) -> b.getString("paytime")).reversed() : Comparator.comparing(b -> b.getString("endtime")));
		JSONObject owner = db.roomMembers(place.getInteger("roomId")).stream().findFirst().orElse(null);
		String ownerName = owner == null ? "" : db.get("users", owner.getInteger("userId")).getString("name");
		return ok("list", r.page(l, b -> {
			JSONObject v = Db.with(b, "userName", ownerName);
			for (String k : new String[]{"areaName", "buildingName", "doorNum"}) v.put(k, place.get(k));
			return v;
		}), "sumNum", String.format("%.2f", due));
	}

	/** A payment order for unpaid bills of the user's house: answers totalPrice and the outTradeNo the provider notices name. */
	static JSONObject order(Db db, Req r, String billIds) {
		JSONObject o = newOrder(db, r, billIds);
		return ok("totalPrice", o.get("totalPrice"), "outTradeNo", o.get("outTradeNo"));
	}

	/** Adds the payment order for the bills: the order row. */
	static JSONObject newOrder(Db db, Req r, String billIds) {
		JSONObject house = verifiedHouse(db, r.me());
		List<Integer> ids = new ArrayList<>();
		double total = 0;
		for (String id : billIds.split(",")) {
			if (id.trim().isEmpty()) continue;
			JSONObject b;
			try {
				b = db.get("bills", Integer.parseInt(id.trim()));
			} catch (NumberFormatException e) {
				b = null;
			}
			if (b == null || house == null || !Objects.equals(b.getInteger("roomId"), house.getInteger("roomId"))) throw new Fail("账单不存在");
			if (b.getIntValue("state") != 0) throw new Fail("账单已支付");
			ids.add(b.getInteger("id"));
			total += b.getDoubleValue("money");
		}
		if (ids.isEmpty()) throw new Fail("请选择账单");
		String no = "ST" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (db.t("orders").size() + 1);
		return db.add("orders", ok("outTradeNo", no, "userId", r.me().get("id"), "billIds", new JSONArray(new ArrayList<>(ids)),
				"totalPrice", String.format("%.2f", total), "state", 0));
	}

	/** The order with this outTradeNo; a bare bill id (what the single-bill screen hands on) names its latest open order, made when there is none. */
	static JSONObject findOrder(Db db, Req r, String key) {
		JSONObject o = db.find("orders", x -> is(x, "outTradeNo", key));
		if (o != null) return o;
		if (!key.matches("\\d+")) throw new Fail("订单不存在");
		int billId = Integer.parseInt(key);
		List<JSONObject> open = db.list("orders", x -> x.getIntValue("state") == 0 && x.getJSONArray("billIds").contains(billId)
				&& (r.user == null || is(x, "userId", r.user.get("id"))));
		if (!open.isEmpty()) return open.get(open.size() - 1);
		if (r.user == null) throw new Fail("订单不存在");
		return newOrder(db, r, key);
	}

	static JSONObject news(JSONObject n, JSONObject viewer) {
		JSONArray readBy = n.getJSONArray("readBy");
		JSONObject v = Db.with(n, "isRead", viewer != null && readBy != null && readBy.contains(viewer.getInteger("id")) ? 1 : 0);
		v.remove("readBy");
		v.put("timeStr", Db.timeStr(n));
		if (v.getString("pic") == null) v.put("pic", "");
		return v;
	}

	static List<JSONObject> parcels(Db db, JSONObject u, Integer... status) {
		List<Integer> st = Arrays.asList(status);
		List<JSONObject> l = db.list("parcels", p -> is(p, "userId", u.get("id")) && st.contains(p.getIntValue("status")));
		l.sort(Comparator.comparing((JSONObject p) -> p.getString("deliveryTime")).reversed());
		return l;
	}
}
