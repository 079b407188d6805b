/*
 * A test screen whose nine buttons each exercise one framework manager and log the outcome: card
 * package listing and loading, a settings round trip, merged card info, saving a card context, an
 * image fetch into the ImageView, a repeating update listener and a multipart upload. onCreate
 * wires the buttons and registers an observer on the settings URI, and onDestroy unregisters it.
 * Apart from the image shown in the ImageView, results go only to the log through L.
 */
package com.cysanix.cfw.internal;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.cysanix.cfw.CFWManagerFactory;
import com.cysanix.cfw.ICardPackageManager;
import com.cysanix.cfw.IGlobalSettingManager;
import com.cysanix.cfw.INetworkManager;
import com.cysanix.cfw.IUpdateManager;
import com.cysanix.cfw.L;
import com.cysanix.cfw.R;
import com.cysanix.cfw.internal.setting.SettingContract;
import com.cysanix.cfw.volley.JsonParsableObject;
import com.cysanix.cfw.volley.MultipartRequest;
import com.cysanix.cfw.volley.ParsableField;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class TestMainActivity extends Activity {
    private Context context;
    private Button testButton1;
    private Button testButton2;
    private Button testButton3;
    private Button testButton4;
    private Button testButton5;
    private Button testButton6;
    private Button testButton7;
    private Button testButton8;
    private Button testButton9;
    private ImageView imageView;
    /**
     * Incremented before each use, so update listeners are numbered 1, 2, 3 and so on in press
     * order.
     */
    private int counter = 0;
    /**
     * Keeps a reference to each listener created by startUpdateTask for as long as the activity
     * lives.
     */
    private ArrayList<IUpdateManager.UpdateListener> updateListeners =
            new ArrayList<IUpdateManager.UpdateListener>();
    private ContentObserver settingObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // Called before any button can be pressed, so it precedes every L call the handlers below
        // make.
        L.enable();
        context = this;
        testButton1 = (Button)findViewById(R.id.test1);
        testButton2 = (Button)findViewById(R.id.test2);
        testButton3 = (Button)findViewById(R.id.test3);
        testButton4 = (Button)findViewById(R.id.test4);
        testButton5 = (Button)findViewById(R.id.test5);
        testButton6 = (Button)findViewById(R.id.test6);
        testButton7 = (Button)findViewById(R.id.test7);
        testButton8 = (Button)findViewById(R.id.test8);
        testButton9 = (Button)findViewById(R.id.test9);

        imageView =(ImageView)findViewById(R.id.imageView1);

        testButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCardPackageInfos();
            }
        });

        testButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logLoadedPackages();
            }
        });

        testButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testGlobalSettings();
            }
        });

        testButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testCardMergedInfo();
            }
        });

        testButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testSaveCardContext();
            }
        });

        testButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logSeparator();
            }
        });

        testButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTestImage();
            }
        });

        testButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdateTask();
            }
        });

        testButton9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadProfileImage();
            }
        });

        // Logs each change notified under CONTENT_URI, including those caused by the settings test
        // button; the Handler is created in onCreate, so the callback runs on the main thread.
        settingObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                L.d("selfChange : " + selfChange);
            }
        };
        getContentResolver().registerContentObserver(SettingContract.CONTENT_URI, true,
                settingObserver);
    }

    private void showCardPackageInfos() {
        L.d();
        HashMap<String, ICardPackageManager.CardPackageInfo> infos =
		        CardPackageManager.getInstance().getCardPackageInfos();
        Set<String> set = infos.keySet();
        if(set != null) {
            for (String id : set) {
                L.d(id);
                ICardPackageManager.CardPackageInfo info = infos.get(id);
                L.d(info.toString());
            }
        }
    }

    private void logLoadedPackages() {
        L.d();
        CardPackageLoader cp = CardPackageLoader.getInstance();

        Set<String> set = cp.getCardPackages().keySet();
        if(set != null) {
            for (String id : set) {
                // Every known id is tried and its result logged, so one failed load does not stop
                // the rest.
                if(cp.loadCardPackage(id)) {
                    L.d(id + " loaded successfully");
                } else {
                    L.d(id + " fail to load");
                }
            }
        }
    }

    /**
     * Runs a set, get, list and delete sequence on key1, so the key is gone again afterwards
     * unless deleteValue fails. Each press registers a new anonymous listener; being a distinct
     * object it passes the duplicate check and stays registered.
     */
    private void testGlobalSettings() {
        L.d();
        GlobalSettingManager ssm = GlobalSettingManager.getInstance();

        //test adding update listener
        ssm.addUpdateListener(new IGlobalSettingManager.UpdateListener() {
            @Override
            public void onChange() {
                L.d();
            }
        });

        if(!ssm.setValue("key1", "value1")) {
            L.d("fail to set with key1");
        }

        L.d(ssm.getValue("key1"));

        // getAllKeys returns an empty array rather than null on failure, so this loop needs no
        // null check.
        String[] keys = ssm.getAllKeys();
        for(String key : keys) {
            L.d(key);
        }

        ssm.deleteValue("key1");
    }

    private void testCardMergedInfo() {
        L.d();
        CardManagerProxy cmp = CardManagerProxy.getInstance();
        // The update runs first; every merged info entry is then logged by toString.
        cmp.updateByCardNetworkManager();
        HashMap<String, CardManagerProxy.CardMergedInfoProxy> map = cmp.getCardMergedInfo();
        Set<String> ids = map.keySet();
        if(ids != null) {
            for(String id : ids) {
                L.d(map.get(id).toString());
            }
        }
    }

    private void testSaveCardContext() {
        L.d();
        CardManagerProxy cmp = CardManagerProxy.getInstance();
        // Saves a fixed context id with the current time in milliseconds, then logs each id with
        // its merged info.
        cmp.saveCardContext("com.cysanix.cfw:com.cysanix.card.sample2.SampleCardContext:1",
                System.currentTimeMillis());

        HashMap<String, CardManagerProxy.CardMergedInfoProxy> map = cmp.getCardMergedInfo();
        Set<String> ids = map.keySet();
        if(ids != null) {
            for(String id : ids) {
                L.d(id);
                L.d(map.get(id).toString());
            }
        }
    }

    private void logSeparator() {
        L.d("#############");
    }

    private void loadTestImage() {
        L.d();
        // The manager for id 40 is cast to INetworkManager; a manager of another type would throw
        // ClassCastException here.
        INetworkManager em = (INetworkManager)CFWManagerFactory.getManager(40);
        em.getImageLoader().get("http://crackberry.com/sites/crackberry.com/files/styles/large/public/topic_images/2013/ANDROID.png?itok=xhm7jaxS", new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                // ImageLoader may call onResponse first with a null bitmap while the image is not
                // yet cached, which clears the view until a later call delivers the bitmap.
                imageView.setImageBitmap(imageContainer.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }
  
    private void startUpdateTask() {
        L.d();
        // The manager for id 60 is cast to IUpdateManager, with the same ClassCastException risk
        // as above.
        IUpdateManager um = (IUpdateManager)CFWManagerFactory.getManager(60);
        CounterUpdateListener cpl = new CounterUpdateListener(++counter);
        // Every press adds one more listener with the two 1000L arguments, and each logs its own
        // number on onUpdate.
        um.addUpdateListener(cpl, 1000L, 1000L);
        updateListeners.add(cpl);
    }

    private void uploadProfileImage() {
        L.d();

        NetworkManager nm = NetworkManager.getInstance();
        // Raw listener type: the response arrives as Object, is cast to JsonParsableObject, and is
        // logged only when it is a ProfileResult.
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object profileResult) {
                handleResult((JsonParsableObject)profileResult);
            }

            public void handleResult(JsonParsableObject pr) {
                L.d();
                if (pr instanceof ProfileResult) {
                    ProfileResult profileResult = (ProfileResult) pr;
                    L.d("mResult : " + profileResult.result);
                    L.d("mMSg : " + profileResult.msg);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                L.d(error.getMessage());
                if(error.networkResponse != null) {
                    // The error body bytes are decoded with the platform default charset.
                    L.d(new String(error.networkResponse.data));
                }
            }
        };

        File file = new File("/mnt/sdcard/ic_launcher.png");
        // Fixed test values sent with the file.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", "2138981293");
        params.put("deviceid", "XCX-2138912");
        params.put("auth_value", "YOUR_AUTH_VALUE");

        // The URL is the dev server URL setting plus a fixed path; with no such setting getValue
        // returns the empty string and the URL is just the path. The file goes under the name
        // "image" with type image/png, and a new ProfileResult is handed to the request.
        MultipartRequest sdr = new MultipartRequest(GlobalSettingManager.getInstance().getValue(GlobalSettingManager.DEV_HTTP_SERVER_URL) + "/AppServer/member/profileimage/",
                params, "image", file, "image/png",
                listener, errorListener, new ProfileResult());

        nm.addRequest(sdr);
    }

    /**
     * Result type given to the upload request; each public field carries a ParsableField name.
     */
    private class ProfileResult extends JsonParsableObject {
        @ParsableField(name = "result")
        public int result;
        @ParsableField(name = "msg")
        public String msg;
    }

    /**
     * Calls super.onUpdate first, then logs the number it was created with.
     */
    private class CounterUpdateListener extends IUpdateManager.UpdateListener {
        private int updateId;
        public CounterUpdateListener(int id) {
            updateId = id;
        }

        @Override
        public void onUpdate() {
            super.onUpdate();
            L.d(String.valueOf(updateId));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the observer registered in onCreate and clears the field so the null check
        // skips it on any later pass.
        if (settingObserver != null) {
            getContentResolver().unregisterContentObserver(settingObserver);
            settingObserver = null;
        }
        super.onDestroy();
    }
}
