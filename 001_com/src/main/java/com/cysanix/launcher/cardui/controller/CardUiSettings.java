/*
 * Stores the card UI choice in the launcher's settings preferences as two booleans, cardui.enabled
 * and cardui.is_smartpage, and maps them to CardUiType. getCurrentCardUiSetting is the central
 * reader: the is*Enabled helpers and getCardUiSetting derive from it, and a false enabled flag
 * yields OFF whatever the type key says. Writers commit synchronously. setCardUiType also sets
 * cardui.is_clear_state, which BaseCardUiController.onPreCreate consumes to drop saved view info.
 * getSmartPageController builds the controller that the Launcher forwards its lifecycle to.
 */
package com.cysanix.launcher.cardui.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.preferences.Gestures;
import com.lanritro.smartpage.dataframework.manager.NetworkManager;

public class CardUiSettings {
	/**
	 * getCurrentCardUiSetting returns these ordinals when isInt is true: SMART_PAGE 0,
	 * SERVICE_CARD 1, OFF 2.
	 */
	public enum CardUiType {
		SMART_PAGE, SERVICE_CARD, OFF
	}

	/**
	 * Return CardUiController.
	 */
	public static BaseCardUiController getSmartPageController(Context context) {
        // The network manager is killed before any controller is built.
        NetworkManager.getInstance(context.getApplicationContext()).kill();
		BaseCardUiController cardUiController;
		CardUiType cardUiType = (CardUiType) getCurrentCardUiSetting(context, false);
		// Each branch, including OFF, builds the same SmartPageController, which checks in its own
		// onStart whether the card UI is enabled.
		switch (cardUiType) {
		case SERVICE_CARD:
			cardUiController = new SmartPageController(context);
			break;
		case SMART_PAGE:
			cardUiController = new SmartPageController(context);
			break;
		default:
			cardUiController = new SmartPageController(context);
			break;
		}
		return cardUiController;
	}

	/**
	 * Reads only is_smartpage and ignores cardui.enabled, so it never returns OFF.
	 */
	public static CardUiType getType(Context context) {
		SharedPreferences prefs = Gestures.Settings2.getSettingPreferences(context);
		boolean type = prefs.getBoolean("cardui.is_smartpage",
				Gestures.CardUiPrefs.DEFAULT_CARDUI_IS_SMART_PAGE);
		if (type) {
			return CardUiType.SMART_PAGE;
		} else {
			return CardUiType.SERVICE_CARD;
		}
	}

	/**
	 * Set CardUiType to Settings. The requested type is always replaced by OFF.
	 */
	public static void setCardUiType(Context context, CardUiType type) {
		type = CardUiType.OFF;
		if (type != null) {
			SharedPreferences prefs = Gestures.Settings2.getSettingPreferences(context);
			Editor prefsEd = prefs.edit();
			switch (type) {
			case SERVICE_CARD:
				prefsEd.putBoolean("cardui.is_smartpage", false);
				prefsEd.putBoolean("cardui.enabled", true);
				break;
			case SMART_PAGE:
				prefsEd.putBoolean("cardui.is_smartpage", true);
				prefsEd.putBoolean("cardui.enabled", true);
				break;
			// OFF writes only cardui.enabled and leaves is_smartpage as it was.
			case OFF:
				prefsEd.putBoolean("cardui.enabled", false);
				break;
			}
			prefsEd.commit();
			// Any type written here also marks saved view state for clearing.
			CardUiSettings.setClearState(context, true);
		}
	}

	public static void removeClearState(Context context) {
		CardUiSettings.setClearState(context, false);
	}

	public static void setClearState(Context context, boolean state) {
		SharedPreferences prefs = Gestures.Settings2.getSettingPreferences(context);
		Editor prefsEd = prefs.edit();
		prefsEd.putBoolean("cardui.is_clear_state", state);
		// commit writes to storage before returning, so a read right afterwards or a process kill
		// does not lose the value.
		prefsEd.commit();
	}

	public static boolean isSetClearState(Context context) {
		SharedPreferences prefs = Gestures.Settings2.getSettingPreferences(context);
		return prefs.getBoolean("cardui.is_clear_state", false);
	}

	/**
	 * Returns true when cardui.enabled has never been stored and writes false for it in that case.
	 * It also sets the shared DEFAULT_CARDUI_ENABLED to false, which later reads of that key use
	 * as their fallback.
	 */
	public static boolean setCardUiEnableFlag(Context context) {
        Gestures.CardUiPrefs.DEFAULT_CARDUI_ENABLED = false;
        SharedPreferences prefs = Gestures.Settings2.getSettingPreferences(context);
        boolean isFirstly = !prefs.contains("cardui.enabled");
        if (isFirstly) {
            Editor editor = prefs.edit();
            editor.putBoolean("cardui.enabled",
                    Gestures.CardUiPrefs.DEFAULT_CARDUI_ENABLED);
            editor.commit();
        }
		return isFirstly;
	}

	/**
	 * Return current CardUiType in Settings or default CardUiType.
	 */
	public static Object getCurrentCardUiSetting(Context context, boolean isInt) {
		SharedPreferences prefs = Gestures.Settings2.getSettingPreferences(context);
        boolean type = prefs.getBoolean("cardui.is_smartpage",
                Gestures.CardUiPrefs.DEFAULT_CARDUI_IS_SMART_PAGE);
        boolean enabled = prefs.getBoolean("cardui.enabled",
                Gestures.CardUiPrefs.DEFAULT_CARDUI_ENABLED);

        Object result = null;
        // Example: enabled true with is_smartpage false gives SERVICE_CARD (ordinal 1). Enabled
        // false gives OFF (ordinal 2) whatever is_smartpage holds.
        if (enabled) {
            if (type) {
                result = CardUiType.SMART_PAGE;
            } else {
                result = CardUiType.SERVICE_CARD;
            }
        } else {
            result = CardUiType.OFF;
        }
		if (isInt) {
			return ((CardUiType) result).ordinal();
		} else {
			return result;
		}
	}

    public static String getCardUiSetting(Context context) {
        // OFF falls through to the default case and reports "disabled".
        String result = "disabled";
        Object setting = getCurrentCardUiSetting(context, false);

        if (setting != null) {
            CardUiType type = (CardUiType) setting;
            switch (type) {
            case SERVICE_CARD: {
                result = "Card";
                break;
            }
            case SMART_PAGE: {
                result = "SmartPage";
                break;
            }
            default: {
                break;
            }
            }
        }
        return result;
    }

	public static boolean isSmartPageFirstly(Context context) {
		SharedPreferences prefs = Gestures.Settings2.getSettingPreferences(context);
		// True while is_smartpage has never been stored; setServiceType is what first stores it.
		return !prefs.contains("cardui.is_smartpage");
	}

	public static void setServiceType(Context context, CardUiType type) {
		SharedPreferences prefs = Gestures.Settings2.getSettingPreferences(context);
		Editor prefsEd = prefs.edit();
		// Any type other than SMART_PAGE stores false, while cardui.enabled and the clear flag
		// stay untouched.
		prefsEd.putBoolean("cardui.is_smartpage", (type == CardUiType.SMART_PAGE));
		prefsEd.commit();
	}

	public static boolean isSmartPageEnabled(Context context) {
		CardUiType type = (CardUiType) getCurrentCardUiSetting(context, false);
		return (type == CardUiType.SMART_PAGE);
	}

	public static boolean isCardEnabled(Context context) {
		CardUiType type = (CardUiType) getCurrentCardUiSetting(context, false);
		return (type == CardUiType.SERVICE_CARD);
	}

	public static boolean isServiceEnabled(Context context) {
		CardUiType type = (CardUiType) getCurrentCardUiSetting(context, false);
		// True for both SMART_PAGE and SERVICE_CARD.
		return (type != CardUiType.OFF);
	}

	public static boolean isCardUiEnabled(Context context) {
		return false;
	}

	public static boolean isConditionToShowIndicator(Context context) {
		boolean result;
		CardUiType type = (CardUiType) getCurrentCardUiSetting(context, false);
		// Gives the same answer as isServiceEnabled: true unless the setting is OFF.
		switch (type) {
		case SERVICE_CARD:
			result = true;
			break;
		case SMART_PAGE:
			result = true;
			break;
		default:
			result = false;
			break;
		}

		return result;
	}

	public static void setSmartPageEnabled(Context context) {
		setCardUiType(context, CardUiType.SMART_PAGE);
	}

	public static void setCardEnabled(Context context) {
		setCardUiType(context, CardUiType.SERVICE_CARD);
	}

	public static int getCurrentCardUiSetting(Context context) {
		int result = ((Integer) getCurrentCardUiSetting(context, true)).intValue();
		// Collapses the three ordinals to two values: OFF (2) is reported as 1, the same as
		// SERVICE_CARD, while SMART_PAGE stays 0.
		if (result == 2) {
			result = 1;
		}
		return result;
	}

	public static void activateSmartPage(Context context) {
		setSmartPageEnabled(context);
		// The recreation happens only when the context is a Launcher; other contexts just get the
		// stored change.
		restartLauncher(context);
	}

	public static void restartLauncher(Context context) {
		if (context instanceof Launcher) {
			Launcher launcher = (Launcher) context;
			launcher.recreateLauncherByHandler();
		}
	}
}
