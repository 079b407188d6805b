/*
 * Tracks Wi-Fi and mobile phone signal state for the launcher and pushes changes to weakly held
 * listeners. A single process-wide instance is created by initialize and fetched with getInstance;
 * a null Application yields a NoOpMonitor that ignores listeners and lifecycle calls. System
 * broadcasts and telephony callbacks update cached fields, which are then sent to every live
 * listener. The Wi-Fi receiver and the phone listener are registered only while the monitor is
 * resumed and has at least one live listener of that kind. Every add, remove, onPause and onResume
 * call rechecks this.
 */
package com.cysanix.launcher.widget;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.cysanix.launcher.util.LauncherLog;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class NetworkStatusMonitor {
    public static final String TAG = "ClockBatteryMonitor";
    public static boolean DEBUG = false;
    
    /**
     * Stays null until initialize runs; each initialize call replaces it.
     */
    private static NetworkStatusMonitor instance = null;

    /**
     * Fails fast with a RuntimeException when called before initialize, so callers never receive
     * null.
     */
    public static NetworkStatusMonitor getInstance() {
        if (instance == null)
            throw new RuntimeException(
                    "ClockBatteryMonitor.initialize() must be called from Application.onCreate()");
        return instance;
    }

    /**
     * A null app yields a NoOpMonitor, whose constructor skips all service lookups.
     */
    public static void initialize(Application app) {
        if (app != null)
            instance = new NetworkStatusMonitor(app);
        else
            instance = new NoOpMonitor();
    }

    private boolean wifiConnected = false;
    /**
     * Weak references let a listener be garbage-collected without being removed; cleared entries
     * are pruned whenever registration is rechecked.
     */
    private LinkedList<WeakReference<WifiSignalChangedListener>> wifiListeners; // 리스너
                                                                                // 목록
    public boolean getWifiConnected() {
        // Both conditions are required because wifiConnected only changes on NETWORK_STATE_CHANGED
        // broadcasts, which arrive only while the receiver is registered.
        return wifiManager.isWifiEnabled() && wifiConnected;
    }
    public boolean getWifiEnable() {
        return wifiManager.isWifiEnabled();
    }
    /**
     * Read in the constructor and in onResume, and updated from WIFI_STATE_CHANGED broadcasts in
     * between.
     */
    public int getWifiState() {
        return wifiState;
    }
    public String getWifiDescription() {
        return wifiSsid;
    }
    /**
     * Stays 0 until the first RSSI broadcast; it is -200 when that broadcast lacks the extra.
     */
    public int getWifiRssi() {
        return wifiRssi;
    }

    private boolean phoneEnable;
    /**
     * Kept in the range 0 to 4 by updatePhoneSignalLevel.
     */
    private int phoneSignalLevel;
    
    public boolean getPhoneEnable()
    {
        return phoneEnable;
    }
    public int getPhoneSignalLevel() {
        return phoneSignalLevel;
    }

    /**
     * Starting paused means nothing is registered until the first onResume, even if listeners were
     * added earlier.
     */
    private boolean paused = true;
    public void onPause() {
        if (DEBUG)
            debug("onPause()");

        // The flag must be set before the updates so that they compute false and unregister.
        paused = true;
        updateWifiRegistration();
        updatePhoneRegistration();
    }
    public void onResume() {
        if (DEBUG)
            debug("onResume()");
        paused = false;

        // Broadcasts are missed while paused, so the state is re-read before listeners are told.
        wifiState = wifiManager.getWifiState();
        updateWifiRegistration();
        updatePhoneRegistration();
        // Pushes the cached values at once, so listeners need not wait for the next broadcast.
        notifyWifiListeners();
        notifyPhoneStateListeners();
    }

    /**
     * Common base type of the monitor's listeners
     */
    public static interface MonitorListener {
    }

    /** Setup wifi signal callback */
    public static interface WifiSignalChangedListener extends MonitorListener {
        public void onWifiSignalChanged(int wifiState, int wifiRssi, String wifiSsid);
    }
    
    public static interface PhoneStateChangedListener extends MonitorListener {
        public void onPhoneStateChanged(boolean enable, int signalLevel);
    }

    public void addWifiSignalChangedListener(WifiSignalChangedListener l) {
        // Duplicates are not checked; a listener added twice is notified twice per change.
        wifiListeners.add(new WeakReference<WifiSignalChangedListener>(l));
        updateWifiRegistration();
    }
    public void removeWifiSignalChangedListener(
            WifiSignalChangedListener l) {
        // Drops every entry referring to this listener, and unregisters the receiver if none
        // remain.
        removeListener(wifiListeners, l);
        updateWifiRegistration();
    }
    
    public void addPhoneStateChangedListener(
            PhoneStateChangedListener l) {
        phoneListeners.add(new WeakReference<PhoneStateChangedListener>(l));
        updatePhoneRegistration();
    }
    public void removePhoneStateChangedListener(
            PhoneStateChangedListener l) {
        removeListener(phoneListeners, l);
        updatePhoneRegistration();
    }

    private final Context context;

    private WifiManager wifiManager;
    private String wifiSsid;
    private int wifiRssi;
    private int wifiState;
    
    private TelephonyManager telephonyManager;
    private LinkedList<WeakReference<PhoneStateChangedListener>> phoneListeners;
    private ServiceState serviceState;
    private SignalStrength signalStrength;
    private boolean useCdmaLevel;
    
    private IntentFilter wifiIntentFilter;
    private boolean wifiReceiverRegistered = false;
    private BroadcastReceiver wifiReceiver = new WifiReceiver();
    private boolean phoneListenerRegistered = false;
    private PhoneStateListener phoneStateListener = new PhoneStateWatcher();

    private NetworkStatusMonitor(Context context) {
        if (DEBUG)
            debug("Created with " + context);

        this.context = context;

        // A null context, from NoOpMonitor, leaves every manager and list null.
        if (this.context != null) {
            // Wi-Fi
            wifiListeners = new LinkedList<WeakReference<WifiSignalChangedListener>>();
            wifiIntentFilter = new IntentFilter();
            wifiIntentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            wifiIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            wifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
            
            // Phone State
            telephonyManager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
            phoneListeners = new LinkedList<WeakReference<PhoneStateChangedListener>>();
            useCdmaLevel = true;
            
            wifiState = wifiManager.getWifiState();
        }
    }
    
    /**
     * Derives the 0 to 4 bar level. Out of service or no SignalStrength yet gives 0. CDMA uses
     * getCdmaLevel, because useCdmaLevel is always true, and other networks use getLevel. Any
     * exception also gives 0, and a reported 5 is clamped to 4.
     */
    private final void updatePhoneSignalLevel() { 
        phoneEnable = isPhoneInService();
        if (isPhoneInService() == false) {
            phoneSignalLevel = 0;
        } else if (signalStrength == null) { 
           phoneSignalLevel = 0; 
        } else { 
           try { 
               phoneSignalLevel = isCdma() && useCdmaLevel ? 
                    signalStrength.getCdmaLevel() : signalStrength.getLevel(); 
           } catch (Exception e) { 
               e.printStackTrace(); 
               phoneSignalLevel = 0; 
           } 
        }
        
        if (phoneSignalLevel >= 5) { 
            phoneSignalLevel = 4; 
        }
    }

    /**
     * A null state, before the first callback, counts as not in service; every state except
     * out-of-service and power-off counts as in service.
     */
    private boolean isPhoneInService() { 
        if (serviceState != null) { 
         switch (serviceState.getState()) { 
         case ServiceState.STATE_OUT_OF_SERVICE: 
         case ServiceState.STATE_POWER_OFF:
            return false;
         } 
         return true;
        }
        
        return false;
    }

    /**
     * False until the first signal-strength callback, because the type comes from SignalStrength.
     */
    private boolean isCdma() { 
        return (signalStrength != null) && !signalStrength.isGsm(); 
    }
    
    private void notifyPhoneStateListeners() {
        // Cleared references are skipped here but are removed only by pruneAndCount.
        for (WeakReference<PhoneStateChangedListener> ref : phoneListeners) {
            PhoneStateChangedListener l = ref.get();
            if (l != null)
                l.onPhoneStateChanged(phoneEnable, phoneSignalLevel);
        }
    }
    
    private void notifyWifiListeners() {
        // Listeners receive a null SSID whenever Wi-Fi is disabled, even if a stale SSID is
        // cached.
        String wifiDescription = wifiManager.isWifiEnabled() ? wifiSsid : null;
        for (WeakReference<WifiSignalChangedListener> ref : wifiListeners) {
            WifiSignalChangedListener l = ref.get();
            if (l != null) {
                l.onWifiSignalChanged(wifiState, wifiRssi, wifiDescription);
            }
        }
    }
    
    private void handleWifiIntent(Intent intent) {
        String action = intent.getAction();
        if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN);
        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            // Network connectivity state changed.
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            boolean wasConnected = wifiConnected;
            wifiConnected = (networkInfo != null) && networkInfo.isConnected();
            // The SSID is resolved only on the transition to connected; repeated connected
            // broadcasts keep the earlier value.
            if (wifiConnected && !wasConnected) {
                WifiInfo info = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                // Fall back to the current connection when the intent carries no Wi-Fi info
                if (info == null)
                    info = wifiManager.getConnectionInfo();
                wifiSsid = info != null ? resolveSsid(info) : null;
            } else if (!wifiConnected) {
                wifiSsid = null;
            }
        } else if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
            // -200 marks a broadcast without the new RSSI extra.
            int newRssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -200);
            wifiRssi = newRssi;
        }
    }

    /**
     * When WifiInfo has no SSID, it is looked up among the configured networks by matching
     * networkId; it returns null when none matches.
     */
    private String resolveSsid(WifiInfo info) {
        String ssid = info.getSSID();
        if (ssid == null) {
            List<WifiConfiguration> wifiConfigs = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration wc : wifiConfigs) {
                if (wc.networkId == info.getNetworkId())
                    return wc.SSID;
            }
            return null;
        }
        return ssid;
    }

    /**
     * Removes entries whose referent was collected and returns the live count; the cast assumes
     * every element is a WeakReference.
     */
    private int pruneAndCount(LinkedList<?> listeners) {
        Iterator<?> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<?> reference = (WeakReference<?>) iterator.next();
            if (reference.get() == null)
                iterator.remove();
        }
        return listeners.size();
    }

    private void removeListener(LinkedList<?> listeners, MonitorListener listener) {
        Iterator<?> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<?> reference = (WeakReference<?>) iterator.next();
            // Reference identity is compared, not equals, so only the same listener object is
            // removed.
            if (reference.get() == listener) {
                iterator.remove();
            }
        }
    }

    /**
     * Each callback caches the new telephony state, recomputes the level and notifies phone
     * listeners.
     */
    class PhoneStateWatcher extends PhoneStateListener {
        @Override
        public void onServiceStateChanged(ServiceState state) {
            super.onServiceStateChanged(state);
            serviceState = state; 
            updatePhoneSignalLevel(); 
            notifyPhoneStateListeners();
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength sig) {
            super.onSignalStrengthsChanged(sig);
            signalStrength = sig; 
            updatePhoneSignalLevel();
            notifyPhoneStateListeners();
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            // Only CDMA levels are recomputed on a call-state change.
            if (isCdma()) {
                updatePhoneSignalLevel(); 
                notifyPhoneStateListeners();
            }
        }
    }
    
    class WifiReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored, so the action lookup below never runs on it.
            if (intent == null)
                return;
            final String action = intent.getAction();
            if (action.equals(WifiManager.RSSI_CHANGED_ACTION) ||
                action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION) ||
                action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // The cached fields must be updated before notifying, because listeners receive
                // those fields.
                NetworkStatusMonitor.this.handleWifiIntent(intent);
                notifyWifiListeners();
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkStatusMonitor.this.updatePhoneSignalLevel();
                notifyPhoneStateListeners();
            }
        }
    }

    private void updateWifiReceiver(boolean register) {
        // The guard prevents registering twice and unregistering a receiver that is not
        // registered, which the platform rejects with IllegalArgumentException.
        if (register == wifiReceiverRegistered)
            return;
        if (register) {
            if (DEBUG)
                debug("registering mWifiReceiver");
            context.registerReceiver(wifiReceiver, wifiIntentFilter);
        } else {
            if (DEBUG)
                debug("unregistering mWifiReceiver");
            context.unregisterReceiver(wifiReceiver);
        }
        wifiReceiverRegistered = register;
    }
    
    private void updatePhoneListener(boolean register) { 
        if (register == phoneListenerRegistered)
            return;
        if (register) { 
           if (DEBUG) debug("registering mPhoneStateReceiver"); 
           // Only service-state and signal-strength callbacks are requested.
           telephonyManager.listen(phoneStateListener,
                    PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        } else { 
           if (DEBUG) debug("unregistering mPhoneStateReceiver"); 
           // LISTEN_NONE stops all callbacks to this listener.
           telephonyManager.listen(phoneStateListener,
                    PhoneStateListener.LISTEN_NONE); 
        }
        phoneListenerRegistered = register; 
     }

    private void updateWifiRegistration() {
        // The receiver is registered only when resumed and at least one live listener remains; for
        // example, two listeners that were both collected give a count of 0, which unregisters it.
        updateWifiReceiver(!paused && pruneAndCount(wifiListeners) > 0);
    }
    private void updatePhoneRegistration() {
        updatePhoneListener(!paused && pruneAndCount(phoneListeners) > 0);
    }

    /**
     * Overrides the listener and lifecycle methods and getWifiConnected, which would otherwise
     * touch fields left null by the null context.
     */
    static class NoOpMonitor extends NetworkStatusMonitor {
        NoOpMonitor() {
            // Passing null skips the constructor setup, so the overrides below must avoid the null
            // managers.
            super(null);
        }

        @Override
        public void addWifiSignalChangedListener(WifiSignalChangedListener l) {
        }
        @Override
        public void removeWifiSignalChangedListener(WifiSignalChangedListener l) {
        }
        @Override
        public void onPause() {
        }
        @Override
        public void onResume() {
        }
        @Override
        public void addPhoneStateChangedListener(PhoneStateChangedListener l) {
        }
        @Override
        public void removePhoneStateChangedListener(PhoneStateChangedListener l) {
        }
        @Override
        public boolean getWifiConnected() {
            return false;
        }
    }

    private static void debug(String msg) {
        // Reached only when DEBUG is true, because every call site checks it first.
        LauncherLog.d(TAG, msg);
    }
}
