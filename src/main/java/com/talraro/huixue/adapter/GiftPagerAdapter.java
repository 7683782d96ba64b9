/*
 * Shows a list of gift maps in a ViewPager. For each position it inflates a fresh
 * viewpager_item_gift page, fills a prompt from the map's nums value and loads an image from its
 * giftpic URL. Each page view is also its own key object: isViewFromObject compares by identity
 * and destroyItem removes that same view from the pager. Tapping a page image calls the
 * PagerClickListener given to setPagerClickListener, which must be set before any image is tapped.
 */
package com.talraro.huixue.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talraro.huixue.R;
import com.talraro.huixue.util.DisplayImageOptionsUtil;

import java.util.List;
import java.util.Map;

public class GiftPagerAdapter extends PagerAdapter implements View.OnClickListener{

	
	private Context mContext = null;
	private List<Map<String,String>> mData = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();	// Imageloader对象
	private DisplayImageOptions options;	// 显示图片的配置

	public GiftPagerAdapter(Context ctx, List<Map<String,String>> data) {
		mContext = ctx;
		mData = data;
		options = DisplayImageOptionsUtil.getCommonOptions();	// 显示图片的配置
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Uses the PagerAdapter default, which reports every page as unchanged, so
		// notifyDataSetChanged does not rebuild pages that already exist.
		return super.getItemPosition(object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.viewpager_item_gift, null);

		ImageView image = (ImageView) view.findViewById(R.id.image);
		image.setOnClickListener(this);
		TextView text = (TextView) view.findViewById(R.id.text);
		
		Map<String,String> map = mData.get(position);
		// gift_prompt needs one placeholder for the nums string; a map without a nums key formats
		// as null.
		text.setText(String.format(mContext.getString(R.string.gift_prompt), map.get("nums")));
		// Pages whose giftpic is null or empty skip loading and keep whatever the layout shows.
		if (map.get("giftpic") != null && !map.get("giftpic").equals("")) {
			imageLoader.displayImage(map.get("giftpic"), image, options);
		}
		
        ((ViewPager) container).addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		 ((ViewPager) container).removeView((View) object);
	}
	
	public interface PagerClickListener {
		void onPageClick();
	}

	private PagerClickListener mPagerClickListener;

	public void setPagerClickListener(PagerClickListener listener) {
		mPagerClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view id; only page images register this listener.
		switch (v.getId()) {
		case R.id.image:
			mPagerClickListener.onPageClick();
			break;

		}
	}

}
