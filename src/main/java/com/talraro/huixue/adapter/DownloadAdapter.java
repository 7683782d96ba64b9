/*
 * Binds DownloadedEntity items to listitem_download rows with a cover image, title, size and a
 * cached/total count. Two flags on each entity drive an optional delete checkbox: isShowflag sets
 * whether it is visible and isCheckedflag sets whether it is ticked. Entering edit mode or
 * changing the selection therefore means updating the entities and then calling setList or
 * notifyDataSetChanged. Creating the adapter also pauses cover loading on the given ListView while
 * it scrolls.
 */
package com.talraro.huixue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.talraro.huixue.R;
import com.talraro.huixue.model.DownloadedEntity;
import com.talraro.huixue.util.DisplayImageOptionsUtil;

import java.util.List;

public class DownloadAdapter extends BaseAdapter {
  private List<DownloadedEntity> list;
  // 视图容器
  private LayoutInflater mInflater;
  private Context context;
  private ImageLoader imageLoader = ImageLoader.getInstance();// Imageloader对象
  private DisplayImageOptions options;// 显示图片的配置

  public DownloadAdapter(Context context, List<DownloadedEntity> list, ListView listView) {

    this.mInflater = LayoutInflater.from(context);
    this.context = context;
    this.list = list;
    this.context = context;
    // Uses the course-list image options, the same ones DownloadingAdapter uses.
    options = DisplayImageOptionsUtil.getListCourseOptions();
    listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));// 拖动不加载图片

  }

  public void setList(List<DownloadedEntity> list) {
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
      convertView = mInflater.inflate(R.layout.listitem_download, null);
      holder.img_videopic = (ImageView) convertView.findViewById(R.id.img_videopic);
      holder.text_videoname = (TextView) convertView.findViewById(R.id.text_videoname);
      holder.text_videosize = (TextView) convertView.findViewById(R.id.text_videosize);
      holder.text_periodnums = (TextView) convertView.findViewById(R.id.text_periodnums);
      holder.checkbox_delete = (CheckBox) convertView.findViewById(R.id.checkbox_delete);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    // Visibility and ticked state are both written on every bind, so a recycled row never keeps
    // another entity's checkbox state.
    if (list.get(position).isShowflag()) {
      holder.checkbox_delete.setVisibility(View.VISIBLE);
    } else {
      holder.checkbox_delete.setVisibility(View.GONE);
    }
    if (list.get(position).isCheckedflag()) {
      holder.checkbox_delete.setChecked(true);
    } else {
      holder.checkbox_delete.setChecked(false);
    }
    DownloadedEntity de = list.get(position);
    // The cover is requested only when the view's tag differs from this entity's pic URL; the tag
    // then records that URL for the next bind.
    if(holder.img_videopic.getTag()==null || !holder.img_videopic.getTag().equals(de.getPic())){
      imageLoader.displayImage(de.getPic(), holder.img_videopic, options);
      holder.img_videopic.setTag(de.getPic());
    }
    holder.text_videoname.setText(de.getTitle());
    // The size is printed as stored with an M suffix, e.g. a size of 120 shows as 120M.
    holder.text_videosize.setText(String.valueOf(de.getSize()) + "M");
    // The two resource strings are joined first and then formatted once, so their placeholders
    // together must take cacheNum and then total, in that order.
    holder.text_periodnums.setText(String.format(context.getString(R.string.cache_num)+context.getString(R.string.total_num), de.getCacheNum(),de.getTotal()));

    return convertView;
  }

  public final class ViewHolder {
    ImageView img_videopic;
    TextView text_videoname;
    TextView text_videosize;
    TextView text_periodnums;
    /**
     * Public, unlike the other fields, so code that reads a row's tag can reach this checkbox.
     */
    public CheckBox checkbox_delete;
  }
}
