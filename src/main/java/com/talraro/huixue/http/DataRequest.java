/*
 * Builds every server call of the app as a form POST through post. Each method sends an action
 * name plus its own parameters to the endpoint for its area, and most return the raw body. Banners
 * and gifts become lists of string maps through parseList. Course detail becomes a VideoEntity,
 * and the period list becomes PeriodEntity objects merged with local download state from
 * DownloadDao. parseOk is the shared check that a body is JSON with ret 0.
 */
package com.talraro.huixue.http;

import com.talraro.huixue.db.DownloadDao;
import com.talraro.huixue.model.PeriodEntity;
import com.talraro.huixue.model.VideoEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Server requests. Every method catches all errors: String methods return the raw response body or
 * null; the parsing methods return null when the request fails and, but for the period list (then
 * empty), when the server refuses it (ret not 0).
 */
public class DataRequest {

	/**
	 * One endpoint per area; the action parameter chooses the operation within it.
	 */
	private static final String URL_USER = "http://im.example:88/huixue/UserInfo";
	private static final String URL_PHONE = "http://im.example:88/huixue/PhoneInfo";
	private static final String URL_EMAIL = "http://im.example:88/huixue/EmailInfo";
	private static final String URL_BANNER = "http://im.example:88/huixue/BannerInfo";
	private static final String URL_VIDEO = "http://im.example:88/huixue/VideoInfo";
	private static final String URL_PLAY = "http://im.example:88/huixue/PlayInfo";
	private static final String URL_VIDEO_COMMENT = "http://im.example:88/huixue/VideoCommentInfo";
	private static final String URL_GOLD = "http://im.example:88/huixue/GoldInfo";
	private static final String URL_TASK = "http://im.example:88/huixue/TaskInfo";
	private static final String URL_LOTTERY = "http://im.example:88/huixue/LotteryInfo";
	private static final String URL_GIFT = "http://im.example:88/huixue/GiftInfo";
	private static final String URL_ORDER = "http://im.example:88/huixue/OrderInfo";
	private static final String URL_SEARCH = "http://im.example:88/huixue/SearchInfo";
	private static final String URL_CUSTOM = "http://im.example:88/huixue/CustomInfo";

	/** Base of the relative picture paths of banners and gifts. */
	private static final String MEDIA_HOST = "http://v.media.example";

	/**
	 * Posts key/value pairs (null values left out) and returns the body, or null on any failure.
	 */
	private static String post(String url, String... keyValues) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			// Arguments are read as key, value pairs. A lone last key is dropped by the loop
			// bound, and a pair with a null value is left out. For example, phoneAuth with a null
			// uid sends no uid field at all.
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				if (keyValues[i + 1] != null) {
					params.put(keyValues[i], keyValues[i + 1]);
				}
			}
			// HttpPostData returns null on a non-200 status or a failed connection, and that null
			// goes straight to the caller.
			return HttpPostData.PostData(params, url);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The body as a JSON object with ret 0, else null. */
	private static JSONObject parseOk(String body) {
		try {
			// A null body throws here and becomes null. optInt gives 0 for a missing ret, so a
			// JSON object without ret counts as accepted.
			JSONObject obj = new JSONObject(body);
			return obj.optInt("ret") == 0 ? obj : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** One map of the given keys per element of "list" ("" for missing keys). */
	private static List<Map<String, String>> parseList(String body, String picKey, String... keys) {
		JSONObject obj = parseOk(body);
		if (obj == null) {
			return null;
		}
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		// A missing list gives an empty result rather than null; elements that are not objects are
		// skipped.
		JSONArray array = obj.optJSONArray("list");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item == null) {
				continue;
			}
			Map<String, String> map = new HashMap<String, String>();
			for (String key : keys) {
				// optString yields an empty string for a missing key, so every map holds all
				// requested keys.
				map.put(key, item.optString(key));
			}
			// picKey must be one of keys, because its value is read back from the map just filled.
			// A relative path is prefixed with MEDIA_HOST, so "/a.jpg" becomes MEDIA_HOST +
			// "/a.jpg". Empty values, and values already containing JsonToEntity.Str_Http, are
			// left unchanged.
			String pic = map.get(picKey);
			if (!pic.equals("") && !pic.contains(JsonToEntity.Str_Http)) {
				map.put(picKey, MEDIA_HOST + pic);
			}
			data.add(map);
		}
		return data;
	}

	// Account

	public static String login(String username, String passwd) {
		return post(URL_USER, "action", "login", "username", username, "passwd", passwd);
	}

	public static String weixinLogin(String code) {
		return post(URL_USER, "action", "wxlogin", "code", code);
	}

	public static String checkPhone(String phone) {
		return post(URL_PHONE, "action", "checkphone", "phone", phone);
	}

	public static String getCode(String phone) {
		return post(URL_PHONE, "action", "getcode", "phone", phone);
	}

	/**
	 * action is passed in, so one method serves several phone flows; passing null for code, passwd
	 * or uid leaves that field out.
	 */
	public static String phoneAuth(String action, String phone, String code, String passwd, String uid) {
		return post(URL_PHONE, "action", action, "phone", phone, "code", code, "passwd", passwd, "uid", uid);
	}

	public static String getCodeEmail(String action, String email, String code) {
		return post(URL_EMAIL, "action", action, "email", email, "code", code);
	}

	public static String sendEmailCode(String email, String code) {
		return post(URL_EMAIL, "action", "send", "email", email, "code", code);
	}

	public static String resetPassWd(String body, String code, String passwd) {
		return post(URL_USER, "action", "resetpasswd", "body", body, "code", code, "passwd", passwd);
	}

	// Banners

	public static List<Map<String, String>> getBannerData() {
		// img is given both as picKey and among the keys, as parseList requires.
		return parseList(post(URL_BANNER, "action", "list"), "img", "img", "type", "courseId", "name", "url");
	}

	// Videos and play

	public static String getVideoList(int classId, String groupName, int start, int pageSize) {
		return post(URL_VIDEO, "action", "list", "classid", String.valueOf(classId), "groupname", groupName,
				"start", String.valueOf(start), "pagesize", String.valueOf(pageSize));
	}

	public static VideoEntity getCourseDetailById(String courseId) {
		try {
			JSONObject obj = parseOk(post(URL_VIDEO, "action", "detail", "courseid", courseId));
			// Returns null when the request fails, is refused, or the body has no videoInfo array;
			// otherwise only the first parsed video is returned.
			JSONArray array = obj == null ? null : obj.optJSONArray("videoInfo");
			if (array == null) {
				return null;
			}
			List<VideoEntity> list = JsonToEntity.jsonToVideo(array, new ArrayList<VideoEntity>());
			return list.isEmpty() ? null : list.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static List<PeriodEntity> getVideoPeriodList(String courseId) {
		try {
			// A null body makes the JSONObject constructor throw, which returns null; a refused
			// request instead yields an empty list below.
			JSONObject obj = new JSONObject(post(URL_VIDEO, "action", "period", "courseid", courseId));
			Map<Integer, Integer> status;
			// Download state is optional: if DownloadDao fails, every period gets status 0.
			try {
				status = DownloadDao.getPeriodStatus(courseId);
			} catch (Exception e) {
				status = new HashMap<Integer, Integer>();
			}
			List<PeriodEntity> list = new ArrayList<PeriodEntity>();
			JSONArray array = obj.optInt("ret") == 0 ? obj.optJSONArray("list") : null;
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item == null) {
					continue;
				}
				PeriodEntity period = new PeriodEntity();
				period.setId(item.optInt("id"));
				period.setCourseId(item.optInt("courseid"));
				period.setTitle(item.optString("title"));
				period.setVideoid(item.optString("videoid"));
				period.setVideoUrl(item.optString("videourl"));
				// A missing size counts as 0; isfree and encrypt are true only when exactly 1.
				period.setSize((float) item.optDouble("size", 0));
				period.setFree(item.optInt("isfree") == 1);
				period.setEncrypt(item.optInt("encrypt") == 1);
				// Status comes from the local map keyed by period id, and is 0 when the period has
				// no entry.
				Integer s = status.get(period.getId());
				period.setStatus(s == null ? 0 : s);
				list.add(period);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String isBuyCourse(String uid, String courseId) {
		return post(URL_PLAY, "action", "isbuy", "uid", uid, "courseid", courseId);
	}

	public static String checkPlayPurview(String uid, String courseId, String periodId) {
		return post(URL_PLAY, "action", "check", "uid", uid, "courseid", courseId, "periodid", periodId);
	}

	public static String exchangeVideo(String uid, String periodId) {
		return post(URL_PLAY, "action", "exchange", "uid", uid, "periodid", periodId);
	}

	public static String getVideoComment(String courseId, int start, int pageSize) {
		return post(URL_VIDEO_COMMENT, "action", "list", "courseid", courseId,
				"start", String.valueOf(start), "pagesize", String.valueOf(pageSize));
	}

	public static String addVideoComment(String uid, String courseId, String comment) {
		return post(URL_VIDEO_COMMENT, "action", "add", "uid", uid, "courseid", courseId, "comment", comment);
	}

	public static String getVideoReply(String commentId, int start, int pageSize) {
		return post(URL_VIDEO_COMMENT, "action", "replylist", "commentid", commentId,
				"start", String.valueOf(start), "pagesize", String.valueOf(pageSize));
	}

	// Coins, tasks, lottery, gifts

	public static String addGold(String uid, String type) {
		return post(URL_GOLD, "action", "add", "uid", uid, "type", type);
	}

	/**
	 * type and amount are sent as decimal strings, under the keys type and integral.
	 */
	public static String UserIntegralChange(String uid, int type, int amount, String reason) {
		return post(URL_GOLD, "action", "change", "uid", uid, "type", String.valueOf(type),
				"integral", String.valueOf(amount), "reason", reason);
	}

	public static String getSignData(String uid) {
		return post(URL_TASK, "action", "sign", "uid", uid);
	}

	public static String getInviteCode(String uid) {
		return post(URL_TASK, "action", "invitecode", "uid", uid);
	}

	public static String checkInviteCode(String uid, String code) {
		return post(URL_TASK, "action", "checkinvite", "uid", uid, "code", code);
	}

	public static String getLotteryResult(String uid) {
		return post(URL_LOTTERY, "action", "draw", "uid", uid);
	}

	public static String addLotteryCount(String uid) {
		return post(URL_LOTTERY, "action", "addcount", "uid", uid);
	}

	public static List<Map<String, String>> getGiftData() {
		// giftpic is both picKey and a requested key, so relative gift pictures get MEDIA_HOST.
		return parseList(post(URL_GIFT, "action", "list"), "giftpic", "id", "name", "info", "price", "nums", "giftpic");
	}

	/**
	 * Delivery details are sent as given; null fields are left out of the form by post.
	 */
	public static String exchangeGift(String uid, String giftId, String addressee, String phone, String address,
			String zipcode) {
		return post(URL_GIFT, "action", "exchange", "uid", uid, "giftid", giftId, "addressee", addressee,
				"phone", phone, "address", address, "zipcode", zipcode);
	}

	public static String getExchangeHistory(String uid) {
		return post(URL_GIFT, "action", "history", "uid", uid);
	}

	// Orders

	public static String submitVipOrder(String uid, int months) {
		return post(URL_ORDER, "action", "vip", "uid", uid, "months", String.valueOf(months));
	}

	public static String submitOrder(String uid, String courseId, String price) {
		return post(URL_ORDER, "action", "course", "uid", uid, "courseid", courseId, "price", price);
	}

	public static String getOrderInfo(String uid, int type, int page) {
		// Sends a page value rather than the start and pagesize pair used by the other listing
		// calls.
		return post(URL_ORDER, "action", "list", "uid", uid, "type", String.valueOf(type), "page", String.valueOf(page));
	}

	public static String deleteOrderInfo(int id) {
		return post(URL_ORDER, "action", "delete", "id", String.valueOf(id));
	}

	// Search

	public static String search(String type, String keyword, int start, int pageSize) {
		return post(URL_SEARCH, "action", "search", "type", type, "keyword", keyword,
				"start", String.valueOf(start), "pagesize", String.valueOf(pageSize));
	}

	// Custom courses

	public static String getCustomList(int start, int pageSize) {
		return post(URL_CUSTOM, "action", "list", "start", String.valueOf(start), "pagesize", String.valueOf(pageSize));
	}

	public static String getMyCustomList(String uid, int start, int pageSize) {
		return post(URL_CUSTOM, "action", "mylist", "uid", uid,
				"start", String.valueOf(start), "pagesize", String.valueOf(pageSize));
	}

	public static String addCustom(String uid, String classid, String title, String remark) {
		return post(URL_CUSTOM, "action", "add", "uid", uid, "classid", classid, "title", title, "remark", remark);
	}
}
