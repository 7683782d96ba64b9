/*
 * Describes one coin task for display and for hand-off to another screen through an extra. It
 * carries the task's text, its award as a number and as display text, an optional progress
 * counter, icons, prompt text, button text and two flags. Progress reads as completeNum out of
 * taskNum unless taskNum is -1.
 */
package com.talraro.huixue.model;

import java.io.Serializable;

/**
 * A coin task from assets/task.json. Serializable: passed as the "task" extra.
 */
public class TaskEntity implements Serializable {

	/**
	 * Pinned serialization version, so an extra still deserialises after compatible changes to
	 * this class.
	 */
	private static final long serialVersionUID = 1L;

	private int taskId;
	private String taskContent;
	private int taskAward;
	private String taskAwardShow;
	/** -1 when the task has no counter. */
	private int taskNum;
	/**
	 * Counts completed steps; nothing here caps it at taskNum, so 5 done out of 3 can be stored.
	 */
	private int completeNum;
	/** Drawable id. */
	private int imgLeft;
	/** Drawable names. */
	private String[] imgPrompt;
	private String taskPrompt;
	private String btnText;
	private boolean only;
	private boolean enable;

	public int getTaskId() { return taskId; }
	public void setTaskId(int taskId) { this.taskId = taskId; }
	public String getTaskContent() { return taskContent; }
	public void setTaskContent(String taskContent) { this.taskContent = taskContent; }
	public void setTaskAward(int taskAward) { this.taskAward = taskAward; }
	public String getTaskAwardShow() { return taskAwardShow; }
	public void setTaskAwardShow(String taskAwardShow) { this.taskAwardShow = taskAwardShow; }
	public int getTaskNum() { return taskNum; }
	public void setTaskNum(int taskNum) { this.taskNum = taskNum; }
	public int getCompleteNum() { return completeNum; }
	public void setCompleteNum(int completeNum) { this.completeNum = completeNum; }
	public int getImgLeft() { return imgLeft; }
	public void setImgLeft(int imgLeft) { this.imgLeft = imgLeft; }
	/**
	 * Returns the stored array itself, so a caller that writes into it changes this task's array
	 * too.
	 */
	public String[] getImgPrompt() { return imgPrompt; }
	public void setImgPrompt(String[] imgPrompt) { this.imgPrompt = imgPrompt; }
	public String getTaskPrompt() { return taskPrompt; }
	public void setTaskPrompt(String taskPrompt) { this.taskPrompt = taskPrompt; }
	public String getBtnText() { return btnText; }
	public void setBtnText(String btnText) { this.btnText = btnText; }
	public void setOnly(boolean only) { this.only = only; }
	public void setEnable(boolean enable) { this.enable = enable; }
}
