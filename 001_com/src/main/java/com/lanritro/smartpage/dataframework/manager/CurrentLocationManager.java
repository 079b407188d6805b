/*
 * Gets one device location fix on request and hands it to a single caller-supplied callback,
 * falling back to a default position when no usable fix arrives. A call to refreshCurrentLocation
 * first arms a timeout on mTimeoutHandler and then runs CoordinatesTask, whose onPreExecute asks
 * LocationManager for one update through mOwnLocationListener. Whichever comes first, the
 * listener's onLocationChanged or the timeout runnable, ends in returnLocation. That method
 * unregisters the listener, cancels the timeout, substitutes Define's default coordinates for a
 * missing or zero fix, and clears mCallbackHandler after calling it. The LocationManager and
 * listener are held in static fields so that the static cancelUpdates can reach the listener most
 * recently constructed.
 */
package com.lanritro.smartpage.dataframework.manager;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.cysanix.launchersupport.androidsdkcompatibilitysupport.CompatibilitySupport;
import com.lanritro.smartpage.dataframework.finals.Define;
import com.lanritro.smartpage.dataframework.util.Logger;

import java.io.IOException;
import java.util.List;

public class CurrentLocationManager {
	/**
	 * Static and reassigned by each constructor, so every instance and cancelUpdates share the one
	 * set by the latest construction.
	 */
	private static LocationManager mLocationManager;
	private static CurrentLocationListener mLocationListener;
	/**
	 * This instance's own listener, kept apart from the shared static so that removeOwnUpdates
	 * unregisters exactly what this instance registered.
	 */
	private final CurrentLocationListener mOwnLocationListener;
	
	private final int UPDATE_INTERVAL = 5000;

	private final int MINIMUM_DISTANCE = 0;

	private final boolean IS_USE_LAST_KNOWN_LOCATION = false;

	private final boolean IS_USE_LOCATION_UNCONDITIONALLY = true;

	private Criteria mCriteria;
	private Criteria mNetworkCriteria;
	/**
	 * Starts as an empty network Location with latitude and longitude 0, which returnLocation and
	 * the timeout treat as "no fix".
	 */
	private Location mLocation;
	private Context mContext = null;
	/**
	 * Set by refreshLoacationNHandleAction and cleared after one delivery, so each request's
	 * callback fires at most once.
	 */
	private CallbackHandler mCallbackHandler;

	private Handler mTimeoutHandler;
	private Runnable mLocationRunnable;

	/**
	 * Set by the listener when a real fix arrives; the timeout runnable only falls back to
	 * last-known locations while this is still false.
	 */
	private boolean isCoordinatesUpdated = false;

	private long tempStartTime;

	public CurrentLocationManager(Context context) {
		mContext = context;

		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		mLocationListener = new CurrentLocationListener(context);
		mOwnLocationListener = mLocationListener;

		// GPS Provider
		mCriteria = new Criteria();
		// Fine accuracy with speed and altitude required; used only when the GPS provider is
		// enabled.
		mCriteria.setAccuracy(Criteria.ACCURACY_FINE);
		mCriteria.setCostAllowed(true);
		mCriteria.setSpeedRequired(true);
		mCriteria.setAltitudeRequired(true);

		// Network Provider
		mNetworkCriteria = new Criteria();
		mNetworkCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
		mNetworkCriteria.setCostAllowed(true);
		mNetworkCriteria.setSpeedRequired(true);
		mNetworkCriteria.setAltitudeRequired(true);

		// Placeholder at 0,0 so mLocation is never null before the first fix.
		mLocation = new Location(LocationManager.NETWORK_PROVIDER);

		// Binds to the looper of the constructing thread, so the timeout runnable runs on that
		// thread.
		mTimeoutHandler = new Handler();
	}

	public interface CallbackHandler
	{
		/**
		 * called when location is changed
		 * 
		 * @see {@link android.location.LocationListener#onLocationChanged(Location)}
		 */
		public void onLocationChanged(Location location);
	}
	
	/**
	 * Stores the callback before starting, because returnLocation reads mCallbackHandler when the
	 * fix or the timeout arrives.
	 */
	public void refreshLoacationNHandleAction(CallbackHandler callbackHandler) {
		mCallbackHandler = callbackHandler;
		refreshCurrentLocation();
	}

	public void refreshCurrentLocation() {
		// Arms the timeout before the permission check, so the callback still receives the default
		// location even when permissions are missing and no request is made.
		initTimeout();
		if (CompatibilitySupport.checkPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) && CompatibilitySupport.checkPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			new CoordinatesTask().execute();
		}
	}

	/**
	 * 위도,경도로 장소 정보 가져오기
	 */
	public static String getSimpleLocation(Context context, Location location) {
		// Returns only the thoroughfare of the first geocoded address, or an empty string when
		// there is none or it has no thoroughfare.
		StringBuilder nation = new StringBuilder();

		List<Address> addressList = getAddressByLocation(context, location);

		if (addressList != null && addressList.size() > 0) {
			Logger.i("@@@@@ [NATION] getNation : " + addressList.size());
			for (Address address : addressList) {
				if (address.getThoroughfare() != null) {
					nation.append(address.getThoroughfare());
				}
				
				Logger.i("@@@@@ [NATION] address.getCountryName : " + address.getCountryName());
				Logger.i("@@@@@ [NATION] address.getAdminArea : " + address.getAdminArea());
				Logger.i("@@@@@ [NATION] address.getLocality : " + address.getLocality());
				Logger.i("@@@@@ [NATION] address.getThoroughfare : " + address.getThoroughfare());
				Logger.i("@@@@@ [NATION] address.getFeatureName : " + address.getFeatureName());
				Logger.i("@@@@@ [NATION] address.getSubLocality : " + address.getSubLocality());
				Logger.i("@@@@@ [NATION] address.getCountryCode : " + address.getCountryCode());
				Logger.i("@@@@@ [NATION] address.getSubAdminArea : " + address.getSubAdminArea());
				Logger.i("@@@@@ [NATION] address.getPremises : " + address.getPremises());
				
				break;
			}
		}
		return nation.toString();
	}

	/**
	 * 위도,경도로 장소 정보 가져오기
	 */
	public static String getFullLocation(Context context, Location location) {
		StringBuilder nation = new StringBuilder();

		List<Address> addressList = getAddressByLocation(context, location);

		if (addressList != null && addressList.size() > 0) {
			Logger.i("@@@@@ [NATION] getNation : " + addressList.size());
			for (Address address : addressList) {
				// Joins admin area, locality and thoroughfare with single spaces, skipping nulls;
				// for example "A", null, "C" gives "A C".
				for (String part : new String[] { address.getAdminArea(), address.getLocality(), address.getThoroughfare() }) {
					if (part != null) {
						nation.append(nation.length() > 0 ? " " : "").append(part);
					}
				}
				
				Logger.i("@@@@@ [NATION] address.getCountryName : " + address.getCountryName());
				Logger.i("@@@@@ [NATION] address.getAdminArea : " + address.getAdminArea());
				Logger.i("@@@@@ [NATION] address.getLocality : " + address.getLocality());
				Logger.i("@@@@@ [NATION] address.getThoroughfare : " + address.getThoroughfare());
				Logger.i("@@@@@ [NATION] address.getFeatureName : " + address.getFeatureName());
				Logger.i("@@@@@ [NATION] address.getSubLocality : " + address.getSubLocality());
				Logger.i("@@@@@ [NATION] address.getCountryCode : " + address.getCountryCode());
				Logger.i("@@@@@ [NATION] address.getSubAdminArea : " + address.getSubAdminArea());
				Logger.i("@@@@@ [NATION] address.getPremises : " + address.getPremises());
				// The break limits the result to the first address, although at most one is
				// requested.
				break;
			}
		}
		return nation.toString();
	}

	/**
	 * 위도 및 경도로 주소 정보 가져오기
	 */
	private static List<Address> getAddressByLocation(Context context, Location location) {
		// Returns null when context is null or the geocoder throws IOException; callers check for
		// null before use.
		List<Address> addressList = null;
		if (context != null) {
			// Results are localized by PolicyMaker.getDefaultLocale, which yields English unless
			// the current locale is "KO".
			Geocoder geocoder = new Geocoder(context, PolicyMaker.getDefaultLocale());
			try {
				if (location == null) {
					// default location
					addressList = geocoder.getFromLocation(Define.DEFAULT_LATITUDE, Define.DEFAULT_LONGITUDE, 1);
				} else {
					addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return addressList;
	}

	private void getLocationCoordinatesTask() {
		isCoordinatesUpdated = false;
		// Start time is used only for logging the elapsed time in the timeout runnable.
		tempStartTime = System.currentTimeMillis();
		
		if (CompatibilitySupport.checkPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) && CompatibilitySupport.checkPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			// Prefers the fine criteria when GPS is on; if neither GPS nor network is enabled, no
			// request is made and only the timeout delivers a result.
			if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				Logger.i("@@@@@ [getLocationCoordinatesTask] >>>>> GPS_PROVIDER");
				// A null looper delivers the callback on the calling thread's looper, here the
				// thread that ran onPreExecute.
				mLocationManager.requestSingleUpdate(mCriteria, mOwnLocationListener, null);
			} else {
				Logger.i("@@@@@ [getLocationCoordinatesTask] >>>>> NETWORK_PROVIDER");
				if(mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
					mLocationManager.requestSingleUpdate(mNetworkCriteria, mOwnLocationListener, null);
				}
			}
		}
	}

	/**
	 * The request is made in onPreExecute on the thread that calls execute; doInBackground does no
	 * work.
	 */
	public class CoordinatesTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			Logger.i("@@@@@ [CoordinatesTask] onPreExecute()");
			if (mLocationManager != null && mLocationListener != null) {
				Logger.i("@@@@@ [CoordinatesTask] requestLocationUpdates()");
				getLocationCoordinatesTask();
			}
		}

		@Override
		protected void onCancelled() {
			removeOwnUpdates();
		}

		@Override
		protected void onPostExecute(String result) {
			Logger.i("@@@@@ [CoordinatesTask] onPostExecute()");
		}

		@Override
		protected String doInBackground(String... params) {

			return null;
		}
	}

	private class CurrentLocationListener implements LocationListener
	{

		private Context context;

		public CurrentLocationListener(Context context) {
			this.context = context;
		}

		@Override
		public void onLocationChanged(Location location) {

			Logger.i("@@@@@ [CurrentLocationListener] onLocationChanged()");

			// Marking the fix first lets a timeout runnable that still runs skip its fallback.
			isCoordinatesUpdated = true;
			removeOwnUpdates();
			mLocation = location;
			
			Logger.i("@@@@@ [CurrentLocationListener] mLocation.getLatitude() : " + mLocation.getLatitude());
			Logger.i("@@@@@ [CurrentLocationListener] mLocation.getLongitude() : " + mLocation.getLongitude());

			Logger.i("@@@@@ [CurrentLocationListener] onLocationChanged() >>>>> returnLocation() ");

			returnLocation();
		}

		@Override
		public void onStatusChanged(String s, int i, Bundle bundle) {
			Logger.i("@@@@@ [CurrentLocationListener] onStatusChanged()");
		}

		@Override
		public void onProviderEnabled(String s) {
			Logger.i("@@@@@ [CurrentLocationListener] onProviderEnabled()");
		}

		@Override
		public void onProviderDisabled(String s) {
			Logger.i("@@@@@ [CurrentLocationListener] onProviderDisabled()");
		}
	}

	private void initTimeout() {
		try {
			terminateTimeout();
			if (mLocationRunnable == null) {
				// Created once and reused, so terminateTimeout can remove the same instance on
				// later refreshes.
				mLocationRunnable = new Runnable()
				{
					@Override
					public void run() {

						Logger.i("@@@@@ [getLocationCoordinatesTask] TIMEOUT / TASK END !!!!!");

						Logger.i("@@@@@ [getLocationCoordinatesTask] isCoordinatesUpdated : " + isCoordinatesUpdated);

						if (!isCoordinatesUpdated) {
							// remove listener
							removeOwnUpdates();

							if (CompatibilitySupport.checkPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) && CompatibilitySupport.checkPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)) {

								if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
									mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
								}
								// A null or zero-coordinate GPS value falls back to the network
								// provider's last-known location; with GPS disabled, mLocation
								// keeps its previous value for this check.
								if (mLocation == null || mLocation.getLatitude() == 0 || mLocation.getLongitude() == 0) {
									if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
										mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
									}
								}
							}
							// Leaves the flag false for the next request, since this result came
							// from the fallback path.
							isCoordinatesUpdated = false;
							returnLocation();
						}

						Logger.i("@@@@@ [getLocationCoordinatesTask] runnable task time : " + (System.currentTimeMillis() - tempStartTime));

					}
				};
			}

			if (mTimeoutHandler == null) {
				mTimeoutHandler = new Handler();
			}

			// Fires after Define.LOCATION_TIMEOUT unless terminateTimeout removes it first.
			mTimeoutHandler.postDelayed(mLocationRunnable, Define.LOCATION_TIMEOUT);

		} catch (Exception e) {
			Logger.i("@@@@@ [initTimeout] Exception : " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void terminateTimeout() {

		if (mTimeoutHandler != null && mLocationRunnable != null) {

			mTimeoutHandler.removeCallbacks(mLocationRunnable);
			// Clears every pending callback and message on this handler, not only the timeout
			// runnable.
			mTimeoutHandler.removeCallbacksAndMessages(null);
			mTimeoutHandler.removeMessages(0);
		}

	}

	/**
	 * Static, so it removes updates for the listener of whichever instance was constructed last.
	 */
	public static void cancelUpdates() {
		Logger.i("@@@@@ [cancelUpdates] removeUpdates invoked");

		try {
			if (mLocationManager != null && mLocationListener != null) {
				Logger.i("@@@@@ [cancelUpdates] try removeUpdates");
				mLocationManager.removeUpdates(mLocationListener);
			}
		} catch (Exception e) {
			Logger.i("@@@@@ [cancelUpdates] cancelUpdates Exception : " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void removeOwnUpdates() {
		try {
			if (mLocationManager != null && mOwnLocationListener != null) {
				mLocationManager.removeUpdates(mOwnLocationListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * this method will be called from {@link this.mOwnLocationListener} or the timeout as callback
	 */
	private void returnLocation() {
		Logger.i("@@@@@ [CurrentLocationManager] returnLocation()");
		// Unregisters before delivering so a late fix cannot trigger a second pass through this
		// method.
		removeOwnUpdates();

		// A coordinate of exactly 0 on either axis is treated as no fix and replaced by Define's
		// default latitude and longitude.
		if(mLocation == null  || mLocation.getLatitude() ==0 || mLocation.getLongitude() == 0 ){
			mLocation = new Location(LocationManager.NETWORK_PROVIDER);
			mLocation.setLongitude(Define.DEFAULT_LONGITUDE);
		    mLocation.setLatitude(Define.DEFAULT_LATITUDE);
		}
		
		// Cancels the pending timeout so it does not call returnLocation a second time.
		terminateTimeout();
		if (mCallbackHandler != null) {
			mCallbackHandler.onLocationChanged(mLocation);
			mCallbackHandler = null;
		}
	}
}
