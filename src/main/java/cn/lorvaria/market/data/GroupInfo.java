/*
 * Holds a group label string together with an integer flag. Both keep their defaults, null and 0,
 * until set.
 */
package cn.lorvaria.market.data;

public class GroupInfo {
	private int groupFlag;
	private String groups;
	
	public int getGroupFlag() {
		return groupFlag;
	}
	
	public String getGroups() {
		return groups;
	}
	
	public void setGroupFlag(int groupFlag) {
		this.groupFlag = groupFlag;
	}
	
	public void setGroups(String groups) {
		this.groups = groups;
	}
}
