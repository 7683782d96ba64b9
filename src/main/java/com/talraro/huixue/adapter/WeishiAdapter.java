/*
 * Binds video records to rows showing a thumbnail, a title, teacher and period lines, a hit count,
 * an HTML remark and a price-type badge. The two constructors differ only in whether a ListView
 * receives a pause-on-scroll listener for image loading. RefreshData swaps in a new list,
 * clearData empties the current list object, and both redraw.
 */
package com.talraro.huixue.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.talraro.huixue.R;
import com.talraro.huixue.model.VideoEntity;
import com.talraro.huixue.util.DisplayImageOptionsUtil;

import java.util.List;

/**
 * 微视适配器
 * 
 *
 */
public class WeishiAdapter extends BaseAdapter {

	private Context mContext = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private List<VideoEntity> mData = null;
	private DisplayImageOptions options;

	/**
	 * Replaces any scroll listener the ListView had, so thumbnails pause loading during scrolls
	 * and flings.
	 */
	public WeishiAdapter(Context context, ListView listView, List<VideoEntity> data) {
		this.mContext = context;
		this.mData = data;
		this.options = DisplayImageOptionsUtil.getVideoOptions();
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
	}

	public WeishiAdapter(Context context, List<VideoEntity> data) {
		this.mContext = context;
		this.mData = data;
		this.options = DisplayImageOptionsUtil.getVideoOptions();
	}

	/**
	 * 刷新
	 * 
	 * @param data
	 */
	public void RefreshData(List<VideoEntity> data) {
		mData = data;
		notifyDataSetChanged();
	}

	/**
	 * 清除数据
	 */
	public void clearData() {
		// Clears the list object in place, so whoever passed it in also sees it emptied.
		mData.clear();
		notifyDataSetChanged();
	}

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

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_weishi, null);

			holder.imgCourser = (ImageView) convertView.findViewById(R.id.img_courser);
			holder.textTitle = (TextView) convertView.findViewById(R.id.text_title);

			holder.textAlready = (TextView) convertView.findViewById(R.id.text_already);

			holder.textCoursrInfo = (TextView) convertView.findViewById(R.id.text_coursr_info);
			holder.textCoursrInfo2 = (TextView) convertView.findViewById(R.id.text_coursr_info2);
			holder.textContent = (TextView) convertView.findViewById(R.id.txt_content);
			holder.txtFlagInfo = (TextView) convertView.findViewById(R.id.txt_flag_info);

			holder.rlFlag = (RelativeLayout) convertView.findViewById(R.id.rl_flag);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		VideoEntity video = mData.get(position);
		
		
		// The thumbnail tag records the last requested URL, and a matching URL on a rebound row
		// skips the reload.
		if (holder.imgCourser.getTag() == null
				|| !holder.imgCourser.getTag().equals(video.getSmallpic())) {
			imageLoader.displayImage(video.getSmallpic(), holder.imgCourser,
					options);
			holder.imgCourser.setTag(video.getSmallpic());
		}

		holder.textTitle.setText(video.getTitle());
		// Each info line fills a format string resource with the teacher or period value.
		holder.textCoursrInfo.setText(String.format(mContext.getString(R.string.coursr_teacher), video.getTeacher()));
		holder.textCoursrInfo2.setText(String.format(mContext.getString(R.string.coursr_period), video.getPeriod()));
		// Appending an empty string passes text; a bare int would be taken as a string resource
		// id.
		holder.textAlready.setText(video.getHits() + "");
		// Renders the mobile remark's HTML markup as styled text.
		holder.textContent.setText(Html.fromHtml(video.getRemarkmobile()));
		// The badge is made visible first because the last branch hides it, and a recycled row may
		// arrive hidden.
		holder.rlFlag.setVisibility(View.VISIBLE);
		// The grouping picks the badge: common, gold, vip and fee each have their own drawable and
		// label, and any other value hides the badge. The value must be non-null, since equals is
		// called on it.
		if (video.getGrouping().equals("common")) {
			holder.rlFlag.setBackgroundResource(R.drawable.flag_free);
			holder.txtFlagInfo.setText(R.string.course_free);
		} else if (video.getGrouping().equals("gold")) {
			holder.rlFlag.setBackgroundResource(R.drawable.flag_huibi);
			holder.txtFlagInfo.setText(R.string.course_huibi);
		} else if (video.getGrouping().equals("vip")) {
			holder.rlFlag.setBackgroundResource(R.drawable.flag_vip);
			holder.txtFlagInfo.setText(R.string.course_vip);
		} else if (video.getGrouping().equals("fee")) {
			holder.rlFlag.setBackgroundResource(R.drawable.flag_pay);
			// Paid videos show the price rounded to whole units; for example, 128.0 becomes ￥128.
			holder.txtFlagInfo.setText(String.format("￥%.0f", video.getPrice()));
		}else{
			holder.rlFlag.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView imgCourser;
		TextView textTitle;
		TextView textAlready;
		TextView textContent;
		TextView textCoursrInfo;
		TextView textCoursrInfo2;

		RelativeLayout rlFlag;
		TextView txtFlagInfo;

	}

}
