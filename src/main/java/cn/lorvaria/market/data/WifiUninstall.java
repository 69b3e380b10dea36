/*
 * Bean wrapping one package-private package-name string with a getter and setter.
 */
package cn.lorvaria.market.data;

public class WifiUninstall {
	String pack_name;
	public String getPack_name() {
		return pack_name;
	}
	public void setPack_name(String pack_name) {
		this.pack_name = pack_name;
	}
	
}
