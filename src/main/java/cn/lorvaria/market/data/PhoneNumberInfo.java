/*
 * Mutable bean for one contact record: a name, lists of numbers and group names, a list of
 * GroupInfo objects, and the record's index. The list setters store the reference passed in, so
 * later changes to that list show through the getters.
 */
package cn.lorvaria.market.data;

import java.util.List;

/**
 *电话本，电话本嵌套分组信息
 */
public class PhoneNumberInfo {
	private String name;//记录名字
	private List<String> phoneNum;//记录号码
	private List<String> groupName;//记录分组名
	/**
	 * pos stays 0 until set, which is also the first index.
	 */
	private int pos;//保存记录在list中的位置
	private List<GroupInfo> groupInfo;
	
	public List<GroupInfo> getGroupInfo() {
		return groupInfo;
	}
	public List<String> getGroupName() {
		return groupName;
	}
	public String getName() {
		return name;
	}
	public List<String> getPhoneNum() {
		return phoneNum;
	}
	public int getPos() {
		return pos;
	}
	public void setGroupInfo(List<GroupInfo> groupInfo) {
		this.groupInfo = groupInfo;
	}
	public void setGroupName(List<String> groupName) {
		this.groupName = groupName;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPhoneNum(List<String> phoneNum) {
		this.phoneNum = phoneNum;
	}
	public void setPos(int pos) {
		this.pos = pos;
	}

}
