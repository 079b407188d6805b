/*
 * Drives scripted behaviour for one ActionTarget in a tree of Actioners, turning touch, state,
 * time, date, focus, power, battery and screen events into posted action sequences. Triggers come
 * from loadScheme or setTriggerItemList; apply scans them, fires the triggers for the current
 * state, registers with the shared broadcast receivers, and then runs the time and date triggers
 * once for the current moment. A fired trigger yields DoItems, and each one resolves its action
 * name by walking up the parent chain and its target by searching children, siblings and
 * ancestors. Running ActionRunnables are tracked so pause, resume and cancel can reach them. A
 * static variable map and static command listeners are shared by every instance.
 */
package com.prinedex.theme.sskin.liveback.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Handler;
import android.text.format.Time;

import com.prinedex.theme.sskin.AbstractThemePackage;
import com.prinedex.theme.sskin.liveback.common.DebugInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Instances are linked into a tree with attach/detatch; the tree is used both to find where an
 * action name is defined and to resolve a DoItem target by id.
 */
public final class Actioner {
	/**
	 * Matched against DoItem targets and against ids passed to getActionerById; null never matches
	 * a child or sibling lookup.
	 */
	String mActionerId;

	private ActionTarget mActionTarget;
	/**
	 * The state fed to StateTriggers; setActionState re-runs the matching triggers at once.
	 */
	String mActionState;

	/**
	 * Set only through attach and cleared by detatch, so parent and child lists stay in step.
	 */
	private Actioner mParentActioner = null;

	private ActionManager mActionManager;

	/**
	 * May be owned (built by loadScheme) or borrowed (set by setTriggerItemList); only an owned
	 * list is cleared on recycle.
	 */
	private ArrayList<Trigger> mTriggers = null;

	/**
	 * Created lazily by the first applyAction, so it binds to the looper of the thread that first
	 * applies an action.
	 */
	private Handler mHandler = null;
	// 액션러의 값을 실행 된 Action을 추가/삭제한다.
	private ArrayList<ActionRunnable> mCurrentActionRunnableList = new ArrayList<ActionRunnable>();
	/**
	 * Holds runnables flagged mTimeAction; the other list holds the rest, and addCurrentAction
	 * picks the list by that flag.
	 */
	private ArrayList<ActionRunnable> mCurrentTimeActionRunnableList = new ArrayList<ActionRunnable>();

	// 현재 Actioner(this)에 종속된 Child Actioner를 추가/삭제한다.
	private ArrayList<Actioner> mChildActionerList = new ArrayList<Actioner>();
	/**
	 * Static, so a value set through any Actioner is visible to every other one; the typed getters
	 * fall back to a default when the key is missing or holds another type.
	 */
	static private Map<String, Object> sVariableMap = new HashMap<String, Object>();
	/**
	 * Filled by the power receiver, for example "battery" mapped to the latest percentage before
	 * onSystemChange("battery") is called.
	 */
	private Map<String, Object> mTriggerExtraValueMap = new HashMap<String, Object>(); 

	protected boolean mForcePause = false;
	/**
	 * True once setTriggerItemList has supplied the list, which stops recycle from clearing a list
	 * this instance does not own.
	 */
	private boolean mBorrowTrigger = false;

	/**
	 * Guards pause and resume so repeated calls do nothing, and makes applyAction pause new
	 * runnables instead of posting them while false.
	 */
	private boolean mResumed = false;
	/**
	 * These flags are computed in apply and decide which shared receivers bindImpl and unbindImpl
	 * register with.
	 */
	private boolean mHasTimeTrigger = false;
	private boolean mHasDateTrigger = false;
	private boolean mHasPowerTrigger = false;
	private boolean mHasBatteryTrigger = false;
	private boolean mHasScreenTrigger = false;
	/**
	 * Tracks whether bindImpl has completed, so bind only acts when the requested state differs.
	 */
	private boolean mBindAction = false;

	public Actioner(ActionTarget actionTarget) {
		mActionTarget = actionTarget;
	}

	public ActionTarget getActionTarget() {
		return mActionTarget;
	}

	/**
	 * A null parent is ignored, leaving any existing parent link in place.
	 */
	public void attach(Actioner parent) {
		if (parent != null) {
			mParentActioner = parent;
			mParentActioner.addChild(this);
		}
	}

	public void detatch() {
		if (mParentActioner != null) {
			mParentActioner.removeChild(this);
			mParentActioner = null;
		}
	}

	void addChild(Actioner actioner) {
		if (!mChildActionerList.contains(actioner)) {
			mChildActionerList.add(actioner);
		}
	}

	void removeChild(Actioner actioner) {
		if (mChildActionerList.contains(actioner)) {
			mChildActionerList.remove(actioner);
		}
	}

	public void setActionerId(String actionerId) {
		mActionerId = actionerId;
	}

	public String getActionerId() {
		return mActionerId;
	}

	public String getActionState() {
		return mActionState;
	}

	/**
	 * Setting the same state again still fires the matching state triggers.
	 */
	public void setActionState(String actionState) {
		mActionState = actionState;
		onStateChanged(mActionState);
	}

	public ActionManager getActionManager() {
		return mActionManager;
	}

	/**
	 * An owned list is cleared before being replaced, but a previously borrowed list is left alone
	 * because another owner may still use it.
	 */
	public void setTriggerItemList(ArrayList<Trigger> triggerItemList) {
		if (mTriggers != null && !mBorrowTrigger) {
			mTriggers.clear();
		}
		mBorrowTrigger = true;
		mTriggers = triggerItemList;
	}

	public ArrayList<Trigger> getTriggerItemList() {
		return mTriggers;
	}

	/**
	 * Duplicates are ignored, so posting the same runnable twice keeps one entry.
	 */
	void addCurrentAction(ActionRunnable actionRunnable) {
		ArrayList<ActionRunnable> list = actionRunnable.mTimeAction ? 
				mCurrentTimeActionRunnableList : mCurrentActionRunnableList;
		if (!list.contains(actionRunnable)) {
			list.add(actionRunnable);
		}
	}

	void removeCurrentAction(ActionRunnable actionRunnable) {
		ArrayList<ActionRunnable> list = actionRunnable.mTimeAction ? 
				mCurrentTimeActionRunnableList : mCurrentActionRunnableList;
		if (list.contains(actionRunnable)) {
			list.remove(actionRunnable);
		}
	}

	public void pauseAction() {
		for (ActionRunnable actionRunnable : mCurrentActionRunnableList) {
			actionRunnable.pauseAction();
		}
		for (ActionRunnable actionRunnable : mCurrentTimeActionRunnableList) {
			actionRunnable.pauseAction();
		}
	}

	public void resumeAction() {
		for (ActionRunnable actionRunnable : mCurrentActionRunnableList) {
			actionRunnable.resumeAction();
		}
		for (ActionRunnable actionRunnable : mCurrentTimeActionRunnableList) {
			actionRunnable.resumeAction();
		}
	}

	/**
	 * Started animation runnables get onStop before cancelAction so their stop logic runs; both
	 * lists are emptied afterwards, so a later pause or resume finds nothing from before.
	 */
	public void cancelAction() {
		for (ActionRunnable actionRunnable : mCurrentActionRunnableList) {
			if (actionRunnable instanceof ActionRunnable.AnimationActionRunnable) {
				ActionRunnable.AnimationActionRunnable aar = (ActionRunnable.AnimationActionRunnable)actionRunnable;
				if (aar.mStarted) {
					aar.onStop();
				}
			}
			actionRunnable.cancelAction();
		}
		mCurrentActionRunnableList.clear();

		for (ActionRunnable actionRunnable : mCurrentTimeActionRunnableList) {
			if (actionRunnable instanceof ActionRunnable.AnimationActionRunnable) {
				ActionRunnable.AnimationActionRunnable aar = (ActionRunnable.AnimationActionRunnable)actionRunnable;
				if (aar.mStarted) {
					aar.onStop();
				}
			}
			actionRunnable.cancelAction();
		}
		mCurrentTimeActionRunnableList.clear();
	}

	/**
	 * Only the time and date flags are reset here; the power, battery and screen flags stay true
	 * once found. The order matters: state triggers fire first, bind then registers with the
	 * receivers, and the time and date setup passes run last so triggers whose term covers now act
	 * without waiting for the next broadcast.
	 */
	public void apply() {
		mHasDateTrigger = false;
		mHasTimeTrigger = false;
		if (mTriggers != null) {
			for (Trigger trigger : mTriggers) {
				// The else-if chain means a TimeTrigger found after the flag is set falls through
				// to the DateTrigger and SystemTrigger checks, which it does not match.
				if (!mHasTimeTrigger && trigger instanceof TimeTrigger) {
					mHasTimeTrigger = true;
				} else if (!mHasDateTrigger && trigger instanceof DateTrigger) {
					mHasDateTrigger = true;
				} else if (trigger instanceof SystemTrigger) {
					SystemTrigger st = (SystemTrigger)trigger;
					if (!mHasPowerTrigger && (st.isType("powerConnected") || st.isType("powerDisconnected"))) {
						mHasPowerTrigger = true;
					}
					if (!mHasBatteryTrigger && st.isType("battery")) {
						mHasBatteryTrigger = true;
					}
					if (!mHasScreenTrigger && (st.isType("screenOn") || st.isType("screenOff"))) {
						mHasScreenTrigger = true;
					}
				}
			}
		}

		onStateChanged(mActionState);
		bind(true);

		// The time setup uses the current wall clock, while the date setup reads the month and day
		// cached by the receiver singleton, which holds 1-based months.
		if (mHasTimeTrigger) {
			Time time = new Time();
			long timeMilis = System.currentTimeMillis();
			time.set(timeMilis);
			onTimeSetup(time);
		}
		if (mHasDateTrigger) {
			onDateSetup(TimeBroadcastReceiver.getInstance().getMonth(), TimeBroadcastReceiver.getInstance().getDay());
		}
	}

	/**
	 * The ActionManager is recycled before the receivers are unbound, and detatch comes last so
	 * the parent stops seeing this child only after its resources are released.
	 */
	public void recycle() {
		if (mActionManager != null) {
			mActionManager.recycle();
			mActionManager = null;
		}
		if (!mBorrowTrigger && mTriggers != null) {
			mTriggers.clear();
			mTriggers = null;
		}
		bind(false);
		detatch();
	}

	/**
	 * Idempotent: calling bind(true) twice registers once, because the second call sees
	 * mBindAction already true.
	 */
	public void bind(boolean bind) {
		if (bind != mBindAction) {
			if (bind) {
				bindImpl();
			} else {
				unbindImpl();
			}
		}
	}

	/**
	 * If the target is null at the time or date step, the method returns early and mBindAction
	 * stays false, so a later bind(true) tries again.
	 */
	private void bindImpl() {
		if (mHasTimeTrigger) {
			ActionTarget actionTarget = getActionTarget();
			if (actionTarget == null)
				return;
			// The receiver registers itself with this target's Context only when it gets its first
			// listener.
			TimeBroadcastReceiver.getInstance().add(
					actionTarget.getContext(), this, TimeBroadcastReceiver.TRIGGER_TYPE.TRIGGER_TYPE_TIME);
		}
		if (mHasDateTrigger) {
			ActionTarget actionTarget = getActionTarget();
			if (actionTarget == null)
				return;
			TimeBroadcastReceiver.getInstance().add(
					actionTarget.getContext(), this, TimeBroadcastReceiver.TRIGGER_TYPE.TRIGGER_TYPE_DATE);
		}
		if (mHasScreenTrigger) {
			ActionTarget actionTarget = getActionTarget();
			ScreenBroadcastReceiver.getInstance().add(
					actionTarget.getContext(), this);
		}
		if (mHasPowerTrigger) {
			ActionTarget actionTarget = getActionTarget();
			PowerBroadcastReceiver.getInstance().add(actionTarget.getContext(), 
					this, PowerBroadcastReceiver.TRIGGER_TYPE.TRIGGER_TYPE_POWER);
		}
		if (mHasBatteryTrigger) {
			ActionTarget actionTarget = getActionTarget();
			PowerBroadcastReceiver.getInstance().add(actionTarget.getContext(), 
					this, PowerBroadcastReceiver.TRIGGER_TYPE.TRIGGER_TYPE_BATTERY);
		}
		mBindAction = true;
	}

	/**
	 * Mirrors bindImpl; the shared receivers unregister themselves once their last listener is
	 * removed.
	 */
	private void unbindImpl() {
		if (mHasTimeTrigger) {
			ActionTarget actionTarget = getActionTarget();
			if (actionTarget == null)
				return;
			Context context = actionTarget.getContext();
			TimeBroadcastReceiver.getInstance().remove(
					context, this, TimeBroadcastReceiver.TRIGGER_TYPE.TRIGGER_TYPE_TIME);
		}
		if (mHasDateTrigger) {
			ActionTarget actionTarget = getActionTarget();
			if (actionTarget == null)
				return;
			Context context = actionTarget.getContext();
			TimeBroadcastReceiver.getInstance().remove(
					context, this, TimeBroadcastReceiver.TRIGGER_TYPE.TRIGGER_TYPE_DATE);
		}
		if (mHasScreenTrigger) {
			ActionTarget actionTarget = getActionTarget();
			if (actionTarget == null)
				return;
			ScreenBroadcastReceiver.getInstance().remove(
					actionTarget.getContext(), this);
		}
		if (mHasPowerTrigger) {
			ActionTarget actionTarget = getActionTarget();
			PowerBroadcastReceiver.getInstance().remove(actionTarget.getContext(), 
					this, PowerBroadcastReceiver.TRIGGER_TYPE.TRIGGER_TYPE_POWER);
		}
		if (mHasBatteryTrigger) {
			ActionTarget actionTarget = getActionTarget();
			PowerBroadcastReceiver.getInstance().remove(actionTarget.getContext(), 
					this, PowerBroadcastReceiver.TRIGGER_TYPE.TRIGGER_TYPE_BATTERY);
		}
		mBindAction = false;
	}

	/**
	 * Recycles any previous manager before replacing it, so loaded action sequences are never kept
	 * from an earlier scheme.
	 */
	protected ActionManager createActionManager() {
		if (mActionManager != null) {
			mActionManager.recycle();
		}
		mActionManager = new ActionManager();
		return mActionManager;
	}

	/**
	 * Returns false only when there is nothing to post; otherwise every DoItem is posted in list
	 * order.
	 */
	private boolean onReceiveAction(ArrayList<DoItem> doItems, int x, int y) {
		if (doItems == null)
			return false;
		for (DoItem doItem : doItems) {
			postDoItem(doItem, x, y);
		}
		return true;
	}

	private boolean onReceiveAction(ArrayList<DoItem> doItems, long elapsedSecond) {
		if (doItems == null)
			return false;
		for (DoItem doItem : doItems) {
			postDoItem(doItem, elapsedSecond);
		}
		return true;
	}

	/**
	 * Walks from this Actioner up through its parents to the nearest one whose ActionManager
	 * defines doItem.mActionName. It stops at the first such Actioner even when no target
	 * resolves. The target is still looked up from this Actioner, so ids are relative to where the
	 * trigger fired, not to where the action was defined.
	 */
	private void postDoItem(DoItem doItem, int x, int y) {
		Actioner actioner = this;
		while (actioner != null) {
			if (actioner.mActionManager == null) {
				actioner = actioner.mParentActioner;
				continue;
			}
			ArrayList<ActionSequence> actionSequenceList = actioner.mActionManager.getActionSequenceList(doItem.mActionName);
			if (actionSequenceList == null) {
				actioner = actioner.mParentActioner;
				continue;
			}
			for (ActionSequence actionSequence : actionSequenceList) {
				Actioner targetActioner = findTargetActioner(doItem.mTarget);
				if (targetActioner != null) 
					actioner.mActionManager.postActionSequence(targetActioner, actionSequence, x, y);
			}
			break;
		}
	}

	/**
	 * Same lookup as the touch variant, but the sequences are posted with an elapsed-seconds value
	 * instead of a touch point.
	 */
	private void postDoItem(DoItem doItem, long elapsedSecond) {
		Actioner actioner = this;
		while (actioner != null) {
			if (actioner.mActionManager == null) {
				actioner = actioner.mParentActioner;
				continue;
			}
			ArrayList<ActionSequence> actionSequenceList = actioner.mActionManager.getActionSequenceList(doItem.mActionName);
			if (actionSequenceList == null) {
				actioner = actioner.mParentActioner;
				continue;
			}
			for (ActionSequence actionSequence : actionSequenceList) {
				Actioner targetActioner = findTargetActioner(doItem.mTarget);
				if (targetActioner != null) {
					actioner.mActionManager.postActionSequence(targetActioner, actionSequence, elapsedSecond);
				}
			}
			break;
		}
	}

	/**
	 * Only the non-time runnables are paused here; the second log line just reports how many time
	 * runnables exist.
	 */
	public void pause() {
		if (mResumed) {
			DebugInfo.logAction("[Actioner.pause]actioner(" + getActionerId() + ") action runnable size=" + mCurrentActionRunnableList.size());
			for (ActionRunnable runnable : mCurrentActionRunnableList) {
				runnable.pause();
			}
			DebugInfo.logAction("[Actioner.pause]actioner(" + getActionerId() + ") time runnable size=" + mCurrentTimeActionRunnableList.size());
			mResumed = false;
		}
	}

	/**
	 * Animation runnables resume only if they are paused, so one that is still running is not
	 * restarted; other runnables always get resume().
	 */
	public void resume() {
		if (!mResumed) {
			DebugInfo.logAction("[Actioner.resume]actioner(" + getActionerId() + ") action runnable size=" + mCurrentActionRunnableList.size());
			for (ActionRunnable runnable : mCurrentActionRunnableList) {
				if (runnable instanceof ActionRunnable.AnimationActionRunnable) {
					ActionRunnable.AnimationActionRunnable aar = (ActionRunnable.AnimationActionRunnable)runnable;
					if (aar.isPaused())
						aar.resume();
				} else {
					runnable.resume();
				}
			}
			mResumed = true;
		}
	}

	/**
	 * Only the first item becomes a runnable, because of the break at the end of the loop body;
	 * getActionRunnable receives the iterator already positioned after that item. An empty list
	 * posts nothing. If the Actioner is not resumed, the runnable is tracked but paused instead of
	 * posted, so a later resume can start it.
	 */
	public void applyAction(ArrayList<ActionItem> actionItemList, int x, int y) {
		for (Iterator<ActionItem> it = actionItemList.iterator(); it.hasNext();) {
			ActionItem actionItem = it.next();
			if (mHandler == null)
				mHandler = new Handler();
			ActionRunnable actionRunnable = actionItem.getActionRunnable(mActionTarget, it, mHandler);
			if (actionRunnable != null) {
				addCurrentAction(actionRunnable);
				if (mResumed) {
					mHandler.post(actionRunnable);
				} else {
					actionRunnable.pause();
				}
			}
			break;
		}
	}

	/**
	 * Unlike the touch variant, the runnable is posted even when the Actioner is not resumed, and
	 * only animation runnables are tracked for later pause or cancel.
	 */
	public void applyAction(ArrayList<ActionItem> actionItemList, long elapsedSecond) {
		for (Iterator<ActionItem> it = actionItemList.iterator(); it.hasNext();) {
			ActionItem actionItem = it.next();
			if (mHandler == null)
				mHandler = new Handler();
			ActionRunnable actionRunnable = actionItem.getActionRunnable(mActionTarget, it, mHandler);
			if (actionRunnable != null) {
				actionRunnable.mElapsedSecond = elapsedSecond;
				actionRunnable.mTimeAction = true;
				if (actionRunnable instanceof ActionRunnable.AnimationActionRunnable) {
					addCurrentAction(actionRunnable);
				}
				mHandler.post(actionRunnable);
			}
			break;
		}
	}

	public Actioner getActionerById(String actionerId) {
		return findTargetActioner(actionerId);
	}

	/**
	 * Every trigger with a matching id is changed, not just the first; null or empty ids are
	 * ignored.
	 */
	public void enableTrigger(String triggerId, boolean enable) {
		if (triggerId == null || triggerId.length() == 0) {
			return;
		}
		for (Trigger trigger : mTriggers) {
			if (trigger.mTriggerId != null && triggerId.equals(trigger.mTriggerId)) {
				trigger.mEnabled = enable;
			}
		}
	}

	/**
	 * Returns the flag of the first trigger with a matching id, or false when the id is null,
	 * empty or unknown.
	 */
	public boolean isTriggerEnable(String triggerId) {
		if (triggerId == null || triggerId.length() == 0) {
			return false;
		}
		for (Trigger trigger : mTriggers) {
			if (trigger.mTriggerId != null && triggerId.equals(trigger.mTriggerId))
				return trigger.mEnabled;
		}
		return false;
	}

	/**
	 * Searches direct children only; deeper levels are reached by the callers calling it on each
	 * child.
	 */
	private Actioner findChildActioner(String actionerId) {
		Actioner childActioner;
		for (Iterator<Actioner> it = mChildActionerList.iterator(); it.hasNext();) {
			childActioner = it.next();
			if (childActioner.mActionerId != null && childActioner.mActionerId.equals(actionerId))
				return childActioner;
		}
		return null;
	}

	/**
	 * Checks the parent, then each sibling and that sibling's direct children, skipping this node,
	 * and then repeats the same search one level higher. For example, a cousin two levels up is
	 * found on the second recursion. Returns null after the root.
	 */
	private Actioner findParentActioner(String actionerId) {
		if (mParentActioner == null)
			return null;

		if (actionerId.equals(mParentActioner.mActionerId))
			return mParentActioner;
		ArrayList<Actioner> brotherActionerList = mParentActioner.mChildActionerList;
		Actioner otherActioner;
		for (Iterator<Actioner> it = brotherActionerList.iterator(); it.hasNext();) {
			otherActioner = it.next();
			if (this == otherActioner)
				continue;
			if (actionerId.equals(otherActioner.mActionerId))
				return otherActioner;
			Actioner childActioner = otherActioner.findChildActioner(actionerId);
			if (childActioner != null)
				return childActioner;
		}
		return mParentActioner.findParentActioner(actionerId);
	}

	/**
	 * Null, "this" or this Actioner's own id resolve to itself. Otherwise it searches direct
	 * children and their children first, then parents, siblings and their children up the tree.
	 * The result is null if nothing matches.
	 */
	private Actioner findTargetActioner(String actionerId) {
		Actioner actioner;
		if (actionerId == null || actionerId.equals("this") || actionerId.equals(mActionerId)) {
			actioner = this;
		} else {
			// (1) Check if Target Actioner is Children Actioner 
			Actioner childActioner;
			for (Iterator<Actioner> it = mChildActionerList.iterator(); it.hasNext();) {
				childActioner = it.next();
				if (childActioner.mActionerId != null && childActioner.mActionerId.equals(actionerId)) {
					return childActioner;
				}
				// Find Child Actioner
				actioner = childActioner.findChildActioner(actionerId);
				if (actioner != null) {
					return actioner;
				}
			}
			// (2) If Target Actioner is Parents' Brother Actioner
			actioner = findParentActioner(actionerId);
		}
		return actioner;
	}

	// Actioner가 관할하는 영역의 터치 후 발생된 위치 정보를 이용해 터치 처리를 한다.
	public boolean onTouch(int x, int y) {
		return onTouch(this, x, y);
	}

	/**
	 * The triggers always come from this Actioner, while the geometry and the Actioner used for
	 * DoItem lookup come from triggerActioner. The return value reports only whether the point is
	 * inside the scaled target bounds, whatever any trigger did.
	 */
	public boolean onTouch(Actioner triggerActioner, int x, int y) {
		ActionTarget actionTarget = triggerActioner.getActionTarget();
		float ratioW = actionTarget.getFitRatioWidth();
		float ratioH = actionTarget.getFitRatioHeight();

		// Target geometry is scaled by the fit ratios first; for example, posX 20 with ratioW 1.5
		// gives 30.
		int posX = (int)(actionTarget.getPosX() * ratioW);
		int posY = (int)(actionTarget.getPosY() * ratioH);
		int width = (int)(actionTarget.getWidth() * ratioW);
		int height = (int)(actionTarget.getHeight() * ratioH);

		int scale = 100;
		if (actionTarget instanceof ActionTarget.PropertyActionTarget) {
			ActionTarget.PropertyActionTarget pat = (ActionTarget.PropertyActionTarget)actionTarget;
			scale = pat.getScale();
			// Scales the bounds about their centre. For example, posX 10 and width 100 at scale
			// 150 give offset 50, centre 60, new offset 75, so posX becomes -15 and width 150.
			// Halving by shift and doubling back loses one pixel on odd sizes.
			if (scale != 100) {
				int offsetX = width >> 1;
				int offsetY = height >> 1;
				int centerX = posX + offsetX;
				int centerY = posY + offsetY;
				float fScale = scale / 100.0F;
				offsetX = (int)(offsetX * fScale);
				offsetY = (int)(offsetY * fScale);
				posX = centerX - offsetX;
				posY = centerY - offsetY;
				width = offsetX << 1;
				height = offsetY << 1;
			}
		}
		int bottom = posY + height;
		int right = posX + width;
		if (mTriggers != null) {
			for (Trigger trigger : mTriggers) {
				if (trigger.mEnabled && trigger instanceof TouchTrigger) {
					TouchTrigger touchTrigger = (TouchTrigger)trigger;
					Rect triggerRect = touchTrigger.getTouchRegion();
					Rect touchRect;
					if (triggerRect != null) {
						// Trigger regions are stored relative to the target and in unscaled units,
						// so they are multiplied by the same ratios before use.
						touchRect = new Rect(
								(int)(triggerRect.left * ratioW), 
								(int)(triggerRect.top * ratioH), 
								(int)(triggerRect.right * ratioW), 
								(int)(triggerRect.bottom * ratioH));
						// The touch region is scaled around its own centre and then moved so its
						// centre sits where the scaled target puts it, relative to the target's
						// top-left.
						if (scale != 100) {
							int offsetX = touchRect.width() >> 1;
							int offsetY = touchRect.height() >> 1;
							int centerX = touchRect.left + offsetX;
							int centerY = touchRect.top + offsetY;
							float fScale = scale / 100.0F;
							offsetX = (int)(offsetX * fScale);
							offsetY = (int)(offsetY * fScale);
							touchRect.left = centerX - offsetX;
							touchRect.top = centerY - offsetY;
							touchRect.right = centerX + offsetX;
							touchRect.bottom = centerY + offsetY;
							// With the target from the scale example (posX -15, fScale 1.5) and a
							// region from 20 to 40, the centre is 30 and the offset 10 grows to
							// 15, giving 15 to 45. The shift is -15 + 45 - 30 = 0, so the region
							// stays centred at 30, matching its place inside the scaled target.
							touchRect.offset(posX + (int)(centerX * fScale) - centerX, posY + (int)(centerY * fScale) - centerY);
						} else {
							touchRect.offset(posX, posY);
						}
					} else {
						// With no region of its own, a touch trigger covers the whole scaled
						// target.
						touchRect = new Rect(posX, posY, right, bottom);
					}
					// Rect.contains excludes the right and bottom edges, matching the half-open
					// test used for the return value.
					if (touchRect.contains(x, y)) {
						ArrayList<DoItem> doItems = touchTrigger.getDoItemList(triggerActioner);
						if (doItems != null) {
							triggerActioner.onReceiveAction(doItems, x, y);
						}
					}
				}
			}
		}
		boolean rt = (posX <= x && x < right) && (posY <= y && y < bottom);
		return rt;
	}

	/**
	 * Null state or no triggers does nothing; every enabled StateTrigger matching the state fires,
	 * in list order.
	 */
	public void onStateChanged(String state) {
		if (state != null && mTriggers != null) {
			for (Trigger trigger : mTriggers) {
				if (trigger.mEnabled && trigger instanceof StateTrigger) {
					StateTrigger stateTrigger = (StateTrigger)trigger;
					if (stateTrigger.isState(state)) {
						ArrayList<DoItem> doItems = stateTrigger.getDoItemList(this);
						if (doItems != null) {
							// Coordinates of -1 are passed because these events carry no touch
							// position.
							onReceiveAction(doItems, -1, -1);
						}
					}
				}
			}
		}
	}

	/**
	 * Called on each minute tick; only triggers whose isTriggerTime matches fire, with 0 as the
	 * elapsed value.
	 */
	public void onTimeChanged(Time time) {
		if (mTriggers != null && mActionTarget != null) {
			for (Trigger trigger : mTriggers) {
				if (trigger.mEnabled && trigger instanceof TimeTrigger) {
					TimeTrigger timeTrigger = (TimeTrigger)trigger;
					if (timeTrigger.isTriggerTime(time)) {
						ArrayList<DoItem> doItems = timeTrigger.getDoItemList(this);
						if (doItems != null) {
							onReceiveAction(doItems, 0L);
						}
					}
				}
			}
		}
	}

	/**
	 * Collects all matching triggers first and then fires them, so the enabled flags are checked
	 * before any DoItem runs. The setup paths pass 60000 where the tick path passes 0.
	 */
	public void onTimeSetup(Time time) {
		if (mTriggers != null && mActionTarget != null) {
			ArrayList<TimeTrigger> timeTriggerList = null;
			for (Trigger trigger : mTriggers) {
				if (trigger.mEnabled && trigger instanceof TimeTrigger) {
					TimeTrigger timeTrigger = (TimeTrigger)trigger;
					if (timeTrigger.isTerm(time)) {
						if (timeTriggerList == null)
							timeTriggerList = new ArrayList<TimeTrigger>();
						timeTriggerList.add(timeTrigger);
					}
				}
			}
			if (timeTriggerList != null) {
				for (TimeTrigger timeTrigger : timeTriggerList) {
					ArrayList<DoItem> doItems = timeTrigger.getDoItemList(this);
					if (doItems != null) {
						onReceiveAction(doItems, 60000L);
					}
				}
			}
		}
	}

	/**
	 * Runs only when the receiver sees the month or day differ from its cached value on a tick.
	 */
	public void onDateChanged(int month, int day) {
		if (mTriggers != null && mActionTarget != null) {
			for (Trigger trigger : mTriggers) {
				if (trigger.mEnabled && trigger instanceof DateTrigger) {
					DateTrigger dateTrigger = (DateTrigger)trigger;
					if (dateTrigger.isTriggerDate(month, day)) {
						ArrayList<DoItem> doItems = dateTrigger.getDoItemList(this);
						if (doItems != null) {
							onReceiveAction(doItems, -1, -1);
						}
					}
				}
			}
		}
	}

	/**
	 * Called from apply and after clock or time-zone changes, and fires each enabled DateTrigger
	 * whose isTerm covers the given day.
	 */
	public void onDateSetup(int month, int day) {
		if (mTriggers != null && mActionTarget != null) {
			for (Trigger trigger : mTriggers) {
				if (trigger instanceof DateTrigger) {
					if (!trigger.mEnabled)
						continue;
					DateTrigger dateTrigger = (DateTrigger)trigger;
					if (dateTrigger.isTerm(month, day)) {
						ArrayList<DoItem> doItems = dateTrigger.getDoItemList(this);
						if (doItems != null) {
							onReceiveAction(doItems, 1000000L);
						}
					}
				}
			}
		}
	}

	/**
	 * Unlike touch, state, time and date, this does not consult mEnabled.
	 */
	public void onFocusSet() {
		if (mTriggers != null) {
			for (Trigger trigger : mTriggers) {
				if (trigger instanceof FocusTrigger) {
					FocusTrigger focusTrigger = (FocusTrigger)trigger;
					ArrayList<DoItem> doItems = focusTrigger.getDoItemList(this);
					if (doItems != null) {
						onReceiveAction(doItems, -1, -1);
					}
				}
			}
		}

	}

	/**
	 * Type strings come from the receivers below, for example "screenOn" or "battery"; mEnabled is
	 * not consulted here either.
	 */
	public void onSystemChange(String type) {
		if (mTriggers != null) {
			for (Trigger trigger : mTriggers) {
				if (trigger instanceof SystemTrigger) {
					SystemTrigger systemTrigger = (SystemTrigger)trigger;
					if (systemTrigger.isType(type)) {
						ArrayList<DoItem> doItems = systemTrigger.getDoItemList(this);
						if (doItems != null) {
							onReceiveAction(doItems, -1, -1);
						}
					}
				}
			}
		}
	}

	/**
	 * Handles one START_TAG at a time. Trigger tags append a Trigger and an "action" tag feeds the
	 * ActionManager. Any other tag, a non-start event, a failed sub-load or an
	 * XmlPullParserException returns false.
	 */
	public boolean loadScheme(XmlPullParser xpp, AbstractThemePackage themePackage) {
		boolean result = false;
		try {
			int type = xpp.getEventType();
			String itemName = xpp.getName();
			if (type == XmlPullParser.START_TAG) {
				if (Trigger.isTrigger(itemName)) {
					Trigger trigger = Trigger.obtainTrigger(this, itemName);
					if (!trigger.loadScheme(xpp, themePackage))
						return result;
					if (mTriggers == null)
						mTriggers = new ArrayList<Trigger>();
					mTriggers.add(trigger);
				} else if (itemName.equals("action")) {
					if (mActionManager == null)
						mActionManager = createActionManager();
					if (!mActionManager.loadScheme(xpp, themePackage))
						return result;
				} else {
					return result;
				}
				result = true;
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return result;
	}

	void saveTriggerExtraValue(String type, Object value) {
		mTriggerExtraValueMap.put(type, value);
	}

	public static void setLong(String key, long value) {
		sVariableMap.put(key, value);
	}

	/**
	 * Only a boxed Long counts; a value stored with setFloat under the same key makes this return
	 * 0.
	 */
	public static long getLong(String key) {
		Object objValue = sVariableMap.get(key);
		long longValue = 0;
		if (objValue != null) {
			try {
				longValue = (Long) objValue;
			} catch (ClassCastException e) {
			}
		}
		return longValue;
	}

	public static void setFloat(String key, float value) {
		sVariableMap.put(key, value);
	}

	public static float getFloat(String key) {
		Object objValue = sVariableMap.get(key);
		float floatValue = 0.0f;
		if (objValue != null) {
			try {
				floatValue = (Float) objValue;
			} catch (ClassCastException e) {
			}
		}
		return floatValue;
	}

	public static void setString(String key, String value) {
		sVariableMap.put(key, value);
	}

	/**
	 * Returns null both for a missing key and for a key holding a non-String value.
	 */
	public static String getString(String key) {
		Object objValue = sVariableMap.get(key);
		String stringValue = null;
		if (objValue != null) {
			try {
				stringValue = (String) objValue;
			} catch (ClassCastException e) {
			}
		}
		return stringValue;
	}

	public static void setBoolean(String key, boolean value) {
		sVariableMap.put(key, value);
	}

	/**
	 * A missing key or a non-Boolean value gives false, so callers cannot tell those cases apart.
	 */
	public static boolean getBoolean(String key) {
		Object objValue = sVariableMap.get(key);
		boolean booleanValue = false;
		if (objValue != null) {
			try {
				booleanValue = (Boolean) objValue;
			} catch (ClassCastException e) {
			}
		}
		return booleanValue;
	}

	public interface OnCommandListener {
		public void onCommand(String param, Object... values);
	}

	/**
	 * Static and shared by every Actioner, so a command sent from any instance reaches all
	 * registered listeners.
	 */
	private static ArrayList<OnCommandListener> sCommandListeners =
			new ArrayList<OnCommandListener>();

	/**
	 * Duplicate registrations are ignored, so each listener is called once per command.
	 */
	public static void registerOnCommandListener(OnCommandListener listener) {
		if (!sCommandListeners.contains(listener))
			sCommandListeners.add(listener);
	}

	public static void unregisterOnCommanderListener(OnCommandListener listener) {
		if (sCommandListeners.contains(listener))
			sCommandListeners.remove(listener);
	}

	/**
	 * Listeners are called in registration order with the values passed through unchanged.
	 */
	public void onCommand(String param, Object[] values) {
		for (OnCommandListener listener : sCommandListeners) {
			listener.onCommand(param, values);
		}
	}

	/**
	 * One shared receiver for the battery-changed broadcast, which carries both the plug state and
	 * the charge level. It is registered with the Context of the first Actioner added and
	 * unregistered once both lists are empty.
	 */
	private static class PowerBroadcastReceiver extends BroadcastReceiver {
		private static PowerBroadcastReceiver sInstance = null;
		private enum TRIGGER_TYPE {
			TRIGGER_TYPE_POWER,
			TRIGGER_TYPE_BATTERY
		};

		private List<Actioner> mPowerActionerList = new ArrayList<Actioner>();
		private List<Actioner> mBatteryActionerList = new ArrayList<Actioner>();
		private boolean mRegistered = false;
		/**
		 * Starts false, so the first broadcast while plugged reports "powerConnected", while the
		 * first one while unplugged reports nothing.
		 */
		private boolean mCharging = false;
		/**
		 * Starts at -1, which no computed percentage can equal, so the first valid battery
		 * broadcast always notifies.
		 */
		private int mBatteryLevel = -1;

		public static PowerBroadcastReceiver getInstance() {
			if (sInstance == null) {
				sInstance = new PowerBroadcastReceiver();
			}
			return sInstance;
		}

		/**
		 * Registration happens once, with the first Actioner's Context, no matter which list that
		 * Actioner joins.
		 */
		public void add(Context context, Actioner actioner, TRIGGER_TYPE type) {
			List<Actioner> actionerList = 
					type == TRIGGER_TYPE.TRIGGER_TYPE_POWER ? mPowerActionerList : mBatteryActionerList;
					if (!actionerList.contains(actioner)) {
						actionerList.add(actioner);
						if (!mRegistered) {
							IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
							context.registerReceiver(this, filter);
							mRegistered = true;
						}
					}
		}

		/**
		 * Removing from one list keeps the receiver registered while the other list still has
		 * members.
		 */
		public void remove(Context context, Actioner actioner, TRIGGER_TYPE type) {
			List<Actioner> actionerList = 
					type == TRIGGER_TYPE.TRIGGER_TYPE_POWER ? mPowerActionerList : mBatteryActionerList;
					if (actionerList.contains(actioner)) {
						actionerList.remove(actioner);
						if (mPowerActionerList.size() == 0 && mBatteryActionerList.size() == 0) {
							context.unregisterReceiver(this);
							mRegistered = false;
						}
					}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mPowerActionerList.size() > 0) {
				int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
				boolean oldCharging = mCharging;
				// Only AC and USB count as charging; any other plugged value, including -1 when
				// the extra is missing, counts as not charging.
				mCharging = (plugged == BatteryManager.BATTERY_PLUGGED_AC
						| plugged == BatteryManager.BATTERY_PLUGGED_USB);
				if (oldCharging != mCharging) {
					for (Actioner actioner : mPowerActionerList) {
						actioner.onSystemChange(
								mCharging ? "powerConnected" : "powerDisconnected");
					}
				}
			}
			if (mBatteryActionerList.size() > 0) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				if (level >= 0 && scale > 0) {
					// Converts to a whole percentage, for example level 45 with scale 200 gives
					// 22; equal percentages from later broadcasts are skipped.
					int batteryLevel = (level * 100) / scale;
					if (mBatteryLevel != batteryLevel) {
						mBatteryLevel = batteryLevel;
						for (Actioner actioner : mBatteryActionerList) {
							// The level is stored before onSystemChange so the triggers can read
							// it when they fire.
							actioner.saveTriggerExtraValue("battery", batteryLevel);
							actioner.onSystemChange("battery");
						}
					}
				}
			}
		}
	}

	/**
	 * Shared receiver for screen on/off broadcasts; registration follows the list going from empty
	 * to one member and back.
	 */
	private static class ScreenBroadcastReceiver extends BroadcastReceiver {
		private static ScreenBroadcastReceiver sInstance = null;

		private List<Actioner> mScreenActionerList = new ArrayList<Actioner>();

		public static ScreenBroadcastReceiver getInstance() {
			if (sInstance == null) {
				sInstance = new ScreenBroadcastReceiver();
			}
			return sInstance;
		}

		public void add(Context context, Actioner actioner) {
			if (!mScreenActionerList.contains(actioner)) {
				mScreenActionerList.add(actioner);
				if (mScreenActionerList.size() == 1) {
					IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
					filter.addAction(Intent.ACTION_SCREEN_OFF);
					context.registerReceiver(this, filter);
				}
			}
		}

		public void remove(Context context, Actioner actioner) {
			if (mScreenActionerList.contains(actioner)) {
				mScreenActionerList.remove(actioner);
				if (mScreenActionerList.size() == 0) {
					context.unregisterReceiver(this);
				}
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mScreenActionerList.size() > 0) {
				// Anything other than screen-on is reported as "screenOff", since only those two
				// actions are in the filter.
				String type = intent.getAction().equals(Intent.ACTION_SCREEN_ON) ?
						"screenOn" : "screenOff";
				for (Actioner actioner : mScreenActionerList) {
					actioner.onSystemChange(type);
				}
			}
		}
	}

	/**
	 * Shared receiver for time-zone changes, clock changes and minute ticks. It fans out to time
	 * and date Actioners and keeps the last seen month and day so date triggers fire only when the
	 * day really changes.
	 */
	private static class TimeBroadcastReceiver extends BroadcastReceiver {
		private static TimeBroadcastReceiver sInstance = null;
		private enum TRIGGER_TYPE {
			TRIGGER_TYPE_TIME,
			TRIGGER_TYPE_DATE
		};

		private ArrayList<Actioner> mTimeActionerList = new ArrayList<Actioner>();
		private ArrayList<Actioner> mDateActionerList = new ArrayList<Actioner>();
		private boolean mRegistered = false;
		/**
		 * Set when the singleton is created and updated after each detected change; the temp
		 * instance avoids allocating on every tick.
		 */
		private MonthNDay mCurrentMonthNDay = new MonthNDay();
		private MonthNDay mTempMonthNDay = new MonthNDay();

		private TimeBroadcastReceiver() {
			mCurrentMonthNDay.setToNow();
		}

		public static TimeBroadcastReceiver getInstance() {
			if (sInstance == null) {
				sInstance = new TimeBroadcastReceiver();
			}
			return sInstance;
		}

		public void add(Context context, Actioner actioner, TRIGGER_TYPE type) {
			ArrayList<Actioner> actionList = 
					type == TRIGGER_TYPE.TRIGGER_TYPE_TIME ? mTimeActionerList : mDateActionerList;
					if (!actionList.contains(actioner)) {
						actionList.add(actioner);
						if (!mRegistered) {
							IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
							filter.addAction(Intent.ACTION_TIME_CHANGED);
							filter.addAction(Intent.ACTION_TIME_TICK);
							context.registerReceiver(this, filter);
							mRegistered = true;
						}
					}
		}

		public void remove(Context context, Actioner actioner, TRIGGER_TYPE type) {
			ArrayList<Actioner> actionList = 
					type == TRIGGER_TYPE.TRIGGER_TYPE_TIME ? mTimeActionerList : mDateActionerList;
					if (actionList.contains(actioner)) {
						actionList.remove(actioner);
						if (mTimeActionerList.size() == 0 && mDateActionerList.size() == 0) {
							context.unregisterReceiver(this);
							mRegistered = false;
						}
					}
		}

		int getMonth() {
			return mCurrentMonthNDay.mMonth;
		}

		int getDay() {
			return mCurrentMonthNDay.mDay;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
				if (mTimeActionerList.size() > 0) {
					// The Time is built in the zone named by the broadcast extra, so time triggers
					// are checked against the new zone at once.
					String tzId = intent.getStringExtra("time-zone");
					Time time = new Time(TimeZone.getTimeZone(tzId).getID());
					time.setToNow();
					for (Actioner actioner : mTimeActionerList) {
						actioner.onTimeSetup(time);
					}
				}
				if (mDateActionerList.size() > 0) {
					mTempMonthNDay.setToNow();
					if (!mCurrentMonthNDay.equal(mTempMonthNDay)) {
						for (Actioner actioner : mDateActionerList) {
							actioner.onDateSetup(mTempMonthNDay.mMonth, mTempMonthNDay.mDay);
						}
						// Re-reads the clock instead of copying the temp value; both normally give
						// the same day.
						mCurrentMonthNDay.setToNow();
					}
				}
			} else if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
				if (mTimeActionerList.size() > 0) {
					// A manual clock change re-runs the setup pass, so triggers whose term now
					// covers the current time act at once.
					Time time = new Time();
					long timeMilis = System.currentTimeMillis();
					time.set(timeMilis);
					for (Actioner actioner : mTimeActionerList) {
						actioner.onTimeSetup(time);
					}
				}
				if (mDateActionerList.size() > 0) {
					mTempMonthNDay.setToNow();
					if (!mCurrentMonthNDay.equal(mTempMonthNDay)) {
						for (Actioner actioner : mDateActionerList) {
							actioner.onDateSetup(
									mTempMonthNDay.mMonth, mTempMonthNDay.mDay);
						}
						mCurrentMonthNDay.copy(mTempMonthNDay);
					}
				}
			} else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
				if (mTimeActionerList.size() > 0) {
					Time time = new Time();
					long timeMilis = System.currentTimeMillis();
					time.set(timeMilis);
					for (Actioner actioner : mTimeActionerList) {
						// Ticks arrive once a minute, so time triggers are matched at minute
						// resolution.
						actioner.onTimeChanged(time);
					}
				}
				// Month Day
				if (mDateActionerList.size() > 0) {
					mTempMonthNDay.setToNow();
					if (!mCurrentMonthNDay.equal(mTempMonthNDay)) {
						for (Actioner actioner : mDateActionerList) {
							actioner.onDateChanged(mTempMonthNDay.mMonth, mTempMonthNDay.mDay);
						}
						mCurrentMonthNDay.copy(mTempMonthNDay);
					}
				}
			}
		}

		/**
		 * Month is 1-based, unlike Calendar.MONTH, so March is stored as 3; day is the day of the
		 * month.
		 */
		class MonthNDay {
			int mMonth;
			int mDay;

			@Override
			public String toString() {
				return String.format(Locale.US, "Month=%d Day=%d", mMonth, mDay);
			}

			public void copy(MonthNDay monthNDay) {
				mMonth = monthNDay.mMonth;
				mDay = monthNDay.mDay;
			}

			/**
			 * Compares month and day only, so the same date in a different year counts as equal.
			 */
			public boolean equal(MonthNDay monthNDay) {
				return mMonth == monthNDay.mMonth && mDay == monthNDay.mDay;
			}

			public void setToNow() {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				mMonth = calendar.get(Calendar.MONTH) + 1;
				mDay = calendar.get(Calendar.DAY_OF_MONTH);
			}
		}
	}
}
