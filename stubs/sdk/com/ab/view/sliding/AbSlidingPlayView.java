// Stand-in for the AndBase library's banner view: pages added with addView(View) show one at a
// time, in turn every few seconds after startPlay(), with a row of dots; a tap reports the page.
package com.ab.view.sliding;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class AbSlidingPlayView extends FrameLayout {

	public interface AbOnItemClickListener {
		void onClick(int position);
	}

	private static final long PLAY_INTERVAL = 5000;
	private final List<View> pages = new ArrayList<View>();
	private final LinearLayout navLayout;
	private AbOnItemClickListener itemClickListener;
	private int current;
	private boolean playing;

	private final Runnable playNext = new Runnable() {
		@Override
		public void run() {
			show((current + 1) % pages.size());
			postDelayed(this, PLAY_INTERVAL);
		}
	};

	public AbSlidingPlayView(Context context) {
		super(context);
		navLayout = new LinearLayout(context);
		navLayout.setGravity(Gravity.CENTER);
		navLayout.setPadding(dp(5), dp(5), dp(5), dp(5));
		super.addView(navLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	public void setNavHorizontalGravity(int gravity) {
		navLayout.setGravity(gravity | Gravity.CENTER_VERTICAL);
	}

	public void setNavLayoutBackground(int resId) {
		navLayout.setBackgroundResource(resId);
	}

	// Pages change by timer, not by swipe, so the list around needs no touch handling.
	public void setParentListView(ListView listView) {
	}

	public void setOnItemClickListener(AbOnItemClickListener listener) {
		itemClickListener = listener;
	}

	@Override
	public void addView(View page) {
		final int position = pages.size();
		pages.add(page);
		super.addView(page, position, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		page.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onClick(position);
				}
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(7), dp(7));
		lp.setMargins(dp(3), 0, dp(3), 0);
		navLayout.addView(new View(getContext()), lp);
		show(current);
	}

	public int getCount() {
		return pages.size();
	}

	public void startPlay() {
		playing = true;
		removeCallbacks(playNext);
		postDelayed(playNext, PLAY_INTERVAL);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (playing) {
			startPlay();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(playNext);
		super.onDetachedFromWindow();
	}

	private void show(int index) {
		current = index;
		for (int i = 0; i < pages.size(); i++) {
			pages.get(i).setVisibility(i == index ? VISIBLE : GONE);
			navLayout.getChildAt(i).setBackgroundColor(i == index ? 0xFFFFFFFF : 0x99888888);
		}
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
