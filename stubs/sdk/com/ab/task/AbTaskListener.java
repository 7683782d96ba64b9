// Stand-in for the AndBase library's task listener: get() runs in the background, update() on
// the main thread afterwards; both do nothing until overridden.
package com.ab.task;

public class AbTaskListener {

	public void get() {
	}

	public void update() {
	}
}
