/*
 * Runs the flow that turns a picked gallery image into an image card on a home page, through one
 * shared instance. startGalleryForWallpaper records the target home id and name and launches an
 * image picker with request code 65534. The caller passes the picker result to completeGetImage,
 * which launches CropWallpaper with request code 65533 and an output file under external storage.
 * The crop result then goes to completeCropImage, which deletes the other crop file and adds the
 * card. The home id and name stay in fields of the shared instance across these activity round
 * trips, so the steps must run in this order on the same instance.
 */
package com.cysanix.cardviewer.fragment.contents.crop;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.cysanix.cardviewer.CardViewerApplication;
import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.constant.LoginConstants;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.controller.data.CardContractManager;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cardviewer.fragment.support.CardDataHelper;
import com.cysanix.cfw.internal.CardManagerProxy;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class CropHelper {
    public static final String ARG_IMAGE_URI = "image_uri";
    public static final String ARG_SRC_IMAGE_URI = "src_image_uri";
    public static final String ARG_MODE = "mode";
    /**
     * Kept by getInstance, so the home info stored before a picker launch is still there when that
     * launch's results come back.
     */
    public static CropHelper sInstance = null;
    private int mCurrentTileCount;

    /**
     * Application context, read once when the instance is built; both launcher methods return
     * early if it is null.
     */
    Context context = CardViewerApplication.getContext();
    Activity activity;
    /**
     * -1 together with a null name means there is no target home, and addCard does nothing until
     * setHomeInfo has stored both.
     */
    private long mHomeId = -1L;
    private String mHomeName = null;

    public CropHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The helper always uses the activity passed on the most recent call that gave one.
     */
    public synchronized static CropHelper getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new CropHelper(activity);
        } else if (activity != null) {
            sInstance.activity = activity;
        }
        return sInstance;
    }

    /**
     * Takes the home from PageController rather than from arguments, and copies the bundle's
     * extras onto the picker intent. tile_count is read only when a bundle is given; otherwise the
     * previous count stays.
     */
    public void startGalleryForWallpaper(Object obj, Bundle bundle) {
        if (context == null || activity == null) {
            return;
        }
        if (bundle != null) {
            mCurrentTileCount = bundle.getInt("tile_count");
        }
        PageController pageController = PageController.getInstance();
        long id = pageController.getHomeId();
        String name = pageController.getHomeName();
        setHomeInfo(id, name);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        PackageManager packageManager = context.getPackageManager();

        // Flags 0 lists every activity that can handle GET_CONTENT for images, in the order
        // PackageManager returns them.
        List<ResolveInfo> galleryInfos = packageManager.queryIntentActivities(intent, 0);
        // Pick the first image picker whose activity matches one of the known gallery apps.
        ResolveInfo galleryInfo = null;
        if (galleryInfos != null && galleryInfos.size() > 0) {
            for (ResolveInfo info : galleryInfos) {
                // Cleared for each candidate so a match can only come from the current entry. The
                // first entry whose activity class name contains any listed name as a substring
                // wins.
                galleryInfo = null;
                for (String name1 : LoginConstants.galleryAppNames) {
                    if (info.activityInfo.name.contains(name1)) {
                        galleryInfo = info;
                        break;
                    }
                }
                if (galleryInfo != null)
                    break;
            }
        }
        
        if(galleryInfo != null) {
            // A copy of the query intent gets the matched activity as its explicit component, so
            // that activity is started directly.
            intent = new Intent(intent);
            intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            intent.setComponent(new ComponentName(galleryInfo.activityInfo.packageName, galleryInfo.activityInfo.name));
            if(bundle != null) {
                intent.putExtras(bundle);
            }

            // Anything that is not an Activity is cast to a support Fragment, so obj must be one
            // of the two.
            if (obj instanceof Activity) {
                ((Activity)obj).startActivityForResult(intent, 65534);
            } else {
                ((Fragment)obj).startActivityForResult(intent, 65534);
            }
        } else {
            // No listed gallery app matched; the fallback gets the same request code, so the
            // caller's result handling covers both paths.
            CommonUtils.startFallback(obj, 65534);
        }
    }

    /**
     * Same picker lookup as the bundle overload, but the home comes from the arguments and no
     * extras are added to the picker intent.
     */
    public void startGalleryForWallpaper(Object obj, long homeId, String homeName) {
        if (context == null || activity == null) {
            return;
        }
        setHomeInfo(homeId, homeName);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        PackageManager packageManager = context.getPackageManager();

        List<ResolveInfo> galleryInfos = packageManager.queryIntentActivities(intent, 0);
        // Pick the first image picker whose activity matches one of the known gallery apps.
        ResolveInfo galleryInfo = null;
        if (galleryInfos != null && galleryInfos.size() > 0) {
            for (ResolveInfo info : galleryInfos) {
                galleryInfo = null;
                for (String name : LoginConstants.galleryAppNames) {
                    if (info.activityInfo.name.contains(name)) {
                        galleryInfo = info;
                        break;
                    }
                }
                if (galleryInfo != null)
                    break;
            }
        }

        if(galleryInfo != null) {
            intent = new Intent(intent);
            intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            intent.setComponent(new ComponentName(galleryInfo.activityInfo.packageName, galleryInfo.activityInfo.name));

            if (obj instanceof Activity) {
                ((Activity)obj).startActivityForResult(intent, 65534);
            } else {
                ((Fragment)obj).startActivityForResult(intent, 65534);
            }
        } else {
            CommonUtils.startFallback(obj, 65534);
        }
    }

    public void setHomeInfo(long id, String name) {
        mHomeId = id;
        mHomeName = name;
    }

    /**
     * data must be non-null, and a result without a URI starts nothing. The picked URI goes to
     * CropWallpaper as the intent data, together with the stored home id.
     */
    public void completeGetImage(Object obj, Intent data) {
        Uri uri = data.getData();
        if(uri != null) {
            Intent intent = new Intent(context, CropWallpaper.class);
            Uri fileUri = uri;
            intent.setDataAndType(fileUri, "image/*");
            intent.putExtra("home_id", mHomeId);

            //overwrite and new file
            File imgFile = new File(Environment.getExternalStorageDirectory(), "/launcherplanet/wallpapers/wallpapercrop1.jpg");
            // The output is always wallpapercrop1.jpg. Only a missing file leads to creating its
            // parent directories.
            if (!imgFile.exists()) {
                imgFile.getParentFile().mkdirs();
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));

            if (obj instanceof Activity) {
                ((Activity) obj).startActivityForResult(intent, 65533);
            } else {
                ((Fragment) obj).startActivityForResult(intent, 65533);
            }
        }
	}

    /**
     * The crop result carries the written file path in its action string; a null action skips both
     * the cleanup and the card.
     */
    public void completeCropImage(Intent data) {
        String path = data.getAction();
        if(path != null) {
            // The crop file the path names is kept and the other one is deleted; for example, a
            // path ending in wallpapercrop2.jpg removes wallpapercrop1.jpg. A path naming neither
            // deletes nothing but still adds the card.
            if(path.contains("wallpapercrop1.jpg") == true) {
                File file = new File(Environment.getExternalStorageDirectory(), "/launcherplanet/wallpapers/wallpapercrop2.jpg");
                if(file.exists()) file.delete();
            } else if(path.contains("wallpapercrop2.jpg") == true) {
                File file = new File(Environment.getExternalStorageDirectory(), "/launcherplanet/wallpapers/wallpapercrop1.jpg");
                if(file.exists()) file.delete();
         }

         addCard(data);
    }
	}

    /**
     * Runs only after setHomeInfo has stored a real home. The context id is built from a fresh
     * time-based name such as temp12345, so each call asks for its own id. If the home already has
     * a card with that id, a toast is shown instead of adding one.
     */
    private void addCard(Intent data) {
        if (mHomeId != -1L && mHomeName != null) {
            CardManagerProxy.getInstance().getCardContexts();
            CardDataHelper cardManagerHelper = new CardDataHelper(activity);
            String contextId = cardManagerHelper.getCardContextId(CardDataHelper.IMAGE_CARD_CONTEXT, "temp" + System.currentTimeMillis());
            if (!CardContractManager.getInstance().hasCard(mHomeId, contextId)) {
                HashMap<String, String> metaData = new HashMap<String, String>();
                String label = context.getString(R.string.home_contents_photo);
                String labelEn = context.getString(R.string.home_contents_photo_en);
                metaData.put(label, labelEn);
                HashMap<String, Object> dataMap = new HashMap<String, Object>();

                BitmapDrawable drawable = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.cv10_web_icon_refresh_n));
                drawable.getBitmap();
                // Mode defaults to 0 when the crop result has no mode extra, and it is passed on
                // as crop_mode.
                int mode = data.getIntExtra(ARG_MODE, 0);
                String uri = data.getStringExtra(ARG_IMAGE_URI);
                // The image and source URIs go into the card data only when an image URI is
                // present; the source URI may still be null.
                if (CommonUtils.isEmpty(uri) == false) {
                    dataMap.put(ARG_IMAGE_URI, uri);
                    uri = data.getStringExtra(ARG_SRC_IMAGE_URI);
                    dataMap.put("src_uri", uri);
                }
                Bundle bundle = new Bundle();
                bundle.putInt("crop_mode", mode);
                cardManagerHelper.addInternalCard(contextId, dataMap, label, bundle);
            } else {
                Toast.makeText(context, R.string.exception_card_already_exist, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
