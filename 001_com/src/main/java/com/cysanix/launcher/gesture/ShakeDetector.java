package com.cysanix.launcher.gesture;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.cysanix.launcher.preferences.Gestures;

import java.util.ArrayList;

/**
 * Detects shake and tilt motions from the accelerometer
 */
public class ShakeDetector implements SensorEventListener {

    /**
     * The listener interface for receiving shake events. The class that is
     * interested in processing a shake event implements this interface, and the
     * object created with that class is registered with a component using the
     * component's addOnShakeListener method. When the shake event occurs, that
     * object's appropriate method is invoked.
     * 
     */
    public interface OnShakeListener {
        public void onShake();

        public void onTitled();
    }

    private long lastTriggerTime;
    private long lastShakeTime;
    private long lastTiltTime;
    private long flatTime;
    private int shakeCount;
    private int tiltCount;
    
	private boolean shakeEnabled;
	private boolean tiltEnabled;

    private Context context;
    /**
     * One instance is shared by all callers; only the context from the first getInstance call is
     * kept, and later contexts are ignored.
     */
    private static ShakeDetector instance = null;

    private SensorManager sensorManager;
    private Sensor accelerometer;

    private ArrayList<OnShakeListener> listeners;
    private boolean started;
    private SharedPreferences preferences;

    /**
     * Instantiates a new shake detector.
     * 
     * @param context
     *            the context
     */
    private ShakeDetector(Context context) {
        this.context = context;

        // Get an instance of the SensorManager
        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);

        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        this.listeners = new ArrayList<OnShakeListener>();
        this.started = false;
		preferences = Gestures.Settings2.getSettingPreferences(context);
    }

    /**
     * Returns the shake detector, creating it on first use.
     * 
     * @param context
     *            the context
     * @return single instance of the shake detector
     */
    public synchronized static ShakeDetector getInstance(Context context) {
        if (instance == null) {
            instance = new ShakeDetector(context);
        }

        return instance;
    }

    /**
     * Add a On shake listener.
     * 
     * @param listener
     *            The {@link OnShakeListener} to attach to .
     */
    public synchronized void addOnShakeListener(OnShakeListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Remove the shake listener.
     * 
     * @param listener
     *            The {@link OnShakeListener} to detach.
     */
    public synchronized void removeOnShakeListener(OnShakeListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Start the detection of the shake motion.
     */
    public synchronized void start() {
        // Preferences are read only on the not-started to started transition. A setting change
        // takes effect only after stop() and start(). A missing key reads as 0, which means
        // disabled.
        if (!this.started) {
        	String prefShake = Gestures.getGesturePreferenceKeyByType(7);
        	String prefTilt = Gestures.getGesturePreferenceKeyByType(8);
        	
        	int perfShakeValue = preferences.getInt(prefShake, 0);
        	int perfTiltValue = preferences.getInt(prefTilt, 0);
			
			shakeEnabled = perfShakeValue != 0 ? true : false;
			tiltEnabled = perfTiltValue != 0 ? true : false;		

			// If both gestures are disabled, nothing is registered and started stays false, so the
			// next start() reads the preferences again.
			if (shakeEnabled || tiltEnabled) {
	            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
	            this.started = !this.started;
			}			
        }
    }

    /**
     * Stop the detection of the shake motion.
     */
    public synchronized void stop() {
        if (this.started) {
            sensorManager.unregisterListener(this);
            this.started = !this.started;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // With no listeners, readings are dropped before any counter or timestamp is updated.
        if (!(this.listeners.size() > 0)) {
            return;
        }

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // Compared against gForce, which is in units of g. A phone at rest reads about 1.0, so
            // a shake needs roughly 1.69 g.
            final double threshold = 1.6875000298023224;
            float gX = x / SensorManager.GRAVITY_EARTH;
            float gY = y / SensorManager.GRAVITY_EARTH;
            float gZ = z / SensorManager.GRAVITY_EARTH;

            // Example: values (0, 9.81, 0) give gY = 1.0, total = 1.0 and gForce = 1.0.
            final float total = (gX * gX + gY * gY + gZ * gZ);
            final float gForce = (float)Math.sqrt(total);
            final long now = System.currentTimeMillis();

            if (shakeEnabled && gForce > threshold) {

                // Readings within 500 ms of the last counted shake are skipped, so one swing
                // spread over several samples counts once.
                if (this.lastShakeTime + 500 > now) {
                    return;
                }

                // A gap of more than 3000 ms since the last counted shake restarts the count.
                if ((now - this.lastShakeTime) > 3000) {
                    shakeCount = 0;
                }

                this.lastShakeTime = now;
                shakeCount++;

                // Two shakes within the window trigger the callback
                if (shakeCount == 2) {
                    shakeCount = 0;

                    // lastTriggerTime is shared with tilt, so any two callbacks, shake or tilt,
                    // are more than 3000 ms apart.
                    if ((now - this.lastTriggerTime) > 3000) {
                        for (OnShakeListener listener : this.listeners) {
                            listener.onShake();
                        }
                        this.lastTriggerTime = now;
                    }
                }
            }

            if (tiltEnabled) {
                // Upright position: gravity mostly along the Y axis
                if ((Math.sqrt((double)gX * gX) < 0.3) && (Math.sqrt((double)gY * gY) > 0.9)
                        && (Math.sqrt((double)gZ * gZ) < 0.3)) {
                    flatTime = now;
                    lastTiltTime = now;
                } else if ((Math.sqrt((double)gX * gX) > 0.9)
                        && (Math.sqrt((double)gY * gY) < 0.3) && (Math.sqrt((double)gZ * gZ) < 0.3)) {
                    // Tilted sideways: gravity mostly along the X axis

                    if (this.lastTiltTime + 800 > now) {
                        return;
                    }

                    this.lastTiltTime = now;
                    // lastTiltTime was just set to now, so a counted tilt must arrive at least 800
                    // ms and less than 1600 ms after the last upright reading.
                    if ((lastTiltTime - flatTime) < 1600) {
                        tiltCount++;
                        // Only the first counted reading fires. tiltCount keeps growing while the
                        // phone is held sideways and is reset only by readings that are neither
                        // upright nor sideways.
                        if (tiltCount == 1) {
                            if ((now - this.lastTriggerTime) > 3000) {
                                for (OnShakeListener listener : this.listeners) {
                                    listener.onTitled();
                                }
                                this.lastTriggerTime = now;
                            }
                        }
                    }
                } else {
                    tiltCount = 0;
                }
            }
        }
    }
}
