/*
 * Holds one app comment: its id, a star count, the poster's name, the posting time and the text.
 * Setters can change these values afterwards, and getters return them unchanged.
 */
package cn.lorvaria.market.data;

public class AppCommentListData {
	private String comment;
	private int id;
	private String popName;
	private String pubTime;
	private int starNum;
	
	/**
	 * There is no no-argument constructor, so every instance starts with all five values supplied.
	 */
	public AppCommentListData(int id, int starNum, String popName,
			String pubTime, String comment) {
		super();
		this.id = id;
		this.starNum = starNum;
		this.popName = popName;
		this.pubTime = pubTime;
		this.comment = comment;
	}
	
	public String getComment() {
		return comment;
	}
	
	public int getId() {
		return id;
	}
	
	public String getPopName() {
		return popName;
	}
	
	public String getPubTime() {
		return pubTime;
	}
	
	public int getStarNum() {
		return starNum;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setPopName(String popName) {
		this.popName = popName;
	}
	
	public void setPubTime(String pubTime) {
		this.pubTime = pubTime;
	}
	
	public void setStarNum(int starNum) {
		this.starNum = starNum;
	}
}
