/*
 * Holds one wished-for course as parsed. All server fields are kept as text, including counts and
 * ids, and endDays is the only non-text field. Nothing in this class derives endDays from dateline
 * or uploadtime.
 */
package com.talraro.huixue.model;

/**
 * A custom (wished-for) course.
 */
public class CustomEntity {

	private String id;
	/**
	 * A second id kept apart from id; both are stored exactly as given.
	 */
	private String delId;
	private String uid;
	private String nickname;
	private String big_avatar;
	private String classid;
	private String title;
	private String remark;
	/**
	 * The join count is text, so parse it before adding to it.
	 */
	private String joincount;
	private String joinuser;
	/** Seconds since the epoch, as text. */
	private String dateline;
	private String status;
	private String uploadtime;
	private String courseid;
	private long endDays;

	public void setId(String id) { this.id = id; }
	public void setDelId(String delId) { this.delId = delId; }
	public void setUid(String uid) { this.uid = uid; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public String getBig_avatar() { return big_avatar; }
	public void setBig_avatar(String big_avatar) { this.big_avatar = big_avatar; }
	public void setClassid(String classid) { this.classid = classid; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }
	public String getJoincount() { return joincount; }
	public void setJoincount(String joincount) { this.joincount = joincount; }
	public void setJoinuser(String joinuser) { this.joinuser = joinuser; }
	/**
	 * Seconds, not milliseconds as in CommentEntity.time; text "60" means one minute after the
	 * epoch and must become 60000 before it is passed to new Date(long).
	 */
	public String getDateline() { return dateline; }
	public void setDateline(String dateline) { this.dateline = dateline; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getUploadtime() { return uploadtime; }
	public void setUploadtime(String uploadtime) { this.uploadtime = uploadtime; }
	public String getCourseid() { return courseid; }
	public void setCourseid(String courseid) { this.courseid = courseid; }
	/**
	 * Stored as a long and returned as is; this class never computes it.
	 */
	public long getEndDays() { return endDays; }
	public void setEndDays(long endDays) { this.endDays = endDays; }
}
