// Stand-in for the AndBase library's task runner: runs each item's get() off the main thread,
// then its update() on the main thread (an AsyncTask on the shared thread pool).
package com.ab.task;

import android.os.AsyncTask;

public class AbTask {

	public void execute(AbTaskItem... items) {
		new AsyncTask<AbTaskItem, Void, AbTaskItem[]>() {
			@Override
			protected AbTaskItem[] doInBackground(AbTaskItem... params) {
				for (AbTaskItem item : params) {
					if (item.listener != null) {
						item.listener.get();
					}
				}
				return params;
			}

			@Override
			protected void onPostExecute(AbTaskItem[] result) {
				for (AbTaskItem item : result) {
					if (item.listener != null) {
						item.listener.update();
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, items);
	}
}
