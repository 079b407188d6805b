/*
 * Base class for triggers. It holds an id, an enabled flag, the Actioner and a list of DoItems.
 * Subclasses parse their own element and pass each nested do element to loadScheme here, which
 * adds it to the list. getDoItemList picks the items whose conditions hold for an action target.
 * The static methods map element names to subclasses.
 */
package com.prinedex.theme.sskin.liveback.action;

import com.prinedex.theme.sskin.AbstractThemePackage;
import com.prinedex.theme.sskin.liveback.common.Scheme;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class Trigger {
	protected String					mTriggerId;
	/**
	 * Filled by loadScheme in the order the do elements appear.
	 */
	protected ArrayList<DoItem>			mDoItemList;
	protected boolean					mEnabled;
	protected Actioner mActioner;

	public Trigger(Actioner actioner) {
		mDoItemList = new ArrayList<DoItem>();
		// Triggers start enabled unless the enable attribute parses to false.
		mEnabled = true;
		mActioner = actioner;
	}

	/**
	 * Keeps items whose condition is null or is true for this trigger's actioner's target, in list
	 * order. Returns null rather than an empty list when nothing matches.
	 */
	public ArrayList<DoItem> getDoItemList() {
		ArrayList<DoItem> ret = null;
		for (DoItem item : mDoItemList) {
			Function condition = item.mCondition;
			if (condition == null || condition.evaluateBoolean(mActioner.getActionTarget())) {
				if (ret == null)
					ret = new ArrayList<DoItem>();
				ret.add(item);
			}
		}
		return ret;
	}
	
	/**
	 * Same filter, but each condition is tested against the given actioner's target.
	 */
	public ArrayList<DoItem> getDoItemList(Actioner actioner) {
		ArrayList<DoItem> ret = null;
		for (DoItem item : mDoItemList) {
			Function condition = item.mCondition;
			if (condition == null || condition.evaluateBoolean(actioner.getActionTarget())) {
				if (ret == null)
					ret = new ArrayList<DoItem>();
				ret.add(item);
			}
		}
		return ret;
	}
	
	/**
	 * The parser must be on a do start tag. The DoItem is added only if its own parse succeeds.
	 */
	public boolean loadScheme(XmlPullParser parser, AbstractThemePackage themepackage) {
		try {
			int type = parser.getEventType();
			String tagName = parser.getName();
			if (type == XmlPullParser.START_TAG) {
				if (tagName.equals("do")) {
					DoItem item = new DoItem();
					if (!item.loadScheme(parser, themepackage)) {
						return false;
					}
					mDoItemList.add(item);
				} else {
					return Scheme.schemeFail("unknown element " + tagName, parser.getLineNumber());
				}
			} else {
				return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return Scheme.schemeFail("unknown error");
		}
		return true;
	}
	
	/**
	 * Returns null for a name outside the six listed. isTrigger accepts the same six names, so a
	 * true result there means this returns a trigger.
	 */
	public static Trigger obtainTrigger(Actioner actioner, String triggerName) {
		Trigger t = null;
		if (triggerName.equals("touchTrigger")) {
			t = new TouchTrigger(actioner);
		} else if (triggerName.equals("stateTrigger")) {
			t = new StateTrigger(actioner);
		} else if (triggerName.equals("timeTrigger")) {
			t = new TimeTrigger(actioner);
		} else if (triggerName.equals("focusTrigger")) {
			t = new FocusTrigger(actioner);
		} else if (triggerName.equals("dateTrigger")) {
			t = new DateTrigger(actioner);
		} else if (triggerName.equals("systemTrigger")) {
			t = new SystemTrigger(actioner);
		} 
		return t;
	}
	
	/**
	 * A null name gives false instead of throwing.
	 */
	public static  boolean isTrigger(String name) {
		if ( name != null && (
				name.equals("touchTrigger")|| name.equals("stateTrigger")||
				name.equals("timeTrigger")|| name.equals("focusTrigger")||
				name.equals("systemTrigger") || name.equals("dateTrigger"))
				) {
			return true;
		}
		return false;
	}
}
