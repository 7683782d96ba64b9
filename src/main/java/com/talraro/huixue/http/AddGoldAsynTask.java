/*
 * Runs DataRequest.addGold off the main thread, then on the main thread turns the response into
 * one of two empty messages for the caller's handler.
 */
package com.talraro.huixue.http;

import android.os.AsyncTask;
import android.os.Handler;

import com.talraro.huixue.comm.HandlerMessage;

import org.json.JSONObject;

/**
 * Asks the server for the share reward; the handler gets Integral_Success when ret is 0,
 * otherwise Gold_Fail.
 */
public class AddGoldAsynTask extends AsyncTask<Void, Void, String> {

	private Handler handler;
	private String uid;
	private String type;

	public AddGoldAsynTask(Handler handler, String uid, String type) {
		this.handler = handler;
		this.uid = uid;
		this.type = type;
	}

	@Override
	protected String doInBackground(Void... params) {
		return DataRequest.addGold(uid, type);
	}

	@Override
	protected void onPostExecute(String result) {
		// Gold_Fail stays unless the body parses and its ret is 0. A null body, bad JSON or a
		// missing ret all throw into the catch and keep Gold_Fail.
		int what = HandlerMessage.Gold_Fail;
		try {
			if (new JSONObject(result).getInt("ret") == 0) {
				what = HandlerMessage.Integral_Success;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.sendEmptyMessage(what);
	}
}
