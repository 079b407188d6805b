/*
 * One tab within a CategoryGroup, built from a theme or card category model or through chained
 * setters. Its new badge compares the model's update date with the date last stored under
 * "TYPE:id" in a shared CategoryPreferences. That store must be installed with setPrefernece
 * before isNew or updateLatestCheckedDate is called. The position fields stay -1 until
 * CategoryGroup.updateCategoryPosition fills them.
 */
package com.cysanix.store.tab;

import com.cysanix.store.common.util.StringUtil;
import com.cysanix.store.model.item.ShopCardCategoryModel;
import com.cysanix.store.model.item.ShopThemeCategoryModel;

import dravonia.yatoyato.ennlibs.core.log.StackLog;

public class CategoryTab {
  private static final String TAG = CategoryTab.class.getSimpleName();

  private static CategoryPreferences preferences;

  private CategoryType type = CategoryType.UNKNOWN;
  private boolean visible = true;
  /**
   * -1 marks a tab not backed by a model; isValid() stays false until an id of 0 or more is set.
   */
  private long id = -1;
  private int position = -1;
  private int sequentialPosition = -1;
  private String caption = null;
  private long latestUpdateDate;
  private CategoryGroup parentTab = null;
  
  public CategoryTab() {
    super();
  }
  
  public CategoryTab(ShopThemeCategoryModel model) {
    type = model.getCategoryType();
    id = model.getIdx();
    latestUpdateDate = model.getnBadgeCheckDate();
    caption = StringUtil.encodeString(model.getTitle());
  }
  
  public CategoryTab(ShopCardCategoryModel model) {
    type = CategoryType.CARD;
    id = model.getIdx();
    latestUpdateDate = model.getnBadgeCheckDate();
    caption = StringUtil.encodeString(model.getTitle());
  }
  
  public void updateLatestCheckedDate() {
    // Stores this tab's update date as seen, so isNew() returns false until the model brings a
    // later date.
    preferences.saveLatestCheckedDate(type.toString() + ":" + id, latestUpdateDate);
  }
  
  private long getLatestCheckedDate() {
    // The key joins the enum name and the id, for example "CARD:12".
    return preferences.loadLatestCheckedDate(type.toString() + ":" + id);
  }

  public boolean isValid() {
    return id >= 0;
  }
  
  public boolean isNew() {
    StackLog.d(TAG, "caption: " + caption + ", latestUpdateDate: " + latestUpdateDate + ", latestCheckedDate: " + getLatestCheckedDate());
    // A tab never checked reads 0, so any positive update date shows as new. Each call logs and
    // reads preferences.
    return latestUpdateDate > getLatestCheckedDate();
  }

  public CategoryType getType() {
    return type;
  }
  
  public boolean isVisible() {
    return visible;
  }

  public long getId() {
    return id;
  }

  public int getPosition() {
    return position;
  }
  
  public int getSequentialPosition() {
    return sequentialPosition;
  }

  public String getCaption() {
    return caption;
  }
  
  public CategoryGroup getParentTab() {
    return parentTab;
  }
  
  /**
   * Sets a static field shared by every tab; it must be called before any tab reads or writes its
   * checked date.
   */
  public static void setPrefernece(CategoryPreferences preferences) {
    CategoryTab.preferences = preferences;
  }

  // mutators for builder pattern
  public CategoryTab setType(CategoryType type) {
    this.type = type;
    return this;
  }
  
  public CategoryTab setVisible(boolean visible) {
    this.visible = visible;
    return this;
  }

  public CategoryTab setId(long id) {
    this.id = id;
    return this;
  }

  public CategoryTab setPosition(int position) {
    this.position = position;
    return this;
  }
  
  public CategoryTab setSequentialPosition(int sequentialPosition) {
    this.sequentialPosition = sequentialPosition;
    return this;
  }

  public CategoryTab setCaption(String caption) {
    this.caption = caption;
    return this;
  }
  
  public CategoryTab setParentTab(CategoryGroup parentTab) {
    this.parentTab = parentTab;
    return this;
  }
}
