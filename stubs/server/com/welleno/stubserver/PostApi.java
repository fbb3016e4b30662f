// Stand-in for the backend's neighbourhood side: categories, shares, help, second-hand trades, comments, praise, circles.
package com.welleno.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welleno.stubserver.StubServer.Fail;
import com.welleno.stubserver.StubServer.Req;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static com.welleno.stubserver.Db.is;
import static com.welleno.stubserver.StubServer.ok;

class PostApi {
	/** Comment/praise type → the table of the items: 1 share, 2 circle post, 3 help, 4 trade. */
	static final String[] ITEMS = {null, "shares", "contents", "helps", "trades"};
	static final String[] NAMES = {null, "分享", "动态", "求助", "商品"};

	static void register(StubServer s) {
		Db db = s.db;
		s.on("/api/commen/category-list", r -> ok("list", db.list("categories", c -> c.getIntValue("type") == r.i("type", 0))));

		// ---- comments and praise
		s.on("/api/comment/new-comment", r -> {
			JSONObject u = r.me();
			int type = r.i("type", 2), referId = r.need("referId"), replyId = r.i("replyId", 0);
			String content = r.text("content", "评论内容");
			if (type < 1 || type > 4) throw new Fail("评论类型有误");
			JSONObject item = db.must(ITEMS[type], referId, NAMES[type]);
			db.add("comments", ok("type", type, "referId", referId, "userId", u.get("id"), "content", content, "replyId", replyId));
			if (!is(item, "userId", u.get("id"))) db.notice(item.getInteger("userId"), type, referId, u.getString("name") + "评论了您的" + NAMES[type]);
			if (replyId != 0 && replyId != u.getIntValue("id") && !is(item, "userId", replyId)) db.notice(replyId, type, referId, u.getString("name") + "回复了您");
			return ok("info", "评论成功");
		});
		s.on("/api/comment/del-mycomment", r -> {
			JSONObject c = db.must("comments", r.need("id"), "评论");
			if (!is(c, "userId", r.me().get("id"))) throw new Fail("只能删除自己的评论");
			db.remove("comments", x -> x == c);
			return ok("info", "删除成功");
		});
		for (int k = 1; k <= 4; k++) {
			int type = k;
			String name = new String[]{null, "share", "circle", "help", "trade"}[k];
			s.on("/api/comment/" + name + "-list", r -> ok("list", replies(db, r, "comments", type, r.need("id"))));
			s.on("/api/praise/" + name + "-list", r -> ok("list", replies(db, r, "praises", type, r.need("id"))));
		}
		s.on("/api/praise/new-praise", r -> {
			JSONObject u = r.me();
			int type = r.need("type"), referId = r.need("referId");
			if (type < 1 || type > 4) throw new Fail("点赞类型有误");
			db.must(ITEMS[type], referId, NAMES[type]);
			if (db.praise(type, referId, u) != null) throw new Fail("您已经赞过了");
			db.add("praises", ok("type", type, "referId", referId, "userId", u.get("id")));
			return ok("info", "点赞成功");
		});
		s.on("/api/praise/cancel-praise", r -> {
			JSONObject p = db.praise(r.need("type"), r.need("referId"), r.me());
			if (p == null) throw new Fail("您还没有赞过");
			db.remove("praises", x -> x == p);
			return ok("info", "已取消");
		});

		// ---- shares (type 1)
		s.on("/api/share/share-list", r -> posts(db, r, 1, x -> true));
		s.on("/api/share/my-share-list", r -> posts(db, r, 1, x -> is(x, "userId", r.me().get("id"))));
		s.on("/api/share/share-detail", r -> ok("share", db.post(db.must("shares", r.need("id"), "分享"), 1, r.user)));
		s.on("/api/share/new-share", r -> {
			String content = r.s("content", ""), pic = r.s("pic", "");
			if (content.isEmpty() && pic.isEmpty()) throw new Fail("分享内容不能为空");
			db.add("shares", ok("userId", r.me().get("id"), "content", content, "pic", pic));
			return ok("info", "发布成功");
		});
		s.on("/api/share/del-share", r -> del(db, r, 1));

		// ---- help (type 3)
		s.on("/api/help/help-list", r -> {
			int type = r.i("type", 0);
			List<String> cats = type == 0 && r.has("categoryIds") ? Arrays.asList(r.s("categoryIds").split(",")) : null;
			return posts(db, r, 3, h -> h.getIntValue("type") == type && (!r.has("state") || h.getIntValue("state") == r.i("state", 0))
					&& (cats == null || cats.contains(h.getString("categoryId"))));
		});
		s.on("/api/help/my-help-list", r -> posts(db, r, 3, x -> is(x, "userId", r.me().get("id"))));
		s.on("/api/help/help-detail", r -> ok("help", db.post(db.must("helps", r.need("id"), "求助"), 3, r.user)));
		s.on("/api/help/new-help", r -> {
			int type = r.i("type", 0);
			if (type != 0 && type != 1) throw new Fail("求助类型有误");
			Integer cat = null;
			if (type == 0) {
				cat = r.i("categoryId", 0);
				JSONObject c = db.get("categories", cat);
				if (c == null || c.getIntValue("type") != 0) throw new Fail("请选择分类");
			}
			db.add("helps", ok("userId", r.me().get("id"), "type", type, "state", 0, "categoryId", cat,
					"content", r.text("content", "求助内容"), "pic", r.s("pic", "")));
			return ok("info", "发布成功");
		});
		s.on("/api/help/del-help", r -> del(db, r, 3));
		s.on("/api/help/update-state", r -> setState(db, r, 3));

		// ---- second-hand trades (type 4)
		s.on("/api/trade/trade-list", r -> {
			List<String> levels = r.has("levels") ? Arrays.asList(r.s("levels").split(",")) : null;
			List<String> cats = r.has("categoryIds") ? Arrays.asList(r.s("categoryIds").split(",")) : null;
			String kw = r.s("keyword");
			return posts(db, r, 4, t -> (kw == null || t.getString("content").contains(kw))
					&& (!r.has("minPrice") || t.getDoubleValue("minPrice") >= r.i("minPrice", 0))
					&& (!r.has("maxPrice") || t.getDoubleValue("minPrice") <= r.i("maxPrice", 0))
					&& (!r.has("state") || t.getIntValue("state") == r.i("state", 0))
					&& (levels == null || levels.contains(t.getString("level"))) && (cats == null || cats.contains(t.getString("categoryId"))));
		});
		s.on("/api/trade/my-trade-list", r -> {
			String kw = r.s("keyword");
			return posts(db, r, 4, t -> is(t, "userId", r.me().get("id")) && (kw == null || t.getString("content").contains(kw)));
		});
		s.on("/api/trade/trade-detail", r -> ok("trade", db.post(db.must("trades", r.need("id"), "商品"), 4, r.user)));
		s.on("/api/trade/new-trade", r -> {
			int level = r.i("level", -1), cat = r.i("categoryId", 0);
			JSONObject c = db.get("categories", cat);
			if (c == null || c.getIntValue("type") != 2) throw new Fail("请选择分类");
			if (level < 0 || level > 3) throw new Fail("请选择新旧程度");
			db.add("trades", ok("userId", r.me().get("id"), "categoryId", cat, "content", r.text("content", "商品描述"),
					"pic", r.s("pic", ""), "minPrice", r.need("minPrice"), "level", level, "state", 0));
			return ok("info", "发布成功");
		});
		s.on("/api/trade/del-trade", r -> del(db, r, 4));
		s.on("/api/trade/update-state", r -> setState(db, r, 4));

		// ---- circles and their posts (type 2)
		s.on("/api/circle/circle-detail", r -> {
			JSONObject v = circle(db, db.must("circles", r.need("id"), "圈子"), r.user);
			v.put("userList", members(db, v.getIntValue("id"), 1).stream().map(m -> db.brief(m.getInteger("userId"))).toArray());
			return ok("circle", v);
		});
		s.on("/api/circle/search-all-circle", r -> circles(db, r, c -> true));
		s.on("/api/circle/search-my-circle", r -> circles(db, r, c -> is(c, "creatorId", r.me().get("id"))));
		s.on("/api/circle/my-join-circle", r -> circles(db, r, c -> !is(c, "creatorId", r.me().get("id")) && member(db, c.getIntValue("id"), r.me(), 1) != null));
		s.on("/api/circle/new-circle", r -> {
			JSONObject u = r.me();
			String name = r.text("name", "圈子名称");
			if (name.length() >= 20) throw new Fail("圈子名称不能超过20个字");
			int type = r.i("type", 0);
			if (type != 0 && type != 1) throw new Fail("圈子类型有误");
			JSONObject c = db.add("circles", ok("name", name, "pic", r.text("pic", "圈子图片"), "descript", r.s("descript", ""), "type", type, "creatorId", u.get("id")));
			db.add("members", ok("circleId", c.get("id"), "userId", u.get("id"), "state", 1, "reason", ""));
			return ok("info", "创建成功");
		});
		s.on("/api/circle/join", r -> {
			JSONObject u = r.me(), c = db.must("circles", r.need("id"), "圈子");
			JSONObject m = member(db, c.getIntValue("id"), u, -1);
			if (m != null) throw new Fail(m.getIntValue("state") == 1 ? "您已经是圈子成员" : "您已提交申请，请等待圈主审核");
			boolean open = c.getIntValue("type") == 0;
			db.add("members", ok("circleId", c.get("id"), "userId", u.get("id"), "state", open ? 1 : 0, "reason", r.s("reason", "")));
			if (!open) db.notice(c.getInteger("creatorId"), 6, c.getIntValue("id"), u.getString("name") + "申请加入" + c.getString("name"));
			return ok("info", open ? "欢迎加入" : "等待圈主审核");
		});
		s.on("/api/circle/quit", r -> {
			JSONObject u = r.me(), c = db.must("circles", r.need("id"), "圈子"), v = circle(db, c, u);
			int id = c.getIntValue("id");
			if (is(c, "creatorId", u.get("id"))) { // the creator's quit dissolves the circle
				for (JSONObject post : db.list("contents", x -> x.getIntValue("circleId") == id)) dropPost(db, 2, post);
				db.remove("members", m -> m.getIntValue("circleId") == id);
				db.remove("circles", x -> x == c);
			} else {
				JSONObject m = member(db, id, u, 1);
				if (m == null) throw new Fail("您不是圈子成员");
				db.remove("members", x -> x == m);
			}
			return ok("circle", v);
		});
		s.on("/api/circle/member-list", r -> {
			int id = r.need("id"), state = r.i("type", 0) == 0 ? 1 : 0;
			return ok("list", r.page(members(db, id, state), m -> {
				JSONObject u = db.brief(m.getInteger("userId")), v = Db.timed(m);
				v.putAll(ok("name", u.get("name"), "userName", u.get("name"), "pic", u.get("pic"), "userPic", u.get("pic")));
				return v;
			}));
		});
		s.on("/api/circle/pass-through", r -> {
			JSONObject m = db.must("members", r.need("id"), "申请");
			if (m.getIntValue("state") != 0 || (r.has("userId") && !is(m, "userId", r.s("userId")))) throw new Fail("申请不存在");
			m.put("state", 1);
			return ok("info", "已通过");
		});
		s.on("/api/circle/refuse", r -> {
			JSONObject m = db.must("members", r.need("id"), "申请");
			if (m.getIntValue("state") != 0) throw new Fail("申请不存在");
			db.remove("members", x -> x == m);
			return ok("info", "已拒绝");
		});
		s.on("/api/circle/culling", r -> {
			JSONObject m = db.must("members", r.need("id"), "成员");
			if (is(db.get("circles", m.getInteger("circleId")), "creatorId", m.get("userId"))) throw new Fail("不能踢出圈主");
			db.remove("members", x -> x == m);
			return ok("info", "已踢出");
		});
		s.on("/api/circle/content-list", r -> posts(db, r, 2, x -> x.getIntValue("circleId") == r.need("id")));
		s.on("/api/circle/content-detail", r -> ok("content", db.post(db.must("contents", r.need("id"), "动态"), 2, r.user)));
		s.on("/api/circle/new-content", r -> {
			JSONObject u = r.me(), c = db.must("circles", r.need("circleId"), "圈子");
			if (member(db, c.getIntValue("id"), u, 1) == null) throw new Fail("您还不是圈子成员");
			String text = r.s("descript", ""), pic = r.s("pic", "");
			if (text.isEmpty() && pic.isEmpty()) throw new Fail("动态内容不能为空");
			db.add("contents", ok("circleId", c.get("id"), "userId", u.get("id"), "descript", text, "pic", pic));
			return ok("info", "发布成功");
		});
		s.on("/api/circle/del-content", r -> {
			JSONObject post = db.must("contents", r.need("id"), "动态"), c = db.get("circles", post.getInteger("circleId"));
			if (!is(post, "userId", r.me().get("id")) && !is(c, "creatorId", r.me().get("id"))) throw new Fail("只能删除自己的动态");
			dropPost(db, 2, post);
			return ok("info", "删除成功");
		});
	}

	/** A page of the comments or praises of an item, newest first, with the writer's name and picture (and the replied user's name). */
	static JSONArray replies(Db db, Req r, String table, int type, int referId) {
		List<JSONObject> l = db.list(table, Db.about(type, referId));
		l.sort(Db.newest());
		return r.page(l, c -> {
			JSONObject u = db.brief(c.getInteger("userId")), v = Db.timed(c);
			v.putAll(ok("userName", u.get("name"), "pic", u.get("pic"), "userPic", u.get("pic")));
			if (c.getIntValue("replyId") != 0) v.put("replyName", db.brief(c.getInteger("replyId")).get("name"));
			return v;
		});
	}

	/**
	 * A page of posts matching the filter. Trades sort by orderType (0 oldest first, 1 cheapest first, 2 newest first,
	 * 3 dearest first, else newest first); the rest newest first.
	 */
	static JSONObject posts(Db db, Req r, int type, Predicate<JSONObject> filter) {
		List<JSONObject> l = db.list(ITEMS[type], filter);
		Comparator<JSONObject> order = Db.newest();
		if (type == 4) {
			Comparator<JSONObject> price = Comparator.comparing((JSONObject t) -> t.getDoubleValue("minPrice"));
			int o = r.i("orderType", 2);
			order = o == 0 ? Db.newest().reversed() : o == 1 ? price.thenComparing(Db.newest()) : o == 3 ? price.reversed().thenComparing(Db.newest()) : order;
		}
		l.sort(order);
		return ok("list", r.page(l, p -> db.post(p, type, r.user)));
	}

	/** Deletes the caller's own post with its comments and praises. */
	static JSONObject del(Db db, Req r, int type) {
		JSONObject p = db.must(ITEMS[type], r.need("id"), NAMES[type]);
		if (!is(p, "userId", r.me().get("id"))) throw new Fail("只能删除自己的" + NAMES[type]);
		dropPost(db, type, p);
		return ok("info", "删除成功");
	}

	static void dropPost(Db db, int type, JSONObject p) {
		int id = p.getIntValue("id");
		db.remove(ITEMS[type], x -> x == p);
		db.remove("comments", Db.about(type, id));
		db.remove("praises", Db.about(type, id));
	}

	/** Sets the state of the caller's own help (0 unsolved, 1 solved) or trade (0 on sale, 1 sold). */
	static JSONObject setState(Db db, Req r, int type) {
		JSONObject p = db.must(ITEMS[type], r.need("id"), NAMES[type]);
		int state = r.i("state", 1);
		if (!is(p, "userId", r.me().get("id"))) throw new Fail("只能修改自己的" + NAMES[type]);
		if (state != 0 && state != 1) throw new Fail("状态有误");
		p.put("state", state);
		return ok("info", "修改成功");
	}

	/** The membership record of the user in the circle with this state (1 member, 0 applying, -1 either), or null. */
	static JSONObject member(Db db, int circleId, JSONObject u, int state) {
		return u == null ? null : db.find("members", m -> m.getIntValue("circleId") == circleId && is(m, "userId", u.get("id"))
				&& (state < 0 || m.getIntValue("state") == state));
	}

	/** The membership records of the circle with this state (1 member, 0 applying). */
	static List<JSONObject> members(Db db, int circleId, int state) {
		return db.list("members", m -> m.getIntValue("circleId") == circleId && m.getIntValue("state") == state);
	}

	/** A circle as listed: counts, time, and whether the viewer is a member. */
	static JSONObject circle(Db db, JSONObject c, JSONObject viewer) {
		int id = c.getIntValue("id");
		JSONObject v = Db.timed(c);
		v.put("userCount", members(db, id, 1).size());
		v.put("contentCount", db.list("contents", x -> x.getIntValue("circleId") == id).size());
		v.put("isMember", member(db, id, viewer, 1) != null);
		return v;
	}

	/** Circles matching the filter and the optional keyword, newest first. */
	static JSONObject circles(Db db, Req r, Predicate<JSONObject> filter) {
		String kw = r.s("keyword");
		List<JSONObject> l = db.list("circles", c -> filter.test(c) && (kw == null || c.getString("name").contains(kw) || c.getString("descript").contains(kw)));
		l.sort(Db.newest());
		return ok("list", r.page(l, c -> circle(db, c, r.user)));
	}
}
