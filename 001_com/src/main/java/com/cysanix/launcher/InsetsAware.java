/*
 * Lets an implementer receive screen insets as a Rect.
 */
package com.cysanix.launcher;

import android.graphics.Rect;

public interface InsetsAware {
  public void setInsets(Rect insets);
}
