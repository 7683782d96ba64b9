/*
 * Holds one watch-history entry: the user, the video and lesson watched with their names and
 * picture, when it was watched, and the two view flags showflag and checkedflag.
 */
package com.talraro.huixue.model;

/**
 * A watch-history row.
 */
public class WatchNoteEntity {

	private String uid;
	private String videoid;
	private String videoname;
	private String videopic;
	private String periodname;
	private String periodid;
	/** Milliseconds since the epoch, as text. */
	private String watchtime;
	private boolean showflag;
	private boolean checkedflag;

	public void setUid(String uid) { this.uid = uid; }
	public String getVideoid() { return videoid; }
	public void setVideoid(String videoid) { this.videoid = videoid; }
	public String getVideoname() { return videoname; }
	public void setVideoname(String videoname) { this.videoname = videoname; }
	public String getVideopic() { return videopic; }
	public void setVideopic(String videopic) { this.videopic = videopic; }
	public String getPeriodname() { return periodname; }
	public void setPeriodname(String periodname) { this.periodname = periodname; }
	public String getPeriodid() { return periodid; }
	public void setPeriodid(String periodid) { this.periodid = periodid; }
	public String getWatchtime() { return watchtime; }
	public void setWatchtime(String watchtime) { this.watchtime = watchtime; }
	/**
	 * These boolean getters use the get prefix, unlike DownloadedEntity's isShowflag, so code that
	 * handles both classes must call each by its own name.
	 */
	public boolean getShowflag() { return showflag; }
	public void setShowflag(boolean showflag) { this.showflag = showflag; }
	public boolean getCheckedflag() { return checkedflag; }
	public void setCheckedflag(boolean checkedflag) { this.checkedflag = checkedflag; }
}
