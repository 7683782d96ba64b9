/*
 * Holds one school as the parsers fill it, plus two things a list screen attaches: the school's
 * courses and the adapter built over them. The ids for the school, its comment and its counts are
 * ints, while the region, teacher and course ids are text. The teacher and course fields each hold
 * a single string. Distance follows the same metres and -1 convention as CourseEntity.
 */
package com.talraro.huixue.model;

import android.widget.BaseAdapter;
import java.util.List;

/**
 * A school (institution), from the school detail and list parsers.
 */
public class SchoolEntity {

	/**
	 * An int id, while CourseEntity.id is text; a course's int schoolid is the value to compare
	 * with this one.
	 */
	private int id;
	private String schoolname;
	private String schooladdress;
	private String provinceid;
	private String cityid;
	private String cityname;
	private String areaid;
	private String listlogo;
	private String schoollogo;
	private String schoolphone;
	private String introduction;
	private String details;
	/**
	 * Teacher ids and, in the next field, their names are each one string; splitting them into a
	 * list is left to the caller.
	 */
	private String teachersid;
	private String teachersmane;
	private String coursesid;
	private String coursesname;
	private String maps;
	private int scoringcriteriaone;
	private int scoringcriteriatwo;
	private int scoringcriteriathree;
	private float comprehensivescore;
	/**
	 * Counts are kept as ints here, whereas CourseEntity keeps likecount and commentid as text.
	 */
	private int likecount;
	private int commentid;
	private int status;
	/**
	 * Set independently of courselist, so it can differ from courselist.size(); a count of 12 can
	 * sit beside a list of 3.
	 */
	private int coursecount;
	/**
	 * The list is stored by reference, not copied, so changes made through getCourselist show up
	 * in this entity.
	 */
	private List<CourseEntity> courselist;
	/** Metres from the saved location; -1 when unknown. */
	private double distance;
	/** The course list adapter SchoolAdapter built for this school. */
	private BaseAdapter adapter;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getSchoolname() { return schoolname; }
	public void setSchoolname(String schoolname) { this.schoolname = schoolname; }
	public String getSchooladdress() { return schooladdress; }
	public void setSchooladdress(String schooladdress) { this.schooladdress = schooladdress; }
	public void setProvinceid(String provinceid) { this.provinceid = provinceid; }
	public void setCityid(String cityid) { this.cityid = cityid; }
	public void setCityname(String cityname) { this.cityname = cityname; }
	public void setAreaid(String areaid) { this.areaid = areaid; }
	public void setListlogo(String listlogo) { this.listlogo = listlogo; }
	public String getSchoollogo() { return schoollogo; }
	public void setSchoollogo(String schoollogo) { this.schoollogo = schoollogo; }
	public String getSchoolphone() { return schoolphone; }
	public void setSchoolphone(String schoolphone) { this.schoolphone = schoolphone; }
	public String getIntroduction() { return introduction; }
	public void setIntroduction(String introduction) { this.introduction = introduction; }
	public String getDetails() { return details; }
	public void setDetails(String details) { this.details = details; }
	public void setTeachersid(String teachersid) { this.teachersid = teachersid; }
	public String getTeachersmane() { return teachersmane; }
	public void setTeachersmane(String teachersmane) { this.teachersmane = teachersmane; }
	public String getCoursesid() { return coursesid; }
	public void setCoursesid(String coursesid) { this.coursesid = coursesid; }
	public String getCoursesname() { return coursesname; }
	public void setCoursesname(String coursesname) { this.coursesname = coursesname; }
	public void setMaps(String maps) { this.maps = maps; }
	public void setScoringcriteriaone(int scoringcriteriaone) { this.scoringcriteriaone = scoringcriteriaone; }
	public void setScoringcriteriatwo(int scoringcriteriatwo) { this.scoringcriteriatwo = scoringcriteriatwo; }
	public void setScoringcriteriathree(int scoringcriteriathree) { this.scoringcriteriathree = scoringcriteriathree; }
	public float getComprehensivescore() { return comprehensivescore; }
	public void setComprehensivescore(float comprehensivescore) { this.comprehensivescore = comprehensivescore; }
	public void setLikecount(int likecount) { this.likecount = likecount; }
	public int getCommentid() { return commentid; }
	public void setCommentid(int commentid) { this.commentid = commentid; }
	public void setStatus(int status) { this.status = status; }
	public int getCoursecount() { return coursecount; }
	public void setCoursecount(int coursecount) { this.coursecount = coursecount; }
	public List<CourseEntity> getCourselist() { return courselist; }
	public void setCourselist(List<CourseEntity> courselist) { this.courselist = courselist; }
	public double getDistance() { return distance; }
	public void setDistance(double distance) { this.distance = distance; }
	/**
	 * Returns whatever setAdapter stored, or null before one is set.
	 */
	public BaseAdapter getAdapter() { return adapter; }
	public void setAdapter(BaseAdapter adapter) { this.adapter = adapter; }
}
