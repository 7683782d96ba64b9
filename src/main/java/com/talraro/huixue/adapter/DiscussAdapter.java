/*
 * Binds CommentEntity items to listitem_discuss rows showing avatar, nickname, formatted time,
 * body, title and reply count. The constructor gives the ListView a PauseOnScrollListener, so the
 * shared ImageLoader stops fetching avatars while the list moves. This replaces any scroll
 * listener the list already had, since a ListView holds only one. setList swaps the backing list
 * and redraws.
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
import com.talraro.huixue.model.CommentEntity;
import com.talraro.huixue.util.DisplayImageOptionsUtil;

import java.util.List;

public class DiscussAdapter extends BaseAdapter {
  private List<CommentEntity> list;
  // 视图容器
  private LayoutInflater mInflater;
  private ImageLoader imageLoader = ImageLoader.getInstance();
  private DisplayImageOptions options;

  public final class ViewHolder {
    ImageView img_personhead;
    TextView text_nickname;
    TextView text_time;
    TextView text_commentbody;
    TextView text_title;
    TextView text_reply;
  }

  public DiscussAdapter(Context context, List<CommentEntity> list, ListView listView) {
    mInflater = LayoutInflater.from(context);
    this.list = list;
    options = DisplayImageOptionsUtil.getHeadOptions();
    // Both flags are true, so loading pauses during touch scrolling and during a fling, and
    // resumes when the list stops.
    listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));// 拖动不加载图片
  }

  public void setList(List<CommentEntity> list) {
    this.list = list;
    this.notifyDataSetChanged();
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
    ViewHolder holder = null;
    if (convertView == null) {
      holder = new ViewHolder();
      // 获得组件，实例化组件
      convertView = mInflater.inflate(R.layout.listitem_discuss, null);
      holder.img_personhead = (ImageView) convertView.findViewById(R.id.img_personhead);
      holder.text_nickname = (TextView) convertView.findViewById(R.id.text_nickname);
      holder.text_time = (TextView) convertView.findViewById(R.id.text_time);
      holder.text_commentbody = (TextView) convertView.findViewById(R.id.text_commentbody);
      holder.text_title = (TextView) convertView.findViewById(R.id.text_title);
      holder.text_reply = (TextView) convertView.findViewById(R.id.text_reply);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    CommentEntity comment = list.get(position);
    // The avatar's tag remembers the URL last requested for this view, so rebinding a recycled row
    // to the same URL skips a repeat load. A null URL leaves the tag null, so that avatar is
    // requested again on every bind.
    if(holder.img_personhead.getTag()==null || !holder.img_personhead.getTag().equals(comment.getHeadurl())){
      imageLoader.displayImage(comment.getHeadurl(), holder.img_personhead, options);
      holder.img_personhead.setTag(comment.getHeadurl());
    }
    holder.text_nickname.setText(comment.getNickname());
    // The stored time goes through HttpCommon.timeFormat before it is shown.
    holder.text_time.setText(HttpCommon.timeFormat(comment.getTime()));
    holder.text_commentbody.setText(comment.getCommentbody());
    holder.text_title.setText(comment.getTitle());
    // The count is placed inside the literal label, e.g. a reply count of 3 shows as 回复(3).
    holder.text_reply.setText("回复(" + comment.getReplycount() + ")");

    return convertView;
  }
}
