/*
 * Mutable bean of phone usage figures. Identifiers and versions are strings, and SD card and ROM
 * capacity are used/total pairs of longs. There are no checks or derived values.
 */
package cn.lorvaria.market.data;

/**
 * Fields are package-private, so any class in cn.lorvaria.market.data can read or write them
 * without the accessors.
 */
public class PhoneUse {
	String imei;
	String model;
	String cpu;
	/**
	 * root is a string rather than a boolean, so its possible values are not fixed here.
	 */
	String root;
	/**
	 * Used and total capacity are separate longs, and nothing checks that used stays at or below
	 * total. The caller works out any free amount: for example, sdAll 8000 minus sdUse 3000 gives
	 * 5000, in the same unit.
	 */
	long sdUse;//Sd卡已用容量
	long sdAll;//Sd卡总容量
	long romUse;
	long romAll;
	String ram;//内存
	String battery;
	String system_version;//系统版本
	String help_version;//手机助手版本
	String market_version;//市场版本
	public String getImei() {
		return imei;
	}
	public String getModel() {
		return model;
	}
	public String getCpu() {
		return cpu;
	}
	public String getRoot() {
		return root;
	}
	public long getSdUse() {
		return sdUse;
	}
	public long getSdAll() {
		return sdAll;
	}
	public long getRomUse() {
		return romUse;
	}
	public long getRomAll() {
		return romAll;
	}
	public String getRam() {
		return ram;
	}
	public String getBattery() {
		return battery;
	}
	public String getSystem_version() {
		return system_version;
	}
	public String getHelp_version() {
		return help_version;
	}
	public String getMarket_version() {
		return market_version;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public void setCpu(String cpu) {
		this.cpu = cpu;
	}
	public void setRoot(String root) {
		this.root = root;
	}
	public void setSdUse(long sdUse) {
		this.sdUse = sdUse;
	}
	public void setSdAll(long sdAll) {
		this.sdAll = sdAll;
	}
	public void setRomUse(long romUse) {
		this.romUse = romUse;
	}
	public void setRomAll(long romAll) {
		this.romAll = romAll;
	}
	public void setRam(String ram) {
		this.ram = ram;
	}
	public void setBattery(String battery) {
		this.battery = battery;
	}
	public void setSystem_version(String system_version) {
		this.system_version = system_version;
	}
	public void setHelp_version(String help_version) {
		this.help_version = help_version;
	}
	public void setMarket_version(String market_version) {
		this.market_version = market_version;
	}	
	
}
