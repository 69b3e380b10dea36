/*
 * An AppListItemData that also carries a giftNumber count, which starts at 0.
 */
package cn.lorvaria.data;

public class GameForGiftData extends AppListItemData {
	/**
	 * A separate serial version for this subclass, checked alongside the parent's when it is
	 * deserialized.
	 */
	private static final long serialVersionUID = 1L;
	private int giftNumber;

	public int getGiftNumber() {
		return giftNumber;
	}

	public void setGiftNumber(int giftNumber) {
		this.giftNumber = giftNumber;
	}


}
