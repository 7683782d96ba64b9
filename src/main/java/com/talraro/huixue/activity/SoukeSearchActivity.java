/*
 * Lets the user type a search key, pick an area and a course through SimpleListActivity, and
 * returns the choice to the calling activity with SoukeMapActivity.RESULT_SEARCH before finishing.
 * Saved history is reloaded off the UI thread on every resume by getCacheDataTask, which swaps in
 * dataHistory and feeds the adapter. The history list, item taps and the clear-history footer all
 * work on that same dataHistory/adapter pair. The chosen area id travels as the tag of txt_area,
 * set in onActivityResult and read when the search button is pressed.
 */
package com.talraro.huixue.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talraro.huixue.R;
import com.talraro.huixue.RelicApplication;
import com.talraro.huixue.adapter.SearchHistoryAdapter;
import com.talraro.huixue.comm.HandlerMessage;
import com.talraro.huixue.comm.HttpCommon;
import com.talraro.huixue.db.SearchDao;
import com.talraro.huixue.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

/**
 * One onClick serves the back image, search button, footer and both picker rows, telling them
 * apart by view id or by reference.
 */
public class SoukeSearchActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private EditText edt_search;
	private Button btn_search;
	/**
	 * Replaced as a whole by getCacheDataTask after a successful load; the same list object is
	 * handed to the adapter, so clearing it here empties what the adapter shows.
	 */
	private List<Map<String,String>> dataHistory;//历史数据
	private ListView listSearchHistory;//历史搜索
	private SearchHistoryAdapter adapter;
	private LinearLayout llFoot;//清除历史
	private TextView text_menu_title;
	
	private RelativeLayout rl_area;
	private RelativeLayout rl_course;
	/**
	 * The text shows the picked area name and the tag holds its id, which is what gets sent back.
	 */
	private TextView txt_area;//地区
	private TextView txt_course;//课程
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_soukesearch);
		initView();
		RelicApplication.getInstance().addActivity(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if(requestCode==SimpleListActivity.REQUEST_CODE && resultCode==SimpleListActivity.RESULT_CODE ){
				// The label gets the "text" extra and the "id" extra is kept as the view tag, so
				// onClick can send the id without another lookup.
				int type = data.getIntExtra("type", 0);
				// The types match the values passed to SimpleListActivity.startAction from
				// the area and course rows in onClick.
				if(type==SimpleListActivity.TYPE_AREA){
					txt_area.setText(data.getStringExtra("text"));
					txt_area.setTag(data.getStringExtra("id"));
				}else if(type==SimpleListActivity.TYPE_CLASS){
					txt_course.setText(data.getStringExtra("text"));
					txt_course.setTag(data.getStringExtra("id"));
				}
			}
		} catch (Exception e) {}
	}
	
	private void initView() {
		edt_search=(EditText) findViewById(R.id.edt_search);
		btn_search=(Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		
		listSearchHistory=(ListView) findViewById(R.id.list_search_history);
		// Inflated with no parent and added as a list footer; its own click listener means taps on
		// it reach onClick as the clear-history action.
		llFoot = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_foot, null);
		listSearchHistory.addFooterView(llFoot);
		llFoot.setOnClickListener(this);
		listSearchHistory.setOnItemClickListener(this);
		
		findViewById(R.id.image_menu_back).setOnClickListener(this);
		
		text_menu_title=(TextView)findViewById(R.id.text_menu_title);		
		text_menu_title.setText(R.string.search);
		
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		rl_course = (RelativeLayout) findViewById(R.id.rl_course);
		txt_area = (TextView) findViewById(R.id.txt_area);
		txt_course = (TextView) findViewById(R.id.txt_course);
		rl_area.setOnClickListener(this);
		rl_course.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// History reloads on every resume, so returning from SimpleListActivity or coming back to
		// the screen shows the current saved entries.
		new getCacheDataTask().execute();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.image_menu_back){
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}else if(v==btn_search){
			closeInput();
			String searchkey = edt_search.getText().toString();
			// The course is sent by its label text, not by a tag; if the label equals the
			// R.string.total text, classtype becomes "".
			String classtype = txt_course.getText().toString();
			// When hasText returns true the key is stored in history; otherwise an empty key
			// is sent back.
			if(HttpCommon.hasText(searchkey)){
				SearchDao.saveData(searchkey);
			}else{
				searchkey = "";
			}
			if(classtype.equals(getResources().getString(R.string.total))){
				classtype = "";
			}
			Intent intent = new Intent();
			intent.putExtra("searchkey", searchkey);
			intent.putExtra("classtype", classtype);
			// This is the tag set in onActivityResult, or whatever tag the view carried before any
			// area was picked.
			intent.putExtra("areaid", (String) txt_area.getTag());
			// Result code 200 hands the search key, class type and area back to the activity that
			// started this one.
			setResult(SoukeMapActivity.RESULT_SEARCH, intent);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}else if(v==llFoot){//清除历史
			// Only when the DAO reports success are the in-memory list emptied and the list
			// hidden; otherwise the history on screen is left as it was.
			if(SearchDao.clearAll()){
				dataHistory.clear();
				adapter.refreshData(dataHistory);
				listSearchHistory.setVisibility(View.GONE);
			}
		}else if(v==rl_area){
			edt_search.clearFocus();
			closeInput();
			SimpleListActivity.startAction(SoukeSearchActivity.this, SimpleListActivity.TYPE_AREA);
		}else if(v==rl_course){
			edt_search.clearFocus();
			closeInput();
			SimpleListActivity.startAction(SoukeSearchActivity.this, SimpleListActivity.TYPE_CLASS);
		}
	} 
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes dataHistory directly, since the footer's taps go to onClick and never
		// arrive here.
		String search =  dataHistory.get(position).get("searchbody");
		Intent intent = new Intent();
		intent.putExtra("searchkey", search);
		// Only searchkey is set, so the caller gets no classtype or areaid extras for a history
		// pick.
		setResult(SoukeMapActivity.RESULT_SEARCH, intent);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	public void closeInput(){
		InputMethodManager inputManager =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
        // With no focused view there is no window token to use, so the keyboard is left as it is.
        if(inputManager!=null && getCurrentFocus()!=null){
        	inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
	}
	
	private class getCacheDataTask extends AsyncTask<Void, Integer, Integer> {
		/**
		 * Written by doInBackground and read in onPostExecute, carrying the loaded list between
		 * the two.
		 */
		private List<Map<String, String>> data;
		@Override
		protected void onPreExecute() {}

		@Override
		protected Integer doInBackground(Void... params) {
			// A null list means loading failed (Data_load_error), an empty list means no history
			// (Data_empty), and anything else is shown (Data_load_ok); dataHistory is replaced only then, on the UI thread.
			data = SearchDao.getSearchInfo();
			if (null == data) { //加载异常
				return HandlerMessage.Data_load_error;
			} else if (0 == data.size()) {//没有更多数据
				return HandlerMessage.Data_empty;
			} else {
				return HandlerMessage.Data_load_ok;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result.intValue()) {
			case HandlerMessage.Data_load_ok:
				dataHistory = data;
				listSearchHistory.setVisibility(View.VISIBLE);
				if (adapter == null ) {
					adapter = new SearchHistoryAdapter(getApplicationContext(), dataHistory);
					listSearchHistory.setAdapter(adapter);
				} else {
					adapter.refreshData(dataHistory);
				}
				break;
			case HandlerMessage.Data_load_error://加载错误
				ToastUtil.showToast(SoukeSearchActivity.this, "加载错误");
				break;
			// Data_empty lands here, leaving the list's visibility and the adapter untouched.
			default:
				break;
			}
		}
	}
}
