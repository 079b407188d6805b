/*
 * Parses action elements from a theme scheme into named lists of ActionSequence objects and runs
 * them on request. loadScheme is called with the parser on an action start tag and hands each
 * actionSequence child to ActionSequence.loadScheme. When the matching end tag is reached, it
 * stores the list under the action's name. Callers look up a list by name and pass a sequence to
 * postActionSequence. That method wraps the sequence's items in a runnable and posts it to a
 * Handler, and the target Actioner later applies them with either touch coordinates or an elapsed
 * time. recycle empties the map.
 */
package com.prinedex.theme.sskin.liveback.action;

import android.os.Handler;

import com.prinedex.theme.sskin.AbstractThemePackage;
import com.prinedex.theme.sskin.liveback.common.DebugInfo;
import com.prinedex.theme.sskin.liveback.common.Scheme;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ActionManager {	
	/**
	 * Keyed by action name; a value is null when the action had no actionSequence children.
	 */
	private HashMap<String, ArrayList<ActionSequence>> mActionSequenceMap = new HashMap<String, ArrayList<ActionSequence>>();
	
	private Handler mHandler = null;

	public void recycle() {
		// Null lists are skipped, since actions without sequences are stored as null.
		Collection<ArrayList<ActionSequence>> sequences = mActionSequenceMap.values();
		for (ArrayList<ActionSequence> actionSequenceList : sequences) {
			if (actionSequenceList == null) {
				continue;
			}
			for (ActionSequence actionSequence : actionSequenceList) {
				actionSequence.recycle();
			}
		}
		mActionSequenceMap.clear();
	}
	
	public ArrayList<ActionSequence> getActionSequenceList(String actionName) {
		// Returns null both for an unknown name and for an action without sequences.
		return mActionSequenceMap.get(actionName);
	}

	public boolean loadScheme(XmlPullParser xpp, AbstractThemePackage atp) {
		String nameAction = null;
		ArrayList<ActionSequence> actionSequenceList = null;
		ArrayList<String> tagStack = new ArrayList<String>();
		
		try {
			while (true) {
				int eventType = xpp.getEventType();
				String tagName = xpp.getName();
				
				if(eventType == XmlPullParser.START_TAG) {
					// name is the only attribute allowed on action; the tag is pushed so that its
					// end tag ends the loop.
					if(tagName.equals("action")) {
						int attrCount = xpp.getAttributeCount();
						for(int i = 0; i < attrCount; i++) {
							String attrName = xpp.getAttributeName(i);
							String attrValue = xpp.getAttributeValue(i);
							
							if(attrName.equals("name")) {
								nameAction = attrValue;
							}
							else {
								return Scheme.schemeFail("unknown attribute " + attrName, xpp.getLineNumber());
							}
						}
						DebugInfo.logScheme("[ActionManager.loadScheme]<" + tagName + ">");
						tagStack.add(tagName);
					}
					else if(tagName.equals("actionSequence")) {
						String parentTagName = tagStack.get(tagStack.size() - 1);
						// An actionSequence must sit directly inside an action.
						if(!parentTagName.equals("action")) {
							return Scheme.schemeFail("invalid scheme", xpp.getLineNumber());
						}
						
						ActionSequence actionSequence = new ActionSequence();
						// The sequence loader continues with the same parser, and its failure
						// fails the whole action.
						if (!actionSequence.loadScheme(xpp, atp)) {
							return false;
						}
						if(actionSequenceList == null) {
							actionSequenceList = new ArrayList<ActionSequence>();
						}
						actionSequenceList.add(actionSequence);
					}
				}
				else if(eventType == XmlPullParser.END_TAG) {
					String parentTagName = tagStack.get(tagStack.size() - 1);
					DebugInfo.logScheme("[ActionManager.loadScheme]</" + xpp.getName() + ">");
					if(!parentTagName.equals(xpp.getName())) {
						DebugInfo.logScheme("[ActionManager.loadScheme]loadScheme : not match tag!");
						return Scheme.schemeFail("invalid scheme", xpp.getLineNumber());
					}
					tagStack.remove(tagStack.size() - 1);
					
					// Closing the action ends this call with the parser left on that end tag.
					if(parentTagName.equals("action")) {
						break;
					}
				}
				
				xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return Scheme.schemeFail("unknown error");
		} catch (IOException e) {
			e.printStackTrace();
			return Scheme.schemeFail("unknown error");
		}
		
		// An action without a name is parsed but not stored, and a second action with the same
		// name fails instead of replacing the first.
		if(nameAction != null) {
			if(mActionSequenceMap.containsKey(nameAction)) {
				return Scheme.schemeFail("action " + nameAction + " already defined");
			}
			mActionSequenceMap.put(nameAction, actionSequenceList);
		}
		
		return true;
	}
	
	/**
	 * Deferred call that applies an item list either at a point or at an elapsed time; mCoordType
	 * records which constructor was used.
	 */
	private class ApplyActionRunnable implements Runnable {
		Actioner mTargetActioner;
		ArrayList<ActionItem> mActionItemList;
		int mX;
		int mY;
		long mElapsedSecond;
		
		boolean mCoordType;	// true : coordinate, false : time
		
		public ApplyActionRunnable(Actioner targetActioner
				, ArrayList<ActionItem> actionItemList, int x, int y) {
			mTargetActioner = targetActioner;
			mActionItemList = actionItemList;
			mX = x;
			mY = y;
			mCoordType = true;
		}
		
		public ApplyActionRunnable(Actioner targetActioner
				, ArrayList<ActionItem> actionItemList, long elapsedSecond) {
			mTargetActioner = targetActioner;
			mActionItemList = actionItemList;
			mElapsedSecond = elapsedSecond;
			mCoordType = false;
		}

		@Override
		public void run() {
			if(mCoordType) {
				applyActionList(mTargetActioner, mActionItemList, mX, mY);
			}
			else {
				applyActionList(mTargetActioner, mActionItemList, mElapsedSecond);
			}
		}
	}
	
	public void postActionSequence(Actioner targetActioner
			, ActionSequence actionSequence, int x, int y) {
		// Only the sequence's item list is captured, not the sequence itself.
		ApplyActionRunnable applyActionRunnable = 
				new ApplyActionRunnable(targetActioner, actionSequence.mActionItemList, x, y);
		
		// The Handler is created on first use, so it binds to the Looper of the thread that posts
		// first, and all later posts run on that thread.
		if(mHandler == null) {
			mHandler = new Handler();
		}
		mHandler.post(applyActionRunnable);
	}
	
	public void postActionSequence(Actioner targetActioner
			, ActionSequence actionSequence, long elapsedSecond) {
		ApplyActionRunnable applyActionRunnable =
				new ApplyActionRunnable(targetActioner, actionSequence.mActionItemList, elapsedSecond);
		
		if(mHandler == null) {
			mHandler = new Handler();
		}
		mHandler.post(applyActionRunnable);
	}
	
	private void applyActionList(Actioner targetActioner
			, ArrayList<ActionItem> actionItemList, int x, int y) {
		// A null target is ignored when the runnable finally runs.
		if (targetActioner != null) {
			targetActioner.applyAction(actionItemList, x, y);
		}
	}
	
	private void applyActionList(Actioner targetActioner
			, ArrayList<ActionItem> actionItemList, long elapsedSecond) {
		if (targetActioner != null) {
			targetActioner.applyAction(actionItemList, elapsedSecond);
		}
	}
}
