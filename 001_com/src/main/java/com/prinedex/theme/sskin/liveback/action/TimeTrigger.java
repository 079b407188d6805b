/*
 * Loads a timeTrigger element from an XML pull parser and answers time-of-day checks against it.
 * loadScheme reads the name, enable, from and to attributes, with from and to given as
 * "hour:minute". It hands each nested do element to Trigger.loadScheme and stops at the closing
 * timeTrigger tag. It then sets mTermOver when the window runs past midnight. isTriggerTime and
 * isTerm read the fields that loadScheme fills, so loadScheme must run before them.
 */
package com.prinedex.theme.sskin.liveback.action;

import android.text.format.Time;

import com.prinedex.theme.sskin.AbstractThemePackage;
import com.prinedex.theme.sskin.liveback.common.DebugInfo;
import com.prinedex.theme.sskin.liveback.common.Scheme;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class TimeTrigger extends Trigger {
	/**
	 * Start and end of the window, each split into hour and minute and filled from the from and to
	 * attributes.
	 */
	private int		mFromHour;
	private int		mFromMinute;
	private int		mToHour;
	private int		mToMinute;
	/**
	 * True when the end comes before the start. Set only after parsing finishes and read by
	 * isTerm.
	 */
	private boolean	mTermOver = false;
	
	public TimeTrigger(Actioner actioner) {
		super(actioner);
	}
	
	@Override
	public boolean loadScheme(XmlPullParser parser, AbstractThemePackage themepackage) {
		// Names of open elements in this loop; only timeTrigger is pushed, so it is the only name
		// end tags are matched against.
		ArrayList<String> tagIdStack = new ArrayList<String>();

		try {
			do {
				int type = parser.getEventType();
				String tagName = parser.getName();
				if (type == XmlPullParser.START_TAG) {
					if (tagName.equals("timeTrigger")) {
						int staAttrLen = parser.getAttributeCount();
						for (int attrIdx = 0; attrIdx < staAttrLen; attrIdx++) {
							String attrName = parser.getAttributeName(attrIdx);
							String attrVal = parser.getAttributeValue(attrIdx);
							// An empty name leaves the existing id in place.
							if (attrName.equals("name")) {
								if (attrVal.length() > 0)
									mTriggerId = attrVal;
							} else if (attrName.equals("enable")) {
								// Boolean.parseBoolean gives true only for "true" in any letter
								// case; any other text disables the trigger.
								mEnabled = Boolean.parseBoolean(attrVal);
							} else if (attrName.equals("from")) {
								// Splits at the first colon, so "7:05" gives hour 7 and minute 5;
								// a value with no colon fails.
								int p = attrVal.indexOf(":");
								if ( p < 0 || p == attrVal.length()) 
									return Scheme.schemeFail("invalid attribute value " + attrVal, parser.getLineNumber());
								try {
									mFromHour = Integer.parseInt(attrVal.substring(0, p));
									mFromMinute = Integer.parseInt(attrVal.substring(p+1));
								} catch (NumberFormatException e) {
									return Scheme.schemeFail("invalid attribute value " + attrVal, parser.getLineNumber());
								}
								// Hours from 0 to 24 and minutes from 0 to 60 are accepted.
								if ( mFromHour < 0 || mFromHour > 24)
									return Scheme.schemeFail("invalid attribute value " + attrVal, parser.getLineNumber());
								if ( mFromMinute < 0 || mFromMinute > 60)
									return Scheme.schemeFail("invalid attribute value " + attrVal, parser.getLineNumber());
							} else if (attrName.equals("to")) {
								int p = attrVal.indexOf(":");
								if ( p < 0 || p == attrVal.length()) 
									return Scheme.schemeFail("invalid attribute value " + attrVal, parser.getLineNumber());
								try {
									mToHour = Integer.parseInt(attrVal.substring(0, p));
									mToMinute = Integer.parseInt(attrVal.substring(p+1));
								} catch (NumberFormatException e) {
									return Scheme.schemeFail("invalid attribute value " + attrVal, parser.getLineNumber());
								}
								if ( mToHour < 0 || mToHour > 24)
									return Scheme.schemeFail("invalid attribute value " + attrVal, parser.getLineNumber());
								if ( mToMinute < 0 || mToMinute > 60)
									return Scheme.schemeFail("invalid attribute value " + attrVal, parser.getLineNumber());
							} else {
								// Any attribute not named above aborts the whole load.
								return Scheme.schemeFail("unknown attribute " + attrName, parser.getLineNumber());
							}
						}
						DebugInfo.logScheme("[TimeTriggerItem.loadScheme]<" + tagName + ">");

						tagIdStack.add(tagName);
					} else if (tagName.equals("do")) {
						// A do element is valid only directly inside timeTrigger; the base class
						// parses it and adds it to the do list.
						String curTagId = tagIdStack.get(tagIdStack.size() - 1);
						if (curTagId.equals("timeTrigger")) {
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
					// Each end tag must close the element on top of the stack, or the load fails.
					String curTagId = tagIdStack.get(tagIdStack.size() - 1);
					DebugInfo.logScheme("[TimeTriggerItem.loadScheme]</" + parser.getName() + ">");
					String endTagName = parser.getName();
					if (curTagId.equals(endTagName)) {
						tagIdStack.remove(tagIdStack.size() - 1);
						if (endTagName.equals("timeTrigger")) {
							// The loop stops without calling parser.next, so the parser is left on
							// the closing timeTrigger tag.
							break;
						}
					} else {
						DebugInfo.logScheme("[TimeTriggerItem.loadScheme]loadScheme : not match tag!");
						return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
					}
				}
				// Events other than start and end tags, such as text, are passed over here.
				parser.next();
			} while (true);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return Scheme.schemeFail("unknown error");
		} catch (IOException e) {
			e.printStackTrace();
			return Scheme.schemeFail("unknown error");
		}
		// With from 22:00 and to 02:30, 2 is less than 22, so the window wraps. With equal hours
		// the minutes decide: 10:30 to 10:15 wraps, but 10:15 to 10:30 does not.
		if (mToHour < mFromHour){
			mTermOver = true;
		} else if (mToHour == mFromHour) {
			if ( mToMinute < mFromMinute) {
				mTermOver = true;
			}
		}
		return true;
	}
	/**
	 * True only in the exact start minute. With from 07:05, 07:05 matches, but 07:06 does not.
	 */
	public boolean isTriggerTime(Time when) {
		if (when.hour == mFromHour && when.minute == mFromMinute)
			return true;
		return false;
	}
	
	/**
	 * Both ends of the window count. For 08:00 to 17:30, 17:30 returns true and 17:31 returns
	 * false.
	 */
	public boolean isTerm(Time when) {
		int fromHour = mFromHour;
		int toHour = mToHour;
		// a term that runs past midnight ends on the next day
		if (mTermOver) {
			toHour += 24;
		}
		int currHour = when.hour;
		// In a window crossing midnight, a time before the start belongs to the next day. With
		// 22:00 to 02:30, 01:15 becomes hour 25, checked against an end of 26.
		if (mTermOver && (when.hour < fromHour || (when.hour == fromHour && when.minute < mFromMinute) || when.hour > 24)) {
			currHour += 24;
		}
		
		int currMinute = when.minute;

		// The current time is not before the start, counting the start minute itself.
		if (currHour > fromHour ||
				(currHour == fromHour && currMinute >= mFromMinute)) {
			if ( currHour < toHour) {
				return true;
			} else if (currHour == toHour) {
				// The end minute is included in the window.
				if (currMinute <= mToMinute) {
					return true;
				}
			}
		}
		return false;
	}
}
