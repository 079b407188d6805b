/*
 * Turns the action elements of a liveback scheme into action items and, at run time, into
 * runnables that apply each action to a target. createActionItem picks a subclass from the element
 * name. The caller then hands the parser, already on that element's start tag, to loadScheme,
 * which stores the attributes in fields and consumes events up to the matching end tag. Later,
 * getActionRunnable builds a fresh runnable for a given target. Each runnable is an inner class
 * that reads its item's parsed fields directly, so one loaded item can feed many runnables. Timed
 * actions extend AnimationActionRunnable and supply onStart and onStep; instant ones do their work
 * in run and then call the base run.
 */
package com.prinedex.theme.sskin.liveback.action;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.SystemClock;

import com.prinedex.theme.sskin.AbstractThemePackage;
import com.prinedex.theme.sskin.liveback.action.ActionRunnable.AnimationActionRunnable;
import com.prinedex.theme.sskin.liveback.action.ActionTarget.ImageActionTarget;
import com.prinedex.theme.sskin.liveback.action.ActionTarget.ObjectActionTarget;
import com.prinedex.theme.sskin.liveback.action.ActionTarget.PageActionTarget;
import com.prinedex.theme.sskin.liveback.action.ActionTarget.PropertyActionTarget;
import com.prinedex.theme.sskin.liveback.common.DebugInfo;
import com.prinedex.theme.sskin.liveback.common.Scheme;
import com.prinedex.theme.sskin.liveback.effect.Effect;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base of every action kind. Items hold only configuration parsed from the scheme; the state of a
 * single execution, such as start times or offsets already applied, lives in the runnables they
 * create.
 */
public abstract class ActionItem {

	protected String mActionName;

	public String getActionName() {
		return mActionName;
	}

	/**
	 * Called with the parser on the element's start tag. Implementations read events through the
	 * matching end tag and leave the parser there. They return true on success; on an error they
	 * return false or the result of Scheme.schemeFail.
	 */
	public abstract boolean loadScheme(XmlPullParser xpp,
			final AbstractThemePackage res);

	/**
	 * Hook for releasing what an item holds. The base version does nothing, and subclasses may
	 * override it.
	 */
	public void recycle() {
		return;
	}
	
	/**
	 * A null target returns null without calling createActionRunnable, so subclasses never receive
	 * a null target. Otherwise every call builds a new runnable bound to this item and to the
	 * given iterator and handler.
	 */
	public ActionRunnable getActionRunnable(ActionTarget target, Iterator<ActionItem> itrActionItem, Handler handler) {
		ActionRunnable actionRunnable = null;
		
		if (target != null)
			actionRunnable = createActionRunnable(target, itrActionItem, handler);
		return actionRunnable;
	}
	
	/**
	 * Implementations that need a specific target subtype throw IllegalArgumentException for any
	 * other type instead of returning null. Callers must therefore pair each item with a matching
	 * target.
	 */
	protected abstract ActionRunnable createActionRunnable(ActionTarget target, Iterator<ActionItem> itrActionItem, Handler handler);

	/**
	 * Shared base for actions whose duration attribute may be a fixed number of milliseconds, a
	 * "distance:duration" rate, or some other text parsed as a function. The runnables turn these
	 * into mDuration when they start.
	 */
	private abstract static class RelativeDurationActionItem extends ActionItem {

		/**
		 * Set only when the duration attribute is not one of the number forms. When it is
		 * non-null, the runnables evaluate it and ignore mBaseDistance and mBaseDuration.
		 */
		protected Function mDurationFunction;

		/**
		 * Distance covered in mBaseDuration. A value of -1 means mBaseDuration is a fixed length,
		 * however far the action goes.
		 */
		protected int mBaseDistance;
		/**
		 * Either the fixed duration or the duration per mBaseDistance units, depending on
		 * mBaseDistance.
		 */
		protected long mBaseDuration;

		/**
		 * Parses "duration" or "distance:duration" into the base values.
		 * Returns true when the value is not such a number form and must be
		 * handled as a function.
		 */
		protected boolean isFunction(String s) {
			// Examples: "1500" sets distance -1 and duration 1500 and returns false. "100:800"
			// sets 100 and 800 and returns false. "0:800" and any non-numeric text return true.
			// Fields may be partly written before an error is found, but a true result makes the
			// caller parse and store mDurationFunction, which then takes precedence.
			boolean error = false;
			int semicolonIndex = s.indexOf(":");

			try {
				if (semicolonIndex < 0) {
					mBaseDistance = -1;
					// Without a colon the value must fit in an int, so a larger number throws and
					// is handed on to the function path.
					mBaseDuration = Integer.parseInt(s);
				} else {
					mBaseDistance = Integer.parseInt(s.substring(0,
							semicolonIndex));
					// A zero or negative distance is rejected here because the runnables divide by
					// it. Such a value falls through to the function path.
					if (mBaseDistance > 0) {
						mBaseDuration = Long.parseLong(s
								.substring(semicolonIndex + 1));
					} else {
						error = true;
					}
				}
			} catch (NumberFormatException e) {
				error = true;
			}

			return error;
		}
	}

	/**
	 * Maps an element name to a new, unloaded item. The comparison is exact and case-sensitive,
	 * strType must not be null, and an unknown name yields null, so callers must check the result
	 * before calling loadScheme.
	 */
	public static ActionItem createActionItem(String strType) {
		if (strType.equals("changePage")) {
			return new ChangePageActionItem();
		} else if (strType.equals("create")) {
			return new CreateObjectActionItem();
		} else if (strType.equals("remove")) {
			return new RemoveObjectActionItem();
		} else if (strType.equals("changeState")) {
			return new ChangeStateActionItem();
		} else if (strType.equals("move")) {
			return new MoveActionItem();
		} else if (strType.equals("deltaMove")) {
			return new DeltaMoveActionItem();
		} else if (strType.equals("rotate")) {
			return new RotateActionItem();
		} else if (strType.equals("scale")) {
			return new ScaleActionItem();
		} else if (strType.equals("changeImage")) {
			return new ChangeImageActionItem();
		} else if (strType.equals("changeAlpha")) {
			return new ChangeAlphaActionItem();
		} else if (strType.equals("pause")) {
			return new PauseActionItem();
		} else if (strType.equals("resume")) {
			return new ResumeActionItem();
		} else if (strType.equals("cancel")) {
			return new CancelActionItem();
		} else if (strType.equals("wait")) {
			return new WaitActionItem();
		} else if (strType.equals("enableTrigger")) {
			return new EnableTriggerActionItem();
		} else if (strType.equals("command")) {
			return new CommandActionItem();
		}
		return null;
	}

	/**
	 * Animated page switch. Its runnable asks a PageActionTarget to move to mToPage while a
	 * transition Effect is driven from 0 to 1 over the evaluated duration.
	 */
	private static class ChangePageActionItem extends ActionItem {
		private String mToPage;
		private String mInterpolatorName;
		/**
		 * Stays null when no effect attribute is given, and that null is what Effect.getEffect
		 * receives when a runnable is built.
		 */
		private String mEffectType = null;
		/**
		 * True only when the direction attribute is exactly "left". Any other accepted direction,
		 * or no direction at all, leaves it false.
		 */
		private boolean mToLeft = false;

		/**
		 * Unlike the relative-duration items, this accepts only a function, with no
		 * "distance:duration" form.
		 */
		private Function mDurationFunction;

		@Override
		public boolean loadScheme(XmlPullParser xpp,
				final AbstractThemePackage res) {

			// Names of the tags opened so far. Each end tag is checked against the most recent
			// entry, so a mismatched close fails the element.
			ArrayList<String> tagNameStack = new ArrayList<String>();

			try {
				// Starts from the current event rather than calling next first, so the parser must
				// already be on this element's start tag. Text and other non-tag events match
				// neither branch and are skipped.
				for (int evtType = xpp.getEventType(); true; evtType = xpp
						.next()) {
					String tagName = xpp.getName();
					if (evtType == XmlPullParser.START_TAG) {
						// Child elements are not allowed: every start tag seen must carry this
						// action's own name, or loading fails.
						if (tagName.equals("changePage") == false) {
							return Scheme.schemeFail("unknown element "
									+ tagName, xpp.getLineNumber());
						}

						int attrCount = xpp.getAttributeCount();
						for (int i = 0; i < attrCount; i++) {
							String attrName = xpp.getAttributeName(i);
							String attrVal = xpp.getAttributeValue(i);
							if (attrName.equals("toPage")) {
								mToPage = attrVal;
							} else if (attrName.equals("duration")) {

								// The duration is kept as a parsed function and evaluated only
								// when a runnable is built, so it can depend on the target. It
								// must pass checkLongFunc before it is stored.
								Function f = Function.getFunction(new StringBuffer(attrVal));
								if (!Function.checkLongFunc(f))
									return Scheme.schemeFail("function or condition syntax error " + attrVal, xpp.getLineNumber());
								mDurationFunction = f;
							} else if (attrName.equals("interpolator")) {
								boolean ok = false;
								// Linear search of the allowed interpolator names. A name not
								// found in Scheme.PROPERTY_INTERPOLATOR_TYPE_VALUE fails the whole
								// element.
								for (int j = 0; j < Scheme.PROPERTY_INTERPOLATOR_TYPE_VALUE.length; j++) {
									if (attrVal
											.equals(Scheme.PROPERTY_INTERPOLATOR_TYPE_VALUE[j])) {
										ok = true;
										break;
									}
								}
								if (ok == false) {
									return Scheme.schemeFail(
											"unknown attribute value " + attrVal,
											xpp.getLineNumber());
								}
								mInterpolatorName = attrVal;
							} else if (attrName.equals("direction")) {
								boolean ok = false;
								for (int j = 0; j < Scheme.PROPERTY_DIRECTION_TYPE_VALUE.length; j++) {
									if (attrVal
											.equals(Scheme.PROPERTY_DIRECTION_TYPE_VALUE[j])) {
										ok = true;
										break;
									}
								}
								if (ok == false) {
									return Scheme.schemeFail(
											"unknown attribute value " + attrVal,
											xpp.getLineNumber());
								}
								// The value has already been checked against
								// Scheme.PROPERTY_DIRECTION_TYPE_VALUE, so only accepted names
								// reach this test.
								mToLeft = attrVal.equals("left");
							} else if (attrName.equals("effect")) {
								// Only effect names accepted by Effect.isValidEffect are stored.
								if (!Effect.isValidEffect(attrVal)) {
									return Scheme.schemeFail(
											"invalid attribute value " + attrVal,
											xpp.getLineNumber());
								}
								mEffectType = attrVal;
							} else {
								// An unknown attribute fails loading instead of being ignored.
								return Scheme.schemeFail("unknown attribute "
										+ attrName, xpp.getLineNumber());
							}
						} // end of attributes loop

						DebugInfo.logScheme("[ChangePageActionItem.loadScheme]<"
								+ tagName + ">");
						tagNameStack.add(tagName);
					} else if (evtType == XmlPullParser.END_TAG) {
						// The end tag must close the most recently opened tag. The name is
						// compared before the entry is popped.
						String startTag = tagNameStack
								.get(tagNameStack.size() - 1);
						DebugInfo
								.logScheme("[ChangePageActionItem.loadScheme]</"
										+ xpp.getName() + ">");

						if (startTag.equals(xpp.getName()) == false) {
							return Scheme.schemeFail("invalid scheme",
									xpp.getLineNumber());
						}
						tagNameStack.remove(tagNameStack.size() - 1);

						// Closing this element's own tag ends parsing with success and leaves the
						// parser on that end tag for the caller.
						if (startTag.equals("changePage")) {
							return true;
						}
					}
				}// end of xpp loop
			} catch (XmlPullParserException e1) {
				// Parser and I/O errors are printed and then fall through to the generic failure
				// after the loop.
				e1.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}

			// Reached only through one of the catch blocks, because the loop above exits only by
			// returning.
			return Scheme.schemeFail("unknown error");
		}

		protected ActionRunnable createActionRunnable(ActionTarget target, Iterator<ActionItem> itrActionItem, Handler handler) {
			// Page switching needs page-level operations, so only a PageActionTarget is accepted.
			if (!(target instanceof PageActionTarget)) {
				throw new IllegalArgumentException("ChangePageActionRunnable target's type must be PageActionTarget");
			}
			return new ChangePageActionRunnable((PageActionTarget)target, this, itrActionItem, handler);
		}
		
		private class ChangePageActionRunnable extends AnimationActionRunnable {

			/**
			 * Created in a field initializer, which runs after the super constructor and before
			 * the constructor body. That order lets the body reset the effect to 0 below.
			 */
			final private Effect mTransitionEffect = Effect.getEffect(mEffectType);

			private PageActionTarget mPageActionTarget;
			
			public ChangePageActionRunnable(PageActionTarget pageActionTarget, ActionItem actionItem, Iterator<ActionItem> itrActionItem, Handler handler) {
				super(pageActionTarget, actionItem, itrActionItem, handler);
				
				// Resets the effect to its starting point, so a new transition begins from 0.
				mTransitionEffect.setNormalize(0.0f);
				
				// Evaluated once, here at construction, against the page target. Later changes to
				// whatever the function reads do not alter this run's duration.
				mDuration = mDurationFunction.evaluateLong(pageActionTarget);

				setInterpolator(mInterpolatorName);
				
				mPageActionTarget = pageActionTarget;
			}
			
			@Override
			protected boolean onPrepare() {
				// Both calls always run because the results are combined afterwards, so setToPage
				// is tried even when the base preparation fails. The method returns true only when
				// both succeed.
				boolean ok = super.onPrepare();
				boolean toPageSet = mPageActionTarget.setToPage(mToPage);
				return ok && toPageSet;
			}

			@Override
			protected void onStart() {
				// The effect, the direction and the prepared transition are set up on the target
				// before the base start runs.
				mPageActionTarget.setPageChangeEffect(mTransitionEffect, mToLeft);
				mPageActionTarget.prepareTransition();
				super.onStart();
			}
			
			@Override
			protected void onStep(float normalizedTime) {
				// The effect's progress is set first, so updateTransition works with the new
				// normalized time.
				mTransitionEffect.setNormalize(normalizedTime);
				mPageActionTarget.updateTransition();
			}

			@Override
			protected void onStop() {
				// The base stop runs before endTransition here, the reverse of onStart, where the
				// target setup comes before the base call.
				super.onStop();
				mPageActionTarget.endTransition();
			}
		}
	}

	/**
	 * Sets the target's action state to a string computed from a function each time the action
	 * runs.
	 */
	private static class ChangeStateActionItem extends ActionItem {
		/**
		 * Remains null if the element has no toState attribute or an empty one.
		 */
		private Function mToStateFunction = null;

		@Override
		public boolean loadScheme(XmlPullParser xpp,
				final AbstractThemePackage res) {

			ArrayList<String> tagNameStack = new ArrayList<String>();

			try {
				for (int evtType = xpp.getEventType(); true; evtType = xpp
						.next()) {
					String tagName = xpp.getName();
					if (evtType == XmlPullParser.START_TAG) {
						if (tagName.equals("changeState") == false) {
							return Scheme.schemeFail("unknown element "
									+ tagName, xpp.getLineNumber());
						}

						int attrCount = xpp.getAttributeCount();
						for (int i = 0; i < attrCount; i++) {
							String attrName = xpp.getAttributeName(i);
							String attrVal = xpp.getAttributeValue(i);
							if (attrName.equals("toState")) {
								// An empty toState is skipped, which leaves the function null.
								if (attrVal.length() > 0) {
									
									Function f = Function.getFunction(new StringBuffer(attrVal));
									if (!Function.checkStringFunc(f))
										return Scheme.schemeFail("function or condition syntax error " + attrVal, xpp.getLineNumber());
									mToStateFunction = f;
								}
								// Moves on to the next attribute, so the bare return false below
								// is reached only for other attribute names.
								continue;
							}
							// Any attribute other than toState makes loading return false
							// directly, with no Scheme.schemeFail message.
							return false;
						} // end of attributes loop

						DebugInfo
								.logScheme("[ChangeStateActionItem.loadScheme]<"
										+ tagName + ">");
						tagNameStack.add(tagName);
					} else if (evtType == XmlPullParser.END_TAG) {
						String startTag = tagNameStack
								.get(tagNameStack.size() - 1);
						DebugInfo
								.logScheme("[ChangeStateActionItem.loadScheme]</"
										+ xpp.getName() + ">");
						if (startTag.equals(xpp.getName()) == false) {
							return Scheme.schemeFail("invalid scheme",
									xpp.getLineNumber());
						}
						tagNameStack.remove(tagNameStack.size() - 1);

						if (startTag.equals("changeState")) {
							return true;
						}
					}
				}// end of xpp loop
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}

			return Scheme.schemeFail("unknown error");
		}

		@Override
		protected ActionRunnable createActionRunnable(ActionTarget target, Iterator<ActionItem> itrActionItem, Handler handler) {
			return new ChangeStateActionRunnable(target, this, itrActionItem, handler);
		}
		
		private class ChangeStateActionRunnable extends ActionRunnable {

			public ChangeStateActionRunnable(ActionTarget target, ActionItem actionItem, Iterator<ActionItem> itrActionItem, Handler handler) {
				super(target, actionItem, itrActionItem, handler);
			}
			
			@Override
			public void run() {
				// The state function is evaluated twice per run, once for this log line and once
				// for setActionState.
				DebugInfo
				.logAction("[ChangeStateActionRunnable.run]mToState="
						+ mToStateFunction.evaluateString(mActionTarget));
				// The new state is applied before the base run.
				mActionTarget.setActionState(mToStateFunction.evaluateString(mActionTarget));
				super.run();
			}
		}
	}

	/**
	 * Creates a named object on a page, at a left/top position computed when the action runs.
	 */
	private static class CreateObjectActionItem extends ActionItem {
		private String mObjName;
		private Function mFunctionX;
		private Function mFunctionY;

		@Override
		public boolean loadScheme(XmlPullParser xpp,
				final AbstractThemePackage res) {

			ArrayList<String> tagNameStack = new ArrayList<String>();

			try {
				for (int evtType = xpp.getEventType(); true; evtType = xpp
						.next()) {
					String tagName = xpp.getName();
					if (evtType == XmlPullParser.START_TAG) {
						if (tagName.equals("create") == false) {
							return Scheme.schemeFail("unknown element "
									+ tagName, xpp.getLineNumber());
						}

						int attrCount = xpp.getAttributeCount();
						for (int i = 0; i < attrCount; i++) {
							String attrName = xpp.getAttributeName(i);
							String attrVal = xpp.getAttributeValue(i);
							// Each recognized attribute ends with continue, so only an
							// unrecognized name reaches the return false at the end of the loop
							// body.
							if (attrName.equals("name")) {
								mObjName = attrVal;
								continue;
							}
							if (attrName.equals("left")) {
								Function f = Function.getFunction(new StringBuffer(attrVal));
								if (!Function.checkLongFunc(f))
									return Scheme.schemeFail("function or condition syntax error " + attrVal, xpp.getLineNumber());
								mFunctionX = f;
								continue;
							}
							if (attrName.equals("top")) {
								Function f = Function.getFunction(new StringBuffer(attrVal));
								if (!Function.checkLongFunc(f))
									return Scheme.schemeFail("function or condition syntax error " + attrVal, xpp.getLineNumber());
								mFunctionY = f;
								continue;
							}
							// Unknown attributes return false without a message, unlike most other
							// items, which report them through Scheme.schemeFail.
							return false;
						} // end of attributes loop

						DebugInfo
								.logScheme("[CreateObjectActionItem.loadScheme]<"
										+ tagName + ">");
						tagNameStack.add(tagName);
					} else if (evtType == XmlPullParser.END_TAG) {
						String startTag = tagNameStack
								.get(tagNameStack.size() - 1);
						DebugInfo
								.logScheme("[CreateObjectActionItem.loadScheme]</"
										+ xpp.getName() + ">");
						if (startTag.equals(xpp.getName()) == false) {
							return Scheme.schemeFail("invalid scheme",
									xpp.getLineNumber());
						}
						tagNameStack.remove(tagNameStack.size() - 1);

						if (startTag.equals("create")) {
							return true;
						}
					}
				}// end of xpp loop
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}

			return Scheme.schemeFail("unknown error");
		}

		/**
		 * Object creation needs a PageActionTarget; any other target type throws.
		 */
		protected ActionRunnable createActionRunnable(ActionTarget target, Iterator<ActionItem> itrActionItem, Handler handler) {
			if (!(target instanceof PageActionTarget)) {
				throw new IllegalArgumentException("CreateObjectActionRunnable target's type must be only PageActionTarget");
			}
			return new CreateObjectActionRunnable((PageActionTarget)target, this, itrActionItem, handler);
		}
		
		private class CreateObjectActionRunnable extends ActionRunnable {

			private PageActionTarget mPageActionTarget;
			
			public CreateObjectActionRunnable(PageActionTarget pageActionTarget, ActionItem actionItem, Iterator<ActionItem> itrActionItem, Handler handler) {
				super(pageActionTarget, actionItem, itrActionItem, handler);
				
				mPageActionTarget = pageActionTarget;
			}
			
			@Override
			public void run() {
				DebugInfo.logAction("[CreateObjectActionRunnable.run]");
				
				// Both coordinates are evaluated as long and narrowed to int, so values outside
				// the int range wrap around.
				int functionX = (int)mFunctionX.evaluateLong(mPageActionTarget);
				int functionY = (int)mFunctionY.evaluateLong(mPageActionTarget);
				
				// The object is created before the base run.
				mPageActionTarget.createObject(mObjName, 
						functionX, 
						functionY);

				super.run();
			}
		}
	}

	/**
	 * Removes the object the action is bound to.
	 */
	private static class RemoveObjectActionItem extends ActionItem {

		@Override
		public boolean loadScheme(XmlPullParser xpp,
				final AbstractThemePackage res) {

			ArrayList<String> tagNameStack = new ArrayList<String>();

			try {
				for (int evtType = xpp.getEventType(); true; evtType = xpp
						.next()) {
					String tagName = xpp.getName();
					// Attributes on the remove tag are never read, so any that are present are
					// ignored rather than rejected.
					if (evtType == XmlPullParser.START_TAG) {
						if (tagName.equals("remove") == false) {
							return Scheme.schemeFail("unknown element "
									+ tagName, xpp.getLineNumber());
						}

						DebugInfo
								.logScheme("[RemoveObjectActionItem.loadScheme]<"
										+ tagName + ">");
						tagNameStack.add(tagName);
					} else if (evtType == XmlPullParser.END_TAG) {
						String startTag = tagNameStack
								.get(tagNameStack.size() - 1);
						DebugInfo
								.logScheme("[RemoveObjectActionItem.loadScheme]</"
										+ xpp.getName() + ">");
						if (startTag.equals(xpp.getName()) == false) {
							return Scheme.schemeFail("invalid scheme",
									xpp.getLineNumber());
						}
						tagNameStack.remove(tagNameStack.size() - 1);

						if (startTag.equals("remove")) {
							return true;
						}
					}
				}// end of xpp loop
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}

			return Scheme.schemeFail("unknown error");
		}
		
		@Override
		protected ActionRunnable createActionRunnable(ActionTarget target, Iterator<ActionItem> itrActionItem, Handler handler) {
			// Removal needs an ObjectActionTarget; any other target type throws.
			if (!(target instanceof ObjectActionTarget)) {
				throw new IllegalArgumentException("RemoveObjectActionRunnable target's type must be only ObjectActionTarget");
			}
			return new RemoveObjectActionRunnable((ObjectActionTarget)target, this, itrActionItem, handler);
		}
		
		private class RemoveObjectActionRunnable extends ActionRunnable {

			private ObjectActionTarget mObjectActionTarget;
			
			public RemoveObjectActionRunnable(ObjectActionTarget objectActionTarget, ActionItem actionItem, Iterator<ActionItem> itrActionItem, Handler handler) {
				super(objectActionTarget, actionItem, itrActionItem, handler);
				mObjectActionTarget = objectActionTarget;
			}
			
			@Override
			public void run() {
				DebugInfo.logAction("[RemoveObjectActionRunnable.run]");
				// The object is removed before the base run.
				mObjectActionTarget.remove();
				super.run();
			}
		}
	}

	/**
	 * Asks the target to pause its action. The element has no attributes to read.
	 */
	private static class PauseActionItem extends ActionItem {

		@Override
		public boolean loadScheme(XmlPullParser xpp,
				final AbstractThemePackage res) {

			ArrayList<String> tagNameStack = new ArrayList<String>();

			try {
				for (int evtType = xpp.getEventType(); true; evtType = xpp
						.next()) {
					String tagName = xpp.getName();
					if (evtType == XmlPullParser.START_TAG) {
						if (tagName.equals("pause") == false) {
							return Scheme.schemeFail("unknown element "
									+ tagName, xpp.getLineNumber());
						}

						DebugInfo.logScheme("[PauseActionItem.loadScheme]<"
								+ tagName + ">");
						tagNameStack.add(tagName);
					} else if (evtType == XmlPullParser.END_TAG) {
						String startTag = tagNameStack
								.get(tagNameStack.size() - 1);
						DebugInfo
								.logScheme("[PauseActionItem.loadScheme]</"
										+ xpp.getName() + ">");
						if (startTag.equals(xpp.getName()) == false) {
							return Scheme.schemeFail("invalid scheme",
									xpp.getLineNumber());
						}
						tagNameStack.remove(tagNameStack.size() - 1);

						if (startTag.equals("pause")) {
							return true;
						}
					}
				}// end of xpp loop
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}

			return Scheme.schemeFail("unknown error");
		}

		@Override
		protected ActionRunnable createActionRunnable(ActionTarget target, Iterator<ActionItem> itrActionItem, Handler handler) {
			return new PauseActionRunnable(target, this, itrActionItem, handler);
		}

		private class PauseActionRunnable extends ActionRunnable {

			public PauseActionRunnable(ActionTarget target, ActionItem actionItem, Iterator<ActionItem> itrActionItem, Handler handler) {
				super(target, actionItem, itrActionItem, handler);
			}
			
			@Override
			public void run() {
				DebugInfo.logAction("[PauseActionRunnable.run]");
				// The pause request goes to the target before the base run continues.
				mActionTarget.pauseAction();

				super.run();
			}
		}
	}

	/**
	 * Counterpart of the pause item. It calls resumeAction on the target and reads no attributes.
	 */
	private static class ResumeActionItem extends ActionItem {

		@Override
		public boolean loadScheme(XmlPullParser xpp,
				final AbstractThemePackage res) {

			ArrayList<String> tagNameStack = new ArrayList<String>();

			try {
				for (int evtType = xpp.getEventType(); true; evtType = xpp
						.next()) {
					String tagName = xpp.getName();
					if (evtType == XmlPullParser.START_TAG) {
						if (tagName.equals("resume") == false) {
							return Scheme.schemeFail("unknown element "
									+ tagName, xpp.getLineNumber());
						}

						DebugInfo.logScheme("[ResumeActionItem.loadScheme]<"
								+ tagName + ">");
						tagNameStack.add(tagName);
					} else if (evtType == XmlPullParser.END_TAG) {
						String startTag = tagNameStack
								.get(tagNameStack.size() - 1);
						DebugInfo
								.logScheme("[ResumeActionItem.loadScheme]</"
										+ xpp.getName() + ">");
						if (startTag.equals(xpp.getName()) == false) {
							return Scheme.schemeFail("invalid scheme",
									xpp.getLineNumber());
						}
						tagNameStack.remove(tagNameStack.size() - 1);

						if (startTag.equals("resume")) {
							return true;
						}
					}
				}// end of xpp loop
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}

			return Scheme.schemeFail("unknown error");
		}

		@Override
		protected ActionRunnable createActionRunnable(ActionTarget target, Iterator<ActionItem> itrActionItem, Handler handler) {
			return new ResumeActionRunnable(target, this, itrActionItem, handler);
		}
		
		private class ResumeActionRunnable extends ActionRunnable {
			
			public ResumeActionRunnable(ActionTarget target, ActionItem actionItem, Iterator<ActionItem> itrActionItem, Handler handler) {
				super(target, actionItem, itrActionItem, handler);
			}
			@Override
			public void run() {
				DebugInfo.logAction("[PauseActionRunnable.run]");
				// The resume request goes to the target before the base run.
				mActionTarget.resumeAction();

				super.run();
			}
		}
	}

	/**
	 * Holds the action sequence for a duration computed when the wait starts. Pausing and resuming
	 * repost the remaining time.
	 */
	private static class WaitActionItem extends ActionItem {
		
		private Function mDurationFunction;
		
		@Override
		public boolean loadScheme(XmlPullParser xpp,
				final AbstractThemePackage res) {

			ArrayList<String> tagNameStack = new ArrayList<String>();

			try {
				for (int evtType = xpp.getEventType(); true; evtType = xpp
						.next()) {
					String tagName = xpp.getName();
					if (evtType == XmlPullParser.START_TAG) {
						if (tagName.equals("wait") == false) {
							return Scheme.schemeFail("unknown element "
									+ tagName, xpp.getLineNumber());
						}

						DebugInfo.logScheme("[WaitActionItem.loadScheme]<"
								+ tagName + ">");
						// The element must have exactly one attribute, and it must be duration. A
						// wait with no attributes, or with extra ones, fails.
						if (xpp.getAttributeCount() != 1) {
							return Scheme
									.schemeFail("incorrect attribute count",
											xpp.getLineNumber());
						}
						String attrName = xpp.getAttributeName(0);
						String attrVal = xpp.getAttributeValue(0);
						if (attrName.equals("duration")) {

							Function f = Function.getFunction(new StringBuffer(attrVal));
							if (!Function.checkLongFunc(f))
								return Scheme.schemeFail("function or condition syntax error " + attrVal, xpp.getLineNumber());
							mDurationFunction = f;
						} else {
							return Scheme.schemeFail("unknown attribute "
									+ attrName, xpp.getLineNumber());
						}
						// The tag is recorded only after its single attribute has been accepted.
						tagNameStack.add(tagName);
					} else if (evtType == XmlPullParser.END_TAG) {
						String startTag = tagNameStack
								.get(tagNameStack.size() - 1);
						DebugInfo.logScheme("[WaitActionItem.loadScheme]</"
								+ xpp.getName() + ">");
						if (startTag.equals(xpp.getName()) == false) {
							return Scheme.schemeFail("invalid scheme",
									xpp.getLineNumber());
						}
						tagNameStack.remove(tagNameStack.size() - 1);

						if (startTag.equals("wait")) {
							return true;
						}
					}
				}// end of xpp loop
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}

			return Scheme.schemeFail("unknown error");
		}
		
		@Override
		protected ActionRunnable createActionRunnable(ActionTarget target, Iterator<ActionItem> itrActionItem, Handler handler) {
			return new WaitActionRunnable(target, this, itrActionItem, handler);
		}
		
		private class WaitActionRunnable extends ActionRunnable {

			/**
			 * True until the first run. The first run starts the timer, and the delayed second run
			 * ends the wait.
			 */
			private boolean mFirst;
			
			/** message context */
			protected long mStartTime;
			/**
			 * Full wait length in milliseconds, set on the first run.
			 */
			protected long mDuration;
			/**
			 * Milliseconds from mStartTime to the most recent pause.
			 */
			protected long mPastTime;
			
			public WaitActionRunnable(ActionTarget target, ActionItem actionItem, Iterator<ActionItem> itrActionItem, Handler handler) {
				super(target, actionItem, itrActionItem, handler);
				
				mFirst = true;
			}
			
			@Override
			public void pause() {
				// Elapsed time is measured from the original start with uptimeMillis, which does
				// not advance while the device is in deep sleep.
				mPastTime = SystemClock.uptimeMillis() - mStartTime;
				
				super.pause();
			}

			@Override
			public void resume() {
				// Reposts the remaining time only when not force-paused; a force pause is lifted
				// through resumeAction instead. For example, a 1000 ms wait paused 400 ms in is
				// reposted with 600 ms left.
				if (mForcePause == false) {
					long remain = mDuration - mPastTime;
					mHandler.postDelayed(this, remain);
				}
			}

			@Override
			public void pauseAction() {
				// Guarded by mForcePause, so a second pauseAction while already force-paused does
				// nothing and leaves the recorded elapsed time unchanged.
				if (mForcePause == false) {
					super.pauseAction();
					mPastTime = SystemClock.uptimeMillis() - mStartTime;
				}
			}
			
			@Override
			public void resumeAction() {
				// Acts only when mForcePause is set. It clears the flag and posts the remainder,
				// for example 1000 - 400 = 600 ms.
				if (mForcePause) {
					mForcePause = false;
					long remain = mDuration - mPastTime;
					mHandler.postDelayed(this, remain);
				}
				
			}

			/**
			 * This same runnable is what gets posted after the delay, so the later call takes the
			 * else branch and hands control to the base run.
			 */
			public void run() {
				if (mFirst == true) {
					mStartTime = SystemClock.uptimeMillis();
					// Evaluated when the wait starts, not at load time, so the duration can depend
					// on the target's state at that moment.
					mDuration = mDurationFunction.evaluateLong(mActionTarget);
					mHandler.postDelayed(this, mDuration);
					
					mFirst = false;
				} else {
					super.run();
				}
			}
		}
	}

	/**
	 * Switches a named trigger on or off through the target.
	 */
	private static class EnableTriggerActionItem extends ActionItem {

		private String mTriggerId;
		private boolean mEnable;

		@Override
		public boolean loadScheme(XmlPullParser xpp,
				final AbstractThemePackage res) {

			ArrayList<String> tagNameStack = new ArrayList<String>();

			try {
				for (int evtType = xpp.getEventType(); true; evtType = xpp
						.next()) {
					String tagName = xpp.getName();
					if (evtType == XmlPullParser.START_TAG) {
						if (tagName.equals("enableTrigger") == false) {
							return Scheme.schemeFail("unknown element "
									+ tagName, xpp.getLineNumber());
						}

						DebugInfo
								.logScheme("[EnableTriggerActionItem.loadScheme]<"
										+ tagName + ">");

						int attrCount = xpp.getAttributeCount();
						for (int i = 0; i < attrCount; i++) {
							String attrName = xpp.getAttributeName(i);
							String attrVal = xpp.getAttributeValue(i);
							if (attrName.equals("name")) {
								// An empty name is ignored, which leaves mTriggerId null.
								if (attrVal.length() > 0) {
									mTriggerId = attrVal;
								}
							} else if (attrName.equals("enable")) {
								// Boolean.parseBoolean gives true only for "true" in any letter
								// case. Any other text, or a missing enable attribute, means
								// false.
								mEnable = Boolean.parseBoolean(attrVal);
							} else {
								return Scheme.schemeFail("unknown attribute "
										+ attrName, xpp.getLineNumber());
							}
						} // end of attributes loop

						tagNameStack.add(tagName);
					} else if (evtType == XmlPullParser.END_TAG) {
						String startTag = tagNameStack
								.get(tagNameStack.size() - 1);
						DebugInfo
								.logScheme("[EnableTriggerActionItem.loadScheme]</"
										+ xpp.getName() + ">");
						if (startTag.equals(xpp.getName()) == false) {
							return Scheme.schemeFail("invalid scheme",
									xpp.getLineNumber());
						}
						tagNameStack.remove(tagNameStack.size() - 1);

						if (startTag.equals("enableTrigger")) {
							return true;
						}
					}
				}// end of xpp loop
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}

			return Scheme.schemeFail("unknown error");
		}

		@Override
		protected ActionRunnable createActionRunnable(ActionTarget target, Iterator<ActionItem> itrActionItem, Handler handler) {
			return new EnableTriggerActionRunnable(target, this, itrActionItem, handler);
		}
		
		private class EnableTriggerActionRunnable extends ActionRunnable {
			
			public EnableTriggerActionRunnable(ActionTarget target, ActionItem actionItem, Iterator<ActionItem> itrActionItem, Handler handler) {
				super(target, actionItem, itrActionItem, handler);
			}
			
			@Override
			public void run() {
				// Both values come straight from the item's parsed fields. The trigger is changed
				// before the base run.
				mActionTarget.enableTrigger(mTriggerId, mEnable);
				super.run();
			}
		}
	}

	/**
	 * Sends a command, made of a string kind and optional string parameters, to the target's
	 * actioner.
	 */
	private static class CommandActionItem extends ActionItem {

		private Function mKindFunction;
		/**
		 * Created once in the constructor and only ever appended to. Several param attributes, or
		 * a second load, add to the same list in order.
		 */
		private ArrayList<Function> mParamFunctions;
		
		public CommandActionItem() {
			mParamFunctions = new ArrayList<Function>();
		}
		
		@Override
		public boolean loadScheme(XmlPullParser xpp,
				final AbstractThemePackage res) {

			ArrayList<String> tagNameStack = new ArrayList<String>();

			try {
				for (int evtType = xpp.getEventType(); true; evtType = xpp
						.next()) {
					String tagName = xpp.getName();
					if (evtType == XmlPullParser.START_TAG) {
						if (tagName.equals("command") == false) {
							return Scheme.schemeFail("unknown element "
									+ tagName, xpp.getLineNumber());
						}

						DebugInfo.logScheme("[CommandActionItem.loadScheme]<"
								+ tagName + ">");

						int attrCount = xpp.getAttributeCount();
						for (int i = 0; i < attrCount; i++) {
							String attrName = xpp.getAttributeName(i);
							String attrVal = xpp.getAttributeValue(i);
							if (attrName.equals("kind")) {
								// Whitespace is removed anywhere in the value before parsing.
								// Unlike most items, a null result from getFunction is checked
								// explicitly.
								Function f = Function.getFunction(new StringBuffer(attrVal.replaceAll("\\s+", "")));
								if (f == null || !Function.checkStringFunc(f))
									return Scheme.schemeFail("function or condition syntax error " + attrVal, xpp.getLineNumber());
								mKindFunction = f;
							} else if (attrName.equals("param")) {
								// several params are separated by ';'
								StringTokenizer stkParam = new StringTokenizer(attrVal, ";");
								
								// The else branch is reached only when the value has no token at
								// all, such as "" or ";;". The whole value is then parsed as one
								// function.
								if(stkParam.hasMoreTokens()) {
									
									while (stkParam.hasMoreTokens()) {
										String strParam = stkParam.nextToken();
										Function f = Function.getFunction(new StringBuffer(strParam.replaceAll("\\s+", "")));
										
										if (f == null || !Function.checkStringFunc(f))
											return Scheme.schemeFail("function or condition syntax error", xpp.getLineNumber());
										
										mParamFunctions.add(f);
									}
									
								} else {
									Function f = Function.getFunction(new StringBuffer(attrVal.replaceAll("\\s+", "")));
									if (f == null || !Function.checkStringFunc(f))
										return Scheme.schemeFail("function or condition syntax error", xpp.getLineNumber());
									mParamFunctions.add(f);
								}
								
							} else {
								return Scheme.schemeFail("unknown attribute " + attrName, xpp.getLineNumber());
							}
						}
						
						tagNameStack.add(tagName);
					} else if (evtType == XmlPullParser.END_TAG) {
						String startTag = tagNameStack
								.get(tagNameStack.size() - 1);
						DebugInfo.logScheme("[CommandActionItem.loadScheme]</"
								+ xpp.getName() + ">");
						if (startTag.equals(xpp.getName()) == false) {
							return Scheme.schemeFail("invalid scheme",
									xpp.getLineNumber());
						}
						tagNameStack.remove(tagNameStack.size() - 1);

						if (startTag.equals("command")) {
							return true;
						}
					}
				}// end of xpp loop
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			return Scheme.schemeFail("unknown error");
		}

		@Override
		protected ActionRunnable createActionRunnable(ActionTarget target, Iterator<ActionItem> itrActionItem, Handler handler) {
			return new CommandActionRunnable(target, this, itrActionItem, handler);
		}
		
		private class CommandActionRunnable extends ActionRunnable {
			
			public CommandActionRunnable(ActionTarget target, ActionItem actionItem, Iterator<ActionItem> itrActionItem, Handler handler) {
				super(target, actionItem, itrActionItem, handler);
			}
			
			@Override
			public void run() {
				DebugInfo.logAction("[CommandActionRunnable.run]");
				
				// The kind is evaluated again on every run, against the current target.
				String kind = mKindFunction.evaluateString(mActionTarget);
				Object[] params = null;
				
				// With no param functions, params stays null rather than becoming an empty array,
				// so onCommand must accept null.
				if (mParamFunctions.size() > 0) {
					
					params = new Object[mParamFunctions.size()];
					for (int i = 0; i < mParamFunctions.size(); i++) {
						params[i] = mParamFunctions.get(i).evaluateString(mActionTarget);
					}
				}
				
				// Dispatches through the target's actioner before the base run.
				mActionTarget.getActioner().onCommand(kind, params);
				
				
				super.run();
			}
		}
	}

	/**
	 * Animates a target to an absolute left/top position. The duration can be fixed, a function,
	 * or scaled by the straight-line distance.
	 */
	private static class MoveActionItem extends RelativeDurationActionItem {

		private Function mFunctionX;
		private Function mFunctionY;

		private String mInterpolatorName;

		@Override
		public boolean loadScheme(XmlPullParser xpp,
				final AbstractThemePackage res) {

			ArrayList<String> tagNameStack = new ArrayList<String>();

			try {
				for (int evtType = xpp.getEventType(); true; evtType = xpp
						.next()) {
					String tagName = xpp.getName();
					if (evtType == XmlPullParser.START_TAG) {
						if (tagName.equals("move") == false) {
							return Scheme.schemeFail("unknown element "
									+ tagName, xpp.getLineNumber());
						}

						int attrCount = xpp.getAttributeCount();
						for (int i = 0; i < attrCount; i++) {
							String attrName = xpp.getAttributeName(i);
							String attrVal = xpp.getAttributeValue(i);
							if (attrName.equals("left")) {

								Function f = Function.getFunction(new StringBuffer(attrVal));
								if (!Function.checkLongFunc(f))
									return Scheme.schemeFail("function or condition syntax error " + attrVal, xpp.getLineNumber());
								mFunctionX = f;

								continue;
							} else if (attrName.equals("top")) {
								
								Function f = Function.getFunction(new StringBuffer(attrVal));
								if (!Function.checkLongFunc(f))
									return Scheme.schemeFail("function or condition syntax error " + attrVal, xpp.getLineNumber());
								mFunctionY = f;
							} else if (attrName.equals("duration")) {

								// For the number forms, isFunction also stores the base distance
								// and duration. Only other text is parsed as a function.
								if (isFunction(attrVal)) {

									Function f = Function
											.getFunction(new StringBuffer(attrVal));
									if (!Function.checkLongFunc(f))
										return Scheme.schemeFail(
												"function or condition syntax error "
														+ attrVal,
												xpp.getLineNumber());
									mDurationFunction = f;
								}

							} else if (attrName.equals("interpolator")) {
								boolean ok = false;
								for (int j = 0; j < Scheme.PROPERTY_INTERPOLATOR_TYPE_VALUE.length; j++) {
									if (attrVal
											.equals(Scheme.PROPERTY_INTERPOLATOR_TYPE_VALUE[j])) {
										ok = true;
										break;
									}
								}
								if (ok == false) {
									return Scheme.schemeFail(
											"unknown attribute value " + attrVal,
											xpp.getLineNumber());
								}
								mInterpolatorName = attrVal;
							} else {
								return Scheme.schemeFail("unknown attribute "
										+ attrName, xpp.getLineNumber());
							}
						} // end of attributes loop

						DebugInfo.logScheme("[MoveActionItem.loadScheme]<"
								+ tagName + ">");
						tagNameStack.add(tagName);
					} else if (evtType == XmlPullParser.END_TAG) {
						String startTag = tagNameStack
								.get(tagNameStack.size() - 1);
						DebugInfo.logScheme("[MoveActionItem.loadScheme]</"
								+ xpp.getName() + ">");
						if (startTag.equals(xpp.getName()) == false) {
							return Scheme.schemeFail("invalid scheme",
									xpp.getLineNumber());
						}
						tagNameStack.remove(tagNameStack.size() - 1);

						if (startTag.equals("move")) {
							return true;
						}
					}
				}// end of xpp loop
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}

			return Scheme.schemeFail("unknown error");
		}

		@Override
		protected ActionRunnable createActionRunnable(ActionTarget target, Iterator<ActionItem> itrActionItem, Handler handler) {
			// Any PropertyActionTarget is accepted; other target types throw.
			if (!(target instanceof PropertyActionTarget)) {
				throw new IllegalArgumentException("MoveActionRunnable target's type must be only ObjectActionTarget");
			}
			return new MoveActionRunnable((PropertyActionTarget)target, this, itrActionItem, handler);
		}

		/**
		 * Tracks how much of the total offset has already been applied, so each step adds only the
		 * difference.
		 */
		private class MoveActionRunnable extends AnimationActionRunnable {

			/** message context */
			private int mCurDx;
			private int mCurDy;
			private int mTotalDx;
			private int mTotalDy;

			private PropertyActionTarget mPropertyActionTarget;
			
			public MoveActionRunnable(PropertyActionTarget propertyActionTarget, ActionItem actionItem, Iterator<ActionItem> itrActionItem, Handler handler) {
				super(propertyActionTarget, actionItem, itrActionItem, handler);
				setInterpolator(mInterpolatorName);
				mPropertyActionTarget = propertyActionTarget;
			}

			@Override
			protected void onStart() {
				// The start position and the target point are read when the animation starts, so
				// the path runs from wherever the target is at that moment.
				int curX = mPropertyActionTarget.getPosX();
				int curY = mPropertyActionTarget.getPosY();
				int toX = (int)mFunctionX.evaluateLong(mPropertyActionTarget);
				int toY = (int)mFunctionY.evaluateLong(mPropertyActionTarget);
				
				// Picks the duration in order: the function if one was given, the fixed base
				// duration when the distance is -1, otherwise a value scaled by the distance to
				// travel.
				if (mDurationFunction != null) {
					mDuration = mDurationFunction.evaluateLong(mActionTarget);
				} else {
					if (mBaseDistance < 0) {
						mDuration = mBaseDuration;
					} else {
						// Example with "100:800" from (0,0) to (30,40): the distance is
						// sqrt(900+1600) = 50, truncated to int, and 50 * 800 / 100 gives 400 ms.
						mDuration = (long) ((float) ((int) Math.sqrt(Math.pow(toX-curX, 2)+Math.pow(toY-curY, 2)) * mBaseDuration) / mBaseDistance);
					}
				}

				
				// Stores the total offset rather than the end point, because onStep works in
				// offsets from the start.
				mTotalDx = toX - curX;
				mTotalDy = toY - curY;
				
				// Reset on every start, so the offset already applied begins at zero.
				mCurDx = 0;
				mCurDy = 0;
				
				super.onStart();
			}
			
			@Override
			protected void onStep(float normalizedTime) {
				// Example: with a total dx of 10, t = 0.26 targets round(2.6) = 3, so x grows by
				// 3. Then t = 0.5 targets 5, so x grows by 2 more.
				int targetDx = Math.round(mTotalDx * normalizedTime);
				int targetDy = Math.round(mTotalDy * normalizedTime);
				
				// Adds the increment to the current position instead of setting start plus offset,
				// so position changes made by others during the move are kept.
				int orgX = mPropertyActionTarget.getPosX();
				int orgY = mPropertyActionTarget.getPosY();

				int incX = targetDx - mCurDx;
				int incY = targetDy - mCurDy;
				// Skips setPosition when rounding produced no change on either axis.
				if (incX != 0 || incY != 0) {
					mPropertyActionTarget.setPosition(orgX+incX, orgY+incY);
					mCurDx = targetDx;
					mCurDy = targetDy;
				}
			}	
		}
	}

	/**
	 * Moves by a relative offset rather than to a point. Duration handling and stepping match the
	 * move item.
	 */
	private static class DeltaMoveActionItem extends RelativeDurationActionItem {

		private Function mFunctionX;
		private Function mFunctionY;

		private String mInterpolatorName;

		@Override
		public boolean loadScheme(XmlPullParser xpp,
				final AbstractThemePackage res) {

			ArrayList<String> tagNameStack = new ArrayList<String>();

			try {
				for (int evtType = xpp.getEventType(); true; evtType = xpp
						.next()) {
					String tagName = xpp.getName();
					if (evtType == XmlPullParser.START_TAG) {
						if (tagName.equals("deltaMove") == false) {
							return Scheme.schemeFail("unknown element "
									+ tagName, xpp.getLineNumber());
						}

						int attrCount = xpp.getAttributeCount();
						for (int i = 0; i < attrCount; i++) {
							String attrName = xpp.getAttributeName(i);
							String attrVal = xpp.getAttributeValue(i);
							if (attrName.equals("deltaX")) {

								Function f = Function.getFunction(new StringBuffer(attrVal));
								if (!Function.checkLongFunc(f))
									return Scheme.schemeFail("function or condition syntax error " + attrVal, xpp.getLineNumber());
								mFunctionX = f;

								continue;
							} else if (attrName.equals("deltaY")) {
								
								Function f = Function.getFunction(new StringBuffer(attrVal));
								if (!Function.checkLongFunc(f))
									return Scheme.schemeFail("function or condition syntax error " + attrVal, xpp.getLineNumber());
								mFunctionY = f;

							} else if (attrName.equals("duration")) {

								if (isFunction(attrVal)) {

									Function f = Function
											.getFunction(new StringBuffer(attrVal));
									if (!Function.checkLongFunc(f))
										return Scheme.schemeFail(
												"function or condition syntax error "
														+ attrVal,
												xpp.getLineNumber());
									mDurationFunction = f;
								}

							} else if (attrName.equals("interpolator")) {
								boolean ok = false;
								for (int j = 0; j < Scheme.PROPERTY_INTERPOLATOR_TYPE_VALUE.length; j++) {
									if (attrVal
											.equals(Scheme.PROPERTY_INTERPOLATOR_TYPE_VALUE[j])) {
										ok = true;
										break;
									}
								}
								if (ok == false) {
									return Scheme.schemeFail(
											"unknown attribute value " + attrVal,
											xpp.getLineNumber());
								}
								mInterpolatorName = attrVal;
							} else {
								return Scheme.schemeFail("unknown attribute "
										+ attrName, xpp.getLineNumber());
							}
						} // end of attributes loop

						DebugInfo
								.logScheme("[DeltaMoveActionItem.loadScheme]<"
										+ tagName + ">");
						tagNameStack.add(tagName);
					} else if (evtType == XmlPullParser.END_TAG) {
						String startTag = tagNameStack
								.get(tagNameStack.size() - 1);
						DebugInfo
								.logScheme("[DeltaMoveActionItem.loadScheme]</"
										+ xpp.getName() + ">");
						if (startTag.equals(xpp.getName()) == false) {
							return Scheme.schemeFail("invalid scheme",
									xpp.getLineNumber());
						}
						tagNameStack.remove(tagNameStack.size() - 1);

						if (startTag.equals("deltaMove")) {
							return true;
						}
					}
				}// end of xpp loop
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}

			return Scheme.schemeFail("unknown error");
		}

		@Override
		protected ActionRunnable createActionRunnable(ActionTarget target, Iterator<ActionItem> itrActionItem, Handler handler) {
			if (!(target instanceof PropertyActionTarget)) {
				throw new IllegalArgumentException("DeltaMoveActionRunnable target's type must be only ObjectActionTarget");
			}
			return new DeltaMoveActionRunnable((PropertyActionTarget)target, this, itrActionItem, handler);
		}

		private class DeltaMoveActionRunnable extends AnimationActionRunnable {

			private int mCurDx;
			private int mCurDy;
			private int mTotalDx;
			private int mTotalDy;

			private PropertyActionTarget mPropertyActionTarget;
			
			public DeltaMoveActionRunnable(PropertyActionTarget propertyActionTarget, ActionItem actionItem, Iterator<ActionItem> itrActionItem, Handler handler) {
				super(propertyActionTarget, actionItem, itrActionItem, handler);
				setInterpolator(mInterpolatorName);
				mPropertyActionTarget = propertyActionTarget;
			}
			
			@Override
			protected void onStart() {
				// deltaX and deltaY are already offsets, so the current position is not needed to
				// find the distance.
				int deltaX = (int)mFunctionX.evaluateLong(mPropertyActionTarget);
				int deltaY = (int)mFunctionY.evaluateLong(mPropertyActionTarget);
				
				if (mDurationFunction != null) {
					mDuration = mDurationFunction.evaluateLong(mActionTarget);
				} else {
					if (mBaseDistance < 0) {
						mDuration = mBaseDuration;
					} else {
						// Example with "50:200" and a delta of (30,40): the distance is 50, and 50
						// * 200 / 50 gives 200 ms.
						mDuration = (long) ((float) ((int) Math.sqrt(Math.pow(deltaX, 2)+Math.pow(deltaY, 2)) * mBaseDuration) / mBaseDistance);
					}
				}

				// The offsets are taken unchanged as the totals to apply.
				mTotalDx = deltaX;
				mTotalDy = deltaY;
				
				mCurDx = 0;
				mCurDy = 0;
				
				super.onStart();
			}
			
			@Override
			protected void onStep(float normalizedTime) {
				// Rounds the same way as the move runnable and adds only the change since the
				// previous step.
				int targetDx = Math.round(mTotalDx * normalizedTime);
				int targetDy = Math.round(mTotalDy * normalizedTime);
				
				int orgX = mPropertyActionTarget.getPosX();
				int orgY = mPropertyActionTarget.getPosY();

				int incX = targetDx - mCurDx;
				int incY = targetDy - mCurDy;
				if (incX != 0 || incY != 0) {
					mPropertyActionTarget.setPosition(orgX+incX, orgY+incY);
					mCurDx = targetDx;
					mCurDy = targetDy;
				}
			}	
		}
	}

	/**
	 * Rotates the target by toAngle degrees, counted from its angle when the animation starts.
	 */
	private static class RotateActionItem extends RelativeDurationActionItem {

		/**
		 * Evaluated against the target at start and used as the total change in angle.
		 */
		private Function mToAngleFunction;
		private String mInterpolatorName;

		@Override
		public boolean loadScheme(XmlPullParser xpp,
				final AbstractThemePackage res) {

			ArrayList<String> tagNameStack = new ArrayList<String>();

			try {
				for (int evtType = xpp.getEventType(); true; evtType = xpp
						.next()) {
					String tagName = xpp.getName();
					if (evtType == XmlPullParser.START_TAG) {
						if (tagName.equals("rotate") == false) {
							return Scheme.schemeFail("unknown element "
									+ tagName, xpp.getLineNumber());
						}

						int attrCount = xpp.getAttributeCount();
						for (int i = 0; i < attrCount; i++) {
							String attrName = xpp.getAttributeName(i);
							String attrVal = xpp.getAttributeValue(i);
							if (attrName.equals("toAngle")) {
								Function f = Function.getFunction(new StringBuffer(attrVal));
								if(!Function.checkLongFunc(f))
									return Scheme.schemeFail("function or condition syntax error " + attrVal, xpp.getLineNumber());
								mToAngleFunction = f;
							} else if (attrName.equals("duration")) {
								if (isFunction(attrVal)) {
									Function f = Function
											.getFunction(new StringBuffer(attrVal));
									if (!Function.checkLongFunc(f))
										return Scheme.schemeFail("function or condition syntax error " + attrVal, xpp.getLineNumber());
									mDurationFunction = f;
								}
							} else if (attrName.equals("interpolator")) {
								boolean ok = false;
								for (int j = 0; j < Scheme.PROPERTY_INTERPOLATOR_TYPE_VALUE.length; j++) {
									if (attrVal
											.equals(Scheme.PROPERTY_INTERPOLATOR_TYPE_VALUE[j])) {
										ok = true;
										break;
									}
								}
								if (ok == false) {
									return Scheme.schemeFail(
											"unknown attribute value " + attrVal,
											xpp.getLineNumber());
								}
								mInterpolatorName = attrVal;
							} else {
								return Scheme.schemeFail("unknown attribute "
										+ attrName, xpp.getLineNumber());
							}
						} // end of attributes loop

						DebugInfo
								.logScheme("[RotateActionItem.loadScheme]<"
										+ tagName + ">");
						tagNameStack.add(tagName);
					} else if (evtType == XmlPullParser.END_TAG) {
						String startTag = tagNameStack
								.get(tagNameStack.size() - 1);
						DebugInfo
								.logScheme("[RotateActionItem.loadScheme]</"
										+ xpp.getName() + ">");
						if (startTag.equals(xpp.getName()) == false) {
							return Scheme.schemeFail("invalid scheme",
									xpp.getLineNumber());
						}
						tagNameStack.remove(tagNameStack.size() - 1);

						if (startTag.equals("rotate")) {
							return true;
						}
					}
				}// end of xpp loop
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}

			return Scheme.schemeFail("unknown error");
		}

		@Override
		protected ActionRunnable createActionRunnable(ActionTarget target, Iterator<ActionItem> itrActionItem, Handler handler) {
			if (!(target instanceof PropertyActionTarget)) {
				throw new IllegalArgumentException("RotateActionRunnable target's type must be only ObjectActionTarget");
			}
			return new RotateActionRunnable((PropertyActionTarget)target, this, itrActionItem, handler);
		}
		
		private class RotateActionRunnable extends AnimationActionRunnable {

			private PropertyActionTarget mPropertyActionTarget;
			
			/** message context */
			private int mCurAngle;
			private int mTotalAngle;
			
			public RotateActionRunnable(PropertyActionTarget propertyActionTarget, ActionItem actionItem, Iterator<ActionItem> itrActionItem, Handler handler) {
				super(propertyActionTarget, actionItem, itrActionItem, handler);
				setInterpolator(mInterpolatorName);
				mPropertyActionTarget = propertyActionTarget;
			}
			
			@Override
			protected void onStart() {
				// toAngle is a total change, not a final angle, because the steps add it to the
				// target's existing angle. Example: starting at 30 with toAngle 90, the angle ends
				// at 120 once a step reaches normalized time 1.
				mTotalAngle = (int)mToAngleFunction.evaluateLong(mPropertyActionTarget);
				
				if (mDurationFunction != null) {
					mDuration = mDurationFunction.evaluateLong(mActionTarget);
				} else {
					if (mBaseDistance < 0) {
						mDuration = mBaseDuration;
					} else {
						// Taking the absolute value keeps the duration positive for negative
						// angles. For example, toAngle -180 with "90:500" gives 1000 ms.
						mDuration = (long) Math.abs((float) (mTotalAngle * mBaseDuration) / mBaseDistance);
					}
				}
				
				// Reset on every start, so the angle already applied begins at zero.
				mCurAngle = 0;
				
				super.onStart();
			}
			
			@Override
			protected void onStep(float normalizedTime) {
				// The cast truncates toward zero, so the applied angle can lag by under one degree
				// until the final step.
				int targetDeg = (int) (mTotalAngle * normalizedTime);
				
				int curAngle = mPropertyActionTarget.getAngle();
				
				// Adds only the change since the last step to the target's current angle, which
				// keeps angle changes made by others.
				mPropertyActionTarget.setAngle(curAngle + (targetDeg - mCurAngle));
				mCurAngle = targetDeg;
			}	
		}
	}

	/**
	 * Scales the target from its current scale to an absolute toScale value.
	 */
	private static class ScaleActionItem extends RelativeDurationActionItem {

		private Function mToScaleFunction;
		private String mInterpolatorName;

		@Override
		public boolean loadScheme(XmlPullParser xpp,
				final AbstractThemePackage res) {

			ArrayList<String> tagNameStack = new ArrayList<String>();

			try {
				for (int evtType = xpp.getEventType(); true; evtType = xpp
						.next()) {
					String tagName = xpp.getName();
					if (evtType == XmlPullParser.START_TAG) {
						if (tagName.equals("scale") == false) {
							return Scheme.schemeFail("unknown element "
									+ tagName, xpp.getLineNumber());
						}

						int attrCount = xpp.getAttributeCount();
						for (int i = 0; i < attrCount; i++) {
							String attrName = xpp.getAttributeName(i);
							String attrVal = xpp.getAttributeValue(i);
							if (attrName.equals("toScale")) {
								
								Function f = Function.getFunction(new StringBuffer(attrVal));
								if (!Function.checkLongFunc(f))
									return Scheme.schemeFail("function or condition syntax error " + attrVal, xpp.getLineNumber());
								mToScaleFunction = f;
							} else if (attrName.equals("duration")) {
								if (isFunction(attrVal)) {

									Function f = Function
											.getFunction(new StringBuffer(attrVal));
									if (!Function.checkLongFunc(f))
										return Scheme.schemeFail("function or condition syntax error " + attrVal, xpp.getLineNumber());
									mDurationFunction = f;
								}
							} else if (attrName.equals("interpolator")) {
								boolean ok = false;
								for (int j = 0; j < Scheme.PROPERTY_INTERPOLATOR_TYPE_VALUE.length; j++) {
									if (attrVal
											.equals(Scheme.PROPERTY_INTERPOLATOR_TYPE_VALUE[j])) {
										ok = true;
										break;
									}
								}
								if (ok == false) {
									return Scheme.schemeFail(
											"unknown attribute value " + attrVal,
											xpp.getLineNumber());
								}
								mInterpolatorName = attrVal;
							} else {
								return Scheme.schemeFail("unknown attribute "
										+ attrName, xpp.getLineNumber());
							}
						} // end of attributes loop

						DebugInfo
								.logScheme("[RotateActionItem.loadScheme]<"
										+ tagName + ">");
						tagNameStack.add(tagName);
					} else if (evtType == XmlPullParser.END_TAG) {
						String startTag = tagNameStack
								.get(tagNameStack.size() - 1);
						DebugInfo
								.logScheme("[RotateActionItem.loadScheme]</"
										+ xpp.getName() + ">");
						if (startTag.equals(xpp.getName()) == false) {
							return Scheme.schemeFail("invalid scheme",
									xpp.getLineNumber());
						}
						tagNameStack.remove(tagNameStack.size() - 1);

						if (startTag.equals("scale")) {
							return true;
						}
					}
				}// end of xpp loop
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}

			return Scheme.schemeFail("unknown error");
		}
		
		@Override
		protected ActionRunnable createActionRunnable(ActionTarget target, Iterator<ActionItem> itrActionItem, Handler handler) {
			if (!(target instanceof PropertyActionTarget)) {
				throw new IllegalArgumentException("RotateActionRunnable target's type must be only ObjectActionTarget");
			}
			return new ScaleActionRunnable((PropertyActionTarget)target, this, itrActionItem, handler);
		}
		
		private class ScaleActionRunnable extends AnimationActionRunnable {

			private PropertyActionTarget mPropertyActionTarget;
			
			/** message context */
			private int mToScale;
			private int mFromScale;
			
			public ScaleActionRunnable(PropertyActionTarget propertyActionTarget, ActionItem actionItem, Iterator<ActionItem> itrActionItem, Handler handler) {
				super(propertyActionTarget, actionItem, itrActionItem, handler);
				setInterpolator(mInterpolatorName);
				mPropertyActionTarget = propertyActionTarget;
			}
			
			@Override
			protected void onStart() {
				// The end scale is absolute, unlike rotate, and narrowed to int.
				mToScale = (int)mToScaleFunction.evaluateLong(mPropertyActionTarget);
				// The starting scale is captured at start and used as the fixed base of the
				// interpolation.
				mFromScale = mPropertyActionTarget.getScale();
				
				if (mDurationFunction != null) {
					mDuration = mDurationFunction.evaluateLong(mActionTarget);
				} else {
					if (mBaseDistance < 0) {
						mDuration = mBaseDuration;
					} else {
						// The relative duration uses |toScale| itself, not the distance from the
						// start. For example, "100:300" with toScale 200 gives 600 ms even if the
						// scale starts at 150.
						mDuration = (long) Math.abs((float) (Math.abs(mToScale) * mBaseDuration) / mBaseDistance);
					}
				}
				
				super.onStart();
			}

			@Override
			protected void onStep(float normalizedTime) {
				
				// Linear interpolation, truncated to int when set. For example, from 100 to 200 at
				// t = 0.25 the scale is 125.
				float currentScale = mFromScale + (((float)(mToScale-mFromScale))*normalizedTime);
				mPropertyActionTarget.setScale((int)currentScale);
			}	
		}
	}

	/**
	 * Replaces the target's image with a bitmap loaded at scheme time, blending through a
	 * transition effect.
	 */
	private static class ChangeImageActionItem extends ActionItem {
		/**
		 * Loaded once per item. The same drawable object is passed to every runnable built from
		 * this item.
		 */
		private BitmapDrawable mToImage;
		private String mEffectName = null;
		private Function mDurationFunction;
		private String mInterpolatorName;
		private boolean mToLeft = false;
		private String mImageName;

		@Override
		protected ActionRunnable createActionRunnable(ActionTarget target, Iterator<ActionItem> itrActionItem, Handler handler) {
			if (!(target instanceof ImageActionTarget)) {
				throw new IllegalArgumentException("ChangeImageActionRunnable target's type must be ObjectActionTarget");
			}
			return new ChangeImageActionRunnable((ImageActionTarget)target, this, itrActionItem, handler);
		}
		
		@Override
		public void recycle() {
			super.recycle();
		}

		@Override
		public boolean loadScheme(XmlPullParser xpp,
				final AbstractThemePackage res) {

			ArrayList<String> tagNameStack = new ArrayList<String>();

			try {
				for (int evtType = xpp.getEventType(); true; evtType = xpp
						.next()) {
					String tagName = xpp.getName();
					if (evtType == XmlPullParser.START_TAG) {
						if (tagName.equals("changeImage") == false) {
							return Scheme.schemeFail("unknown element "
									+ tagName, xpp.getLineNumber());
						}

						int attrCount = xpp.getAttributeCount();
						for (int i = 0; i < attrCount; i++) {
							String attrName = xpp.getAttributeName(i);
							String attrVal = xpp.getAttributeValue(i);
							if (attrName.equals("toImage")) {

								// Resolved under metainfo/liveback/ through the theme package, and
								// the result is cast to BitmapDrawable.
								mToImage = (BitmapDrawable) res
										.getThemedDrawableLiveback(
												"metainfo/liveback/"
														+ attrVal, true, false);
								// A missing resource fails the element straight away, before the
								// name or bounds are stored.
								if (mToImage == null) {
									return Scheme.schemeFail("resource not found "
											+ attrVal, xpp.getLineNumber());
								}
								mImageName = attrVal;
								// Bounds are set to the image's intrinsic size once, at load time.
								mToImage.setBounds(0, 0, mToImage
										.getIntrinsicWidth(), mToImage
										.getIntrinsicHeight());
							} else if (attrName.equals("duration")) {

								Function f = Function.getFunction(new StringBuffer(attrVal));
								if (!Function.checkLongFunc(f))
									return Scheme.schemeFail("function or condition syntax error " + attrVal, xpp.getLineNumber());
								mDurationFunction = f;

							} else if (attrName.equals("effect")) {
								if (!Effect.isValidEffect(attrVal)) {
									return Scheme.schemeFail(
											"invalid attribute value " + attrVal,
											xpp.getLineNumber());
								}
								mEffectName = attrVal;
							} else if (attrName.equals("interpolator")) {
								boolean ok = false;
								for (int j = 0; j < Scheme.PROPERTY_INTERPOLATOR_TYPE_VALUE.length; j++) {
									if (attrVal
											.equals(Scheme.PROPERTY_INTERPOLATOR_TYPE_VALUE[j])) {
										ok = true;
										break;
									}
								}
								if (ok == false) {
									return Scheme.schemeFail(
											"unknown attribute value " + attrVal,
											xpp.getLineNumber());
								}
								mInterpolatorName = attrVal;
							} else if (attrName.equals("direction")) {
								boolean ok = false;
								for (int j = 0; j < Scheme.PROPERTY_DIRECTION_TYPE_VALUE.length; j++) {
									if (attrVal
											.equals(Scheme.PROPERTY_DIRECTION_TYPE_VALUE[j])) {
										ok = true;
										break;
									}
								}
								if (ok == false) {
									return Scheme.schemeFail(
											"unknown attribute value " + attrVal,
											xpp.getLineNumber());
								}
								mToLeft = attrVal.equals("left");
							} else {
								return Scheme.schemeFail("unknown attribute "
										+ attrName, xpp.getLineNumber());
							}
						} // end of attributes loop

						DebugInfo.logScheme("[ChangeImageActionItem.loadScheme]<"
								+ tagName + ">");
						tagNameStack.add(tagName);
					} else if (evtType == XmlPullParser.END_TAG) {
						String startTag = tagNameStack
								.get(tagNameStack.size() - 1);
						DebugInfo
								.logScheme("[ChangeImageActionItem.loadScheme]</"
										+ xpp.getName() + ">");
						if (startTag.equals(xpp.getName()) == false) {
							return Scheme.schemeFail("invalid scheme",
									xpp.getLineNumber());
						}
						tagNameStack.remove(tagNameStack.size() - 1);

						if (startTag.equals("changeImage")) {
							// Unlike the other items, the loop breaks instead of returning, so the
							// default effect below is applied. Parser errors return directly from
							// the catch blocks.
							break;
						}
					}
				}// end of xpp loop
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
				return Scheme.schemeFail("unknown error");
			} catch (IOException e2) {
				e2.printStackTrace();
				return Scheme.schemeFail("unknown error");
			}

			// A missing effect attribute becomes "dissolve", so the runnable's Effect.getEffect
			// call receives a name here.
			if (mEffectName == null) {
				mEffectName = "dissolve";
			}
			return true;
		}
		
		private class ChangeImageActionRunnable extends AnimationActionRunnable {

			/**
			 * Each runnable gets its effect when it is constructed, from the name stored at load.
			 */
			final private Effect mTransitionEffect = Effect.getEffect(mEffectName);
		
			private ImageActionTarget mImageActionTarget;
			
			public ChangeImageActionRunnable(ImageActionTarget imageActionTarget, ActionItem actionItem, Iterator<ActionItem> itrActionItem, Handler handler) {
				super(imageActionTarget, actionItem, itrActionItem, handler);
				
				// Starts the effect at 0 before any step runs.
				mTransitionEffect.setNormalize(0.0f);
				mImageActionTarget = imageActionTarget;
				
				// Evaluated once, at construction, against the image target.
				mDuration = mDurationFunction.evaluateLong(mActionTarget);
				setInterpolator(mInterpolatorName);
			}

			@Override
			protected void onStart() {
				// The target receives the new image and the effect before the base start.
				mImageActionTarget.setToImage(mToImage, mImageName);
				mImageActionTarget.setEffect(mTransitionEffect, mToLeft);
				super.onStart();
			}
			
			@Override
			protected void onStep(float normalizedTime) {
				// Only the effect's progress is updated on each step.
				mTransitionEffect.setNormalize(normalizedTime);

				// At normalized time 1 or more, the new image becomes the target's actual image
				// and the effect is cleared with setEffect(null, true).
				if (normalizedTime >= 1.0f) {
					mImageActionTarget.setImage(mToImage);
					mImageActionTarget.setEffect(null, true);	
				}
			}
			

		}
	}

	/**
	 * Fades the target's alpha to a value clamped to 0..255.
	 */
	private static class ChangeAlphaActionItem extends RelativeDurationActionItem {

		private Function mToAlphaFunction;
		private String mInterpolatorName;

		@Override
		protected ActionRunnable createActionRunnable(ActionTarget target, Iterator<ActionItem> itrActionItem, Handler handler) {
			if (!(target instanceof PropertyActionTarget)) {
				throw new IllegalArgumentException("ChangeAlphaActionRunnable target's type must be only ObjectActionTarget");
			}
			return new ChangeAlphaActionRunnable((PropertyActionTarget)target, this, itrActionItem, handler);
		}
		
		@Override
		public boolean loadScheme(XmlPullParser xpp,
				final AbstractThemePackage res) {

			ArrayList<String> tagNameStack = new ArrayList<String>();

			try {
				for (int evtType = xpp.getEventType(); true; evtType = xpp
						.next()) {
					String tagName = xpp.getName();
					if (evtType == XmlPullParser.START_TAG) {
						if (tagName.equals("changeAlpha") == false) {
							return Scheme.schemeFail("unknown element "
									+ tagName, xpp.getLineNumber());
						}

						int attrCount = xpp.getAttributeCount();
						for (int i = 0; i < attrCount; i++) {
							String attrName = xpp.getAttributeName(i);
							String attrVal = xpp.getAttributeValue(i);
							if (attrName.equals("toAlpha")) {
								Function f = Function.getFunction(new StringBuffer(attrVal));
								if (!Function.checkLongFunc(f))
									return Scheme.schemeFail("function or condition syntax error " + attrVal, xpp.getLineNumber());
								mToAlphaFunction = f;
							} else if (attrName.equals("duration")) {
								if (isFunction(attrVal)) {
									Function f = Function.getFunction(new StringBuffer(attrVal));
									if(!Function.checkLongFunc(f))
										return Scheme.schemeFail("function or condition syntax error " + attrVal, xpp.getLineNumber());
									mDurationFunction = f;
								}
							} else if (attrName.equals("interpolator")) {
								boolean ok = false;
								for (int j = 0; j < Scheme.PROPERTY_INTERPOLATOR_TYPE_VALUE.length; j++) {
									if (attrVal.equals(Scheme.PROPERTY_INTERPOLATOR_TYPE_VALUE[j])) {
										ok = true;
										break;
									}
								}
								if (ok == false) {
									return Scheme.schemeFail("unknown attribute value " + attrVal, xpp.getLineNumber());
								}
								mInterpolatorName = attrVal;
							} else {
								return Scheme.schemeFail("unknown attribute "
										+ attrName, xpp.getLineNumber());
							}
						} // end of attributes loop

						DebugInfo.logScheme("[ChangeAlphaActionItem.loadScheme]<"
								+ tagName + ">");
						tagNameStack.add(tagName);
					} else if (evtType == XmlPullParser.END_TAG) {
						String startTag = tagNameStack
								.get(tagNameStack.size() - 1);
						DebugInfo
								.logScheme("[ChangeAlphaActionItem.loadScheme]</"
										+ xpp.getName() + ">");
						if (startTag.equals(xpp.getName()) == false) {
							return Scheme.schemeFail("invalid scheme",
									xpp.getLineNumber());
						}
						tagNameStack.remove(tagNameStack.size() - 1);

						if (startTag.equals("changeAlpha")) {
							return true;
						}
					}
				}// end of xpp loop
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}

			return Scheme.schemeFail("unknown error");
		}
		
		private class ChangeAlphaActionRunnable extends AnimationActionRunnable {

			private PropertyActionTarget mPropertyActionTarget;
			
			/** message context */
			private int mToAlpha;
			private int mFromAlpha;
			
			public ChangeAlphaActionRunnable(PropertyActionTarget propertyActionTarget, ActionItem actionItem, Iterator<ActionItem> itrActionItem, Handler handler) {
				super(propertyActionTarget, actionItem, itrActionItem, handler);
				setInterpolator(mInterpolatorName);
				
				mPropertyActionTarget = propertyActionTarget;
			}
			
			@Override
			protected void onStart() {
				// The starting alpha is read when the animation starts.
				mFromAlpha = this.mPropertyActionTarget.getAlpha();
				// The target is clamped to 0..255; for example, 300 becomes 255 and -20 becomes 0.
				mToAlpha = (int)Math.max(Math.min(mToAlphaFunction.evaluateLong(this.mPropertyActionTarget), 255L), 0L);
				
				if (mDurationFunction != null) {
					mDuration = mDurationFunction.evaluateLong(mActionTarget);
				} else {
					if (mBaseDistance < 0) {
						mDuration = mBaseDuration;
					} else {
						// The alpha distance is the magnitude of from minus to. For example, fading from
						// 255 to 0 with "255:1000" gives (255 * 1000) / 255 = 1000 ms.
						mDuration = (long) Math.abs((float) ((mFromAlpha-mToAlpha) * mBaseDuration) / mBaseDistance);
					}
				}
				
				super.onStart();
			}
			
			@Override
			protected void onStep(float normalizedTime) {
				// The interpolated offset is truncated before the start value is added. Example:
				// from 255 to 0 at t = 0.5 gives (int)(-127.5) = -127, so the alpha is 128.
				int alpha = (int)((((float)(mToAlpha-mFromAlpha))*normalizedTime));
				mPropertyActionTarget.setAlpha(alpha+mFromAlpha);
			}	
		}
	}

	/**
	 * Cancels the target's action. The element has no attributes to read.
	 */
	private static class CancelActionItem extends ActionItem {

		@Override
		public boolean loadScheme(XmlPullParser xpp,
				final AbstractThemePackage res) {

			ArrayList<String> tagNameStack = new ArrayList<String>();

			try {
				for (int evtType = xpp.getEventType(); true; evtType = xpp
						.next()) {
					String tagName = xpp.getName();
					if (evtType == XmlPullParser.START_TAG) {
						// Only a cancel tag is accepted, and any attributes on it are ignored.
						if (tagName.equals("cancel") == false) {
							return Scheme.schemeFail("unknown element "
									+ tagName, xpp.getLineNumber());
						}

						DebugInfo.logScheme("[CancelActionItem.loadScheme]<"
								+ tagName + ">");
						tagNameStack.add(tagName);
					} else if (evtType == XmlPullParser.END_TAG) {
						String startTag = tagNameStack
								.get(tagNameStack.size() - 1);
						DebugInfo
								.logScheme("[CancelActionItem.loadScheme]</"
										+ xpp.getName() + ">");
						if (startTag.equals(xpp.getName()) == false) {
							return Scheme.schemeFail("invalid scheme",
									xpp.getLineNumber());
						}
						tagNameStack.remove(tagNameStack.size() - 1);

						if (startTag.equals("cancel")) {
							return true;
						}
					}
				}// end of xpp loop
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}

			return Scheme.schemeFail("unknown error");
		}
		
		@Override
		protected ActionRunnable createActionRunnable(ActionTarget target, Iterator<ActionItem> itrActionItem, Handler handler) {
			return new CancelActionRunnable(target, this, itrActionItem, handler);
		}
		
		private class CancelActionRunnable extends ActionRunnable {
			
			public CancelActionRunnable(ActionTarget target, ActionItem actionItem, Iterator<ActionItem> itrActionItem, Handler handler) {
				super(target, actionItem, itrActionItem, handler);
			}
			
			@Override
			public void run() {
				DebugInfo.logAction("[CancelActionRunnable.run]");
				// The cancel request goes to the target before the base run.
				mActionTarget.cancelAction();
				super.run();
			}
		}	
	}
}
