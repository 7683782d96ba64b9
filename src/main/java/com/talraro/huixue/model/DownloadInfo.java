/*
 * Carries one queued download between the database layer and the screens. The no-argument
 * constructor serves row reading, where each column is set through setters. The nine-argument
 * constructor builds a new queue entry and leaves id, encrypt, videoUrl, pic, size and selection
 * at their Java defaults. The status code is both the stored state and, through getStatusStringId,
 * the source of the label shown to the user.
 */
package com.talraro.huixue.model;

import com.talraro.huixue.R;

import java.util.Date;

/**
 * A row of the download queue (table download), joined with its period or course where the DAO
 * reads them.
 */
public class DownloadInfo {

	private int id;
	private int courseId;
	private int periodId;
	private String videoId;
	private String title;
	private int progress;
	private String progressText;
	/** 100 waiting, 200 downloading, 300 paused, 400 finished. */
	private int status;
	private Date createTime;
	/**
	 * Set only by the nine-argument constructor, since there is no setter; an instance built with
	 * the no-argument constructor always reports 0.
	 */
	private int definition;
	private int encrypt;
	private String videoUrl;
	private String pic;
	/** Megabytes. */
	private float size;
	private boolean selection;

	public DownloadInfo() {
	}

	/**
	 * Leaves id at 0, so a caller that needs the row id must set it with setId once it is known.
	 */
	public DownloadInfo(int courseId, int periodId, String videoId, String title, int progress,
			String progressText, int status, Date createTime, int definition) {
		this.courseId = courseId;
		this.periodId = periodId;
		this.videoId = videoId;
		this.title = title;
		this.progress = progress;
		this.progressText = progressText;
		this.status = status;
		this.createTime = createTime;
		this.definition = definition;
	}

	public void setId(int id) { this.id = id; }
	public int getCourseId() { return courseId; }
	public void setCourseId(int courseId) { this.courseId = courseId; }
	public int getPeriodId() { return periodId; }
	public void setPeriodId(int periodId) { this.periodId = periodId; }
	public String getVideoId() { return videoId; }
	public void setVideoId(String videoId) { this.videoId = videoId; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public int getProgress() { return progress; }
	public void setProgress(int progress) { this.progress = progress; }
	public String getProgressText() { return progressText; }
	public void setProgressText(String progressText) { this.progressText = progressText; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public Date getCreateTime() { return createTime; }
	public void setCreateTime(Date createTime) { this.createTime = createTime; }
	public int getDefinition() { return definition; }
	public void setEncrypt(int encrypt) { this.encrypt = encrypt; }
	public String getVideoUrl() { return videoUrl; }
	public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
	public String getPic() { return pic; }
	public void setPic(String pic) { this.pic = pic; }
	public float getSize() { return size; }
	public void setSize(float size) { this.size = size; }
	public boolean isSelection() { return selection; }
	public void setSelection(boolean selection) { this.selection = selection; }

	/** The R.string id of the status text (an unknown status reads as waiting). */
	public int getStatusStringId() {
		// Maps 200, 300 and 400 to their own labels and sends everything else to the waiting
		// label, including 100 and the unset default 0; status 250, for example, shows as waiting.
		switch (status) {
		case 200:
			return R.string.download_are;
		case 300:
			return R.string.download_pause;
		case 400:
			return R.string.download_finish;
		default:
			return R.string.download_wait;
		}
	}
}
