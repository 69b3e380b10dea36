/*
 * Mutable bean of device details: system release, model, MAC address and screen size, each with a
 * plain getter and setter and no checks.
 */
package cn.lorvaria.market.data;

public class PhoneInfo {
	private String release;        //   System Version   
	private String model;         //   手机型号   
	private String macAddtess;    //   手机mac地址   
	/**
	 * Width and height are ints that stay 0 until set, and this class fixes no unit for them.
	 */
	private int  width;           //  手机屏幕宽度   
	private int  height;         //   手机屏幕高   
	
	public String getRelease() {
		return release;
	}
	public String getModel() {
		return model;
	}
	public String getMacAddtess() {
		return macAddtess;
	}
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
	public void setRelease(String release) {
		this.release = release;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public void setMacAddtess(String macAddtess) {
		this.macAddtess = macAddtess;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public void setHeight(int height) {
		this.height = height;
	}

	
}
