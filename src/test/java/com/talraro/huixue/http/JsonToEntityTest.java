package com.talraro.huixue.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.talraro.huixue.R;
import com.talraro.huixue.TestSupport;
import com.talraro.huixue.model.CourseEntity;
import com.talraro.huixue.model.ReplyEntity;
import com.talraro.huixue.model.SchoolEntity;
import com.talraro.huixue.model.VideoEntity;
import com.talraro.huixue.util.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The parsing rules that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class JsonToEntityTest {

	private static final String HEAD = "drawable://" + R.drawable.head;

	@Test
	public void avatarsGetTheMediaHostOrTheDefaultHead() throws Exception {
		assertEquals("http://v.media.example/avatar/1.png", JsonToEntity.jsonToUserInfo(
				"{\"ret\":0,\"uid\":\"1\",\"gold\":5,\"big_avatar\":\"/avatar/1.png\"}").getBig_avatar());
		assertEquals("http://q.example/a.png", JsonToEntity.jsonToUserInfo(
				"{\"ret\":0,\"gold\":5,\"big_avatar\":\"http://q.example/a.png\"}").getBig_avatar());
		assertEquals(HEAD, JsonToEntity.jsonToUserInfo("{\"ret\":0,\"gold\":5,\"big_avatar\":\"\"}").getBig_avatar());
		assertNull(JsonToEntity.jsonToUserInfo("{\"ret\":-1,\"msg\":\"用户名或密码错误\"}"));
		assertEquals(0, JsonToEntity.jsonToUserInfo("{\"ret\":0,\"gold\":\"\"}").getGold());

		List<ReplyEntity> replies = JsonToEntity.jsonToReply(new JSONArray(
				"[{\"replyid\":\"1\",\"replyheadurl\":\"\"},{\"replyid\":\"2\",\"replyheadurl\":\"http://v.media.example/a.png\"}]"));
		assertEquals(HEAD, replies.get(0).getBig_avatar());
		assertEquals("http://v.media.example/a.png", replies.get(1).getBig_avatar());
		List<ReplyEntity> videoReplies = JsonToEntity.jsonToVideoReply(new JSONObject(
				"{\"reply\":[{\"replyid\":\"9\",\"dateline\":\"1420074000\",\"big_avatar\":\"/avatar/2.png\"}]}"),
				new ArrayList<ReplyEntity>());
		assertEquals("1420074000000", videoReplies.get(0).getDateline());
		assertEquals("http://v.media.example/avatar/2.png", videoReplies.get(0).getBig_avatar());
	}

	@Test
	public void videoListStopsAtAnElementWithoutPriceAndMarksPaidCommonVideos() throws Exception {
		List<VideoEntity> videos = JsonToEntity.jsonToVideo(new JSONArray("["
				+ "{\"id\":\"1\",\"title\":\"a\",\"smallpic\":\"/video/1_s.png\",\"pic\":\"/video/1.png\",\"price\":\"19.9\",\"old_price\":\"39\",\"grouping\":\"common\"},"
				+ "{\"id\":\"\",\"title\":\"\",\"smallpic\":\"\"},"
				+ "{\"id\":\"2\",\"title\":\"b\",\"smallpic\":\"/v.png\",\"price\":\"0\",\"old_price\":\"0\",\"grouping\":\"common\"},"
				+ "{\"id\":\"3\",\"title\":\"c\",\"smallpic\":\"/v.png\",\"grouping\":\"gold\"},"
				+ "{\"id\":\"4\",\"title\":\"d\",\"smallpic\":\"/v.png\",\"price\":\"0\",\"old_price\":\"0\",\"grouping\":\"vip\"}]"),
				new ArrayList<VideoEntity>());
		assertEquals(2, videos.size());
		assertEquals("http://v.media.example/video/1_s.png", videos.get(0).getSmallpic());
		assertEquals("http://v.media.example/video/1.png", videos.get(0).getPic());
		assertEquals("fee", videos.get(0).getGrouping());
		assertEquals("common", videos.get(1).getGrouping());
	}

	@Test
	public void schoolAndCourseDetailsReadTheFirstElementOfTheirArrays() throws Exception {
		SchoolEntity school = JsonToEntity.jsonToSchool(new JSONObject("{\"ret\":0,\"School\":[{\"id\":7,\"schoolname\":\"华杰教育\","
				+ "\"schooladdress\":\"南山区\",\"provinceid\":\"19\",\"cityid\":\"2\",\"cityname\":\"深圳\",\"areaid\":\"3\",\"listlogo\":\"l\","
				+ "\"schoollogo\":\"http://app.media.example/s.png\",\"schoolphone\":\"0755\",\"introduction\":\"i\",\"details\":\"d\","
				+ "\"teachersid\":\"11\",\"teachersmane\":\"张老师\",\"coursesid\":\"3,4\",\"coursesname\":\"摄影入门,平面设计\","
				+ "\"scoringcriteriaone\":4,\"scoringcriteriatwo\":5,\"scoringcriteriathree\":4,\"comprehensivescore\":\"4.3\","
				+ "\"likecount\":12,\"commentid\":5,\"status\":1,\"maps\":\"114.0579,22.5431\"}]}"));
		assertEquals("华杰教育", school.getSchoolname());
		assertEquals("3,4", school.getCoursesid());
		assertNull(JsonToEntity.jsonToSchool(new JSONObject("{\"ret\":0,\"School\":[]}")));
		assertNull(JsonToEntity.jsonToCourse(new JSONObject("{\"ret\":0}")));
	}

	@Test
	public void findCourseListsPrefixPicturesAndMeasureDistance() throws Exception {
		SharedPreferences sp = SharedPreferencesUtils.getIntance().getSharedPreferences(TestSupport.context());
		sp.edit().putString("latitude", "22.5431").putString("longitude", "114.0579").commit();
		List<SchoolEntity> schools = JsonToEntity.jsonToSchoolList(new JSONObject("{\"schoolInfo\":["
				+ "{\"schoolid\":7,\"schoolname\":\"华杰\",\"map\":\"114.0579,22.5431\",\"courseInfo\":[{\"courseid\":\"3\","
				+ "\"coursename\":\"摄影入门\",\"coursescore\":\"4.5\",\"coursecomment\":\"9\",\"courselistpic\":\"/course/3.png\",\"likecount\":\"5\"}]},"
				+ "{\"schoolid\":8,\"schoolname\":\"誉杰\",\"map\":\"bad\",\"courseInfo\":[]},"
				+ "{\"schoolid\":9,\"schoolname\":\"no courses\"},{\"schoolid\":10,\"courseInfo\":[]}]}"), sp);
		assertEquals(2, schools.size());
		assertEquals(1, schools.get(0).getCoursecount());
		assertEquals("http://app.media.example/course/3.png", schools.get(0).getCourselist().get(0).getListpic());
		assertTrue(schools.get(0).getDistance() < 1);
		assertEquals(-1, schools.get(1).getDistance(), 0);

		List<CourseEntity> courses = JsonToEntity.jsonToCourseList(new JSONObject("{\"courseInfo\":[{\"id\":\"3\",\"coursename\":\"摄影入门\","
				+ "\"comprehensivescore\":\"4.5\",\"commentid\":\"9\",\"listpic\":\"/course/3.png\",\"likecount\":\"5\",\"map\":\"114.0779,22.5431\"}]}"), sp);
		assertEquals("http://app.media.example/course/3.png", courses.get(0).getListpic());
		assertEquals(2050, courses.get(0).getDistance(), 50);
	}
}
