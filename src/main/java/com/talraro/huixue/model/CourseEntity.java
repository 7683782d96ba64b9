/*
 * Mutable bean holding one course as the parsers fill it: every field is set through its setter
 * and read back through a getter, with no validation, defaults or derived values beyond the Java
 * defaults of null, 0, 0.0 and false. Identifiers differ in type: the course, teacher, region and
 * comment ids are text, but the school and type ids are ints. Matching a course to a SchoolEntity
 * therefore compares schoolid with that class's int id.
 */
package com.talraro.huixue.model;

/**
 * A course, from the course detail and list parsers.
 */
public class CourseEntity {

	/**
	 * The course id is text, so compare it with equals rather than ==, which only checks object
	 * identity.
	 */
	private String id;
	private String coursename;
	private String provinceid;
	private String cityid;
	private String cityname;
	private String areaid;
	private String schoolname;
	/**
	 * Three levels of type id kept as ints; an int that was never set reads 0, the same as a
	 * parsed 0.
	 */
	private int typeid;
	private int ntypeid;
	private int nntypeid;
	private int schoolid;
	private String schooladdress;
	private String listpic;
	private String coursepic;
	private String description;
	private String details;
	private String teacherid;
	private String coursehours;
	private String genre;
	/**
	 * The price is kept as text exactly as received, so arithmetic or sorting needs a parse first;
	 * as strings, "12.50" sorts after "100".
	 */
	private String courseprice;
	/**
	 * Three separate integer scores; comprehensivescore is set on its own and is not computed from
	 * them here.
	 */
	private int scoringcriteriaone;
	private int scoringcriteriatwo;
	private int scoringcriteriathree;
	private float comprehensivescore;
	/**
	 * The like count is text here, whereas SchoolEntity keeps likecount as an int.
	 */
	private String likecount;
	private String commentid;
	private int status;
	private String maps;
	private String advantage;
	/**
	 * Open, end and class times are stored as text with no parsing, so their format is whatever
	 * the parser passed in.
	 */
	private String opentime;
	private String endtime;
	private String classtime;
	private String regintro;
	/** Metres from the saved location; -1 when unknown. */
	private double distance;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getCoursename() { return coursename; }
	public void setCoursename(String coursename) { this.coursename = coursename; }
	public void setProvinceid(String provinceid) { this.provinceid = provinceid; }
	public void setCityid(String cityid) { this.cityid = cityid; }
	public void setCityname(String cityname) { this.cityname = cityname; }
	public void setAreaid(String areaid) { this.areaid = areaid; }
	public String getSchoolname() { return schoolname; }
	public void setSchoolname(String schoolname) { this.schoolname = schoolname; }
	public void setTypeid(int typeid) { this.typeid = typeid; }
	public void setNtypeid(int ntypeid) { this.ntypeid = ntypeid; }
	public void setNntypeid(int nntypeid) { this.nntypeid = nntypeid; }
	public int getSchoolid() { return schoolid; }
	public void setSchoolid(int schoolid) { this.schoolid = schoolid; }
	public String getSchooladdress() { return schooladdress; }
	public void setSchooladdress(String schooladdress) { this.schooladdress = schooladdress; }
	public String getListpic() { return listpic; }
	public void setListpic(String listpic) { this.listpic = listpic; }
	public String getCoursepic() { return coursepic; }
	public void setCoursepic(String coursepic) { this.coursepic = coursepic; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getDetails() { return details; }
	public void setDetails(String details) { this.details = details; }
	public void setTeacherid(String teacherid) { this.teacherid = teacherid; }
	public String getCoursehours() { return coursehours; }
	public void setCoursehours(String coursehours) { this.coursehours = coursehours; }
	public void setGenre(String genre) { this.genre = genre; }
	public String getCourseprice() { return courseprice; }
	public void setCourseprice(String courseprice) { this.courseprice = courseprice; }
	public void setScoringcriteriaone(int scoringcriteriaone) { this.scoringcriteriaone = scoringcriteriaone; }
	public void setScoringcriteriatwo(int scoringcriteriatwo) { this.scoringcriteriatwo = scoringcriteriatwo; }
	public void setScoringcriteriathree(int scoringcriteriathree) { this.scoringcriteriathree = scoringcriteriathree; }
	public float getComprehensivescore() { return comprehensivescore; }
	public void setComprehensivescore(float comprehensivescore) { this.comprehensivescore = comprehensivescore; }
	public String getLikecount() { return likecount; }
	public void setLikecount(String likecount) { this.likecount = likecount; }
	public String getCommentid() { return commentid; }
	public void setCommentid(String commentid) { this.commentid = commentid; }
	public void setStatus(int status) { this.status = status; }
	public void setMaps(String maps) { this.maps = maps; }
	public String getAdvantage() { return advantage; }
	public void setAdvantage(String advantage) { this.advantage = advantage; }
	public String getOpentime() { return opentime; }
	public void setOpentime(String opentime) { this.opentime = opentime; }
	public String getEndtime() { return endtime; }
	public void setEndtime(String endtime) { this.endtime = endtime; }
	public String getClasstime() { return classtime; }
	public void setClasstime(String classtime) { this.classtime = classtime; }
	public String getRegintro() { return regintro; }
	public void setRegintro(String regintro) { this.regintro = regintro; }
	/**
	 * Returns the -1 sentinel unchanged, so a caller showing kilometres must check for a negative
	 * first, or -1 would show as -0.001 km.
	 */
	public double getDistance() { return distance; }
	public void setDistance(double distance) { this.distance = distance; }
}
