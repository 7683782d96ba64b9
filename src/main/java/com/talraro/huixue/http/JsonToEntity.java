/*
 * Turns server JSON into the app's model objects: a user profile, a single school or course, and
 * lists of comments, replies, videos, schools, courses, customizations and orders. Each static
 * method reads values by key and calls the entity setters. Along the way it applies a few rules:
 * an empty avatar becomes a bundled drawable URI, a relative image path gets a media base URL in
 * front, some timestamps get "000" appended, and school and course distances are measured from the
 * location stored in SharedPreferences. The methods share no state; the only shared member is the
 * constant used to tell absolute URLs from relative paths. Most methods catch errors themselves
 * and return what they had built before the failure.
 */
package com.talraro.huixue.http;

import android.content.SharedPreferences;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.talraro.huixue.R;
import com.talraro.huixue.comm.HttpCommon;
import com.talraro.huixue.model.CommentEntity;
import com.talraro.huixue.model.CourseEntity;
import com.talraro.huixue.model.CustomEntity;
import com.talraro.huixue.model.OrderInfoEntity;
import com.talraro.huixue.model.ReplyEntity;
import com.talraro.huixue.model.SchoolEntity;
import com.talraro.huixue.model.UserInfoEntity;
import com.talraro.huixue.model.VideoEntity;
import com.talraro.huixue.util.LogUtil;
import com.talraro.huixue.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds static parsers only. Callers pass a raw response string, a parsed JSONObject or an already
 * unwrapped JSONArray, depending on the method, and some methods append to a list the caller
 * supplies.
 */
public class JsonToEntity {

	/**
	 * Used as a plain substring test: an avatar value that contains these letters anywhere is kept
	 * as received, and any other non-empty value is treated as a path relative to the media base
	 * URL.
	 */
	public static final String Str_Http = "http";

    /**
     * 转化成UserInfoEntity
     */
    public static UserInfoEntity jsonToUserInfo(String result){
        // Stays null unless the ret check below passes, so callers must test the result for null
        // before using it.
        UserInfoEntity userInfo = null;
        try {

            // A malformed body throws JSONException here, before the entity exists, so the method
            // returns null.
            JSONObject json = new JSONObject(result);
            // optInt gives 0 for a missing ret key, so a body without ret counts as a success and
            // yields an entity whose missing fields are empty strings or zeros.
            int ret = json.optInt("ret");
            if (ret ==0) {
                userInfo = new UserInfoEntity();
                String uid = json.optString("uid");
                String username = json.optString("username");
                int sex = json.optInt("sex");
                String nickname = json.optString("nickname");
                String avatar = json.optString("avatar");
                String big_avatar = json.optString("big_avatar");
                if(!HttpCommon.hasText(big_avatar)){
                	// When HttpCommon.hasText reports false, the fixed drawable URI replaces
                	// the server value; otherwise a relative path gets the media base prepended.
                	big_avatar = "drawable://" + R.drawable.head;
                }else if(!big_avatar.contains(Str_Http)){
        			// The path is joined directly to the base, so a value such as /a/1.jpg must
        			// carry its own leading slash; nothing is inserted between them.
        			big_avatar = "http://v.media.example" + big_avatar;
                }
                // Unlike big_avatar, avatar and small_avatar are stored exactly as received, with
                // no drawable fallback and no base prefix.
                String small_avatar = json.optString("small_avatar");
                String mobile = json.optString("mobile");
                String email = json.optString("email");
                int sign_times = json.optInt("sign_times");
                String focus = json.optString("focus");

                userInfo.setUid(uid);
                userInfo.setUsername(username);
                userInfo.setSex(sex);
                userInfo.setNickname(nickname);
                userInfo.setAvatar(avatar);
                userInfo.setSmall_avatar(small_avatar);
                userInfo.setBig_avatar(big_avatar);
                userInfo.setMobile(mobile);
                userInfo.setEmail(email);
                // Gold may come as a decimal string and is truncated, e.g. "12.7" gives 12. A
                // missing, empty or non-numeric value gives 0.
                userInfo.setGold((int)json.optDouble("gold", 0));
                userInfo.setSign_times(sign_times);
                userInfo.setFocus(focus);
                // Only the number 1 turns VIP on; 0, a missing key or any other number leaves it
                // off.
                userInfo.setOpenVip(json.optInt("vip") == 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
	 * 转化成SchoolEntity
	 */
	public static SchoolEntity jsonToSchool(JSONObject json){
		// Stays null if the School array is missing or empty, because getJSONArray or get(0)
		// throws before the entity is created.
		SchoolEntity school = null;
		try {

			// Only the first element of the School array is mapped; any later entries are ignored.
			JSONArray array=json.getJSONArray("School");
			JSONObject subject=(JSONObject)array.get(0);

            // The entity is created before any field is read, so from here on a JSON failure
            // returns an empty, non-null SchoolEntity rather than null.
            school = new SchoolEntity();

            // 地区ID
            String areaid =subject.getString("areaid");
            // 城市ID
            String cityid =subject.getString("cityid");
            // 城市名字
            String cityname =subject.getString("cityname");
            // 评论ID
            int commentid =subject.getInt("commentid");
            // 综合评分
            float comprehensivescore =Float.parseFloat(subject.getString("comprehensivescore"));
            // 课程ID
            String coursesid =subject.getString("coursesid");
            // 课程名字
            String coursesname =subject.getString("coursesname");
            // 介绍详情
            String details =subject.getString("details");
            // 学校ID
            int id =subject.getInt("id");
            // 短语介绍
            String introduction =subject.getString("introduction");
            // 喜欢个数
            int likecount =subject.getInt("likecount");
            // 列表图片
            String listlogo =subject.getString("listlogo");
            // 地图信息
            String maps =subject.getString("maps");
            // 省份ID
            String provinceid =subject.getString("provinceid");
            // 学校地址
            String schooladdress =subject.getString("schooladdress");
            // 学校LOGO
            String schoollogo =subject.getString("schoollogo");
            // 学校名字
            String schoolname =subject.getString("schoolname");
            // 学校电话
            String schoolphone =subject.getString("schoolphone");
            // 考核评分1
            int scoringcriteriaone =subject.getInt("scoringcriteriaone");
            // 考核评分2
            int scoringcriteriatwo =subject.getInt("scoringcriteriatwo");
            // 考核评分3
            int scoringcriteriathree =subject.getInt("scoringcriteriathree");
            // 状态
            int status =subject.getInt("status");
            // 教师ID
            String teachersid =subject.getString("teachersid");
            // 教师名字
            String teachersmane =subject.getString("teachersmane");

            // The values above come from getString and getInt, which throw JSONException on a
            // missing key. If any key is absent, control jumps to the catch before any setter
            // runs, and the caller gets the bare entity.
            school.setId(id);
            school.setSchoolname(schoolname);
            school.setSchooladdress(schooladdress);
            school.setProvinceid(provinceid);
            school.setCityid(cityid);
            school.setCityname(cityname);
            school.setAreaid(areaid);
            school.setListlogo(listlogo);
            school.setSchoollogo(schoollogo);
            school.setSchoolphone(schoolphone);
            school.setIntroduction(introduction);
            school.setDetails(details);
            school.setTeachersid(teachersid);
            school.setTeachersmane(teachersmane);
            school.setCoursesid(coursesid);
            school.setCoursesname(coursesname);
            school.setSchoolphone(schoolphone);
            school.setScoringcriteriaone(scoringcriteriaone);
            school.setScoringcriteriatwo(scoringcriteriatwo);
            school.setScoringcriteriathree(scoringcriteriathree);
            school.setComprehensivescore(comprehensivescore);
            school.setLikecount(likecount);
            school.setCommentid(commentid);
            school.setStatus(status);
            school.setMaps(maps);


		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null when the array was missing or empty, an empty entity when a later key was missing,
		// and a filled entity otherwise.
		return school;
	}

	/**
	 * 转化成CourseEntity
	 */
	public static CourseEntity jsonToCourse(JSONObject json){
		CourseEntity course = null;
		try {
			// As in jsonToSchool, only the first element of courses is used, and a missing or
			// empty array leaves the result null.
			JSONArray array=json.getJSONArray("courses");
			JSONObject subject=(JSONObject)array.get(0);
			// Created before the strict getString and getInt reads, so one missing key yields a
			// non-null course with none of the setters below applied.
			course = new CourseEntity();
			// 课程ID
			String id =subject.getString("id");
			// 课程名字
			String coursename =subject.getString("coursename");
			// 省份ID
			String provinceid =subject.getString("provinceid");
			// 城市ID
			String cityid =subject.getString("cityid");
			// 城市名字
			String cityname =subject.getString("cityname");
			// 地区ID
			String areaid =subject.getString("areaid");
			// 学校名字
			String schoolname =subject.getString("schoolname");
			// 类别ID
			int typeid =subject.getInt("typeid");
			// 类别二ID
			int ntypeid =subject.getInt("ntypeid");
			// 类别三ID
			int nntypeid =subject.getInt("nntypeid");
			// 学校ID
			int schoolid =subject.getInt("schoolid");
			// 学校地址
			String schooladdress =subject.getString("schooladdress");
			// 列表图片
			String listpic =subject.getString("listpic");
			// 课程图片
			String coursepic =subject.getString("coursepic");
			// 简单介绍
			String description =subject.getString("description");
			// 课程详情
			String details =subject.getString("details");
			// 教师ID
			String teacherid =subject.getString("teacherid");
			// 课程时间
			String coursehours =subject.getString("coursehours");
			// 类型
			String genre =subject.getString("genre");
			// 课程价格
			String courseprice =subject.getString("courseprice");
			// 考核评分1
			int scoringcriteriaone =subject.getInt("scoringcriteriaone");
			// 考核评分2
			int scoringcriteriatwo =subject.getInt("scoringcriteriatwo");
			// 考核评分3
			int scoringcriteriathree =subject.getInt("scoringcriteriathree");
			// 综合评分
			float comprehensivescore =Float.parseFloat(subject.getString("comprehensivescore"));
			// 喜欢个数
			String likecount =subject.getString("likecount");
			// 评论ID
			String commentid =subject.getString("commentid");
			// 状态
			int status =subject.getInt("status");
			// 地图信息
			String maps =subject.getString("maps");
			// 课程优势
			String advantage =subject.getString("advantage");
			// 开课时间
			String opentime =subject.getString("opentime");
			//结课时间
			String endtime = subject.getString("endtime");
			// 上课时间
			String classtime =subject.getString("classtime");
			// 报名步骤
			String regintro =subject.getString("regintro");

			// likecount and commentid were read as strings here, while jsonToSchool reads the same
			// keys as ints.
			course.setId(id);
			course.setCoursename(coursename);
			course.setProvinceid(provinceid);
			course.setCityid(cityid);
			course.setCityname(cityname);
			course.setAreaid(areaid);
			course.setTypeid(typeid);
			course.setNtypeid(ntypeid);
			course.setNntypeid(nntypeid);
			course.setSchoolid(schoolid);
			course.setSchooladdress(schooladdress);
			course.setListpic(listpic);
			course.setCoursepic(coursepic);
			course.setDescription(description);
			course.setDetails(details);
			course.setTeacherid(teacherid);
			course.setCoursehours(coursehours);
			course.setGenre(genre);
			course.setCourseprice(courseprice);
			course.setScoringcriteriaone(scoringcriteriaone);
			course.setScoringcriteriatwo(scoringcriteriatwo);
			course.setScoringcriteriathree(scoringcriteriathree);
			course.setComprehensivescore(comprehensivescore);
			course.setLikecount(likecount);
			course.setCommentid(commentid);
			course.setStatus(status);
			course.setSchoolname(schoolname);
			course.setMaps(maps);
			course.setAdvantage(advantage);
			course.setOpentime(opentime);
			course.setEndtime(endtime);
			course.setClasstime(classtime);
			course.setRegintro(regintro);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return course;
	}


	/**
	 * 评论内容json->实体类
	 */
	public static List<CommentEntity> jsonToComment(JSONObject json){
		// Created up front and always returned, so callers get a list, never null, even when
		// parsing stops part-way.
		List<CommentEntity> list =new ArrayList<CommentEntity>();
		try {
			// optJSONArray returns null when commentinfo is absent. The length call below then
			// throws, the broad catch handles it, and the result is the empty list.
			JSONArray array=json.optJSONArray("commentinfo");

			for(int i=0;i<array.length();i++){
				// optJSONObject returns null for an element that is not an object, so the first
				// opt call on it throws; the catch ends the loop, and comments already added stay
				// in the list.
				JSONObject subject=array.optJSONObject(i);
				// 评论标题
				String title = subject.optString("name");
				// 评论ID
				int commentid = subject.optInt("commentid");
				// 评论内容
				String commentbody = subject.optString("commentbody");
				// 用户ID
				int uid = subject.optInt("uid");
				// 昵称
				String nickname = subject.optString("nickname");
				// 评论时间
				String time = subject.optString("time");
				// 头像
				String headurl = subject.optString("headurl");
				// 回复评论总数
				int replycount = subject.optInt("replycount");

				// The title comes from the name key, not from a key called title.
				CommentEntity co=new CommentEntity();
				co.setTitle(title);
				co.setCommentid(commentid);
				co.setCommentbody(commentbody);
				co.setUid(uid);
				co.setNickname(nickname);
				co.setTime(time);
				co.setHeadurl(headurl);
				// Only an empty value is replaced, with the bundled drawable URI. A relative path
				// is not prefixed here, unlike in jsonToVideoComment.
				if(!HttpCommon.hasText(headurl)){
					co.setHeadurl("drawable://" + R.drawable.head);
				}
				co.setReplycount(replycount);
				list.add(co);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 视频评论json->实体类
	 */
	public static List<CommentEntity> jsonToVideoComment(JSONObject json){
		List<CommentEntity> list =new ArrayList<CommentEntity>();
		try {
			// Reads entries from the list key; the comment text comes from comment and the time
			// from dateline, not the keys jsonToComment uses.
			JSONArray array=json.optJSONArray("list");
			for(int i=0;i<array.length();i++){
				JSONObject subject=array.optJSONObject(i);
                // 评论ID
				int commentid = subject.optInt("commentid");
                // 评论内容
				String commentbody =subject.optString("comment");
                // 用户ID
				int uid = subject.optInt("uid");
                // 昵称
				String nickname = subject.optString("nickname");
                // 评论时间
				String time = subject.optString("dateline");
                // 头像
				String headurl = subject.optString("big_avatar");
                // 回复评论总数
				int replycount = subject.optInt("replycount");
                // 评论标题
				String title = subject.optString("title");

                CommentEntity co=new CommentEntity();
                co.setCommentid(commentid);
				co.setCommentbody(commentbody);
                co.setUid(uid);
                co.setNickname(nickname);
                // Appends three zeros to the string, so 1500000000 becomes 1500000000000; a
                // missing dateline gives just "000".
                co.setTime(time+"000");
                co.setTitle(title);
				// Same three-way choice as the user avatar: empty gives the drawable URI, a value
				// containing http is kept, and anything else gets the media base in front.
				if(!HttpCommon.hasText(headurl)){
					headurl =  "drawable://" + R.drawable.head;
				}else if(!headurl.contains(Str_Http)){
					headurl =  "http://v.media.example" + headurl;
				}
                co.setHeadurl(headurl);
                co.setReplycount(replycount);
                list.add(co);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 视频评论回复json->实体类
	 */
	public static List<ReplyEntity> jsonToVideoReply(JSONObject json, List<ReplyEntity> list){
		// The caller's list must be non-null. Replies are appended to it and the same list is
		// returned, so repeated calls add to the entries already there.
		try {
			JSONArray array=json.optJSONArray("reply");
			for(int i=0;i<array.length();i++){
				JSONObject subject=array.optJSONObject(i);
				// 回复ID
				String replyid = subject.optString("replyid");
				// 回复内容
				String replybody = subject.optString("reply");
				// 回复时间
				String dateline = subject.optString("dateline");
				// 用户ID
				String uid = subject.optString("uid");
				// 昵称
				String nickname = subject.optString("nickname");
				// 头像
				String big_avatar = subject.optString("big_avatar");
				// 评论ID
				String commentid = subject.optString("commentid");

				ReplyEntity re=new ReplyEntity();
				re.setReplyid(replyid);
				re.setReplybody(replybody);
				// Same three-zero suffix as video comments, e.g. 1500000000 becomes 1500000000000.
				re.setDateline(dateline+"000");
				re.setUid(uid);
				re.setNickname(nickname);
				if(!HttpCommon.hasText(big_avatar)){
					big_avatar =  "drawable://" + R.drawable.head;
				}else if(!big_avatar.contains(Str_Http)){
					big_avatar =  "http://v.media.example" + big_avatar;
				}
				re.setBig_avatar(big_avatar);
				re.setCommentid(commentid);
				list.add(re);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}


	/**
	 * 回复内容json->实体类
	 */
	public static List<ReplyEntity> jsonToReply(JSONArray array){
		// Takes the unwrapped array directly. Its keys carry a reply prefix (replytime, replyuid,
		// replynickname, replyheadurl) and differ from those jsonToVideoReply reads.
		List<ReplyEntity> list =new ArrayList<ReplyEntity>();
		try {
			for(int i=0;i<array.length();i++){
				JSONObject subject=array.optJSONObject(i);
				// 回复ID
				String replyid = subject.optString("replyid");
				// 回复内容
				String replybody = subject.optString("replybody");
				// 回复时间
				String dateline = subject.optString("replytime");
				// 用户ID
				String uid = subject.optString("replyuid");
				// 昵称
				String nickname = subject.optString("replynickname");
				// 头像
				String big_avatar = subject.optString("replyheadurl");
				// 评论ID
				String commentid = subject.optString("commentid");

				ReplyEntity re=new ReplyEntity();
				re.setReplyid(replyid);
				re.setReplybody(replybody);
				// The time is stored unchanged, without the three-zero suffix the video reply
				// parser adds.
				re.setDateline(dateline);
				re.setUid(uid);
				re.setNickname(nickname);
				re.setBig_avatar(big_avatar);
				// Only an empty value is swapped for the drawable URI, and a relative path stays
				// as received. The setter call after this overrides the one just above, so the
				// entity ends up with the checked value.
				if(!HttpCommon.hasText(big_avatar)){
					big_avatar =  "drawable://" + R.drawable.head;
				}
				re.setBig_avatar(big_avatar);
				re.setCommentid(commentid);
				list.add(re);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 祥解json->实体类
	 */
	public static List<VideoEntity> jsonToVideo(JSONArray array, List<VideoEntity> list) {

		// Like jsonToVideoReply, appends to the caller's list and returns that same list, which
		// must be non-null.
		try {

			for (int i = 0; i < array.length(); i++) {
				// The cast throws ClassCastException for an element that is not an object. The
				// outer catch handles it, which ends the loop but keeps videos already added.
				JSONObject subject = (JSONObject) array.get(i);

				// 教学视频ID
				String id = subject.optString("id");
				// 标题
				String title = subject.optString("title");
				// 缩略图
				String smallpic = subject.optString("smallpic");

				// optString returns an empty string for a missing key, so an entry lacking all
				// three values, or having them all empty, is skipped and never added.
				if(id.equals("") && title.equals("") && smallpic.equals("")){
					continue;
				}

				// 图片
				String pic = subject.optString("pic");
				// 学校ID
				String schooid = subject.optString("schooid");
				// 昵称
				String nickname = subject.optString("nickname");
				// 教师
				String teacher = subject.optString("teacher");
				// 头像
				String avatar = subject.optString("avatar");
				// 介绍
				String introduce = subject.optString("introduce");
				// 留言手机号
				String remarkmobile = subject.optString("remarkmobile");
				// 评分1
				String scoreone = subject.optString("scoreone");
				// 评分2
				String scoretwo = subject.optString("scoretwo");
				// 评分3
				String scorethree = subject.optString("scorethree");
				// 综合评分
				String scores = subject.optString("scores");
				// 喜欢数量
				String likes = subject.optString("likes");
				// 评论数量
				String comments = subject.optString("comments");
				// 学习人数
				String hits = subject.optString("hits");
				// 收藏数量
				String collects = subject.optString("collects");
				// 用户购买数量
				String buys = subject.optString("buys");
                // The price and old_price reads below pass optString results to Float.parseFloat.
                // A missing key gives an empty string that throws NumberFormatException, and the
                // catch then stops the loop with earlier videos kept.
                String period = subject.optString("period");
				// 价格
				float price = Float.parseFloat(subject.optString("price"));
				// 原价
				float oldPrice = Float.parseFloat(subject.optString("old_price"));
				// 分组
				String grouping = subject.optString("grouping");


				// 普通分组但有价格的视频视为收费
				if (grouping.equals("common") && price > 0) {
					// For example, grouping common with price 9.9 becomes fee, while common with
					// price 0 stays common; other groupings are never changed.
					grouping = "fee";
				}

				VideoEntity video = new VideoEntity();

				video.setId(id);
				video.setTitle(title);

				// pic and smallpic are prefixed only when non-blank, and a blank value leaves that
				// setter uncalled. There is no check here for an already absolute URL, while the
				// avatar is stored raw.
				if(pic != null && pic.trim().length()>0){
					video.setPic("http://v.media.example"+pic);
				}
				if(smallpic != null && smallpic.trim().length()>0){
					video.setSmallpic("http://v.media.example"+smallpic);
				}
				video.setSchooid(schooid);
				video.setNickname(nickname);
				video.setTeacher(teacher);
				video.setAvatar(avatar);
				video.setIntroduce(introduce);
				video.setRemarkmobile(remarkmobile);
				video.setScoreone(scoreone);
				video.setScoretwo(scoretwo);
				video.setScorethree(scorethree);
				video.setScores(scores);
				video.setLikes(likes);
				video.setComments(comments);
				video.setHits(hits);
				video.setCollects(collects);
				video.setBuys(buys);
                video.setPeriod(period);
				video.setPrice(price);
				video.setOldPrice(oldPrice);
				video.setGrouping(grouping);


				list.add(video);
			}


		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}
	/**
	 * 获取json->List<SchoolEntity>
	 */
	public static List<SchoolEntity> jsonToSchoolList(JSONObject json, SharedPreferences sp){
		// Always returned, never null; it is empty when schoolInfo is absent or the first school
		// fails to parse.
		List<SchoolEntity> list =new ArrayList<SchoolEntity>();
		try {
			JSONArray array=json.optJSONArray("schoolInfo");
			// A missing schoolInfo array returns the empty list without reading preferences at
			// all.
			if(array != null){
				// The user's position comes from strings stored under latitude and longitude, with
				// a fixed default coordinate when a key is absent. A stored value that is not a
				// number throws, and the outer catch returns the empty list.
				Double latitude = Double.parseDouble(sp.getString("latitude", "22.547523"));
				Double longitude = Double.parseDouble(sp.getString("longitude", "114.064781"));

				LatLng myLatLng = new LatLng(latitude ,longitude);

				for (int i = 0; i < array.length(); i++) {
	                JSONObject subject = (JSONObject) array.get(i);
	                // 学校ID
	                int id = subject.optInt("schoolid");
	                // 学校名字
	                String schoolname = subject.optString("schoolname");
	                // 地图信息
	                String map = subject.optString("map");
	                // courseInfo must be present: if it is missing, the length call throws and the
	                // outer catch ends the whole loop, dropping this school and every later one.
	                JSONArray arrayCourse = subject.optJSONArray("courseInfo");
	                // 课程数量
	                int coursecount = arrayCourse.length();

		            // 两点间距离
		            double distance = -1;

		            // map is read as longitude first, then latitude: "10.5,20.25" gives
		            // LatLng(20.25, 10.5). An empty string, a single part or a non-number throws
		            // inside this local try and is ignored, so distance stays -1 whenever it
		            // cannot be computed.
		            try {
			            String[] arr = map.split(",");
			            LatLng schoolLatLng = new LatLng(Double.parseDouble(arr[1].trim()),
				            Double.parseDouble(arr[0].trim()));
			            distance = DistanceUtil.getDistance(myLatLng, schoolLatLng);
		            } catch (Exception e) {
		            }

		            List<CourseEntity> courseList = new ArrayList<CourseEntity>();

	                for (int j = 0; j < arrayCourse.length(); j++) {
	                	// coursescore goes through Float.parseFloat, so a course with a missing or
	                	// non-numeric score throws past both loops; the outer catch then drops
	                	// this school and all later ones.
	                	JSONObject subjectCourse = (JSONObject) arrayCourse.get(j);
	                	// 课程ID
	                	String courseid = subjectCourse.optString("courseid");
	                	// 课程名字
	                	String coursename = subjectCourse.optString("coursename");
	                	// 课程综合评分
	                	Float coursescore = Float.parseFloat(subjectCourse.optString("coursescore"));
	                	// 课程评分ID
	                	String coursecomment = subjectCourse.optString("coursecomment");
	                	// 课程列表图片
	                	String courselistpic = subjectCourse.optString("courselistpic");
	                	// 课程喜欢数
	                	String likecount = subjectCourse.optString("likecount");

	                	CourseEntity courseEntity = new CourseEntity();
	                	courseEntity.setId(courseid);
	                	courseEntity.setCoursename(coursename);
	                	courseEntity.setComprehensivescore(coursescore);
	                	courseEntity.setCommentid(coursecomment);
	                	// Course pictures use the app media base, a different prefix from the one
	                	// used for avatars and videos, and only non-blank paths are prefixed.
	                	if(courselistpic != null && courselistpic.trim().length()>0){
        					courseEntity.setListpic("http://app.media.example"+courselistpic);
        				}
	                	courseEntity.setLikecount(likecount);
	                	courseList.add(courseEntity);
	                }
	                SchoolEntity entity = new SchoolEntity();
	                entity.setId(id);
	                entity.setSchoolname(schoolname);
	                entity.setMaps(map);
	                // Equals the number of courseInfo elements and therefore the size of
	                // courseList: a course is either added or the whole parse stops before this
	                // school is built.
	                entity.setCoursecount(coursecount);
	                entity.setCourselist(courseList);
	                entity.setDistance(distance);
	                list.add(entity);
	            }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取json->List<CourseEntity>
	 */
	public static List<CourseEntity> jsonToCourseList(JSONObject json, SharedPreferences sp){
		List<CourseEntity> list =new ArrayList<CourseEntity>();
		try {
			// Preferences are read before the array, so a non-numeric stored coordinate returns an
			// empty list even when courses are present.
			Double latitude = Double.parseDouble(sp.getString("latitude", "22.547523"));
			Double longitude = Double.parseDouble(sp.getString("longitude", "114.064781"));
			LatLng myLatLng = new LatLng(latitude ,longitude);

			// If courseInfo is missing, optJSONArray returns null, the length call throws, and the
			// method returns the empty list.
			JSONArray array=json.optJSONArray("courseInfo");
			for (int i = 0; i < array.length(); i++) {
                 JSONObject subject=(JSONObject)array.get(i);
                 //课程id
                 String id=subject.optString("id");
                 //课程名
                 String coursename=subject.optString("coursename");
                 //课程评分
                 String comprehensivescore=subject.optString("comprehensivescore");
                 //课程评论
                 String commentid=subject.optString("commentid");
                 //课程图片
                 String listpic=subject.optString("listpic");
                 //课程喜欢数
                 String likecount=subject.optString("likecount");

				String maps = subject.optString("map");

				// 两点间距离
				double distance = -1;

				// Same longitude-then-latitude split as in jsonToSchoolList; any failure leaves
				// distance at -1 and the course is still built.
				try {
					String[] arr = maps.split(",");
					LatLng courseLatLng = new LatLng(Double.parseDouble(arr[1].trim()),
							Double.parseDouble(arr[0].trim()));
					distance = DistanceUtil.getDistance(myLatLng, courseLatLng);
				} catch (Exception e) {
				}

                 CourseEntity ce=new CourseEntity();
                 ce.setId(id);
                 ce.setCoursename(coursename);
                 // The score is parsed only at this point, so an empty or non-numeric
                 // comprehensivescore stops the loop after the distance work, and only earlier
                 // courses are kept.
                 ce.setComprehensivescore(Float.parseFloat(comprehensivescore));
                 ce.setCommentid(commentid);
                 if(listpic != null && listpic.trim().length()>0){
    					ce.setListpic("http://app.media.example"+listpic);
    				}
                 ce.setLikecount(likecount);
				ce.setDistance(distance);
                 list.add(ce);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

    /**
    * 获取json->List<CustomEntity>
    */
    public static List<CustomEntity> jsonToCustomList(JSONObject json){
        List<CustomEntity> list =new ArrayList<CustomEntity>();
        try {
            JSONArray array=json.optJSONArray("list");
            // A missing list key or a non-object element throws, and the catch returns the
            // customizations parsed up to that point.
            for (int i = 0; i < array.length(); i++) {
                JSONObject subject=(JSONObject)array.get(i);
                String dateline = subject.optString("dateline");
                // startDays feeds the remaining-days value, set later as 30 minus it: 12 gives 18,
                // and any value above 30 gives a negative count. How dateline is turned into days
                // is defined in HttpCommon.timeFormatDays.
                long startDays=HttpCommon.timeFormatDays(dateline);

                //定制id
                String id=subject.optString("id");
                //用户id
                String uid=subject.optString("uid");
                //昵称
                String nickname=subject.optString("nickname");
                //头像
                String big_avatar=subject.optString("big_avatar");
                //分类id
                String classid=subject.optString("classid");
                //标题
                String title=subject.optString("title");
                //备注
                String remark=subject.optString("remark");
                // 参与人数
                String joincount=subject.optString("joincount");
                // 参与用户
                String joinuser=subject.optString("joinuser");
                // 状态
                String status=subject.optString("status");
                // 上传时间
                String uploadtime=subject.optString("uploadtime");
                // 课程ID
                String courseid=subject.optString("courseid");

                CustomEntity ce=new CustomEntity();
                ce.setId(id);
                ce.setUid(uid);
                ce.setNickname(nickname);
                // Same three-way avatar choice as the other parsers: empty gives the drawable URI,
                // a value containing http is kept, and anything else is prefixed.
                if(!HttpCommon.hasText(big_avatar)){
					big_avatar =  "drawable://" + R.drawable.head;
				}else if(!big_avatar.contains(Str_Http)){
					big_avatar =  "http://v.media.example" + big_avatar;
				}
                ce.setBig_avatar(big_avatar);
                ce.setClassid(classid);
                ce.setTitle(title);
                ce.setRemark(remark);
                ce.setJoincount(joincount);
                ce.setJoinuser(joinuser);
                ce.setDateline(dateline);
                ce.setStatus(status);
                ce.setUploadtime(uploadtime);
                // 剩余天数按30天计算
                ce.setEndDays(30L - startDays);
                ce.setCourseid(courseid);
                list.add(ce);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


	/**获取json->List<CustomEntity>
	*/
	public static List<CustomEntity> jsonToCustomEntityList(JSONObject json){
		List<CustomEntity> list =new ArrayList<CustomEntity>();
		try {
			JSONArray array = json.optJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject subject = (JSONObject) array.get(i);
				CustomEntity ce = new CustomEntity();

				// Here the entry's id key goes into delId, and the entity's id comes from
				// customizationid further down. jsonToCustomList instead puts the id key into id.
				ce.setDelId(subject.optString("id"));

				ce.setUid(subject.optString("uid"));

				ce.setNickname(subject.optString("nickname"));

                //用户头像
                String big_avatar=subject.optString("big_avatar");
                // The same avatar rule as jsonToCustomList, written as three explicit branches
                // that each call the setter once.
                if(!HttpCommon.hasText(big_avatar)){
                    ce.setBig_avatar("drawable://" + R.drawable.head);
                }else if(big_avatar.contains(Str_Http)){
                    ce.setBig_avatar(big_avatar);
                }else{
                    ce.setBig_avatar("http://v.media.example" + big_avatar);
                }

				ce.setClassid(subject.optString("classid"));

				ce.setTitle(subject.optString("title"));

				ce.setRemark(subject.optString("remark"));

				ce.setJoincount(subject.optString("joincount"));

				ce.setDateline(subject.optString("dateline"));

				// dateline is read a second time for the day count, and the remaining days are 30
				// minus that count, as in jsonToCustomList.
				long startDays = HttpCommon.timeFormatDays(subject.optString("dateline"));
				ce.setEndDays(30L - startDays);

				ce.setStatus(subject.optString("status"));

				ce.setCourseid(subject.optString("courseid"));

				ce.setUploadtime(subject.optString("uploadtime"));
				//ID
				ce.setId(subject.optString("customizationid"));

				list.add(ce);
			}
		} catch (Exception e) {
            // Errors are logged through LogUtil with only the exception message and no stack
            // trace; the list built so far is still returned.
            LogUtil.error("JsonToEntity",e.getMessage());
		}
		return list;
	}

    /**
     * Appends one OrderInfoEntity per orderInfo element to the caller's list and returns that
     * list. Orders of type vip take their title and prices from the order itself, and orders of
     * type course from their first courseInfo element. Any other order_type gets only id, order
     * number, date and type. A missing orderInfo array, or a failure inside an order, is logged,
     * and the orders added before it stay in the list.
     */
    public static List<OrderInfoEntity> jsonToObligationEntityList(JSONObject json, List<OrderInfoEntity> datalist) {
        try {
            JSONArray orders = json.optJSONArray("orderInfo");
            for (int i = 0; i < orders.length(); i++) {
                JSONObject order = orders.optJSONObject(i);
                OrderInfoEntity obe = new OrderInfoEntity();
                obe.setId(order.optInt("id"));
                obe.setOrderId(order.optString("order_id"));
                // dateline is read as a long, 0 when missing, and turned into text by
                // StringUtil.TimeLongToString.
                obe.setDateline(StringUtil.TimeLongToString(order
                        .optLong("dateline")));
                obe.setOrderType(order.optString("order_type"));
                if (order.optString("order_type").equals("vip")) {
                    obe.setTitle(order.optString("remark"));
                    obe.setPrice(Float.parseFloat(order.optString("price")));
                    // The original price is rebuilt as price plus discountPrice, so a price of 88
                    // with a discount of 12 gives 100; either value failing to parse ends the
                    // loop.
                    obe.setOldPrice(obe.getPrice()
                            + Float.parseFloat(order
                            .optString("discountPrice")));
                    // VIP orders always show the bundled vip drawable as their picture.
                    obe.setCoursePic("drawable://" + R.drawable.vip);
                } else if (order.optString("order_type").equals("course")) {
                    JSONArray courses = order.optJSONArray("courseInfo");
                    // Only the first course is used. An empty courseInfo array throws
                    // JSONException, which the catch logs, and the loop ends with earlier orders
                    // kept.
                    JSONObject course = courses.getJSONObject(0);
                    obe.setTitle(course.optString("title"));
                    obe.setOldPrice(Float.parseFloat(course
                            .optString("price_old")));
                    obe.setPrice(Float.parseFloat(course.optString("price")));
                    obe.setCourseId(course.optInt("id"));
                    // The course picture path is always prefixed, even when it is empty, whereas
                    // jsonToVideo prefixes only non-blank paths.
                    obe.setCoursePic(
                            "http://v.media.example" + course.optString("pic"));
                }
                // The entity is added only after its branch finishes, so an order whose prices
                // fail to parse is not in the list.
                datalist.add(obe);
            }
        } catch (Exception e) {
            LogUtil.error("JsonToEntity",e.getMessage());
        }
        return datalist;
    }
}
