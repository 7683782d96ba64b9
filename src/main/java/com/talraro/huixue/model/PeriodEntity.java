/*
 * Holds one lesson of a video course: the course it belongs to, its video id and address, title,
 * size, whether it is free or encrypted, its local download state and a selection flag. Its status
 * codes match DownloadInfo's, with 0 added for no download.
 */
package com.talraro.huixue.model;

/**
 * A period (lesson) of a video course.
 */
public class PeriodEntity {

	private int id;
	private int courseId;
	private String videoid;
	private String videoUrl;
	private String title;
	/** Megabytes. */
	private float size;
	private boolean free;
	/**
	 * A boolean here, while DownloadInfo keeps encrypt as an int, so copying between the two needs
	 * a conversion.
	 */
	private boolean encrypt;
	/** Local download status: 0 none, 100 waiting, 200 downloading, 300 paused, 400 done. */
	private int status;
	private boolean selection;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getCourseId() { return courseId; }
	public void setCourseId(int courseId) { this.courseId = courseId; }
	public String getVideoid() { return videoid; }
	public void setVideoid(String videoid) { this.videoid = videoid; }
	public String getVideoUrl() { return videoUrl; }
	public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public float getSize() { return size; }
	public void setSize(float size) { this.size = size; }
	public boolean isFree() { return free; }
	public void setFree(boolean free) { this.free = free; }
	public boolean isEncrypt() { return encrypt; }
	public void setEncrypt(boolean encrypt) { this.encrypt = encrypt; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public boolean isSelection() { return selection; }
	public void setSelection(boolean selection) { this.selection = selection; }
}
