/*
 * Loads a touchTrigger element that describes a touch area. loadScheme reads the name and enable
 * attributes and a rectangle from left, top, width and height. A zero width with a zero height
 * marks the whole area instead. Nested do elements go to Trigger.loadScheme. getTouchRegion then
 * gives the rectangle, or null for the whole area.
 */
package com.prinedex.theme.sskin.liveback.action;

import android.graphics.Rect;

import com.prinedex.theme.sskin.AbstractThemePackage;
import com.prinedex.theme.sskin.liveback.common.DebugInfo;
import com.prinedex.theme.sskin.liveback.common.Scheme;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class TouchTrigger extends Trigger {
	private boolean mFullRegion = false;
	private Rect mRegion = null;
	
	public TouchTrigger(Actioner actioner) {
		super(actioner);
	}
	
	/**
	 * Null when both width and height were zero, and also before loadScheme has built a rectangle.
	 */
	public Rect getTouchRegion() {
		return (mFullRegion ? null: mRegion);
	}
	
	@Override
	public boolean loadScheme(XmlPullParser parser, AbstractThemePackage themepackage) {
		// Omitted attributes default to zero, so a missing left or top puts the rectangle at the
		// origin.
		int width = 0, height = 0;
		int x = 0, y = 0;		
		ArrayList<String> tagIdStack = new ArrayList<String>();

		try {
			do {
				int type = parser.getEventType();
				String tagName = parser.getName();
				if (type == XmlPullParser.START_TAG) {
					if (tagName.equals("touchTrigger")) {
						int staAttrLen = parser.getAttributeCount();
						for (int attrIdx = 0; attrIdx < staAttrLen; attrIdx++) {
							String attrName = parser.getAttributeName(attrIdx);
							String attrVal = parser.getAttributeValue(attrIdx);
							if (attrName.equals("name")) {
								if (attrVal.length() > 0)
									mTriggerId = attrVal;
							} else if (attrName.equals("enable")) {
								mEnabled = Boolean.parseBoolean(attrVal);
							} else if (attrName.equals("left")) {
								// Integer.parseInt throws NumberFormatException on bad input. Only
								// XmlPullParserException and IOException are caught below, so that
								// exception leaves loadScheme.
								x = Integer.parseInt(attrVal);
							} else if (attrName.equals("top")) {
								y = Integer.parseInt(attrVal);
							} else if (attrName.equals("width")) {
								width = Integer.parseInt(attrVal);
							} else if (attrName.equals("height")) {
								height = Integer.parseInt(attrVal);
							} else {
								return Scheme.schemeFail("unknown attribute " + attrName, parser.getLineNumber());
							}
						}
						// Only both sizes at zero mean the whole area. left 10, top 20, width 100
						// and height 50 give Rect(10, 20, 110, 70). Width 0 with height 50 gives a
						// zero-width rectangle.
						if (width == 0 && height == 0) {
							mFullRegion = true;
						} else {
							mRegion = new Rect(x, y, x + width, y + height);
						}

						DebugInfo.logScheme("[TouchTriggerItem.loadScheme]<" + tagName + ">");

						tagIdStack.add(tagName);
					} else if (tagName.equals("do")) {
						// A do element is accepted only directly inside touchTrigger.
						String curTagId = tagIdStack.get(tagIdStack.size() - 1);
						if (curTagId.equals("touchTrigger")) {
							boolean success = super.loadScheme(parser, themepackage);
							if (!success) {
								return false;
							}
						} else {
							return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
						}
					} else {
						return Scheme.schemeFail("unknown element " + tagName, parser.getLineNumber());
					}
				} else if (type == XmlPullParser.END_TAG) {
					// The closing tag must match the element on top of the stack, or the load
					// fails.
					String curTagId = tagIdStack.get(tagIdStack.size() - 1);
					DebugInfo.logScheme("[TouchTriggerItem.loadScheme]</" + parser.getName() + ">");
					String endTagName = parser.getName();
					if (curTagId.equals(endTagName)) {
						tagIdStack.remove(tagIdStack.size() - 1);
						if (endTagName.equals("touchTrigger")) {
							// The parser is left on the closing touchTrigger tag when this returns
							// true.
							break;
						}
					} else {
						DebugInfo.logScheme("[TouchTriggerItem.loadScheme]loadScheme : not match tag!");
						return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
					}
				}
				parser.next();
			} while (true);

			return true;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return Scheme.schemeFail("unknown error");
		} catch (IOException e) {
			e.printStackTrace();
			return Scheme.schemeFail("unknown error");
		}
	}
}
