package com.cysanix.cardviewer.controller.page;

import android.content.Context;

import com.cysanix.cardviewer.fragment.contents.CardContentsHelper;
import com.cysanix.cardviewer.listener.ClickListener;

/**
 * One card placed on a home: a row of the MiniCard table. cardId is the card context id; type is
 * the tile type of its mini card; height is in dp; a locked card also has a full page at pageIndex.
 * The card catalogue shows its cards as CardItems too, with their store details (package, version,
 * image, market address, install status).
 */
public class CardItem {
	private long id = -1;
	private long homeId;
	private String homeName;
	private String cardId;
	private String title;
	private int type;
	private int height = -1;
	private int pageIndex = -1;
	private boolean enabled = true;
	private boolean locked;
	private boolean fixed;
	private boolean builtIn;
	private boolean isNew;
	private boolean urgent;
	private boolean visible = true;
	private boolean deleted;
	private boolean selected;
	private boolean cardOption;
	private String packageName;
	private String versionName;
	private String category;
	private String description;
	private String imageUrl;
	private String marketUrl;
	private CardContentsHelper.PackageStatus status;
	private ClickListener clickListener;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getHomeId() {
		return homeId;
	}

	public void setHomeId(long homeId) {
		this.homeId = homeId;
	}

	public String getHomeName() {
		return homeName;
	}

	public void setHomeName(String homeName) {
		this.homeName = homeName;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/** The height in pixels of the given context's display. */
	public int getCardHeight(Context context) {
		return (int) (height * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isFixed() {
		return fixed;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	public boolean isBuiltIn() {
		return builtIn;
	}

	public void setBuiltIn(boolean builtIn) {
		this.builtIn = builtIn;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public boolean isUrgent() {
		return urgent;
	}

	public void setUrgent(boolean urgent) {
		this.urgent = urgent;
	}

	/** The height in dp (asked for as setHeightDp). */
	public void setHeightDp(int heightDp) {
		this.height = heightDp;
	}

	/** The row id, the key of the card's full page. */
	public long getPageId() {
		return id;
	}

	/** The pager page of the card's full page. */
	public int getPosition() {
		return pageIndex;
	}

	public int getCardType() {
		return type;
	}

	/** A built-in card of the viewer (app link, web page, photo, search). */
	public boolean isInternalCard() {
		return builtIn;
	}

	/** Whether a tap on the shared full card refreshes it; no card asks for it. */
	public boolean getCardOption() {
		return cardOption;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getMarketUrl() {
		return marketUrl;
	}

	public void setMarketUrl(String marketUrl) {
		this.marketUrl = marketUrl;
	}

	public CardContentsHelper.PackageStatus getStatus() {
		return status;
	}

	public void setStatus(CardContentsHelper.PackageStatus status) {
		this.status = status;
	}

	public ClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}
}
