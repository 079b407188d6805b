/*
 * Forwards activity lifecycle events from the application to ActivityLifecycleListener subclasses.
 * The constructor takes the Application from the context's application context and creates a
 * registrar only on API 14 or later. registerCallbacks wraps a listener in an
 * ActivityLifecycleCallbacks that passes each event on, registers it with the application and
 * records it. resetCallbacks then unregisters every recorded wrapper. Below API 14 both calls do
 * nothing, and registerCallbacks returns false.
 */
package io.fabric.sdk.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class ActivityLifecycleManager
{
    private final Application application;
    private ActivityLifecycleRegistrar registrar;

    public ActivityLifecycleManager(Context context)
    {
        super();
        // The cast throws ClassCastException if the application context is not an Application
        // instance.
        this.application = (Application) context.getApplicationContext();
        // registrar stays null below API 14, where registerActivityLifecycleCallbacks does not
        // exist, so both public methods check it for null before use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            this.registrar = new ActivityLifecycleRegistrar(this.application);
        }
    }

    public boolean registerCallbacks(ActivityLifecycleListener listener)
    {
        // False when no registrar exists (pre-API 14) or the registrar's application is null; true
        // once the wrapper has been registered.
        if (this.registrar != null && this.registrar.addCallbacks(listener))
        {
            return true;
        }

        return false;
    }

    public void resetCallbacks()
    {
        if (this.registrar != null)
        {
            this.registrar.unregisterAll();
        }
    }

    private static class ActivityLifecycleRegistrar
    {
        private final Application application;
        /**
         * Records every wrapper registered through addCallbacks so that unregisterAll can remove
         * them from the application later.
         */
        private final Set<Application.ActivityLifecycleCallbacks> callbacks = new HashSet<Application.ActivityLifecycleCallbacks>();

        ActivityLifecycleRegistrar(Application application)
        {
            this.application = application;
        }

        @TargetApi(14)
        private void unregisterAll()
        {
            for (Application.ActivityLifecycleCallbacks callback : this.callbacks)
            {
                this.application.unregisterActivityLifecycleCallbacks(callback);
            }
        }

        @TargetApi(14)
        private boolean addCallbacks(final ActivityLifecycleListener listener)
        {
            if (this.application != null)
            {
                // A new wrapper is built on each call, so registering the same listener twice adds
                // two entries and delivers each event to it twice.
                Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks()
                {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle)
                    {
                        listener.onActivityCreated(activity, bundle);
                    }

                    @Override
                    public void onActivityStarted(Activity activity)
                    {
                        listener.onActivityStarted(activity);
                    }

                    @Override
                    public void onActivityResumed(Activity activity)
                    {
                        listener.onActivityResumed(activity);
                    }

                    @Override
                    public void onActivityPaused(Activity activity)
                    {
                        listener.onActivityPaused(activity);
                    }

                    @Override
                    public void onActivityStopped(Activity activity)
                    {
                        listener.onActivityStopped(activity);
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
                    {
                        listener.onActivitySaveInstanceState(activity, bundle);
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity)
                    {
                        listener.onActivityDestroyed(activity);
                    }
                };

                this.application.registerActivityLifecycleCallbacks(callbacks);
                // Recorded only after successful registration, which lets resetCallbacks
                // unregister exactly the wrappers the application holds.
                this.callbacks.add(callbacks);
                return true;
            }

            return false;
        }
    }

    /**
     * Every method has an empty body, so subclasses override only the lifecycle events they care
     * about and ignore the rest.
     */
    public static abstract class ActivityLifecycleListener
    {
        public void onActivityCreated(Activity activity, Bundle bundle)
        {
        }

        public void onActivityStarted(Activity activity)
        {
        }

        public void onActivityResumed(Activity activity)
        {
        }

        public void onActivityPaused(Activity activity)
        {
        }

        public void onActivityStopped(Activity activity)
        {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
        {
        }

        public void onActivityDestroyed(Activity activity)
        {
        }
    }
}
