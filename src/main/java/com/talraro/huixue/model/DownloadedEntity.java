/*
 * Summarises one course in the downloaded list: how many of its periods are cached against its
 * total, their combined size, its title and picture, and the two view flags showflag and
 * checkedflag. Nothing is computed here; the caller fills every field.
 */
package com.talraro.huixue.model;

/**
 * A course with downloaded periods.
 */
public class DownloadedEntity {

	private int courseId;
	private String title;
	private String pic;
	private float size;
	/**
	 * cacheNum and total are independent ints, and nothing here keeps cacheNum at or below total.
	 */
	private int cacheNum;
	private int total;
	private boolean showflag;
	private boolean checkedflag;

	public int getCourseId() { return courseId; }
	public void setCourseId(int courseId) { this.courseId = courseId; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getPic() { return pic; }
	public void setPic(String pic) { this.pic = pic; }
	public float getSize() { return size; }
	public void setSize(float size) { this.size = size; }
	public int getCacheNum() { return cacheNum; }
	public void setCacheNum(int cacheNum) { this.cacheNum = cacheNum; }
	public int getTotal() { return total; }
	public void setTotal(int total) { this.total = total; }
	public boolean isShowflag() { return showflag; }
	public void setShowflag(boolean showflag) { this.showflag = showflag; }
	public boolean isCheckedflag() { return checkedflag; }
	public void setCheckedflag(boolean checkedflag) { this.checkedflag = checkedflag; }
}
