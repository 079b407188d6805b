/*
 * Starts other apps from a shared singleton. startIntent opens a package's launcher activity, and
 * startIntentWithExtra sends an ACTION_SEND share through a system chooser built from an
 * IntentExtras holder. Neither method keeps state between calls.
 */
package com.cysanix.launcher.oneshot.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.cysanix.launcher.oneshot.cleanup.AppListManager;

public class AppLauncher {

    /**
     * static singleton
     */
    private static AppLauncher sInstance = new AppLauncher();

    /**
     * private constructor
     */
    private AppLauncher() {}

    /**
     * static singleton getter instance
     * @return instance
     */
    public static AppLauncher getInstance() {
        return sInstance;
    }

    @SuppressLint("NewApi")
    public void startIntent(Context context, String startPackageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = null;
        Logger2.d("startIntent-start_packageName:" + startPackageName);

        try {
            // Prefers the package manager's own launch intent. If that is null or the method is
            // missing, the explicit component from AppListManager is used instead.
            intent = packageManager.getLaunchIntentForPackage(startPackageName);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }

        if (intent == null) {
            intent = new Intent();
            intent.setComponent(AppListManager.getInstance().getComponentName(startPackageName));
        }
        // Action and category are set even on the package manager's launch intent, and setFlags
        // replaces any flags it carried. NEW_TASK is required because context need not be an
        // Activity.
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    public class IntentExtras {
        Uri stream;
        String text;
        String title;
        String mimeType;
        String packageName;
    }

    public void startIntentWithExtra(Activity context, IntentExtras extras) {

        String title = extras.title;
        String text = extras.text;

        Intent shaereIntent = new Intent(Intent.ACTION_SEND);
        shaereIntent.setType(extras.mimeType);
        shaereIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shaereIntent.putExtra(Intent.EXTRA_STREAM, extras.stream);
        shaereIntent.setPackage(extras.packageName);

        String hasText = text;
        // Text is attached only when it is non-null and non-empty, so a blank string adds no
        // EXTRA_TEXT.
        if(hasText != null && !hasText.equals("")) {
            shaereIntent.putExtra(Intent.EXTRA_TEXT, text);
        }

        context.startActivityForResult(Intent.createChooser(shaereIntent, title), requestCodeFor(extras.packageName));
    }

    private int requestCodeFor(String startPackage) {
        // A negative request code makes startActivityForResult deliver no result. So a null
        // package gives -1 and no callback, while any named package gives 10.
        if(startPackage == null) return -1;
        return 10;
    }

}
