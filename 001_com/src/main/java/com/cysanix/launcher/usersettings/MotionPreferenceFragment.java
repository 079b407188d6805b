/*
 * Lets the user bind a launcher action to each of nine gestures, and shows each gesture's current
 * binding as its preference summary. onCreate builds the action catalogue from two parallel string
 * arrays, filters it for the device and fills the summaries from stored values. A click opens
 * HomeScreenMotionDialogFragment, and the row the user picks comes back through onUpdate. Actions
 * that need a further choice start another activity and finish in onActivityResult, which recovers
 * the gesture from the low eight bits of the request code and the request kind from one flag bit.
 * Each binding is written to the shared settings preferences with commit and then reported through
 * UserSettingsMainActivity.notifyPreferenceChanged.
 */
package com.cysanix.launcher.usersettings;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.launcher.LauncherDeviceAdminReceiver;
import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.oneshot.view.ConfirmDialog;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.preferences.Gestures.GestureActions;
import com.cysanix.launcher.preferences.Gestures.GestureIds;
import com.cysanix.launcher.syrup.SyrupHelperActivity;
import com.cysanix.launcher.syrup.network.response.ResponseCardListData;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.SearchUtils;
import com.cysanix.launcher.util.TrackedPreferenceFragment;
import com.cysanix.launchersupport.androidsdkcompatibilitysupport.CompatibilitySupport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Serves as the click listener for all nine gesture preferences and as the UpdateListener the
 * picker dialog calls. The picker reaches it either because the hosting activity is the listener
 * or by looking this fragment up by its id.
 */
public class MotionPreferenceFragment extends TrackedPreferenceFragment implements OnPreferenceChangeListener, OnPreferenceClickListener, UpdateListener {

    /**
     * Settings store fetched in onCreate. Every read and save in this class goes through it, and
     * the save helpers silently do nothing while it is null.
     */
    private SharedPreferences prefs;

    
	private PreferenceScreen swipeUpPreference;
	private PreferenceScreen swipeDownPreference;
	private Preference doubleTapPreference;
	private PreferenceScreen twoFingerSwipeUpPreference;
	private PreferenceScreen twoFingerSwipeDownPreference;
	private PreferenceScreen twoFingerDoubleTapPreference;
	private PreferenceScreen threeFingerDoubleTapPreference;
	private NewBadgePreference deviceShakingPreference;
	private NewBadgePreference deviceOrientationPreference;
	/**
	 * Parallel lists loaded from R.array.gesture_entries and R.array.gesture_entryvalues. Index i
	 * of the names list labels the action whose id string sits at index i of the values list, so
	 * the values array must be at least as long as the names array.
	 */
	private ArrayList<CharSequence> entryValues, entryNames;
	
	/**
	 * Full action catalogue, never filtered. A stored action that is hidden on this device can
	 * still be turned into a summary title through it.
	 */
	private ArrayList<GestureEntry> allEntries;
	/**
	 * Catalogue shown by the picker dialog. It holds the same GestureEntry objects as allEntries,
	 * minus the actions removed for this device, so an isNew change made through one list is
	 * visible through the other.
	 */
	private ArrayList<GestureEntry> gestureEntries;

    /**
     * When the picker returns 8 or 9, the fragment starts an app chooser or a shortcut picker
     * instead of saving at once. The same numbers are what saveAppGesture and saveShortcutGesture
     * store under the gesture key, and what updateSummaries compares against.
     */
    private static final int ACTION_APP = 8;
    private static final int ACTION_MAKE_SHORTCUT = 9;
    
	/**
	 * Binary 11111111 is 255. The low eight bits of every request code carry the gesture id, so
	 * gesture ids must stay below 256 or they would run into the flag bits defined below.
	 */
	static final int REQUEST_CODE_MASK = Integer.parseInt("11111111", 2);
	/**
	 * Each request flag occupies its own bit, from 8 up to 17, and is ORed with the gesture id.
	 * For gesture id 3 with REQUEST_APP the code is 3 | 256 = 259. In onActivityResult, 259 & 255
	 * gives back 3, and 259 & 256 equals 256, so the app branch runs.
	 */
	private static final int REQUEST_APP = 1 << 8;
	private static final int REQUEST_MAKE_SHORTCUT = 1 << 9;
	private static final int REQUEST_SHORTCUT = 1 << 10;
	private static final int REQUEST_SYRUP_CARD = 1 << 11;
	private static final int REQUEST_SYRUP_CARD_SELECT = 1 << 12;
	private static final int REQUEST_CALL = 1 << 13;
	private static final int REQUEST_MESSAGE = 1 << 14;
	private static final int REQUEST_SUPPORTED_CARD = 1 << 15;
	private static final int OVERLAY_REQUEST= 1 << 16;
	private static final int ADMIN_REQUEST = 1 << 17;
    
    /**
     * Fragment tag for the warning shown when the card execution action is picked without a
     * network connection.
     */
    public static final String DIALOG_FRAGMENT_TAG_MotionPreferenceFragment_Warning_Network = "MotionPreferenceFragment_Warning_Network";

	public MotionPreferenceFragment() {
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      
        // Every key looked up below must exist in this XML with the cast type used, because each
        // lookup is dereferenced straight away to attach the click listener.
        addPreferencesFromResource(R.xml.launcher_usersettings_motion);

        prefs = Gestures.Settings2.getSettingPreferences(getActivity());

		PreferenceScreen preferenceScreen = getPreferenceScreen();

		swipeUpPreference = (PreferenceScreen) preferenceScreen.findPreference("swipe_up");
		swipeUpPreference.setOnPreferenceClickListener(this);

		swipeDownPreference = (PreferenceScreen) preferenceScreen.findPreference("swipe_down");
		swipeDownPreference.setOnPreferenceClickListener(this);
		
		doubleTapPreference = (PreferenceScreen) preferenceScreen.findPreference("double_tap");
		doubleTapPreference.setOnPreferenceClickListener(this);
		
		twoFingerSwipeUpPreference = (PreferenceScreen) preferenceScreen.findPreference("2finger_swipe_up");
		twoFingerSwipeUpPreference.setOnPreferenceClickListener(this);

		twoFingerSwipeDownPreference = (PreferenceScreen) preferenceScreen.findPreference("2finger_swipe_down");
		twoFingerSwipeDownPreference.setOnPreferenceClickListener(this);
		
		twoFingerDoubleTapPreference = (PreferenceScreen) preferenceScreen.findPreference("2finger_double_tap");
		twoFingerDoubleTapPreference.setOnPreferenceClickListener(this);
		
		threeFingerDoubleTapPreference = (PreferenceScreen) preferenceScreen.findPreference("3finger_double_tap");
		threeFingerDoubleTapPreference.setOnPreferenceClickListener(this);
		
		deviceShakingPreference = (NewBadgePreference) preferenceScreen.findPreference("device_shaking");
		deviceShakingPreference.setOnPreferenceClickListener(this);
		
		deviceOrientationPreference = (NewBadgePreference) preferenceScreen.findPreference("device_screen_orientation");
		deviceOrientationPreference.setOnPreferenceClickListener(this);
		
        entryNames = new ArrayList<>(Arrays.asList(getActivity().getResources().getStringArray(R.array.gesture_entries)));
        entryValues = new ArrayList<>(Arrays.asList(getActivity().getResources().getStringArray(R.array.gesture_entryvalues)));
        
        
        allEntries = new ArrayList<GestureEntry>();
        gestureEntries = new ArrayList<GestureEntry>();
        // Pairs names and values by index, and each entry starts out in both lists. Its new-badge
        // flag comes from a stored boolean keyed by the action value, which onUpdate sets to false
        // once that action is picked. The stored flag defaults to true only for GESTURE_CAMERA.
        for(int index = 0 ; index < entryNames.size() ; index++) {
			CharSequence title = entryNames.get(index);
			CharSequence value = entryValues.get(index);
        	GestureEntry data = new GestureEntry(value.toString(), title.toString());
        	// action 28 shows the new badge until first clicked
        	boolean isNeedBadge = data.value.equals(Integer.toString(GestureActions.GESTURE_CAMERA));
        	data.isNew = prefs.getBoolean("firstClick_newBadge" + data.value, isNeedBadge);

        	allEntries.add(data);
        	gestureEntries.add(data);
        }
        
        // These two lists serve only to test whether any call or message shortcut target resolves
        // on this device. onUpdate loads them again when one of those actions is actually chosen.
        ArrayList<Intent> callList = loadShortcutIntents(getActivity(), R.xml.pickshortcuts_call);
        ArrayList<Intent> messageList = loadShortcutIntents(getActivity(), R.xml.pickshortcuts_message);
        
        ArrayList<GestureEntry> removeList = new ArrayList<MotionPreferenceFragment.GestureEntry>();
        
        // hide actions that are not available on this device
        for(GestureEntry data : gestureEntries) {
        	// The card execution action is hidden unless the named package is installed and the
        	// Utilities locale check passes. Failing either test removes it.
        	if( !SearchUtils.isInstalled(getActivity(), "com.skt.skaf.OA00026910")
        			|| !Utilities.isLocaleKorea(getActivity()) ) {
        		if(data.value.equals(Integer.toString(GestureActions.GESTURE_SYRUP_CARD_EXECUTION))) {
        			removeList.add(data);
				}
        	}
        	
        	// Call and message actions are hidden when loadShortcutIntents found no resolvable
        	// activity for them. The picker therefore never offers an action whose launch loop in
        	// onUpdate would have nothing to try.
        	if(data.value.equals(Integer.toString(GestureActions.GESTURE_EXECUTE_CALL))) {
        		if(callList.size() <= 0) {
        			removeList.add(data);
        		}
        	}
        	
        	if(data.value.equals(Integer.toString(GestureActions.GESTURE_EXECUTE_MESSAGE))) {
        		if(messageList.size() <= 0) {
        			removeList.add(data);
        		}
        	}
        	
        	// Recent apps is hidden on one product build and on the models matched by a Utilities
        	// model check.
        	if(data.value.equals(Integer.toString(GestureActions.GESTURE_SHOW_RECENT_APP))) {
        		if("VEGA_IM-A870S".equals(Build.PRODUCT) || Utilities.isXiaomiModel()) {
        			removeList.add(data);
        		}
        	}
        	
        	// Both card actions drop out together when Utilities.isSupportedCard fails.
        	if(data.value.equals(Integer.toString(GestureActions.GESTURE_CARD_HOME)) || data.value.equals(Integer.toString(GestureActions.GESTURE_CARD_GO_TO))) {
        		if(!Utilities.isSupportedCard(getActivity())) {
    				removeList.add(data);
        		}
        	}
        	
        	// Smart voice is offered only where the Utilities locale check passes.
        	if(data.value.equals(Integer.toString(GestureActions.GESTURE_SMARTVOICE)) ) {
        		if(!Utilities.isLocaleKorea(getActivity())) {
        			removeList.add(data);
        		}
        	}
        }
        
        // Entries are removed only from gestureEntries; allEntries keeps them so that summary
        // lookups for an already stored hidden action still find a title.
        gestureEntries.removeAll(removeList);
	    validatePrefs();

		updateSummaries();
    }
    
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Zeroes the list view's padding on all four sides.
		getListView().setPadding(0, 0, 0, 0);
	}
    
	// set action bar icon
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getActivity().getActionBar()!=null) getActivity().getActionBar().setIcon(R.drawable.ic_preference_motion);
	}
    
    
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return false;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
        
		// The tag feeds only the analytics event. A preference outside the nine leaves it null,
		// and nothing is logged.
		String trackingEventTag = null;
		if(preference == swipeUpPreference) {
			trackingEventTag = "Swipe Up";
		} else if(preference == swipeDownPreference) {
			trackingEventTag = "Swipe Down";
		} else if(preference == doubleTapPreference) {
			trackingEventTag = "Double Tap";
		} else if(preference == twoFingerSwipeUpPreference) {
			trackingEventTag = "2Finger Swipe Up";
		} else if(preference == twoFingerSwipeDownPreference) {
			trackingEventTag = "2Finger Swipe Down";
		} else if(preference == twoFingerDoubleTapPreference) {
			trackingEventTag = "2Finger Double Tap";
		} else if(preference == threeFingerDoubleTapPreference) {
			trackingEventTag = "3Finger Double Tap";
		} else if(preference == deviceShakingPreference) {
			trackingEventTag = "Device Shaking";
		} else if(preference == deviceOrientationPreference) {
			trackingEventTag = "Device Screen Orientation";
		}
		if( trackingEventTag != null ) {
	        HashMap<String, String> params = new HashMap<String, String>();
	        params.put("Settings Gesture Menu Click", trackingEventTag);
			AppEventTracker.logEvent( getActivity(), "Settings Gesture Menu Click", params);
		}
		
		// A picker already present under this tag means an earlier tap's dialog is still open.
		// Returning true consumes the click without stacking a second dialog.
		if (getFragmentManager().findFragmentByTag("PreferenceHomeScreenMotionActivity_HomeScreenMotionDialog") != null) return true;

		Preference targetPreference = null;
	    
	    // Each branch passes this fragment as the target and getId() as the lookup id, so the
	    // dialog can call onUpdate later. The gesture id tells the dialog which stored value to
	    // pre-check.
	    if(preference == swipeUpPreference) {
    		targetPreference = swipeUpPreference;
    		HomeScreenMotionDialogFragment.newInstance(MotionPreferenceFragment.this, GestureIds.GESTURE_SWIPE_UP, getId()).show(getFragmentManager(), "PreferenceHomeScreenMotionActivity_HomeScreenMotionDialog");
        } else if(preference == swipeDownPreference) {
    		targetPreference = swipeDownPreference;
    		HomeScreenMotionDialogFragment.newInstance(MotionPreferenceFragment.this, GestureIds.GESTURE_SWIPE_DOWN, getId()).show(getFragmentManager(), "PreferenceHomeScreenMotionActivity_HomeScreenMotionDialog");
        } else if(preference == doubleTapPreference) {
        	HomeScreenMotionDialogFragment.newInstance(MotionPreferenceFragment.this, GestureIds.GESTURE_DOUBLE_TAP, getId()).show(getFragmentManager(), "PreferenceHomeScreenMotionActivity_HomeScreenMotionDialog");
        } else if(preference == twoFingerSwipeUpPreference) {
    		targetPreference = twoFingerSwipeUpPreference;
    		HomeScreenMotionDialogFragment.newInstance(MotionPreferenceFragment.this, GestureIds.GESTURE_2FINGER_SWIPE_UP, getId()).show(getFragmentManager(), "PreferenceHomeScreenMotionActivity_HomeScreenMotionDialog");
        } else if(preference == twoFingerSwipeDownPreference) {
    		targetPreference = twoFingerSwipeDownPreference;
    		HomeScreenMotionDialogFragment.newInstance(MotionPreferenceFragment.this, GestureIds.GESTURE_2FINGER_SWIPE_DOWN, getId()).show(getFragmentManager(), "PreferenceHomeScreenMotionActivity_HomeScreenMotionDialog");
        } else if(preference == twoFingerDoubleTapPreference) {
    		targetPreference = twoFingerDoubleTapPreference;
    		HomeScreenMotionDialogFragment.newInstance(MotionPreferenceFragment.this, GestureIds.GESTURE_2FINGER_DOUBLE_TAP, getId()).show(getFragmentManager(), "PreferenceHomeScreenMotionActivity_HomeScreenMotionDialog");
        } else if(preference == threeFingerDoubleTapPreference) {
    		targetPreference = threeFingerDoubleTapPreference;
    		HomeScreenMotionDialogFragment.newInstance(MotionPreferenceFragment.this, GestureIds.GESTURE_3FINGER_DOUBLE_TAP, getId()).show(getFragmentManager(), "PreferenceHomeScreenMotionActivity_HomeScreenMotionDialog");
        } else if(preference == deviceShakingPreference) {
    		targetPreference = deviceShakingPreference;
    		HomeScreenMotionDialogFragment.newInstance(MotionPreferenceFragment.this, GestureIds.GESTURE_DEVICE_SHAKING, getId()).show(getFragmentManager(), "PreferenceHomeScreenMotionActivity_HomeScreenMotionDialog");
        } else if(preference == deviceOrientationPreference) {
    		targetPreference = deviceOrientationPreference;
    		HomeScreenMotionDialogFragment.newInstance(MotionPreferenceFragment.this, GestureIds.GESTURE_DEVICE_SCREEN_ORIENTATION, getId()).show(getFragmentManager(), "PreferenceHomeScreenMotionActivity_HomeScreenMotionDialog");
        }
	    
        // Only preferences that are NewBadgePreference instances and still marked new are cleared,
        // and each is redrawn through updateView.
        if(targetPreference != null && targetPreference instanceof NewBadgePreference) {
        	if (((NewBadgePreference) targetPreference).isNewBadge() ) {
        		((NewBadgePreference) targetPreference).updateBadgeStatus(false);
        		((NewBadgePreference) targetPreference).updateView();				        		
        	}
        }

		// Returning true marks the click as handled.
		return true;
	}

    private void validatePrefs() {
        if (prefs==null) {
        	
        }
    }
    
    private void updateSummaries() {
    	
    	// These nine ids must match the cases in getPreferenceByType, because the preference
    	// returned for each is used without a null check.
    	int[] gestureTypes = new int[] { GestureIds.GESTURE_SWIPE_UP, GestureIds.GESTURE_SWIPE_DOWN, GestureIds.GESTURE_DOUBLE_TAP, GestureIds.GESTURE_2FINGER_SWIPE_UP, GestureIds.GESTURE_2FINGER_SWIPE_DOWN, GestureIds.GESTURE_2FINGER_DOUBLE_TAP, GestureIds.GESTURE_3FINGER_DOUBLE_TAP, GestureIds.GESTURE_DEVICE_SHAKING, GestureIds.GESTURE_DEVICE_SCREEN_ORIENTATION };

        for( int gestureType : gestureTypes) {
        	Preference target = getPreferenceByType( gestureType);
        	String key = Gestures.getGesturePreferenceKeyByType(gestureType);
        	int defVal = Gestures.getGesturePreferenceDefaultByType(gestureType);

			// The stored int is an action id. A gesture that was never set falls back to its
			// per-gesture default from Gestures.
			int value = prefs.getInt(key, defVal);
			
			// These two values are summarized with the default action's title; the stored value
			// itself is left unchanged.
			if(value == GestureActions.GESTURE_SMARTVOICE || value == GestureActions.GESTURE_SMARTPAGE_GO_TO) {
				// do not show 
				value = defVal;
			}
			
			// For actions with extra data, the summary comes from a name saved next to the action
			// under the key plus a suffix, and that suffix must match the one the save helper
			// wrote. If no name is stored, the summary keeps its current text. For example, a
			// gesture bound to an app saved with the name "Clock" shows the formatted app string
			// containing "Clock".
			if( value == ACTION_APP ) {	// application
				String summary = prefs.getString( key + ".gesture.app.name", null);
				if( summary != null) setSummaryText(target, String.format( getString(R.string.setting_personalize_action_app_execution_play), summary));
			}
			else if(value == GestureActions.GESTURE_SYRUP_CARD_EXECUTION) {	// syrup card
				String summary = prefs.getString( key + ".gesture.syrup.name", null);
				if( summary != null) setSummaryText(target, summary);					
			}
			else if(value == GestureActions.GESTURE_EXECUTE_CALL) {	// call
				String summary = prefs.getString( key + ".gesture.execute_call.name", null);
				if( summary != null) setSummaryText(target, getString(R.string.setting_personalize_action_execute_call) + " - " + summary);
			}
			else if(value == GestureActions.GESTURE_EXECUTE_MESSAGE) {	// message
				String summary = prefs.getString( key + ".gesture.execute_message.name", null);
				if( summary != null) setSummaryText(target, getString(R.string.setting_personalize_action_execute_message) + " - " + summary);
			}
			else if(value == GestureActions.GESTURE_CARD_GO_TO) {
				setSummaryForValue( target, defVal);
			}
			else if(value == GestureActions.GESTURE_CARD_HOME) {
				setSummaryForValue( target, defVal);
			}
			else {
				setSummaryForValue( target, value);
			}
        }
	}
    
    /**
     * Returns the live filtered list, not a copy; the picker dialog reads it directly.
     */
    public ArrayList<GestureEntry> getGestureEntryForList() {
    	return gestureEntries;
    }
    
    /**
     * Searches allEntries linearly, comparing against the decimal string form of value. It returns
     * the first matching index or -1; for value 12 it looks for the entry whose value is "12".
     */
    public int findGestureEntryValuesAllIndex(Context context, int value)
    {
    	int count = 0;
    	count = allEntries.size();
        for ( int index = 0; index < count; index++ )
        {
            if ( allEntries.get( index ).value.equals( Integer.toString( value)) )
            {
                return index;
            }
        }
        return -1;
    }
    
    /**
     * Leaves the summary untouched when value has no entry in allEntries.
     */
    private void setSummaryForValue( Preference target, int value) {
        int indexOfValue = findGestureEntryValuesAllIndex(getActivity(), value);
        if (indexOfValue != -1) {
            target.setSummary(allEntries.get(indexOfValue).title);
        }
    }
    private void setSummaryText(Preference target, String summary) {
    	target.setSummary( summary );
    }

    /**
     * Called by the picker with the gesture and the chosen action id. It first clears that
     * action's new badge in storage and in gestureEntries. It then either saves the action at once
     * or starts the extra step the action needs, in which case the save happens later in
     * onActivityResult.
     */
    @Override
    public void onUpdate(int selectedGestureId, int actionId) {
        
    	// The badge flag is cleared as soon as the action is picked, even if a later step such as
    	// a chooser is cancelled.
    	prefs.edit().putBoolean("firstClick_newBadge" + actionId, false ).commit();
    	
        int count = gestureEntries.size();

        for ( int index = 0; index < count; index++ )
        {
            // Parses every entry value as an int, so each value in the catalogue must be numeric,
            // negative category values included.
            int gestureAction = Integer.parseInt( gestureEntries.get( index ).value );
            if ( gestureAction ==  actionId)
            {
            	gestureEntries.get( index ).isNew = false;
            	break;
            }
        }
        
        Preference target = getPreferenceByType( selectedGestureId);
        String key = Gestures.getGesturePreferenceKeyByType(selectedGestureId);
        
	    if ( actionId == ACTION_APP ) 
        {
            Intent intent = new Intent ( getActivity(), ChooseActivity.class );
            // Requests the app chooser. Its request code is sent both as the request code and as
            // an extra, and the name and intent are saved only when it returns RESULT_OK.
            int requestCode = selectedGestureId | REQUEST_APP;
            intent.putExtra( "requestCode", requestCode ); 
            
            startActivityForResult( intent, requestCode );
        } 
        else if ( actionId == ACTION_MAKE_SHORTCUT ) 
        {
        	showShortcutPicker( selectedGestureId | REQUEST_MAKE_SHORTCUT );
        } 
        else if(actionId == GestureActions.GESTURE_SYRUP_CARD_EXECUTION){
        	// Without a connection, only the warning dialog appears and nothing is saved.
        	// Otherwise SyrupHelperActivity's result leads, in onActivityResult, to a second
        	// chooser for the actual card.
        	if ( Utilities.isConnectedNetwork( getActivity() ) ) {
                int requestId = selectedGestureId | REQUEST_SYRUP_CARD;
                Intent intent = new Intent( getActivity(), SyrupHelperActivity.class);
                intent.putExtra("requestCode", requestId); 
                startActivityForResult(intent, requestId);				        		
        	}
        	else {
        		NetworkWarningDialog.newInstance().show( getActivity().getFragmentManager(), DIALOG_FRAGMENT_TAG_MotionPreferenceFragment_Warning_Network);
        	}
        } else if(actionId == GestureActions.GESTURE_EXECUTE_CALL){
        	// Tries each resolvable call shortcut in XML order and stops at the first launch that
        	// throws neither ActivityNotFoundException nor SecurityException. If none starts,
        	// nothing is saved and no result arrives.
        	boolean isExistCallList = false;
        	int requestId = selectedGestureId | REQUEST_CALL;
        	ArrayList<Intent> callList = loadShortcutIntents(getActivity().getApplicationContext(), R.xml.pickshortcuts_call);
        	for( Intent shortcutIntent : callList ) {
        		try{
	        		startActivityForResult( shortcutIntent, requestId );
	        		isExistCallList = true;
        		} catch(ActivityNotFoundException e) {
        			e.printStackTrace();
        		} catch(SecurityException e) {
        			e.printStackTrace();
        		}
        		if(isExistCallList) break;
        	}
        } else if(actionId == GestureActions.GESTURE_EXECUTE_MESSAGE){
        	// Same launch loop as the call branch, using the message targets and the
        	// REQUEST_MESSAGE flag.
        	boolean isExistMessageList = false;
        	int requestId = selectedGestureId | REQUEST_MESSAGE;
        	ArrayList<Intent> messageList = loadShortcutIntents(getActivity().getApplicationContext(), R.xml.pickshortcuts_message);
        	for( Intent shortcutIntent : messageList ) {
        		try{
	        		startActivityForResult( shortcutIntent, requestId );
	        		isExistMessageList = true;
        		} catch(ActivityNotFoundException e) {
        			e.printStackTrace();
        		} catch(SecurityException e) {
        			e.printStackTrace();
        		}
            	if(isExistMessageList) break;
        	}
        }
        else if ( actionId == GestureActions.GESTURE_SHOW_NOTIFICATION){
        	// The action is always saved here. The popup appears only when the Utilities model
        	// check passes, the device runs API 21 or later and the accessibility service is off.
        	// It is also skipped once the user has ticked never ask, which
        	// GestureNotificationPopupDialog stores under the key read here.
        	if( Utilities.isSamsungModel() && Build.VERSION.SDK_INT >= 21 && !Utilities.isAccessbilityServiceEnabled(getActivity()) ){
        		if( !prefs.getBoolean("gesture.show.notification.never.ask", false) ){
        				GestureNotificationPopupDialog.newInstance().show(getFragmentManager(), "Launcher_GestureNotificationPopupDialog");
        		}
        	}
        	saveIntGesture( key, actionId);
			setSummaryForValue( target, actionId);
		} else if( actionId == GestureActions.GESTURE_LOCK_SCREEN ){	// lock screen needs device admin
			DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager) getActivity().getSystemService(
				Context.DEVICE_POLICY_SERVICE);
			ComponentName mDeviceAdmin = new ComponentName(getActivity(), LauncherDeviceAdminReceiver.class);
	        // While admin is inactive, nothing is saved here. requestDeviceAdmin uses the gesture
	        // id as the base request code, and saveLockScreenGesture runs only after
	        // onActivityResult finds admin active.
	        if(!mDevicePolicyManager.isAdminActive(mDeviceAdmin)) {
	        	requestDeviceAdmin( selectedGestureId, mDeviceAdmin );
	        } else {
	        	saveIntGesture( key, actionId);
				setSummaryForValue( target, actionId);				
			}
        }
        else  {
	    	saveIntGesture( key, actionId);
			setSummaryForValue( target, actionId);
        }
    }
    
    /**
     * Reads a shortcut list XML whose root element must be "pickshortcuts". It builds an intent
     * for each element that supplies an action, a class and a package and that resolves to at
     * least one activity. A parse, IO or runtime error is logged, and whatever intents were
     * gathered so far are returned, so an unreadable file yields an empty list instead of an
     * exception.
     */
    private ArrayList<Intent> loadShortcutIntents(Context context, int id) {

        final ArrayList<Intent> intents = new ArrayList<Intent>();
        final PackageManager packageManager = context.getPackageManager();

        try {
            final Resources r = context.getResources();
            final XmlResourceParser parser = r.getXml(id);
            try {
            final AttributeSet attrs = Xml.asAttributeSet(parser);
            Utilities.beginDocument(parser, "pickshortcuts");

            // The loop ends at the END_TAG back at the root's depth or at END_DOCUMENT, so nested
            // elements are visited but nothing after the root's closing tag is read.
            final int depth = parser.getDepth();
            int type;

            while (((type = parser.next()) != XmlPullParser.END_TAG ||
                    parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {

                if (type != XmlPullParser.START_TAG) {
                    continue;
                }

                parser.getName();
                // attrs is a view of the parser's current position, so each pass reads the
                // attributes of the element just reached.
                TypedArray c = context.obtainStyledAttributes(attrs, R.styleable.Shortcuts);

                // intent action, target class and package of the shortcut
                String extra = c.getString(0);
                String target = c.getString(1);
                String packageName = c.getString(2);

                if(extra != null && packageName != null && target != null){
                    Intent newIntent = new Intent(extra);
                    newIntent.setClassName(packageName, target);
                    // Targets that no installed activity answers are skipped, so the caller can
                    // treat an empty list as meaning the action is unavailable.
                    if(packageManager.queryIntentActivities(newIntent, PackageManager.GET_ACTIVITIES).size() > 0){
                    	intents.add(newIntent);
                    }
                }

                // Recycled on each pass; an exception thrown between obtaining and recycling skips
                // the recycle.
                c.recycle();
            }
            } finally {
                // Closes the parser even when parsing throws; the outer handlers then log the
                // error.
                parser.close();
            }
        } catch (XmlPullParserException e) {
            android.util.Log.w("MotionPreferenceFragment", "Got exception parsing favorites.", e);
        } catch (IOException e) {
        	android.util.Log.w("MotionPreferenceFragment", "Got exception parsing favorites.", e);
        } catch (RuntimeException e) {
        	android.util.Log.w("MotionPreferenceFragment", "Got exception parsing favorites.", e);
        }

        return intents;
    }
    
    /**
     * Stores a plain action id with no extra data. commit writes synchronously, so the value is on
     * disk before the main activity is notified.
     */
    private void saveIntGesture( String key, int action) {
    	if( prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putInt( key, action);
    		editor.commit();
    		UserSettingsMainActivity.notifyPreferenceChanged(getActivity());	
    	}
    }
    
	/**
	 * Stores the call action, the chosen name that updateSummaries reads back, and the shortcut
	 * intent as the URI string from Intent.toUri(0).
	 */
	void saveCallGesture(String key, String intentUri, String name) 
	{
		if ( prefs != null )
		{
			SharedPreferences.Editor editor = prefs.edit();
			
			editor.putInt( key, GestureActions.GESTURE_EXECUTE_CALL );
			
			editor.putString( key + ".gesture.execute_call.name", name );
			editor.putString( key + ".gesture.execute_call.intent", intentUri );
			
			editor.commit();
			UserSettingsMainActivity.notifyPreferenceChanged(getActivity());	
        }
	}
	
    /**
     * Stores the message action, its display name and its intent URI under the execute_message
     * suffixes that updateSummaries reads.
     */
    void saveMessageGesture(String key, String intentUri, String name) {
        if ( prefs!=null ) {
        	SharedPreferences.Editor editor = prefs.edit();
        	
        	editor.putInt( key, GestureActions.GESTURE_EXECUTE_MESSAGE );
			
			editor.putString( key + ".gesture.execute_message.name", name );
			editor.putString( key + ".gesture.execute_message.intent", intentUri );
			
        	editor.commit();
        	UserSettingsMainActivity.notifyPreferenceChanged(getActivity());
        }
    }
    
    /**
     * Stores GESTURE_CARD_GO_TO, with the name under card_goto.name and the package under
     * card_goto.package. onActivityResult fills these from the "appName" and "packageName" extras.
     */
    void saveCardGesture( String key, String pkgName, String clzName) {
        if ( prefs!=null ) {
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putInt( key, GestureActions.GESTURE_CARD_GO_TO );
    		editor.putString( key + ".gesture.card_goto.name", clzName );
    		editor.putString( key + ".gesture.card_goto.package", pkgName );
    		editor.commit();
    		UserSettingsMainActivity.notifyPreferenceChanged(getActivity());	
        }
    }

    /**
     * Stores the card execution action with the card id and the card name; the name is what
     * updateSummaries shows.
     */
    void saveSyrupGesture( String key, String cardId, String cardName) {
    	if ( prefs!=null ) {
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putInt( key, GestureActions.GESTURE_SYRUP_CARD_EXECUTION );
    		editor.putString( key + ".gesture.syrup.id", cardId );
    		editor.putString( key + ".gesture.syrup.name", cardName );
    		editor.commit();
    		UserSettingsMainActivity.notifyPreferenceChanged(getActivity());	
    	}
    }    
    
    /**
     * Stores ACTION_APP with the app intent string and the app name; the name is later formatted
     * into the summary.
     */
    void saveAppGesture( String key, String gestureValue, String gestureAction ) {
        if ( prefs!=null ) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt( key, ACTION_APP );
            editor.putString( key + ".gesture.app.intent", gestureValue );
            editor.putString( key + ".gesture.app.name", gestureAction );
            editor.commit();
            UserSettingsMainActivity.notifyPreferenceChanged(getActivity());
        }
    }
    
    /**
     * Stores ACTION_MAKE_SHORTCUT with the shortcut's URI and name. updateSummaries has no branch
     * for this value, so on reload the summary shows the catalogue title instead of the name.
     */
    void saveShortcutGesture(String key, String gestureValue, String gestureAction) {
    	if ( prefs!=null ) {
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putInt( key, ACTION_MAKE_SHORTCUT );
    		editor.putString( key + ".gesture.shortcut.intent", gestureValue );
    		editor.putString( key + ".gesture.shortcut.name", gestureAction );
    		editor.commit();
    		UserSettingsMainActivity.notifyPreferenceChanged(getActivity());
    	}
    }
    
    /**
     * Stores only the lock screen action id, with no extra data.
     */
    void saveLockScreenGesture(String key) {
    	if ( prefs!=null ) {
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putInt( key, GestureActions.GESTURE_LOCK_SCREEN );
    		editor.commit();
    		UserSettingsMainActivity.notifyPreferenceChanged(getActivity());
    	}
    }

    /**
     * First half of a two-step shortcut creation. ACTION_PICK_ACTIVITY lets the user choose among
     * activities that answer ACTION_CREATE_SHORTCUT. The chosen intent returns under
     * REQUEST_MAKE_SHORTCUT, and onActivityResult launches it again with REQUEST_SHORTCUT to
     * obtain the shortcut itself.
     */
    private void showShortcutPicker(int requestCode) {
        Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
        pickIntent.putExtra(Intent.EXTRA_INTENT,
                new Intent(Intent.ACTION_CREATE_SHORTCUT));
        pickIntent.putExtra(Intent.EXTRA_TITLE, getText(R.string.title_select_shortcut));
        startActivitySafely(pickIntent, requestCode);
    }    
    
    /**
     * Starts an activity for a result and turns a missing activity or a refused launch into a
     * short toast. The SecurityException case is also logged.
     */
    void startActivitySafely(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Utilities.showToast(getActivity(), R.string.activity_not_found, Toast.LENGTH_SHORT)
                    .show();
        } catch (SecurityException e) {
            Utilities.showToast(getActivity(), R.string.activity_not_found, Toast.LENGTH_SHORT)
                    .show();
            Log.e("MotionPreferenceFragment", "Launcher does not have the permission to launch " + intent + 
            		". Make sure to create a MAIN intent-filter for the corresponding activity or use the exported attribute for this activity.", 
                    e);
        }
    }
	
	/**
	 * Maps a gesture id to its preference; any id outside the nine cases returns null.
	 */
	public Preference getPreferenceByType( int type) {
		
		Preference target = null;
		
	    switch ( type ) {
	    case GestureIds.GESTURE_SWIPE_UP:
	    	target = swipeUpPreference;
	    	break;
	    case GestureIds.GESTURE_SWIPE_DOWN:
	    	target = swipeDownPreference;
	    	break;				        				        	
	    case GestureIds.GESTURE_DOUBLE_TAP:
	    	target = doubleTapPreference;
	    	break;						        	
	    case GestureIds.GESTURE_2FINGER_SWIPE_UP:
	    	target = twoFingerSwipeUpPreference;
	    	break;
	    case GestureIds.GESTURE_2FINGER_SWIPE_DOWN:
	    	target = twoFingerSwipeDownPreference;
	    	break;				        				        	
	    case GestureIds.GESTURE_2FINGER_DOUBLE_TAP:
	    	target = twoFingerDoubleTapPreference;
	    	break;
	    case GestureIds.GESTURE_3FINGER_DOUBLE_TAP:
	    	target = threeFingerDoubleTapPreference;
	    	break;
	    case GestureIds.GESTURE_DEVICE_SHAKING:
	    	target = deviceShakingPreference;
	    	break;
	    case GestureIds.GESTURE_DEVICE_SCREEN_ORIENTATION:
	    	target = deviceOrientationPreference;
	    	break;
	    }
	    
		return target;
	}
    
	/**
	 * Shows a confirm dialog, and declining starts nothing. On confirm, from API 23 without
	 * overlay permission it first opens this package's overlay settings page, tagged with
	 * OVERLAY_REQUEST; otherwise it asks for device admin directly, tagged with ADMIN_REQUEST. For
	 * gesture 2 the overlay step uses 2 | 65536 = 65538.
	 */
	private void requestDeviceAdmin( final int requestCode, final ComponentName pAdmin ) {
		// Launch the activity to have the user enable our admin.
		String descriptionString = getResources().getString(R.string.screen_lock_permission_request);
		ConfirmDialog dlg = new ConfirmDialog(getActivity(), descriptionString);
		dlg.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
			@Override
			public void onConfirm(boolean confirm) {
				if( confirm) {
					int version = Build.VERSION.SDK_INT;
	        		if( version >= 23 && !CompatibilitySupport.canDrawOverlays(getActivity())) {
		    			Intent intent = new Intent( Settings.ACTION_MANAGE_OVERLAY_PERMISSION	, Uri.parse("package:" +getActivity().getPackageName()));
	        			startActivityForResult( intent, OVERLAY_REQUEST | requestCode);
	        		} else {
			            Intent intent = new Intent( android.app.admin.DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN );
			            intent.putExtra( DevicePolicyManager.EXTRA_DEVICE_ADMIN, pAdmin );
	        			startActivityForResult( intent, ADMIN_REQUEST | requestCode);
	        		}
				}
			}
		});
        dlg.show();						
	}	    
	
    /**
     * Decodes the request code and handles one request kind, testing the flags in the order
     * listed; the gesture id in the low byte selects the preference and the storage key. Most
     * branches act only on RESULT_OK. The overlay and admin branches check the live permission
     * state instead of the result code.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data) {
    	
        int gestureType  = requestCode & REQUEST_CODE_MASK;
        String gestureValue;
        String gestureTitle;

        boolean isAppResult = (requestCode & REQUEST_APP) == REQUEST_APP;
        boolean isShortcutResult = (requestCode & REQUEST_MAKE_SHORTCUT) == REQUEST_MAKE_SHORTCUT;
        boolean isShortcutSelectResult = (requestCode & REQUEST_SHORTCUT) == REQUEST_SHORTCUT;
        boolean isSyrupCardResult = ( requestCode & REQUEST_SYRUP_CARD ) == REQUEST_SYRUP_CARD;
        boolean isSyrupCardSelectResult = ( requestCode & REQUEST_SYRUP_CARD_SELECT ) == REQUEST_SYRUP_CARD_SELECT;
        boolean isCallResult = (requestCode & REQUEST_CALL) == REQUEST_CALL;
        boolean isMessageResult = (requestCode & REQUEST_MESSAGE) == REQUEST_MESSAGE;
        boolean isSupportedCardGotoResult = (requestCode & REQUEST_SUPPORTED_CARD) == REQUEST_SUPPORTED_CARD;
        boolean isOverlayResult = (requestCode & OVERLAY_REQUEST) == OVERLAY_REQUEST;
        boolean isAdminResult = (requestCode & ADMIN_REQUEST) == ADMIN_REQUEST;

    	Preference target = getPreferenceByType( gestureType );
    	String key = Gestures.getGesturePreferenceKeyByType(gestureType);
    	
        if ( isAppResult ) {				// chosen application
        	if ( resultCode == Activity.RESULT_OK ) {
        		gestureValue = data.getStringExtra( "appIntent" );
        		gestureTitle = data.getStringExtra( "appName" );

        		setSummaryText(target, String.format( getString(R.string.setting_personalize_action_app_execution_play), gestureTitle) );
    			saveAppGesture(key, gestureValue, gestureTitle );
        	}	        		
        } else if (isShortcutResult ) {		// Call it once again for the shortcut	        		
        	if ( resultCode == Activity.RESULT_OK ) {
        		// The intent returned by the activity picker is launched again unchanged, and its
        		// result comes back under REQUEST_SHORTCUT for the same gesture.
        		int requestId = gestureType | REQUEST_SHORTCUT;
				startActivitySafely(data, requestId);
        	}	        		
        } else if (isShortcutSelectResult ) {		// created shortcut
        	if ( resultCode == Activity.RESULT_OK ) {
				// the shortcut is delivered as an Intent
                Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
                
                setSummaryText(target, name);
                // The name becomes both the summary and the stored name. The shortcut intent is
                // stored as its toUri(0) string.
                saveShortcutGesture(key, intent.toUri(0), name);
        	}
        	
        } else if ( isSyrupCardResult ) {
        	if ( resultCode == Activity.RESULT_OK ) {
				// Passes the card list on to SyrupChooseActivity as a Serializable extra. The
				// chosen card arrives under REQUEST_SYRUP_CARD_SELECT.
				ResponseCardListData list = (ResponseCardListData)data.getSerializableExtra( "extra.syrup.card.list" );
				int requestId = gestureType | REQUEST_SYRUP_CARD_SELECT;
				
	            Intent intent = new Intent ( getActivity(), SyrupChooseActivity.class );
	            intent.putExtra( "requestCode", requestId ); 
	            intent.putExtra( "extra.syrup.card.list", list);
	            
	            startActivityForResult( intent, requestId );
			}	        	
        } else if ( isSyrupCardSelectResult ) {		// chosen syrup card
        	if ( resultCode == Activity.RESULT_OK ) {
				gestureValue = data.getStringExtra( "extra.chosen.syrup.card.list.result.id" );
				gestureTitle = data.getStringExtra( "extra.chosen.syrup.card.list.result.name" );
				
                setSummaryText(target, gestureTitle);
                saveSyrupGesture(key, gestureValue, gestureTitle);
        	}	        		        	
		} else if ( isCallResult ) {		// call shortcut
	        if (resultCode == Activity.RESULT_OK ) {
                Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
                
                // The summary is the call label followed by " - " and the shortcut's name, the
                // same form updateSummaries rebuilds from storage.
                setSummaryText(target, getString(R.string.setting_personalize_action_execute_call) + " - " + name);
                saveCallGesture(key, intent.toUri(0), name);
            }
	        
		} else if ( isMessageResult ) {		// message shortcut
	        if (resultCode ==Activity.RESULT_OK ) {
                Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
                
                setSummaryText(target, getString(R.string.setting_personalize_action_execute_message) + " - " + name);
                saveMessageGesture(key, intent.toUri(0), name);
            }
        } else if ( isSupportedCardGotoResult ) {							// supported card
	        if (resultCode ==Activity.RESULT_OK ) {
	        	// The "packageName" extra is passed as the card's package and "appName" as its
	        	// display name and summary.
	        	String cardId			= data.getStringExtra("packageName");
	        	String cardName 		= data.getStringExtra("appName");
                setSummaryText(target, cardName);
                saveCardGesture(key, cardId, cardName);
            }
        } else if( isOverlayResult){
        	// After the overlay settings screen, admin is requested only when drawing over other
        	// apps is now allowed, or on API below 23, and admin is not already active. Otherwise
        	// the flow ends without saving.
        	int version = Build.VERSION.SDK_INT;
    		if( version < 23 || CompatibilitySupport.canDrawOverlays(getActivity())) {

    	        DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
    	        ComponentName mDeviceAdmin = new ComponentName(getActivity(), LauncherDeviceAdminReceiver.class);
    	        if(!mDevicePolicyManager.isAdminActive(mDeviceAdmin)) {
    	            Intent intent = new Intent( android.app.admin.DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN );
    	            intent.putExtra( DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdmin );
    	            startActivityForResult( intent, ADMIN_REQUEST | gestureType);
    	        }
        		
    		}
        } else if( isAdminResult){

                DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
                ComponentName mDeviceAdmin = new ComponentName(getActivity(), LauncherDeviceAdminReceiver.class);
                // Saves the lock screen binding only when the admin is actually active, whatever
                // result code the admin screen returned.
                if(mDevicePolicyManager.isAdminActive(mDeviceAdmin)) {

            		setSummaryText(target, getString(R.string.setting_personalize_action_lock_screen));
            		saveLockScreenGesture(key);
                }
        }
        
    }

    /**
     * Confirm dialog with a never-ask checkbox. On OK it records
     * gesture.show.lock.screen.never.ask if the box is ticked, then asks for overlay permission
     * through CompatibilitySupport when API 23+ lacks it, or else sends the device admin request.
     * Both buttons close it.
     */
    public static class GestureLockScreenPopupDialog extends DialogFragment{

		public static GestureLockScreenPopupDialog newInstance(){
			GestureLockScreenPopupDialog frag = new GestureLockScreenPopupDialog();			

            Bundle args = new Bundle();
            frag.setArguments(args);
            return frag;
		}
		
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {


            final Activity activity = getActivity();
            
            final Dialog d = new Dialog(activity);
            
            View pcv = View.inflate(activity, R.layout.dialog_default, null);
            d.setContentView(pcv);
            // The title bar is hidden, and the content frame hosts the checkbox layout.
            pcv.findViewById(R.id.title_container).setVisibility(View.GONE);
            
            ViewGroup contentV = (FrameLayout) pcv.findViewById(R.id.content);
            
            LayoutInflater inflater = activity.getLayoutInflater();
            View checkTextV = inflater.inflate(R.layout.dialog_check_never_ask, contentV, false);
            contentV.addView(checkTextV);
            
    	       TextView contentTv = (TextView) checkTextV.findViewById(R.id.dialog_check_never_ask_content);
    	       	contentTv.setText(R.string.dialog_gesture_lock_screen_popup_dialog_content);
    	       
    	       final CheckBox cb = (CheckBox) checkTextV.findViewById(R.id.dialog_check_never_ask_check);
    	       cb.setClickable(true);
    	       cb.setFocusable(true);
    	       
    	       pcv.findViewById(R.id.btn_preference_ok).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(cb.isChecked()){
						
						SharedPreferences prefs = Gestures.Settings2.getSettingPreferences(activity);
			    		SharedPreferences.Editor editor = prefs.edit();
						
						editor.putBoolean("gesture.show.lock.screen.never.ask", true);    		
						editor.commit();
					}
					
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !CompatibilitySupport.canDrawOverlays(activity)) {
                        CompatibilitySupport.requestDrawOverlays(activity, 102);
                    }else{
                    	
                    	ComponentName mDeviceAdmin = new ComponentName(activity, LauncherDeviceAdminReceiver.class);
                    	
                    	Intent intent = new Intent( android.app.admin.DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN );
        	            intent.putExtra( DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdmin );
        	            startActivityForResult( intent, 0);
                    }
					
					GestureLockScreenPopupDialog.this.dismiss();
				}
			});
    	       
    	       pcv.findViewById(R.id.btn_preference_cancel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					GestureLockScreenPopupDialog.this.dismiss();
				}
			});
    	       
            return d;
        }
    }
	
    /**
     * Explains the extra setup the notification gesture needs. OK records the never-ask flag that
     * onUpdate checks, opens the system accessibility settings, closes the dialog and shows a long
     * custom toast near the bottom of the screen.
     */
    public static class GestureNotificationPopupDialog extends DialogFragment{

		public static GestureNotificationPopupDialog newInstance(){
			GestureNotificationPopupDialog frag = new GestureNotificationPopupDialog();			

            Bundle args = new Bundle();
            frag.setArguments(args);
            return frag;
		}
		
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Activity activity = getActivity();
            final Dialog d = new Dialog(activity);

            View pcv = View.inflate(activity, R.layout.dialog_default, null);
            d.setContentView(pcv);

            pcv.findViewById(R.id.title_container).setVisibility(View.GONE);
            ViewGroup contentV = (FrameLayout) pcv.findViewById(R.id.content);
            LayoutInflater inflater = activity.getLayoutInflater();
            View checkTextV = inflater.inflate(R.layout.dialog_check_never_ask, contentV, false);
            contentV.addView(checkTextV);
            
    	       TextView contentTv = (TextView) checkTextV.findViewById(R.id.dialog_check_never_ask_content);
    	       	contentTv.setText(R.string.dialog_gesture_notification_popup_dialog_content);
    	       
    	       final CheckBox cb = (CheckBox) checkTextV.findViewById(R.id.dialog_check_never_ask_check);
    	       cb.setClickable(true);
    	       cb.setFocusable(true);
    	       
    	       pcv.findViewById(R.id.btn_preference_ok).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(cb.isChecked()){
						SharedPreferences prefs = Gestures.Settings2.getSettingPreferences(activity);
			    		SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("gesture.show.notification.never.ask", true);    		
						editor.commit();
					}
                	
            		Intent intent = new Intent ( android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS );
            		startActivity( intent );
            		
            		GestureNotificationPopupDialog.this.dismiss();
            		
            		
            		String text = getActivity().getString(R.string.toast_for_notification);
            		
            		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Activity.LAYOUT_INFLATER_SERVICE);
                	View layout = inflater.inflate(R.layout.toast_for_notification, null);
                	TextView contentsTv = ((TextView)layout.findViewById(R.id.text));
                	// The message resource is parsed as HTML, so its markup renders as styled text
                	// in the toast.
                	contentsTv.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
            		
            		Toast toast = new Toast(getActivity());
            		
            		toast.setView(layout);
            		toast.setDuration(Toast.LENGTH_LONG);
            		// The vertical offset comes from a dimension resource, so the toast sits above
            		// the bottom edge by that many pixels.
            		toast.setGravity(Gravity.BOTTOM, 0, getActivity().getResources().getDimensionPixelOffset(R.dimen.toast_for_notification_offset_y));
            		toast.show();
				}
			});
    	       
    	       pcv.findViewById(R.id.btn_preference_cancel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					GestureNotificationPopupDialog.this.dismiss();
				}
			});
    	       
            return d;
        }
		
		@Override
	    public void onDestroy() {

	        super.onDestroy();
	    }
    }
	
    /**
     * Network warning with a title, a text and a single OK button that closes it; the cancel
     * button is hidden.
     */
    public static class NetworkWarningDialog extends DialogFragment{

		public static NetworkWarningDialog newInstance(){
			NetworkWarningDialog frag = new NetworkWarningDialog();			

            Bundle args = new Bundle();
            frag.setArguments(args);
            return frag;
		}
		
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Activity activity = getActivity();
            final Dialog d = new Dialog(activity);
            
            View pcv = View.inflate(activity, R.layout.dialog_default, null);
            d.setContentView(pcv);
            TextView titleTv = (TextView)pcv.findViewById(R.id.title_container).findViewById(R.id.title);
            titleTv.setText(R.string.syrup_network_error_title);
            ViewGroup contentV = (FrameLayout) pcv.findViewById(R.id.content);
            LayoutInflater inflater = activity.getLayoutInflater();
            // With attachToRoot true, inflate returns contentV itself, so the warning text view is
            // looked up inside the content frame.
            ViewGroup warningV = (ViewGroup) inflater.inflate(R.layout.dialog_warning, contentV, true);
    		TextView wt = (TextView)warningV.findViewById(R.id.dialog_warning_text_view);
    		wt.setText(R.string.syrup_network_error_des);
            
            pcv.findViewById(R.id.btn_preference_ok).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NetworkWarningDialog.this.dismiss();
				}
			});
            pcv.findViewById(R.id.btn_preference_cancel).setVisibility(View.GONE);
    	       
            return d;
        }
		
        @Override
        public void onDismiss(DialogInterface dialog) {

            super.onDismiss(dialog);
        }

        @Override
        public void onDestroy() {

            super.onDestroy();
        }
    }
    
	/**
	 * Picker listing the filtered catalogue as single-choice radio rows, with the current binding
	 * checked. Recommended actions are placed first, directly under the "-1" category row.
	 */
	public static class HomeScreenMotionDialogFragment extends DialogFragment {
		private ListView listView;

		/**
		 * Stores the gesture id and the host fragment's id in the arguments, and the host as
		 * target fragment. The target must be a MotionPreferenceFragment, because onCreateDialog
		 * casts it.
		 */
		public static HomeScreenMotionDialogFragment newInstance(Fragment fragment, int id, int homeScreenMotionId) {
			HomeScreenMotionDialogFragment frag = new HomeScreenMotionDialogFragment();
			
			Bundle args = new Bundle();
			args.putInt("homeScreenMotionDialogType", id);
			args.putInt( "id", homeScreenMotionId);
			
			frag.setTargetFragment( fragment, 0);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			final int dialogType = getArguments().getInt("homeScreenMotionDialogType");
	    	int title = Gestures.getGestureStringIdByType( dialogType);
	    	
	    	ArrayList<String> recommendActions = Gestures.getGestureRecommendByType( getActivity(), dialogType);
	    	
	    	final MotionPreferenceFragment targetFragment = (MotionPreferenceFragment)getTargetFragment();
	    	
			ArrayList<SettingItem> items = new ArrayList<SettingItem>();
			ArrayList<SettingItem> recommendItems = new ArrayList<SettingItem>();
			
            // Builds recommended rows in the order Gestures returns them, keeping only actions
            // still in the filtered list, so a recommendation hidden on this device is dropped.
            // Negative values become category rows.
            if ( recommendActions != null ) {
    	    	for ( String 			gestureValue 	: recommendActions ) {
    	    		for ( GestureEntry data : targetFragment.getGestureEntryForList() ) {
    		            if ( gestureValue.equals( data.value ) ) {
    		            	
    		            	SettingItem settingItem = new SettingItem();
    						settingItem.value = data.value;
    						settingItem.title = data.title;
    						settingItem.isCategory = Integer.parseInt(data.value) < 0 ? true : false ;
    						settingItem.isNew = data.isNew;
    		            	recommendItems.add(settingItem);
    		            	
    		            	}
    		            }
    	    		}
    			}
    	    
            // recommended items go right after the "-1" category entry
            int categoryIndex = -1;
			// x counts only the rows actually added, so categoryIndex is the "-1" row's position
			// in items, not in the catalogue.
			int x= 0;
            for ( GestureEntry data : targetFragment.getGestureEntryForList() ) {
            	SettingItem settingItem = new SettingItem();
				settingItem.value = data.value;
				settingItem.title = data.title;
				settingItem.isCategory = Integer.parseInt(data.value) < 0 ? true : false ;
				settingItem.isNew = data.isNew;
				
				if(recommendActions != null && recommendActions.contains(data.value)) {
					// already listed among the recommended items
				} else {
					if(data.value.equals("-1")) {
						categoryIndex = x;
					}
					items.add(settingItem);
					x++;
				}
			}
            
            // Example: catalogue values -1, 1, 2, -2, 3 with recommendation "2" give items -1, 1,
            // -2, 3 with categoryIndex 0, and the insert yields -1, 2, 1, -2, 3. With no
            // recommended rows, the "-1" header is removed instead, so an empty section is not
            // shown.
            if ( recommendItems.size() > 0 ) {
            	items.addAll(categoryIndex+1, recommendItems);
            } else {
            	items.remove(categoryIndex);
            }
            
    		final Dialog dialog = new Dialog(getActivity());
    		ViewGroup popupView = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.dialog_default_nobackground, null);    		
    		dialog.setContentView(popupView);
    		
    		TextView headerText = (TextView)popupView.findViewById(R.id.title);
    		headerText.setText(title);

    		FrameLayout popupContentRoot = (FrameLayout) popupView.findViewById(R.id.content);
    		
    		this.listView = (ListView)getActivity().getLayoutInflater().inflate(R.layout.dialog_widget_list_transparent, popupContentRoot, false);
    		popupContentRoot.addView(this.listView);
    		

    		// Normal rows use the gesture item layout with a radio widget; rows flagged isCategory
    		// use the category layout set next.
    		PreferenceListAdapter listAdapter = new PreferenceListAdapter(getActivity(), items, R.layout.popup_list_item_on_gesture, R.layout.preference_widget_radio);
    		listAdapter.setCategoryLayoutId(R.layout.popup_list_item_on_gesture_category);
    		
    		this.listView.setAdapter( listAdapter);
    		this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    		// Hands the chosen value to the hosting activity if it implements UpdateListener,
    		// otherwise to the fragment found by the id stored in the arguments. The dialog closes
    		// in every case.
    		this.listView.setOnItemClickListener(new OnItemClickListener() {
		        @Override
		        public void onItemClick(AdapterView<?> parent, View view,
		                int position, long id) {
			        
		            Activity activity = getActivity();
		            if ( activity instanceof UpdateListener ) {
		            	int actionId = Integer.parseInt( ((SettingItem)parent.getAdapter().getItem(position)).value );
	                    ((UpdateListener)activity).onUpdate(dialogType, actionId );
		            } else {
		            	Fragment fragment = activity.getFragmentManager().findFragmentById( getArguments().getInt("id"));
	                    if ( fragment != null && fragment instanceof UpdateListener ) {
			            	int actionId = Integer.parseInt( ((SettingItem)parent.getAdapter().getItem(position)).value );
		                    ((UpdateListener)fragment).onUpdate( dialogType, actionId );		            	
		                }
		            }
		            dismiss();

			    }
    		});

    		// Checks the row matching the gesture's stored binding.
    		this.selectCurrentItem(dialogType, items);

	      popupView.findViewById( R.id.bottom ).setVisibility( View.GONE );
	  		return dialog;
		}

		/**
		 * Reads the gesture's stored action, or its default, and checks the first row whose value
		 * equals it in decimal form. If no row matches, selectedIndex stays -1.
		 */
		private void selectCurrentItem(int id, ArrayList<SettingItem> items) {
			final MotionPreferenceFragment targetFragmnet = (MotionPreferenceFragment)getTargetFragment();
			final SharedPreferences prefs = Gestures.Settings2.getSettingPreferences(getActivity());
			String key = Gestures.getGesturePreferenceKeyByType( id );
			int defVal = Gestures.getGesturePreferenceDefaultByType( id );

			int value = prefs.getInt( key, defVal);
          
			int selectedIndex = -1;
			int count = items.size();
			
			for ( int index = 0; index < count ; index++ ) {
          	
				if ( items.get( index ).value.equals( Integer.toString( value)) ) {
					selectedIndex = index;
					break;
				}
			}
			listView.setItemChecked( selectedIndex, true );  			
		}
	}
	
	/**
	 * One catalogue action. value is its action id as a decimal string, negative for category
	 * headers; title is its display name; isNew decides whether the picker marks it as new. Being
	 * a non-static inner class, each instance holds a reference to the fragment that created it.
	 */
	class GestureEntry {
		String title;
		String value;
		boolean isNew = false;
		public GestureEntry( String value, String title ) {
			this.title	= title;
			this.value	= value;
		}
	}	
}
