/*
 * Mutable bean for one conversation: contact name and number, a count, and lists of times, sender
 * flags and message texts. The class does not keep the list sizes equal to each other or to count,
 * so callers must keep them aligned.
 */
package cn.lorvaria.market.data;

import java.util.List;

/**
 *短信对象，用于联系人短信列表显示
 */
public class SmsInfo {
	private String name;//记录名字
	private String phoneNum;//记录号码
	private int count;//记录条数
	private List<String> time;//记录时间
	private List<Integer> whoSayFlag;//记录谁发的短信
	private List<String> originalMsg;//记录短信原文
	
	public SmsInfo(){
		
	}
	/**
	 * The who argument becomes whoSayFlag, and all three lists are kept by reference.
	 */
	public SmsInfo(String name, String phoneNum, int count, List<String> time,List<Integer> who, List<String> originalMsg) {
		super();
		this.name = name;
		this.phoneNum = phoneNum;
		this.count = count;
		this.time = time;
		this.whoSayFlag=who;
		this.originalMsg=originalMsg;
	}
	public int getCount() {
		return count;
	}
	public String getName() {
		return name;
	}
	public List<String> getOriginalMsg() {
		return originalMsg;
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public List<String> getTime() {
		return time;
	}
	public List<Integer> getWhoSayFlag() {
		return whoSayFlag;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setOriginalMsg(List<String> originalMsg) {
		this.originalMsg = originalMsg;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	public void setTime(List<String> time) {
		this.time = time;
	}
	public void setWhoSayFlag(List<Integer> whoSayFlag) {
		this.whoSayFlag = whoSayFlag;
	}
	


}
