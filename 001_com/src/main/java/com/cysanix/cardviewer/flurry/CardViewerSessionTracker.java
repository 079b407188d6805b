/*
 * Empty subclass of SessionTracker that adds nothing and inherits all its behavior unchanged.
 */
package com.cysanix.cardviewer.flurry;

import com.cysanix.cfw.tracker.SessionTracker;

public class CardViewerSessionTracker extends SessionTracker {
}
