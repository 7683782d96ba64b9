/*
 * Holds one order as a list row: a numeric id plus a text order number, the prices as floats, the
 * course fields, and a flag for whether the row is ticked. It has no logic.
 */
package com.talraro.huixue.model;

/**
 * An order (VIP or course).
 */
public class OrderInfoEntity {

	private int id;
	private String orderId;
	private String dateline;
	/** "vip" or "course". */
	private String orderType;
	private String title;
	/**
	 * A price such as 19.9 is held as the nearest float, 19.8999996..., so round it to two
	 * decimals before showing it.
	 */
	private float price;
	private float oldPrice;
	private String coursePic;
	/**
	 * Reads 0, the int default, when the caller never set a course for this order.
	 */
	private int courseId;
	private boolean checkedflag;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getOrderId() { return orderId; }
	public void setOrderId(String orderId) { this.orderId = orderId; }
	public String getDateline() { return dateline; }
	public void setDateline(String dateline) { this.dateline = dateline; }
	public String getOrderType() { return orderType; }
	public void setOrderType(String orderType) { this.orderType = orderType; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public float getPrice() { return price; }
	public void setPrice(float price) { this.price = price; }
	public void setOldPrice(float oldPrice) { this.oldPrice = oldPrice; }
	public String getCoursePic() { return coursePic; }
	public void setCoursePic(String coursePic) { this.coursePic = coursePic; }
	public int getCourseId() { return courseId; }
	public void setCourseId(int courseId) { this.courseId = courseId; }
	public boolean isCheckedflag() { return checkedflag; }
	public void setCheckedflag(boolean checkedflag) { this.checkedflag = checkedflag; }
}
