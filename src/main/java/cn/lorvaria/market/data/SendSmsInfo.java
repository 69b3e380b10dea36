/*
 * Mutable bean pairing one message text with the list of numbers to receive it. The setter stores
 * the list reference as given.
 */
package cn.lorvaria.market.data;

import java.util.List;

public class SendSmsInfo {

	private String content;//短信内容
	private List<String> phoneNum;//接受短信的号码
	public String getContent() {
		return content;
	}
	public List<String> getPhoneNum() {
		return phoneNum;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setPhoneNum(List<String> phoneNum) {
		this.phoneNum = phoneNum;
	}

	
}
