// Stand-in for ShareSDK's one-key share dialog (a share service): show() reports the share to the
// callback as completed, on the main thread after show() returns.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

	private static final int ACTION_SHARE = 9;
	private PlatformActionListener callback;

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setSilent(boolean silent) {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		final PlatformActionListener listener = callback;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onComplete(null, ACTION_SHARE, new HashMap<String, Object>());
				}
			});
		}
	}
}
