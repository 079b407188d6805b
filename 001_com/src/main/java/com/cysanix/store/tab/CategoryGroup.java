package com.cysanix.store.tab;

import com.cysanix.launcher.R;
import com.cysanix.store.model.item.ShopCardCategoryModel;
import com.cysanix.store.model.item.ShopThemeCategoryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-level store tab groups, each owning an array of CategoryTab. A static list flattens every
 * group's tabs in enum order. updateCategoryPosition rebuilds that list and stamps each tab with
 * its index in its group, its index in the flat list and its parent group. Setting any group's
 * tabs rebuilds positions for all groups, so lookups by sequential position stay consistent.
 */
public enum CategoryGroup {
  THEME(R.string.shop20_caption_theme),
  CARD(R.string.shop20_caption_card),
  WALLPAPER(R.string.shop20_caption_wallpaper);
  
  private static final CategoryGroup[] VALUES = values();
  /**
   * Shared by all constants and rebuilt only in updateCategoryPosition.
   */
  private static final List<CategoryTab> sequentialTabs = new ArrayList<CategoryTab>();
  
  private CategoryTab[] tabs = new CategoryTab[]{};
  private int captionResId;
  private int selectedIconResId;
  private int unselectedIconResId;
  
  private CategoryGroup(int captionResId, int selectedIconResId, int unselectedIconResId) {
    this.captionResId = captionResId;
    this.selectedIconResId = selectedIconResId;
    this.unselectedIconResId = unselectedIconResId;
  }

  /**
   * Every constant uses this constructor, so both icon ids are -1 and hasIcon() returns false for
   * each.
   */
  private CategoryGroup(int captionResId) {
    this(captionResId, -1, -1);
  }
  
  public void setCategoryTabs(CategoryTab... categoryTabs) {
    tabs = categoryTabs;
    
    // 탭이 하나뿐이면 보이지 않는 탭으로 둔다.
    if (tabs.length == 1) {
      // The lone tab still receives positions and stays in the sequential list; only its visible
      // flag changes.
      tabs[0].setVisible(false);
    }

    updateCategoryPosition();
  }
  
  public void setCategoryTabs(ShopThemeCategoryModel... themeCategories) {
    CategoryTab[] nextCategories = new CategoryTab[themeCategories.length];
    for (int i = 0, length = themeCategories.length; i < length; i++) {
      nextCategories[i] = new CategoryTab(themeCategories[i]);
    }
    
    setCategoryTabs(nextCategories);
  }
  
  public void setCategoryTabs(ShopCardCategoryModel... cardCategories) {
    CategoryTab[] nextCategories = new CategoryTab[cardCategories.length];
    for (int i = 0, length = cardCategories.length; i < length; i++) {
      nextCategories[i] = new CategoryTab(cardCategories[i]);
    }
    
    setCategoryTabs(nextCategories);
  }
  
  public void updateCategoryPosition() {
    sequentialTabs.clear();
    
    int i;
    int length;
    
    // Example: with three THEME tabs, one CARD tab and no WALLPAPER tabs, the THEME tabs get
    // positions 0 to 2 and sequential positions 0 to 2, and the CARD tab gets position 0 and
    // sequential position 3.
    for (CategoryGroup categoryGroup : VALUES) {
      for (i = 0, length = categoryGroup.tabs.length; i < length; i++) {
        categoryGroup.tabs[i].setPosition(i);
        categoryGroup.tabs[i].setSequentialPosition(sequentialTabs.size());
        categoryGroup.tabs[i].setParentTab(categoryGroup);
        sequentialTabs.add(categoryGroup.tabs[i]);
      }
    }
  }
  
  /**
   * Empties only this group's array; sequentialTabs keeps the old tabs until the next
   * updateCategoryPosition.
   */
  public void clear() {
    tabs = new CategoryTab[]{};
  }
  
  public static CategoryGroup[] getValues() {
    return VALUES;
  }
  
  public static CategoryTab getSequentialCategoryTab(int position) {
    // A position at or past the end returns null instead of throwing.
    return sequentialTabs.size() <= position ? null : sequentialTabs.get(position);
  }
  
  public static int getSequentialCategoryTabsLength() {
    return sequentialTabs.size();
  }
  
  /**
   * True as soon as one tab reports new; a group with no tabs returns false.
   */
  public boolean isNew() {
    boolean result = false;
    
    for (CategoryTab tab : tabs) {
      if (tab.isNew()) {
        result = true;
        break;
      }
    }
    
    return result;
  }
  
  public boolean hasIcon() {
    return selectedIconResId > 0 && unselectedIconResId > 0;
  }
  
  public int getCaptionResId() {
    return captionResId;
  }
  
  public int getSelectedIconResId() {
    return selectedIconResId;
  }
  
  public int getUnselectedIconResId() {
    return unselectedIconResId;
  }

  public CategoryTab[] getCategoryTabs() {
    return tabs;
  }
}
