/*
 * Lists OrderInfoEntity orders in listitem_obligation rows and, for unpaid orders, starts an
 * Alipay payment from the row's button. The model field picks one of three looks: HaveBuy_Model
 * hides the pay button and checkbox, Obligation_Model shows an enabled pay button, and
 * Obligation_Edit_Model disables the button and shows a delete checkbox tied to each entity's
 * checked flag. A pay tap builds and signs the order parameters through AlipayUtil, runs PayTask
 * on a new thread and posts the raw result to the caller's Handler as a message with what 1, so
 * that Handler handles the result. refreshData swaps the list; setModel swaps mode and list
 * together.
 */
package com.talraro.huixue.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.talraro.huixue.R;
import com.talraro.huixue.model.OrderInfoEntity;
import com.talraro.huixue.util.AlipayUtil;
import com.talraro.huixue.util.DisplayImageOptionsUtil;
import com.talraro.huixue.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class OrderInfoAdapter extends BaseAdapter {
  /**
   * These constants are passed as modeltype to a constructor or to setModel, and getView compares
   * model against them.
   */
  public static final int Obligation_Model = 12;// 待付款
  public static final int Obligation_Edit_Model = 13;//待付款可编辑
  public static final int HaveBuy_Model = 11;// 已购买   
  private List<OrderInfoEntity> list = null;

  private Activity activity;
  private ImageLoader imageLoader = ImageLoader.getInstance();// Imageloader对象
  private DisplayImageOptions options;// 显示图片的配置
  private Handler mHandler;
  private int model;

  /**
   * This constructor leaves the list's scroll listener alone, so images keep loading while the
   * list scrolls.
   */
  public OrderInfoAdapter(Activity activity, List<OrderInfoEntity> list, Handler handler,
      int modeltype) {
    this.activity = activity;
    this.list = list;
    this.mHandler = handler;
    this.model = modeltype;
    options = DisplayImageOptionsUtil.getCourseOptions(); // 显示图片的配置
  }

  /**
   * Same as the other constructor, but it also pauses image loading while lv is scrolled or flung.
   */
  public OrderInfoAdapter(Activity activity, List<OrderInfoEntity> list, ListView lv, Handler handler,
      int modeltype) {
    this.activity = activity;
    this.list = list;
    this.mHandler = handler;
    this.model = modeltype;
    options = DisplayImageOptionsUtil.getCourseOptions(); // 显示图片的配置
    lv.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));// 拖动不加载图片
  }

  public void refreshData(List<OrderInfoEntity> list) {
    this.list = list;
    notifyDataSetChanged();
  }

  public void setModel(int modeltype, List<OrderInfoEntity> list) {
    this.model = modeltype;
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

    ViewHolder holder = null;
    if (convertView == null) {
      holder = new ViewHolder();
      convertView =
          LayoutInflater.from(activity.getApplicationContext()).inflate(
              R.layout.listitem_obligation, null);
      holder.img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
      holder.text_name= (TextView) convertView.findViewById(R.id.text_name);
      holder.text_money= (TextView) convertView.findViewById(R.id.text_money);
      holder.text_time = (TextView) convertView.findViewById(R.id.text_time);
      holder.text_payment = (TextView) convertView.findViewById(R.id.text_payment);
      holder.checkbox_delete = (CheckBox) convertView.findViewById(R.id.checkbox_delete);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    OrderInfoEntity entity = list.get(position);
    
    
    holder.text_name.setText(entity.getTitle());
    holder.text_time.setText("下单时间："+entity.getDateline());
    // The price sits inside an HTML font tag, so only the ￥ amount takes the given colour, e.g. a
    // price of 9.9 reads 价格：￥9.9 with just ￥9.9 coloured.
    holder.text_money.setText(Html.fromHtml("价格：" + "<font color=#cd1834>" + "￥"+ entity.getPrice() + "</font>"));
    if(holder.img_pic.getTag()==null || !holder.img_pic.getTag().equals(entity.getCoursePic())){
      imageLoader.displayImage(entity.getCoursePic(), holder.img_pic, options);
      holder.img_pic.setTag(entity.getCoursePic());
    }
    // The three checks are separate ifs; a model matching none of them leaves the button and
    // checkbox as the recycled row last had them.
    if (model == HaveBuy_Model) {
      // 已经购买
      holder.text_payment.setVisibility(View.GONE);
      holder.checkbox_delete.setVisibility(View.GONE);
    } 
    if(model == Obligation_Model) {
      // 待付款
      holder.text_payment.setVisibility(View.VISIBLE);
      holder.text_payment.setBackgroundResource(R.drawable.btn_search_selector);
      // Each bind attaches a new listener that holds this row's position, replacing the one left
      // by the row's previous use.
      holder.text_payment.setOnClickListener(new btnbuyOnClick(position));

      holder.text_payment.setEnabled(true);
      holder.checkbox_delete.setVisibility(View.GONE);
    }
    if(model == Obligation_Edit_Model){
      // 待付款可编辑
      holder.text_payment.setVisibility(View.VISIBLE);
      holder.text_payment.setBackgroundResource(R.drawable.btn_gray_bg);
      // In edit mode the button keeps whatever listener it last had but is disabled, so taps on it
      // start no payment.
      holder.text_payment.setEnabled(false);
      holder.checkbox_delete.setVisibility(View.VISIBLE);
    }
    
    // The ticked state is written in every mode, even when the checkbox is hidden, so recycled
    // rows do not carry another order's selection.
    if(list.get(position).isCheckedflag()){
      holder.checkbox_delete.setChecked(true);
    }else{
      holder.checkbox_delete.setChecked(false);
    }

    return convertView;
  }

  public final class ViewHolder {
    ImageView img_pic;
    TextView text_money;
    TextView text_name;
    TextView text_time;
    TextView text_payment;
    public CheckBox checkbox_delete;
  }

  /**
   * Holds the position captured at bind time and looks the order up in the current list only when
   * tapped.
   */
  class btnbuyOnClick implements View.OnClickListener {

    private int position;
    btnbuyOnClick(int position) {
      this.position = position;
    }

    @Override
    public void onClick(View v) {
      
        // Without a Handler the payment result would have nowhere to go, so the tap only logs an
        // error.
        if (mHandler != null) {
          pay(list.get(position));
        }else{
          LogUtil.error("OrderInfoAdapter", "mHandler is null");
        }

    }
  }
  
  
  private void pay(OrderInfoEntity order){
    // Order id, the title (used twice) and the price as a string make up the unsigned order
    // string.
    String orderInformation = AlipayUtil.getOrderInfo(order.getOrderId() ,
        order.getTitle(), order.getTitle(), String.valueOf(order.getPrice()));

    //对订单做签名
    String signinfo = AlipayUtil.sign(orderInformation);
    // Only the signature is URL-encoded. UTF-8 is always supported, so the catch is not expected
    // to run; if it did, the raw signature would be used.
    try {
        // 仅需对sign 做URL编码
      signinfo = URLEncoder.encode(signinfo, "UTF-8");
    } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
    }
 
    //完成订单信息
    final String payInfo = orderInformation + "&sign=\"" +  signinfo
             + "\"&" + AlipayUtil.getSignType();
    
    // 在子线程中调用支付接口，结果通过Handler返回
    Runnable payRunnable = new Runnable() {
                
        @Override
        public void run() {
            // 构造PayTask 对象
            PayTask alipay = new PayTask(activity);
            // 调用支付接口
            String result = alipay.pay(payInfo);
            // what 1 marks a payment result and obj carries the raw result string; the Handler
            // processes it on the thread of its own Looper.
            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };
    // Each tap starts its own thread, so repeated taps start separate payments.
    Thread payThread = new Thread(payRunnable);
    
    payThread.start();
  }
}
