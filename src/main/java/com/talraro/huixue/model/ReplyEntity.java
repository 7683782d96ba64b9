/*
 * Holds one reply as parsed, with every field as text, including the ids; the comment it answers
 * is linked only through commentid. Only the body, time, nickname and avatar can be read back.
 */
package com.talraro.huixue.model;

/**
 * A reply to a comment.
 */
public class ReplyEntity {

	private String replyid;
	private String replybody;
	/** Milliseconds since the epoch, as text. */
	private String dateline;
	private String uid;
	private String nickname;
	private String big_avatar;
	private String commentid;

	public void setReplyid(String replyid) { this.replyid = replyid; }
	public String getReplybody() { return replybody; }
	public void setReplybody(String replybody) { this.replybody = replybody; }
	/**
	 * The text holds milliseconds; parse it with Long.parseLong before building a Date.
	 */
	public String getDateline() { return dateline; }
	public void setDateline(String dateline) { this.dateline = dateline; }
	public void setUid(String uid) { this.uid = uid; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public String getBig_avatar() { return big_avatar; }
	public void setBig_avatar(String big_avatar) { this.big_avatar = big_avatar; }
	public void setCommentid(String commentid) { this.commentid = commentid; }
}
