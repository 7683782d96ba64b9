/*
 * Holds one video course for list and detail screens and, being Serializable, can travel whole in
 * an Intent extra. Scores and counts, such as likes, comments, hits, collects, buys and period,
 * arrive and stay as text, while price and oldPrice are floats. Grouping names which of four sale
 * kinds the course belongs to. There is no logic here.
 */
package com.talraro.huixue.model;

import java.io.Serializable;

/**
 * A video course. Serializable: passed as the "video" extra.
 */
public class VideoEntity implements Serializable {

	/**
	 * Pinned serialization version, so an extra still deserialises after compatible changes to
	 * this class.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String pic;
	private String smallpic;
	private String schooid;
	private String nickname;
	private String teacher;
	private String avatar;
	private String introduce;
	private String remarkmobile;
	private String scoreone;
	private String scoretwo;
	private String scorethree;
	/**
	 * The overall score is text, kept apart from scoreone to scorethree and not computed from them
	 * here.
	 */
	private String scores;
	private String likes;
	private String comments;
	private String hits;
	private String collects;
	private String buys;
	/**
	 * The period count is text; ParamsUtil.getInt can turn it into a number, giving 0 when the
	 * text is empty or not an integer.
	 */
	private String period;
	/**
	 * Floats, so a value such as 19.9 is held as the nearest float and should be rounded when
	 * shown.
	 */
	private float price;
	private float oldPrice;
	/** common, fee, gold or vip. */
	private String grouping;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getPic() { return pic; }
	public void setPic(String pic) { this.pic = pic; }
	public String getSmallpic() { return smallpic; }
	public void setSmallpic(String smallpic) { this.smallpic = smallpic; }
	public void setSchooid(String schooid) { this.schooid = schooid; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public String getTeacher() { return teacher; }
	public void setTeacher(String teacher) { this.teacher = teacher; }
	public void setAvatar(String avatar) { this.avatar = avatar; }
	public String getIntroduce() { return introduce; }
	public void setIntroduce(String introduce) { this.introduce = introduce; }
	public String getRemarkmobile() { return remarkmobile; }
	public void setRemarkmobile(String remarkmobile) { this.remarkmobile = remarkmobile; }
	public void setScoreone(String scoreone) { this.scoreone = scoreone; }
	public void setScoretwo(String scoretwo) { this.scoretwo = scoretwo; }
	public void setScorethree(String scorethree) { this.scorethree = scorethree; }
	public String getScores() { return scores; }
	public void setScores(String scores) { this.scores = scores; }
	public void setLikes(String likes) { this.likes = likes; }
	public String getComments() { return comments; }
	public void setComments(String comments) { this.comments = comments; }
	public String getHits() { return hits; }
	public void setHits(String hits) { this.hits = hits; }
	public void setCollects(String collects) { this.collects = collects; }
	public void setBuys(String buys) { this.buys = buys; }
	public String getPeriod() { return period; }
	public void setPeriod(String period) { this.period = period; }
	public float getPrice() { return price; }
	public void setPrice(float price) { this.price = price; }
	public float getOldPrice() { return oldPrice; }
	public void setOldPrice(float oldPrice) { this.oldPrice = oldPrice; }
	public String getGrouping() { return grouping; }
	public void setGrouping(String grouping) { this.grouping = grouping; }
}
