/*
 * Draws the wheel once and animates it by changing the view's rotation instead of redrawing the
 * slots. The frame runnable is posted on the view and reposts itself every 16 ms while running.
 * With no target it turns at a fixed speed; with a target it slows down until it reaches it, then
 * resets and calls the listener. onDetachedFromWindow drops any pending frame.
 */
package com.talraro.huixue.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The prize wheel: 14 coloured slots, slot 1 under the pointer (top) at rest. setStopRoter(false)
 * sets it turning; setStopPlace(slot) slows it down until that slot is under the pointer and then
 * calls OnCircleListener.onStop(); setStopRoter(true) halts it where it is, without a call.
 */
public class Circleview extends View {

	private static final int SLOTS = 14;
	/**
	 * About 25.71 degrees per slot.
	 */
	private static final float SLOT_ANGLE = 360f / SLOTS;
	private static final int FRAME_MS = 16;
	/**
	 * Degrees per frame while turning freely, and also the top speed while slowing down.
	 */
	private static final float SPEED = 18f;
	private static final int[] COLORS = { 0xFFE53935, 0xFFFFB300, 0xFF43A047, 0xFF1E88E5, 0xFF8E24AA,
			0xFFF4511E, 0xFF00ACC1 };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private OnCircleListener listener;
	private boolean running = false;
	/** Rotation at which the wheel comes to rest, or -1 while it turns freely. */
	private float target = -1;

	public Circleview(Context context) {
		super(context);
	}

	public interface OnCircleListener {
		void onStop();
	}

	public void setOnCircleListener(OnCircleListener listener) {
		this.listener = listener;
	}

	/** false: start turning; true: halt where it is. */
	public void setStopRoter(boolean stop) {
		removeCallbacks(frame);
		running = !stop;
		target = -1;
		if (running) {
			post(frame);
		}
	}

	/** Brings the wheel to rest with slot (1 to 14) under the pointer, after at least one more turn. */
	public void setStopPlace(int slot) {
		float now = getRotation();
		// The rotation that brings the slot to the top: slot 4 sits 77.14° clockwise, so the wheel
		// rests at 282.86°, and slot 1 gives 0. The double modulo keeps the value between 0 and
		// 360.
		float rest = ((360f - (slot - 1) * SLOT_ANGLE) % 360f + 360f) % 360f;
		// The next full turn above the current rotation, which may already be past 360 while the
		// wheel is slowing down.
		float turns = (float) Math.floor(now / 360f) + 1;
		target = turns * 360f + rest;
		// Ensures at least one whole turn: from rotation 100, slot 1 first gives 360, only 260
		// away, so the target becomes 720.
		if (target - now < 360f) {
			target += 360f;
		}
		if (!running) {
			running = true;
			post(frame);
		}
	}

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			float now = getRotation();
			if (target < 0) {
				// Kept between 0 and 360 while turning freely.
				setRotation((now + SPEED) % 360f);
			} else {
				// Slows down over the last turns, never below one degree a frame.
				float step = Math.max(1f, Math.min(SPEED, (target - now) / 12f));
				// With 216° or more left the step stays at 18, and with 60° left it is 5. The last
				// step lands exactly on the target, reduced modulo 360.
				if (target - now <= step) {
					setRotation(target % 360f);
					// Reset before onStop, so the listener may set the wheel turning again.
					running = false;
					target = -1;
					if (listener != null) {
						listener.onStop();
					}
					return;
				}
				setRotation(now + step);
			}
			postDelayed(this, FRAME_MS);
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(frame);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2,
				(getHeight() + size) / 2);
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < SLOTS; i++) {
			// Slot i+1 is centred on i * SLOT_ANGLE clockwise from the top.
			paint.setColor(COLORS[i % COLORS.length]);
			// Canvas angles start at 3 o'clock and go clockwise, so -90 is the top. The seven
			// colours repeat, so slots i and i+7 share a colour.
			canvas.drawArc(oval, -90f + i * SLOT_ANGLE - SLOT_ANGLE / 2, SLOT_ANGLE, true, paint);
		}
		paint.setColor(Color.WHITE);
		canvas.drawCircle(oval.centerX(), oval.centerY(), size / 8, paint);
	}
}
