/*
 * Plain holder for one comment's fields with no logic; being Serializable, a whole instance can
 * travel between screens in an Intent extra.
 */
package com.talraro.huixue.model;

import java.io.Serializable;

/**
 * A course, school or video comment. Serializable: passed as the "comment" extra.
 */
public class CommentEntity implements Serializable {

	/**
	 * Pinned serialization version: Java checks it when reading, so keeping it fixed lets an extra
	 * still deserialise after compatible field changes to this class.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	private int commentid;
	private String commentbody;
	private int uid;
	private String nickname;
	/** Milliseconds since the epoch, as text. */
	private String time;
	private String headurl;
	private int replycount;

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public int getCommentid() { return commentid; }
	public void setCommentid(int commentid) { this.commentid = commentid; }
	public String getCommentbody() { return commentbody; }
	public void setCommentbody(String commentbody) { this.commentbody = commentbody; }
	public void setUid(int uid) { this.uid = uid; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public String getHeadurl() { return headurl; }
	public void setHeadurl(String headurl) { this.headurl = headurl; }
	public int getReplycount() { return replycount; }
	public void setReplycount(int replycount) { this.replycount = replycount; }
}
