// Stand-in for the AndBase library's task item: holds the listener that AbTask runs.
package com.ab.task;

public class AbTaskItem {

	AbTaskListener listener;

	public void setListener(AbTaskListener listener) {
		this.listener = listener;
	}
}
