/*
 * Drives the coin screens end to end under Robolectric: the earn-coins list, sign-in, the invite
 * and custom-course tasks, gift exchange and its history, the prize wheel and share rewards. Each
 * test checks both the views and the stored gold balance. Every test calls TestSupport.setUp and
 * then logs in as an account whose starting balance the asserted totals build on: 60 coins for
 * xiaolin and 120 for 13800000001. Screens are built with Robolectric.buildActivity, often from
 * the intent that a previous screen started. setUp moves background AsyncTasks onto counted
 * threads so awaitTasks can tell when loads and credits have landed; other steps wait on a visible
 * condition through TestSupport.waitFor.
 */
package com.talraro.huixue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.talraro.huixue.LoginActivity;
import com.talraro.huixue.PhoneBindActivity;
import com.talraro.huixue.R;
import com.talraro.huixue.RegisterActivity;
import com.talraro.huixue.TestSupport;
import com.talraro.huixue.model.TaskEntity;
import com.talraro.huixue.util.SharedPreferencesUtils;
import com.talraro.huixue.view.Circleview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Coins: earning tasks, sign-in, invite, exchange and its history, the prize wheel, share rewards. */
@RunWith(RobolectricTestRunner.class)
public class CoinsTest {

	/**
	 * Before each test, every AsyncTask that runs under the paused-looper shadow goes to a fresh
	 * thread. The shared running counter is raised before that thread starts, so awaitTasks never
	 * sees zero while a task is queued but not yet running.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			running.incrementAndGet();
			new Thread(() -> {
				try {
					r.run();
				} finally {
					running.decrementAndGet();
				}
			}).start();
		});
	}

	/**
	 * Reads the balance from the stored user info rather than from a view, so assertions check
	 * what the app saved after a credit or a charge.
	 */
	private static int gold() {
		return SharedPreferencesUtils.getUserInfo(TestSupport.context()).getGold();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Like TestSupport.waitFor, but the main looper's clock runs too (animations, delayed posts). */
	private static void waitRunning(BooleanSupplier condition) throws InterruptedException {
		// Each check first advances the main looper's clock by 100 ms, so a condition that only
		// becomes true after a delayed post can be reached.
		TestSupport.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	/** Background tasks started and not yet finished (AsyncTasks run on our own threads, counted). */
	private static final AtomicInteger running = new AtomicInteger();

	/** Waits until every background task has finished and the main looper has taken their results. */
	private static void awaitTasks() throws InterruptedException {
		// Both parts are needed. The counter reaching zero means the background work is over, but
		// AsyncTask delivers its result through the main looper, so the looper must also be idle
		// before views and balances reflect it.
		TestSupport.waitFor(() -> running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	private static ActivityController<MakeIntegralActivity> openEarnCoins() throws InterruptedException {
		ActivityController<MakeIntegralActivity> c = Robolectric.buildActivity(MakeIntegralActivity.class).setup();
		// The scroll view's visibility is taken as the sign that the screen's content is ready;
		// callers read the list and the pager right after this returns.
		TestSupport.waitFor(() -> c.get().findViewById(R.id.scroll).getVisibility() == View.VISIBLE);
		return c;
	}

	/** Position of the task with this id in the earn-coins list, or -1. */
	private static int row(MakeIntegralActivity a, int taskId) {
		// Scans the adapter rather than the visible children, so it finds tasks that were never
		// laid out. A logged-in user has no task 0, as the first test checks, and then the result
		// is -1.
		ListView list = (ListView) a.findViewById(R.id.listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((TaskEntity) list.getAdapter().getItem(i)).getTaskId() == taskId) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the task's row; returns the intent that the tap started. */
	private static Intent tapTask(MakeIntegralActivity a, int taskId) {
		ListView list = (ListView) a.findViewById(R.id.listview);
		// A null view still fires the list's item listener for that position.
		// getNextStartedActivity consumes the started intent, so a second read without another tap
		// finds nothing.
		list.performItemClick(null, row(a, taskId), 0);
		return shadowOf(a).getNextStartedActivity();
	}

	private static String rowCount(MakeIntegralActivity a, int taskId) {
		ListView list = (ListView) a.findViewById(R.id.listview);
		// Asks the adapter for a fresh row view with no recycled view, so the text reflects the
		// adapter's current data even though the list is never laid out. text_right holds
		// done/limit, for example 0/1 before today's sign-in.
		View v = list.getAdapter().getView(row(a, taskId), null, list);
		return ((TextView) v.findViewById(R.id.text_right)).getText().toString();
	}

	/** The task's page, opened from its row on the earn-coins screen. */
	private static TaskPromptActivity openTask(int taskId) throws InterruptedException {
		// Goes through the earn-coins list so that the task page receives the same intent, with
		// its serialized task, that a real tap produces.
		Intent intent = tapTask(openEarnCoins().get(), taskId);
		return Robolectric.buildActivity(TaskPromptActivity.class, intent).setup().get();
	}

	@Test
	public void earnCoinsShowsBalanceGiftsAndTasksAndOpensEachTask() throws Exception {
		// Logged out, the title and the exchange button show generic texts, and tasks 0 and 1 lead
		// to registration and login.
		MakeIntegralActivity a = openEarnCoins().get();
		assertEquals("赚惠学币", text(a, R.id.text_menu_title));
		assertEquals("礼品区 1/5", text(a, R.id.txt_area_name));
		assertEquals("登录后兑换", text(a, R.id.txt_change));
		assertEquals(RegisterActivity.class.getName(), tapTask(a, 0).getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), tapTask(a, 1).getComponent().getClassName());

		TestSupport.login("xiaolin"); // no phone bound, 60 coins
		ActivityController<MakeIntegralActivity> c = openEarnCoins();
		a = c.get();
		assertEquals("我的惠学币：60", text(a, R.id.text_menu_title));
		assertEquals(5, ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertEquals("500惠学币兑换", text(a, R.id.txt_change));
		assertEquals(-1, row(a, 0));
		assertEquals("0/1", rowCount(a, 5));
		// Without a bound phone, task 2 sends the user to phone binding, while task 5 (sign-in)
		// opens its page with the TaskEntity passed as the serializable extra "task".
		assertEquals(PhoneBindActivity.class.getName(), tapTask(a, 2).getComponent().getClassName());
		Intent task = tapTask(a, 5);
		assertEquals(5, ((TaskEntity) task.getSerializableExtra("task")).getTaskId());

		// Today's sign-in shows in the task's count and the balance when the screen comes back.
		TaskPromptActivity sign = Robolectric.buildActivity(TaskPromptActivity.class, task).setup().get();
		sign.findViewById(R.id.txt_task_exectu).performClick();
		// 60 + 5 = 65, read from the stored user info before the earn-coins screen is cycled
		// through pause and resume.
		TestSupport.waitFor(() -> gold() == 65);
		c.pause().resume();
		assertEquals("1/1", rowCount(a, 5));
		assertEquals("我的惠学币：65", text(a, R.id.text_menu_title));
	}

	@Test
	public void signInGivesFiveCoinsOnceADay() throws Exception {
		TestSupport.login("13800000001");
		TaskPromptActivity a = openTask(5);
		assertEquals("每日签到", text(a, R.id.text_menu_title));
		assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter().getCount());
		a.findViewById(R.id.txt_task_exectu).performClick();
		// The button text returning to 立即签到 marks the end of the request; 120 + 5 = 125.
		TestSupport.waitFor(() -> "立即签到".equals(text(a, R.id.txt_task_exectu)));
		assertEquals("+5", text(a, R.id.text_goldnums));
		assertEquals("签到成功", text(a, R.id.text_action));
		assertEquals(125, gold());

		// A second tap on the same day is refused with a toast, and the balance stays at 125.
		a.findViewById(R.id.txt_task_exectu).performClick();
		TestSupport.waitFor(() -> "今天已经签到过了，明天再来吧".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(125, gold());
	}

	/** Keeps the text the app gives the share dialog. */
	@Implements(OnekeyShare.class)
	public static class SharedText {
		static String text;

		/**
		 * Robolectric calls this instead of the library's setText on every OnekeyShare, so each
		 * text the app sets lands in the static field.
		 */
		@Implementation
		protected void setText(String text) {
			SharedText.text = text;
		}
	}

	@Test
	@Config(shadows = SharedText.class)
	public void inviteCodeIsSharedAndCustomCourseTaskOpensItsScreen() throws Exception {
		TestSupport.login("13800000001");
		TaskPromptActivity a = openTask(4);
		// The invite task's pager has two pages, where sign-in has one.
		assertEquals(2, ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter().getCount());
		a.findViewById(R.id.txt_task_exectu).performClick();
		// Read right after the click, before the background request can finish, so the in-progress
		// label is caught; the wait below sees the label switch back once the code has arrived.
		assertEquals("正在生成邀请码…", text(a, R.id.txt_task_exectu));
		TestSupport.waitFor(() -> "生成邀请码".equals(text(a, R.id.txt_task_exectu)));
		assertTrue(SharedText.text.contains("邀请码HX1001"));

		// The started screen is read right after the click with no wait, so the custom-course task
		// must start its screen synchronously.
		TaskPromptActivity custom = openTask(3);
		custom.findViewById(R.id.txt_task_exectu).performClick();
		assertEquals(CustomCourseActivity.class.getName(),
				shadowOf(custom).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Selects a gift page, taps the exchange button and builds the ExchangeActivity from the
	 * started intent. It then fills in recipient, address and postcode so the form is complete
	 * before the caller taps btn_exchange. The selected page decides which gift is exchanged.
	 */
	private static ExchangeActivity openExchange(MakeIntegralActivity a, int page) {
		((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(page);
		a.findViewById(R.id.txt_change).performClick();
		ExchangeActivity e = Robolectric.buildActivity(ExchangeActivity.class, shadowOf(a).getNextStartedActivity())
				.setup().get();
		((EditText) e.findViewById(R.id.edt_addressee)).setText("张三");
		((EditText) e.findViewById(R.id.edt_addr)).setText("深圳市南山区科技园1号");
		((EditText) e.findViewById(R.id.edt_zip_code)).setText("518000");
		return e;
	}

	@Test
	public void exchangeTakesTheGiftsPriceAndIsRefusedForAShortBalance() throws Exception {
		TestSupport.login("13800000001"); // 120 coins
		MakeIntegralActivity a = openEarnCoins().get();
		ExchangeActivity big = openExchange(a, 0); // 500 coins
		assertEquals("惠学定制U盘", text(big, R.id.text_gift_name));
		big.findViewById(R.id.btn_exchange).performClick();
		// 500 is more than 120, so the exchange is refused with a toast and nothing is charged.
		TestSupport.waitFor(() -> "惠学币不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(120, gold());

		ExchangeActivity e = openExchange(a, 2); // 10元话费, 100 coins
		// The earn-coins button follows the selected page, which here is the 100-coin gift.
		assertEquals("100惠学币兑换", text(a, R.id.txt_change));
		e.findViewById(R.id.btn_exchange).performClick();
		// A successful exchange closes its screen, so waiting on isFinishing covers the request's
		// round trip; 120 - 100 = 20 is left.
		TestSupport.waitFor(e::isFinishing);
		assertEquals("兑换成功，礼品将尽快寄出", ShadowToast.getTextOfLatestToast());
		assertEquals(20, gold());
	}

	@Test
	public void exchangeHistoryListsPastExchangesNewestFirst() throws Exception {
		TestSupport.login("13800000001");
		MakeIntegralActivity a = openEarnCoins().get();
		a.findViewById(R.id.image_menu_right).performClick();
		// The history screen is built from the intent that the right menu image started.
		MyExchangeHistoryActivity h = Robolectric.buildActivity(MyExchangeHistoryActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		ListView list = (ListView) h.findViewById(R.id.listView);
		// This account has two past exchanges. Row 0 must be the newest, the 100-coin phone
		// credit, and the loading view is hidden once the list is filled.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("10元话费", ((TextView) first.findViewById(R.id.text_gift_name)).getText().toString());
		assertEquals("100惠学币", ((TextView) first.findViewById(R.id.text_price)).getText().toString());
		assertEquals(View.GONE, h.findViewById(R.id.loadingView).getVisibility());
	}

	/** Spins, waits for the wheel to stop and checks the prize it tells against the wheel and the balance. */
	private static void spinAndWin(LotteryActivity a, Circleview wheel) throws Exception {
		// The balance and the latest dialog are taken before the tap, so the result dialog can be
		// told apart from an older one and the credit can be measured.
		int before = gold();
		Dialog old = ShadowDialog.getLatestDialog();
		wheel.performClick();
		// The result dialog appears only after the spin, so the looper clock has to advance while
		// the test waits.
		waitRunning(() -> ShadowDialog.getLatestDialog() != old);
		String won = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_winning_info)).getText()
				.toString();
		int rid = 1;
		// Finds the prize index by comparing the dialog text with the string resources winning_1
		// onward; when none of the first 13 match, rid ends at 14.
		while (rid < 14 && !won.equals(a.getString(winning(a, rid)))) {
			rid++;
		}
		// This is the expected resting angle for prize rid, with 14 sectors of 360/14 ≈ 25.71°
		// each: rid 1 gives 360 % 360 = 0, and rid 3 gives 360 - 51.43 = 308.57. The outer (x %
		// 360 + 360) % 360 maps any value into 0 to 360, and the view's rotation is normalised the
		// same way before the 0.01° comparison.
		float rest = ((360f - (rid - 1) * 360f / 14) % 360f + 360f) % 360f;
		assertEquals(rest, (wheel.getRotation() % 360f + 360f) % 360f, 0.01f);
		// A prize text with a number before 惠学币 is a coin prize: the balance must rise by that
		// number and the label must show it, so 20惠学币 gives +20. Any other prize leaves the
		// balance unchanged.
		Matcher coins = Pattern.compile("(\\d+)惠学币").matcher(won);
		if (coins.find()) {
			assertEquals(before + Integer.parseInt(coins.group(1)), gold());
			assertEquals("+" + coins.group(1), text(a, R.id.text_goldnums));
		} else {
			assertEquals(before, gold());
		}
	}

	private static int winning(Activity a, int rid) {
		// getIdentifier looks the string up by name at run time, so the lookup depends on the
		// resources being named winning_1, winning_2 and so on.
		return a.getResources().getIdentifier("winning_" + rid, "string", a.getPackageName());
	}

	@Test
	public void wheelGivesOneDrawADayAndOneMoreAfterAShare() throws Exception {
		TestSupport.login("13800000001");
		LotteryActivity a = Robolectric.buildActivity(LotteryActivity.class).setup().get();
		// The screen's initial background load must finish before the wheel is spun.
		awaitTasks();
		// The wheel is taken as the second child of rl_lottery, so the cast depends on that layout
		// order.
		Circleview wheel = (Circleview) ((RelativeLayout) a.findViewById(R.id.rl_lottery)).getChildAt(1);
		spinAndWin(a, wheel);
		ShadowDialog.getLatestDialog().dismiss();

		// The day's one draw is used, so a tap now shows lottery_prompt instead of spinning.
		wheel.performClick();
		Dialog refused = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.lottery_prompt),
				((TextView) refused.findViewById(R.id.txt_winning_info)).getText().toString());
		refused.findViewById(R.id.btn_share).performClick(); // the share grants one more draw
		// awaitTasks lets the share's background request grant the extra draw before the next
		// spin.
		awaitTasks();
		spinAndWin(a, wheel);
		ShadowDialog.getLatestDialog().dismiss();

		// The extra draw is spent too, so the refusal comes back.
		wheel.performClick();
		assertEquals(a.getString(R.string.lottery_prompt), ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.txt_winning_info)).getText().toString());
	}

	@Test
	public void wheelAsksForAPhoneFirst() throws Exception {
		TestSupport.login("xiaolin");
		LotteryActivity a = Robolectric.buildActivity(LotteryActivity.class).setup().get();
		((RelativeLayout) a.findViewById(R.id.rl_lottery)).getChildAt(1).performClick();
		// xiaolin has no bound phone, so the tap asks for one. The idle runs anything the
		// confirmation queued on the main looper before the started intent is read.
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.lottery_bind_phone),
				((TextView) d.findViewById(R.id.text_prompt_message)).getText().toString());
		d.findViewById(R.id.btn_prompt_sure).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PhoneBindActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sharesGiveFiveCoinsAtMostFiveTimesADay() throws Exception {
		TestSupport.login("13800000001");
		// Six shares go through ShowOneKeyShare directly, each followed by awaitTasks so its
		// credit is stored before the next one. Only five pay: 120 + 5 × 5 = 145, and the task row
		// reads 5/5.
		TaskPromptActivity a = openTask(7);
		for (int i = 0; i < 6; i++) {
			a.ShowOneKeyShare();
			awaitTasks();
		}
		assertEquals("+5", text(a, R.id.text_goldnums));
		assertEquals("分享成功", text(a, R.id.text_action));
		assertEquals(145, gold());
		assertEquals("5/5", rowCount(openEarnCoins().get(), 7));
	}
}
