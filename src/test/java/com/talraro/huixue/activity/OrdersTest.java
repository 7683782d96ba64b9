/*
 * Exercises paying for a course and for VIP, and the unpaid and bought order lists, with the
 * account 13800000001 logged in by setUp. Payment screens are built from intents that carry a
 * VideoEntity. Each test taps the submit button, then started() catches the screen handed over to,
 * which is built in turn from that intent. Order state is checked through the views, through the
 * stored user info and directly through DataRequest.getOrderInfo. In each test the unpaid count
 * starts at 12, goes up by one after a purchase and down by one after a delete.
 */
package com.talraro.huixue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.alipay.sdk.app.PayTask;
import com.talraro.huixue.R;
import com.talraro.huixue.TestSupport;
import com.talraro.huixue.http.DataRequest;
import com.talraro.huixue.model.VideoEntity;
import com.talraro.huixue.util.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Buying a course or VIP through Alipay (the stand-in answers unpaid), and the unpaid and bought order lists. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		TestSupport.login("13800000001");
	}

	private static Intent videoIntent(String id, String title, float price) {
		// Fills only the fields the payment screen shows or sends; the price is a float, so 9.9f
		// reaches the screen as the first test shows.
		VideoEntity video = new VideoEntity();
		video.setId(id);
		video.setTitle(title);
		video.setTeacher("李老师");
		video.setPeriod("3");
		video.setPrice(price);
		return new Intent().putExtra("video", video);
	}

	/** Waits for the screen to start another one and returns its intent. */
	private static Intent started(Activity a) throws Exception {
		// peek leaves the intent in place while waiting; only once an intent exists is it consumed
		// with getNextStartedActivity.
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static JSONObject unpaidPage1() throws Exception {
		// Queries the unpaid orders directly, past any screen, so tests can check the count the
		// server keeps; the JSON carries "counts" and an "orderInfo" array.
		return new JSONObject(DataRequest.getOrderInfo("1001", 0, 1));
	}

	@Test
	public void buyingACourseLeavesAnUnpaidOrderAndOpensTheUnpaidList() throws Exception {
		PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, videoIntent("104", "会计职业道德", 9.9f)).setup().get();
		// 9.9 is shown rounded, as ￥10.
		assertEquals("￥10", ((TextView) pay.findViewById(R.id.txt_price_result)).getText().toString());
		pay.findViewById(R.id.btn_submit).performClick();
		Intent next = started(pay);
		// After submitting, the payment screen hands over to the unpaid list and finishes itself.
		assertEquals(ObligationActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(pay.isFinishing());

		ObligationActivity list = Robolectric.buildActivity(ObligationActivity.class, next).setup().get();
		ListView lv = list.findViewById(R.id.listview_obligation);
		// The first page holds 10 rows with the new order at the top, and the stored unpaid count
		// is 12 + 1 = 13.
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 10);
		assertEquals("会计职业道德", ((TextView) lv.getChildAt(0).findViewById(R.id.text_name)).getText().toString());
		assertEquals(13, SharedPreferencesUtils.getUserInfo(list).getObligationNum());

		// The server refuses a course already bought: the button offers a retry, nothing is paid.
		PaymentActivity again = Robolectric.buildActivity(PaymentActivity.class, videoIntent("103", "会计法规精讲", 29.9f)).setup().get();
		TextView submit = again.findViewById(R.id.btn_submit);
		submit.performClick();
		// The button comes back enabled, with a retry label, once the refused request returns; no
		// screen is started and the server count stays at 13.
		TestSupport.waitFor(() -> submit.isEnabled());
		assertEquals(again.getString(R.string.oper_retry), submit.getText().toString());
		assertNull(shadowOf(again).getNextStartedActivity());
		assertEquals(13, unpaidPage1().getInt("counts"));
	}

	@Test
	public void openingVipUnpaidGoesToTheUnpaidListAndPaidToTheBoughtList() throws Exception {
		OpenVipActivity vip = Robolectric.buildActivity(OpenVipActivity.class).setup().get();
		assertEquals("开通VIP", ((TextView) vip.findViewById(R.id.text_menu_title)).getText().toString());
		// rl_vip_3 picks the three-month option, which the order's remark records.
		vip.findViewById(R.id.rl_vip_3).performClick();
		vip.findViewById(R.id.btn_submit).performClick();
		assertEquals(ObligationActivity.class.getName(), started(vip).getComponent().getClassName());
		assertTrue(vip.isFinishing());
		JSONObject order = unpaidPage1().getJSONArray("orderInfo").getJSONObject(0);
		assertEquals("开通VIP3个月", order.getString("remark"));

		// Sets the result that the next payment reports. The second VIP screen keeps its default
		// option and, once paid, goes to the bought list.
		PayTask.setNextResultStatus("9000");
		OpenVipActivity paid = Robolectric.buildActivity(OpenVipActivity.class).setup().get();
		paid.findViewById(R.id.btn_submit).performClick();
		assertEquals(HaveBuyActivity.class.getName(), started(paid).getComponent().getClassName());
	}

	@Test
	public void unpaidListPagesPaysAgainOpensTheVideoAndDeletesAfterConfirmation() throws Exception {
		ObligationActivity a = Robolectric.buildActivity(ObligationActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.listview_obligation);
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 10);
		assertEquals(12, SharedPreferencesUtils.getUserInfo(a).getObligationNum());
		// listLoad is private, so reflection reaches the footer listener and the test calls it
		// directly, loading page 2 without a pull gesture: 10 + 2 = 12 rows.
		Field f = ObligationActivity.class.getDeclaredField("listLoad");
		f.setAccessible(true);
		((AbPullToRefreshView.OnFooterLoadListener) f.get(a)).onFooterLoad(a.findViewById(R.id.pullRefreshView));
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 12);

		// Pay again: row 0 is the VIP order; the stand-in answers unpaid.
		lv.getChildAt(0).findViewById(R.id.text_payment).performClick();
		// Paying again from row 0 ends in a 支付失败 toast because the payment reports unpaid.
		TestSupport.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

		// Row 1 is the course 106: a tap opens its video.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		// An item tap passes the row's VideoEntity to the video screen; row 1 is course 106.
		Intent video = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("106", ((VideoEntity) video.getSerializableExtra("video")).getId());

		// Delete row 0 after confirmation.
		a.findViewById(R.id.image_menu_right).performClick();
		// The right menu image switches the list into selection mode. Tapping row 0 then selects
		// it, and the delete button shows the number selected.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals("删除(1)", ((TextView) a.findViewById(R.id.btn_delete)).getText().toString());
		a.findViewById(R.id.btn_delete).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您确定是否删除该订单", ((TextView) dialog.findViewById(R.id.text_prompt_message)).getText().toString());
		dialog.findViewById(R.id.btn_prompt_sure).performClick();
		TestSupport.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// After confirming, the list, the stored count and the server count all drop from 12 to
		// 11.
		assertEquals(11, lv.getAdapter().getCount());
		assertEquals(11, SharedPreferencesUtils.getUserInfo(a).getObligationNum());
		assertEquals(11, unpaidPage1().getInt("counts"));
	}

	@Test
	public void boughtListShowsThePaidOrdersAndOpensACourse() throws Exception {
		HaveBuyActivity a = Robolectric.buildActivity(HaveBuyActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.listview_havebuy);
		// There are three paid orders, and paid rows hide their payment button.
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals(3, SharedPreferencesUtils.getUserInfo(a).getHavebuyNum());
		assertFalse(lv.getChildAt(0).findViewById(R.id.text_payment).isShown());

		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent video = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("113", ((VideoEntity) video.getSerializableExtra("video")).getId());
		// Row 2 starts no screen, so no intent is left to read.
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
