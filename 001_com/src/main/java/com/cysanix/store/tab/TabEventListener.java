/*
 * Callbacks for tab events, addressed by group position and sequential child position.
 */
package com.cysanix.store.tab;

public interface TabEventListener {
  public void onTabStateChanged(int groupPosition, int childSequentialPosition, boolean force);
  public void onTabDuplicatingClicked(int duplicatedGroupPosition, int duplicatedChildSequentialPosition);
}
