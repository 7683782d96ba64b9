package com.talraro.huixue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Coins: earning tasks, sign-in, invite, exchange and its history, the prize wheel, share rewards. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CoinsTest {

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

	private static int gold() {
		return SharedPreferencesUtils.getUserInfo(TestSupport.context()).getGold();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Like TestSupport.waitFor, but the main looper's clock runs too (animations, delayed posts). */
	private static void waitRunning(BooleanSupplier condition) throws InterruptedException {
		TestSupport.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	/** Background tasks started and not yet finished (AsyncTasks run on our own threads, counted). */
	private static final AtomicInteger running = new AtomicInteger();

	/** Waits until every background task has finished and the main looper has taken their results. */
	private static void awaitTasks() throws InterruptedException {
		TestSupport.waitFor(() -> running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	private static final int[] PRIZE_COINS = { 0, 28, 0, 88, 0, 388, 0, 188, 0, 0, 58, 0, 288, 0, 0 };

	/** Spins, waits for the wheel to stop and checks the prize against the wheel and the balance. */
	private static void spinAndWin(LotteryActivity a, Circleview wheel) throws Exception {
		int before = gold();
		Dialog old = ShadowDialog.getLatestDialog();
		wheel.performClick();
		waitRunning(() -> ShadowDialog.getLatestDialog() != old);
		String won = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_winning_info)).getText()
				.toString();
		int rid = 1;
		while (rid < 14 && !won.equals(a.getString(winning(a, rid)))) {
			rid++;
		}
		float rest = ((360f - (rid - 1) * 360f / 14) % 360f + 360f) % 360f;
		assertEquals(rest, (wheel.getRotation() % 360f + 360f) % 360f, 0.01f);
		assertEquals(before + PRIZE_COINS[rid], gold());
		if (PRIZE_COINS[rid] > 0) {
			assertEquals("+" + PRIZE_COINS[rid], text(a, R.id.text_goldnums));
		}
	}

	private static int winning(Activity a, int rid) {
		return a.getResources().getIdentifier("winning_" + rid, "string", a.getPackageName());
	}

	@Test
	public void wheelGivesOneDrawADayAndOneMoreAfterAShare() throws Exception {
		TestSupport.login("13800000001");
		LotteryActivity a = Robolectric.buildActivity(LotteryActivity.class).setup().get();
		awaitTasks();
		Circleview wheel = (Circleview) ((RelativeLayout) a.findViewById(R.id.rl_lottery)).getChildAt(1);
		spinAndWin(a, wheel);
		ShadowDialog.getLatestDialog().dismiss();

		wheel.performClick();
		Dialog refused = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.lottery_prompt),
				((TextView) refused.findViewById(R.id.txt_winning_info)).getText().toString());
		refused.findViewById(R.id.btn_share).performClick(); // the share grants one more draw
		awaitTasks();
		spinAndWin(a, wheel);
		ShadowDialog.getLatestDialog().dismiss();

		wheel.performClick();
		assertEquals(a.getString(R.string.lottery_prompt), ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.txt_winning_info)).getText().toString());
	}

	@Test
	public void wheelAsksForAPhoneFirst() throws Exception {
		TestSupport.login("xiaolin");
		LotteryActivity a = Robolectric.buildActivity(LotteryActivity.class).setup().get();
		((RelativeLayout) a.findViewById(R.id.rl_lottery)).getChildAt(1).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.lottery_bind_phone),
				((TextView) d.findViewById(R.id.text_prompt_message)).getText().toString());
		d.findViewById(R.id.btn_prompt_sure).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PhoneBindActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

}
