package com.cysanix.cardviewer.data;

/**
 * A card of the home editor that is switched off: it waits in the off list under the grid until it is put back.
 */
public class CardItem2 {
	/** The editor that takes an off card back onto the grid. */
	public interface OffCardListener {
		void onOffCardAdded(CardItem2 info);

		boolean isMaxReached();
	}

	private String cardId;
	private String cardName;
	private int cardType;
	private android.graphics.Bitmap cardIcon;
	private android.view.View cardView;
	private String packageName;
	private String appId;
	private boolean internalCard;
	private boolean updatable;
	private boolean urgentDisable;
	private OffCardListener listener;
	private boolean selected;

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public int getCardType() {
		return cardType;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public android.graphics.Bitmap getCardIcon() {
		return cardIcon;
	}

	public void setCardIcon(android.graphics.Bitmap cardIcon) {
		this.cardIcon = cardIcon;
	}

	public android.view.View getCardView() {
		return cardView;
	}

	public void setCardView(android.view.View cardView) {
		this.cardView = cardView;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public boolean isInternalCard() {
		return internalCard;
	}

	public void setInternalCard(boolean internalCard) {
		this.internalCard = internalCard;
	}

	public boolean isUpdatable() {
		return updatable;
	}

	public void setUpdatable(boolean updatable) {
		this.updatable = updatable;
	}

	public boolean isUrgentDisable() {
		return urgentDisable;
	}

	public void setUrgentDisable(boolean urgentDisable) {
		this.urgentDisable = urgentDisable;
	}

	public OffCardListener getListener() {
		return listener;
	}

	public void setListener(OffCardListener listener) {
		this.listener = listener;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** The tile type the card takes on the grid. */
	public int getTileType() {
		return cardType;
	}

	/** An inner card (app link, web page, photo): not counted against the grid's limit. */
	public boolean isPureCard() {
		return internalCard;
	}

}
