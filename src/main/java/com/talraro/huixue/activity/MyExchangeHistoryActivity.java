/*
 * Loads the user's exchange records once in onCreate and shows them through an inner adapter that
 * reads mData. The loading view covers the list until the answer comes: it shows an error when the
 * request or parse fails, an empty notice for an empty list, and hides itself once rows are added.
 * Pictures are not in the records; each row looks its gift up by id in the gift list passed
 * through the intent.
 */
package com.talraro.huixue.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talraro.huixue.R;
import com.talraro.huixue.RelicApplication;
import com.talraro.huixue.http.DataRequest;
import com.talraro.huixue.model.UserInfoEntity;
import com.talraro.huixue.util.DisplayImageOptionsUtil;
import com.talraro.huixue.util.IntentUtil;
import com.talraro.huixue.util.SharedPreferencesUtils;
import com.talraro.huixue.util.StringUtil;
import com.talraro.huixue.view.LoadingView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的兑换记录: the user's past exchanges, newest first. Each row's picture comes from the gift list
 * handed over by the earn-coins screen (its pictures are full URLs), found by the gift id.
 */
public class MyExchangeHistoryActivity extends Activity {

	/**
	 * Null when startAction got no list; giftPic then finds nothing.
	 */
	private List<Map<String, String>> gifts;
	/**
	 * Filled once by update in the server's order and only read by the adapter.
	 */
	private final List<JSONObject> mData = new ArrayList<JSONObject>();
	private LoadingView loadingView;
	private HistoryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_history);
		gifts = (List<Map<String, String>>) getIntent().getSerializableExtra("gifts");
		((TextView) findViewById(R.id.text_menu_title)).setText(R.string.my_exchange_history);
		findViewById(R.id.image_menu_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		loadingView = (LoadingView) findViewById(R.id.loadingView);
		adapter = new HistoryAdapter();
		((ListView) findViewById(R.id.listView)).setAdapter(adapter);
		loadHistoryTask();
		RelicApplication.getInstance().addActivity(this);
	}

	public static void startAction(Activity activity, List<Map<String, String>> gifts) {
		Intent intent = new Intent();
		if (gifts != null) {
			// Copied into an ArrayList so the extra is Serializable whatever List the caller
			// passed; a null list adds no extra.
			intent.putExtra("gifts", new ArrayList<Map<String, String>>(gifts));
		}
		IntentUtil.start_activity_Left(activity, MyExchangeHistoryActivity.class, intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private void loadHistoryTask() {
		// Read once here; its uid is used inside get().
		final UserInfoEntity userInfo = SharedPreferencesUtils.getUserInfo(this);
		loadingView.setLoading();
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			private JSONArray list;

			@Override
			public void get() {
				try {
					JSONObject object = new JSONObject(DataRequest.getExchangeHistory(userInfo.getUid()));
					// A missing ret counts as -1, so list stays null and update shows the error
					// state; an exception ends the same way.
					if (object.optInt("ret", -1) == 0) {
						list = object.optJSONArray("list");
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void update() {
				// Null means any failure, while an empty array means the server answered with no
				// records.
				if (list == null) {
					loadingView.setLoadingError();
				} else if (list.length() == 0) {
					loadingView.setLoadingEmptyWithErrorImage(R.string.exchange_history_empty);
				} else {
					for (int i = 0; i < list.length(); i++) {
						mData.add(list.optJSONObject(i));
					}
					// False hides the loading view so the list beneath shows.
					loadingView.setVisibility(false);
					adapter.notifyDataSetChanged();
				}
			}
		});
		mAbTask.execute(item);
	}

	/** The picture of the gift with this id in the handed-over gift list, or "". */
	private String giftPic(String giftId) {
		for (int i = 0; gifts != null && i < gifts.size(); i++) {
			// giftId comes from optString, which gives "" rather than null for a missing field, so
			// equals is never called on null.
			if (giftId.equals(gifts.get(i).get("id"))) {
				// The first gift with a matching id wins.
				return gifts.get(i).get("giftpic");
			}
		}
		// An empty result tells getView to load no picture.
		return "";
	}

	private class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so every field below is set again for each position.
			View view = convertView != null ? convertView : LayoutInflater.from(MyExchangeHistoryActivity.this)
					.inflate(R.layout.listitem_exchange_history, parent, false);
			JSONObject row = mData.get(position);
			((TextView) view.findViewById(R.id.text_gift_name)).setText(row.optString("name"));
			((TextView) view.findViewById(R.id.text_price)).setText(row.optString("price")
					+ getString(R.string.course_huibi));
			((TextView) view.findViewById(R.id.text_time)).setText(StringUtil.TimeLongToString(row
					.optLong("dateline")));
			((TextView) view.findViewById(R.id.text_gift_info)).setText(row.optString("addressee") + "  "
					+ row.optString("address"));
			String pic = giftPic(row.optString("giftid"));
			ImageView image = (ImageView) view.findViewById(R.id.image_gift);
			// Cleared first so a recycled row does not keep the previous row's picture while the
			// new one loads or when there is none.
			image.setImageDrawable(null);
			if (!StringUtil.isBlank(pic)) {
				ImageLoader.getInstance().displayImage(pic, image, DisplayImageOptionsUtil.getCommonOptions());
			}
			return view;
		}
	}
}
