/*
 * Abstract hooks for toggling power-save mode and rescheduling dispatch.
 */
package com.google.tagmanager;

abstract class DispatchPolicy {
  abstract void setPowerSaveMode(boolean powerSaveEnabled);

  abstract void rescheduleDispatch();
}
