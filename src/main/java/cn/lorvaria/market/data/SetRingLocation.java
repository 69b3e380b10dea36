/*
 * Bean holding one package-private location string with a plain getter and setter.
 */
package cn.lorvaria.market.data;

public class SetRingLocation {
	String location;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
	
	
}
