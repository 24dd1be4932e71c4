// Stands in for the app's server (not rebuilt): the state and answers behind each path of /work/shared/API.md, kept
// in memory and seeded from the catalogue file. The SMS gateway behind bs_s_code.htm is a stand-in too: it logs the
// code it "sends" and keeps it for v_code.htm.
package com.belvatix.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Answers each /client/ request path from state held only in memory. Users, topics with their
 * replies and marks, SMS codes, saved prices and browse history start empty with each new
 * instance, while news, offers, products, shows and the version are read from the catalogue JSON
 * and never changed. answer() dispatches on the path and returns a JSONObject: an err field on
 * failure (101 for rejected input or credentials, 5 for nothing found, -4 for a malformed phone),
 * or null for an unknown path. page() serves the HTML pages built from catalogue entries, and the
 * file at the version's apk path.
 */
class ClientApi {

	private static final int PAGE = 10;

	static class User {
		int uid;
		String uname, nickName, pwd, head = "";
	}

	static class Reply {
		int id;
		User user;
		String content, imagePath, city, time;
	}

	static class Topic {
		int id, markCount, badCount;
		User user;
		String content, city, time;
		String[] images = new String[4];
		Set<String> marks = new HashSet<String>();
		List<Reply> replies = new ArrayList<Reply>();
	}

	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final JSONObject catalogue;
	private final Map<String, String> pages = new HashMap<String, String>();
	private final Map<String, User> users = new HashMap<String, User>();
	private final List<Topic> topics = new ArrayList<Topic>();
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private final Map<String, String> codeUsers = new HashMap<String, String>();
	private final Set<String> verified = new HashSet<String>();
	private final List<JSONObject> userPrices = new ArrayList<JSONObject>();
	private final List<JSONObject> browses = new ArrayList<JSONObject>();
	/**
	 * In ms: the newest lastUpdateTime handed out, and the newest topic or reply. A new one is stamped past the second
	 * handed out and a lastUpdateTime is never before it, so "newer than lastUpdateTime" (whole seconds) is exact.
	 */
	private long handedOut, created;
	private final Random random = new Random();
	private int seq;

	ClientApi(String cataloguePath) throws IOException {
		catalogue = JSON.parseObject(new String(Files.readAllBytes(Paths.get(cataloguePath)), StandardCharsets.UTF_8));
		for (JSONObject n : list("news"))
			pages.put(strip(n.getString("path")), html(n.getString("title"), n.getString("content")));
		for (JSONObject r : list("rmList"))
			pages.put(strip(r.getString("url")), html(r.getString("title"), r.getString("title")));
		for (JSONObject r : list("advList"))
			pages.put(strip(r.getString("url")), html(r.getString("title"), r.getString("title")));
		for (JSONObject s : list("shows"))
			pages.put(strip(s.getString("detailUrl")), html(s.getString("name"), s.getString("company") + "：" + s.getString("intro")));
	}

	String smsCode(String phone) {
		return codes.get(phone);
	}

	/** The bytes of a page or of the newest apk named in the catalogue, or null. */
	byte[] page(String path) throws IOException {
		// The file served at the version's apkPath is a zip that holds only version.txt with the
		// version name, so Android cannot install it as an app package.
		JSONObject version = catalogue.getJSONObject("version");
		if (path.equals(version.getString("apkPath"))) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.putNextEntry(new ZipEntry("version.txt"));
				zip.write(version.getString("versionName").getBytes(StandardCharsets.UTF_8));
			}
			return out.toByteArray();
		}
		String page = pages.get(path);
		return page == null ? null : page.getBytes(StandardCharsets.UTF_8);
	}

	/** The reply to a /client/ path, or null for an unknown path. */
	JSONObject answer(String path, Map<String, String> f, byte[] file, String fileName, String host) {
		JSONObject r = new JSONObject();
		User user;
		Topic topic;
		switch (path) {
		case "/client/bs_reg.htm":
			if (s(f, "uname").isEmpty() || users.containsKey(s(f, "uname")))
				return err(101);
			user = new User();
			user.uid = users.size() + 1;
			user.uname = s(f, "uname");
			user.nickName = s(f, "nickName");
			user.pwd = s(f, "pwd");
			users.put(user.uname, user);
			return r;
		case "/client/bs_login.htm":
			user = users.get(s(f, "uname"));
			if (user == null || !user.pwd.equals(s(f, "pwd")))
				return err(102);
			r.put("uid", user.uid);
			r.put("uname", user.uname);
			r.put("nickName", user.nickName);
			r.put("head_image_path", user.head);
			return r;
		case "/client/update_info.htm":
			if ((user = user(f)) == null)
				return err(101);
			user.nickName = s(f, "nickName");
			return r;
		case "/client/update_pwd.htm":
			if ((user = user(f)) == null || !user.pwd.equals(s(f, "oldPwd")))
				return err(101);
			user.pwd = s(f, "newPwd");
			return r;
		case "/client/bs_s_code.htm":
			if (!s(f, "phone").matches("^1[3-8]\\d{9}$"))
				return err(-4);
			if (!users.containsKey(s(f, "username")))
				return err(101);
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(s(f, "phone"), code);
			codeUsers.put(s(f, "phone"), s(f, "username"));
			System.out.println("[stub SMS] code " + code + " sent to " + s(f, "phone") + " for " + s(f, "username"));
			return r;
		case "/client/v_code.htm":
			if (!s(f, "v_code").equals(codes.get(s(f, "phone"))))
				return err(101);
			verified.add(codeUsers.get(s(f, "phone")));
			return r;
		case "/client/reset_pwd.htm":
			if ((user = users.get(s(f, "username"))) == null || !verified.remove(user.uname))
				return err(101);
			user.pwd = s(f, "newPwd");
			return r;
		case "/client/getTopicList.htm":
			return topicList(f);
		case "/client/markTopic.htm":
			if ((topic = topic(s(f, "tid"))) == null)
				return err(101);
			int mark = num(s(f, "mark"), 0);
			String who = s(f, "username").isEmpty() ? "device:" + s(f, "equipment") : "user:" + s(f, "username");
			if (!topic.marks.add(mark + who))
				return err(101);
			if (mark == 0)
				r.put("markCount", ++topic.markCount);
			else
				r.put("badCount", ++topic.badCount);
			return r;
		case "/client/publish_topic.htm":
			if ((user = user(f)) == null)
				return err(101);
			topic = new Topic();
			topic.id = ++seq;
			topic.user = user;
			topic.content = s(f, "content");
			for (int i = 0; i < 4; i++)
				topic.images[i] = s(f, "imagePath" + (i + 1));
			topic.city = s(f, "city");
			topic.time = stamp();
			topics.add(topic);
			return r;
		case "/client/upload_img.htm":
			if (file == null)
				return err(101);
			String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
			String imagePath = "upload/" + (uploads.size() + 1) + "_" + Integer.toHexString(random.nextInt()) + ext;
			uploads.put(imagePath, file);
			r.put("image_path", imagePath);
			return r;
		case "/client/getReplyList.htm":
			return replyList(f);
		case "/client/reply.htm":
			if ((user = user(f)) == null || (topic = topic(s(f, "tid"))) == null)
				return err(101);
			Reply reply = new Reply();
			reply.id = ++seq;
			reply.user = user;
			reply.content = s(f, "content");
			reply.imagePath = s(f, "imagePath");
			reply.city = s(f, "city");
			reply.time = stamp();
			topic.replies.add(reply);
			return r;
		case "/client/get_barcode_lst.htm":
			return page(search(list("offers"), f, "flg", "name", "price", "purl", "pid"), f, "list");
		case "/client/get_user_tb.htm":
			return page(search(userPrices, f, "flg", "name", "price"), f, "list");
		case "/client/save_user_tb.htm":
			JSONObject price = new JSONObject().fluentPut("flg", "wy");
			for (String k : new String[] { "barcode", "standard", "name", "price", "store", "address" })
				price.put(k, s(f, k));
			userPrices.add(0, price);
			return r;
		case "/client/save_user_browse.htm":
			return saveBrowse(f);
		case "/client/get_user_browse_lst.htm":
			String key = s(f, "userid").isEmpty() ? "equipment" : "userid";
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject b : browses)
				if (!s(f, key).isEmpty() && s(f, key).equals(b.getString(key)))
					mine.add(pick(b, "flg", "name", "price", "purl"));
			return page(mine, f, "list");
		case "/client/get_everydayNews_list.htm":
			List<JSONObject> news = new ArrayList<JSONObject>();
			for (JSONObject n : list("news"))
				if (n.getIntValue("nType") == num(s(f, "nType"), -1))
					news.add(pick(n, "title", "summary", "path", "createTime", "npicpath"));
			news.sort((a, b) -> b.getString("createTime").compareTo(a.getString("createTime")));
			return page(news, f, "infoList");
		case "/client/get_announcement.htm":
			List<JSONObject> red = new ArrayList<JSONObject>();
			for (JSONObject e : list("redList")) {
				JSONObject p = product(e.getIntValue("entId"), e.getIntValue("proId"), null);
				if (num(s(f, "flag"), 0) == 1 && p != null)
					red.add(new JSONObject().fluentPut("entId", e.get("entId")).fluentPut("proId", e.get("proId"))
							.fluentPut("proName", p.get("n")).fluentPut("entName", p.get("c"))
							.fluentPut("imagePath", p.get("m")).fluentPut("mark", e.get("mark")));
			}
			return page(red, f, "list");
		case "/client/get_ComProInfo_list2.htm":
			return info(product(num(s(f, "entId"), -1), num(s(f, "proId"), -1), null));
		case "/client/get_ComProInfo_list.htm":
			return info(product(-1, -1, s(f, "code")));
		case "/client/recommend.htm":
			for (String kind : new String[] { "rmList", "advList" }) {
				JSONArray rows = new JSONArray();
				for (JSONObject o : list(kind))
					rows.add(pick(o, "imagePath", "url", "id"));
				r.put(kind, rows);
			}
			return r;
		case "/client/show_list.htm":
			if (s(f, "name").isEmpty())
				return page(shows(""), f, "psList");
			return r.fluentPut("totalPs", 1).fluentPut("psList", shows(s(f, "name")));
		case "/client/get_show.htm":
			for (JSONObject o : list("shows"))
				if (o.getString("id").equals(s(f, "id")))
					return pick(o, "name", "company", "imagePath", "detailUrl");
			return err(5);
		case "/client/check_version.htm":
			JSONObject v = catalogue.getJSONObject("version");
			return pick(v, "versionCode", "versionName").fluentPut("apkUrl", "http://" + host + "/" + v.getString("apkPath"));
		default:
			return null;
		}
	}

	/** One page of the user's (uid) or everyone's topics, newest first, after the cursor lastId or lastUpdateTime. */
	private JSONObject topicList(Map<String, String> f) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		boolean any = false;
		for (int i = topics.size() - 1; i >= 0; i--) {
			Topic t = topics.get(i);
			if (!s(f, "uid").isEmpty() && !s(f, "uid").equals(String.valueOf(t.user.uid)))
				continue;
			any = true;
			if (after(f, t.id, t.time)) {
				JSONObject row = new JSONObject().fluentPut("id", t.id).fluentPut("content", t.content)
						.fluentPut("city", t.city).fluentPut("createTime", t.time).fluentPut("markCount", t.markCount)
						.fluentPut("badCount", t.badCount).fluentPut("replyCount", t.replies.size())
						.fluentPut("nickName", t.user.nickName).fluentPut("headImagePath", t.user.head);
				for (int k = 0; k < 4; k++)
					row.put("imagePath" + (k + 1), t.images[k]);
				rows.add(row);
			}
		}
		if (!any)
			return err(5);
		return cursorPage(rows, "topicList");
	}

	private JSONObject replyList(Map<String, String> f) {
		Topic t = topic(s(f, "id"));
		if (t == null || t.replies.isEmpty())
			return err(5);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = t.replies.size() - 1; i >= 0; i--) {
			Reply r = t.replies.get(i);
			if (after(f, r.id, r.time))
				rows.add(new JSONObject().fluentPut("id", r.id).fluentPut("content", r.content).fluentPut("replyTime", r.time)
						.fluentPut("nickName", r.user.nickName).fluentPut("imagePath", r.imagePath)
						.fluentPut("headImagePath", r.user.head).fluentPut("city", r.city));
		}
		return cursorPage(rows, "replyList").fluentPut("replyCount", t.replies.size())
				.fluentPut("markCount", t.markCount).fluentPut("badCount", t.badCount);
	}

	/**
	 * Whether an item lies past the request's cursor: id below lastId (more), or newer than lastUpdateTime (refresh).
	 * lastId 0 (nothing loaded yet: ReplyListActivity's first request) starts from the newest.
	 */
	private boolean after(Map<String, String> f, int id, String time) {
		if (num(s(f, "lastId"), 0) > 0)
			return id < num(s(f, "lastId"), 0);
		String since = s(f, "lastUpdateTime");
		return since.isEmpty() || time.compareTo(since) > 0;
	}

	/** The first page of rows; totalPages counts the pages left including this one; lastUpdateTime is now. */
	private JSONObject cursorPage(List<JSONObject> rows, String listKey) {
		handedOut = Math.max(System.currentTimeMillis(), created);
		String now = format(handedOut);
		return new JSONObject().fluentPut("totalPages", Math.max(1, (rows.size() + PAGE - 1) / PAGE))
				.fluentPut("lastUpdateTime", now).fluentPut(listKey, new JSONArray(new ArrayList<Object>(rows.subList(0, Math.min(PAGE, rows.size())))));
	}

	/** Page pageNo of rows with totalPs; err 5 when there are no rows. */
	private static JSONObject page(List<JSONObject> rows, Map<String, String> f, String listKey) {
		if (rows.isEmpty())
			return err(5);
		int from = Math.min(rows.size(), (Math.max(1, num(s(f, "pageNo"), 1)) - 1) * PAGE);
		return new JSONObject().fluentPut("totalPs", (rows.size() + PAGE - 1) / PAGE)
				.fluentPut(listKey, new JSONArray(new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + PAGE)))));
	}

	/** Rows whose name contains the request's name, or, without a name, whose barcode is the request's barcode. */
	private static List<JSONObject> search(List<JSONObject> rows, Map<String, String> f, String... keys) {
		String name = s(f, "name").toLowerCase();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject o : rows)
			if (name.isEmpty() ? s(f, "barcode").equals(o.getString("barcode")) : o.getString("name").toLowerCase().contains(name))
				found.add(pick(o, keys));
		return found;
	}

	private JSONObject saveBrowse(Map<String, String> f) {
		for (JSONObject o : list("offers")) {
			if (o.getString("flg").equals(s(f, "dsflg")) && o.getString("pid").equals(s(f, "pid"))) {
				JSONObject b = pick(o, "flg", "name", "price", "purl", "pid").fluentPut("userid", s(f, "userid"))
						.fluentPut("equipment", s(f, "equipment"));
				browses.removeIf(old -> old.getString("pid").equals(b.getString("pid")) && old.getString("flg").equals(b.getString("flg"))
						&& old.getString("userid").equals(b.getString("userid")) && old.getString("equipment").equals(b.getString("equipment")));
				browses.add(0, b);
				return new JSONObject();
			}
		}
		return err(5);
	}

	private List<JSONObject> shows(String name) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : list("shows"))
			if (o.getString("name").contains(name))
				rows.add(pick(o, "imagePath", "name", "company", "detailUrl").fluentPut("id", o.getString("id")));
		return rows;
	}

	/** The product with these ids, or whose code or barcode is code. */
	private JSONObject product(int entId, int proId, String code) {
		for (JSONObject p : list("products"))
			if (code != null ? code.equals(p.getString("code")) || code.equals(p.getString("barcode"))
					: p.getIntValue("entId") == entId && p.getIntValue("proId") == proId)
				return p;
		return null;
	}

	private static JSONObject info(JSONObject product) {
		return product == null ? err(5) : pick(product, "n", "c", "pr", "m", "attrList");
	}

	private User user(Map<String, String> f) {
		for (User u : users.values())
			if (String.valueOf(u.uid).equals(s(f, "uid")))
				return u;
		return null;
	}

	private Topic topic(String id) {
		for (Topic t : topics)
			if (String.valueOf(t.id).equals(id))
				return t;
		return null;
	}

	private List<JSONObject> list(String key) {
		JSONArray array = catalogue.getJSONArray(key);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.size(); i++)
			rows.add(array.getJSONObject(i));
		return rows;
	}

	/** A copy holding those of keys that source has. */
	private static JSONObject pick(Map<String, ?> source, String... keys) {
		JSONObject o = new JSONObject(true);
		for (String k : keys)
			if (source.get(k) != null)
				o.put(k, source.get(k));
		return o;
	}

	private static JSONObject err(int code) {
		return new JSONObject().fluentPut("err", code);
	}

	private static String s(Map<String, String> f, String key) {
		String v = f.get(key);
		return v == null ? "" : v;
	}

	private static int num(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static String strip(String path) {
		return path.startsWith("/") ? path.substring(1) : path;
	}

	/** The creation time of a new topic or reply: now, but in a later second than the last lastUpdateTime handed out. */
	private String stamp() {
		created = Math.max(System.currentTimeMillis(), handedOut / 1000 * 1000 + 1000);
		return format(created);
	}

	private static String format(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	private static String html(String title, String text) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1><p>"
				+ text + "</p></body></html>";
	}
}
