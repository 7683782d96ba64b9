/*
 * Binds a list of reply records to rows that show the poster's avatar, nickname, formatted time
 * and reply text. Inflated rows are reused through a view holder kept in each row's tag. The
 * constructor puts a scroll listener on the host ListView so image loading pauses while it
 * scrolls. setList swaps in new data and redraws.
 */
package com.talraro.huixue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.talraro.huixue.R;
import com.talraro.huixue.comm.HttpCommon;
import com.talraro.huixue.model.ReplyEntity;
import com.talraro.huixue.util.DisplayImageOptionsUtil;

import java.util.List;

/**
 * 回复列表适配器
 * 
 */
public class ReplyAdapter extends BaseAdapter {

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater mInflater;

	private List<ReplyEntity> list;
	private DisplayImageOptions options;

	/**
	 * This replaces any scroll listener the given ListView already had. With both flags true,
	 * Universal Image Loader pauses loading during scrolls and during flings.
	 */
	public ReplyAdapter(Context context, List<ReplyEntity> list, ListView listView) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.options = DisplayImageOptionsUtil.getHeadOptions();
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
	}

	public void setList(List<ReplyEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its holder in the tag, so the lookups by id run only when
		// a row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_reply, null);

			holder.img_personhead = (ImageView) convertView.findViewById(R.id.img_personhead);
			holder.text_nickname = (TextView) convertView.findViewById(R.id.text_nickname);
			holder.text_commentbody = (TextView) convertView.findViewById(R.id.text_commentbody);
			holder.text_time = (TextView) convertView.findViewById(R.id.text_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ReplyEntity reply = list.get(position);
		
		// The avatar view's tag holds the nickname it was last loaded for. A recycled row bound
		// again to a reply with the same nickname skips the reload. Any other nickname, or an
		// untagged fresh row, starts a new load.
		if (holder.img_personhead.getTag() == null
				|| !holder.img_personhead.getTag().equals(reply.getNickname())) {
			imageLoader.displayImage(reply.getBig_avatar(), holder.img_personhead, options);
			holder.img_personhead.setTag(reply.getNickname());
		}
		
		holder.text_nickname.setText(reply.getNickname());
		holder.text_time.setText(HttpCommon.timeFormat(reply.getDateline()));
		holder.text_commentbody.setText(reply.getReplybody());

		return convertView;
	}

	public final class ViewHolder {
		ImageView img_personhead;
		TextView text_nickname;
		TextView text_commentbody;
		TextView text_time;
	}

}
