/*
 * Shows a promotional pager of wallpaper images with three choices: later, install, and a
 * do-not-show toggle. onCreate builds the pager over the imageUrls list and starts a Volley
 * request. The response rewrites that same list, which the adapter reads directly, and may start a
 * Timer that advances one page every 5 seconds until onDestroy cancels it. On failure, a single
 * default-image marker entry is shown instead. Later, install and Back report RESULT_OK when the
 * toggle is checked. Clicks on later, install, and a toggle to checked are logged with a label.
 */
package com.cysanix.launcher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.TrackedActivity;
import com.cysanix.launchersupport.marketsupport.MarketType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TShuffleInstallActivity extends TrackedActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private ShufflePagerAdapter pagerAdapter;

    /**
     * Shared with the adapter as the same list object, so every change must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>();
    private Timer timer;
    /**
     * Set in onDestroy so a late network response does not start a new slideshow timer.
     */
    private boolean destroyed;

    private ViewGroup doNotShowView;
    private CheckBox doNotShowCheckBox;
    private ImageView laterButton;
    private ImageView installButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tshuffle_install_activity_layout);

        pagerAdapter = new ShufflePagerAdapter(this, R.layout.tshuffle_install_row, imageUrls);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);

        doNotShowView = (ViewGroup) findViewById(R.id.vg_do_not_show);
        doNotShowView.setOnClickListener(this);

        doNotShowCheckBox = (CheckBox) findViewById(R.id.cb_do_not_show);
        laterButton = (ImageView) findViewById(R.id.iv_later);
        laterButton.setOnClickListener(this);
        installButton = (ImageView) findViewById(R.id.iv_installing);
        installButton.setOnClickListener(this);

        loadRecommendations();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without cancelling, the timer thread would keep posting page changes.
        destroyed = true;

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onClick(View v) {
        HashMap<String, String> trackingData = new HashMap<String, String>();
        // Each case fills the label logged at the end; a case that returns skips logging.
        switch (v.getId()) {
            case R.id.vg_do_not_show: {
                trackingData.put("label", "no show");
                // Tapping the row flips the checkbox. Only a switch to checked is logged;
                // unchecking returns early.
                doNotShowCheckBox.setChecked(!doNotShowCheckBox.isChecked());

                if (doNotShowCheckBox.isChecked()) {
                } else {
                    return;
                }
                break;
            }
            case R.id.iv_later: {
                trackingData.put("label", "after then");
                // RESULT_OK tells the caller the box was checked when the screen closed.
                if (doNotShowCheckBox.isChecked()) {
                    setResult(RESULT_OK);
                }
                finish();
                break;
            }
            case R.id.iv_installing: {
                trackingData.put("label", "install");

                if (doNotShowCheckBox.isChecked()) {
                    setResult(RESULT_OK);
                }

                Context context = this;
                MarketType market = MarketType.getCurrentMarket(context);
                // On Google Play, the store app is opened first with a referrer from
                // Utilities.generateReferrer. If no activity handles the market URI, the web page
                // is tried; if that also fails, nothing happens.
                if (market == MarketType.GOOGLE_PLAY) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("market://details?id=com.cysanix.launcher.theme"
                            + Utilities.generateReferrer("LP_TWshuffle", "LP_TWshuffle_PopUp",
                                "TWallpaper_App_Install", "StoreLinkButton")));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    } catch (ActivityNotFoundException anfe) {
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse("http://play.google.com/store/apps/details?id=com.cysanix.launcher.theme"));
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        } catch (ActivityNotFoundException anfe2) {
                        }
                    }
                } else {
                    MarketType.getCurrentMarket(this);
                    // Other markets open their own detail page for the same package.
                    MarketType.callMarketDetail(this, "com.cysanix.launcher.theme");
                }
                // The activity closes whether or not a store screen could be opened.
                finish();
                break;
            }
            default:
                break;
        }
        AppEventTracker.logEvent(this, "wallpaper shuffle guide", trackingData);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back with the box checked finishes with RESULT_OK. Unchecked, the default Back handling
        // runs without setting a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (doNotShowCheckBox.isChecked()) {
                setResult(RESULT_OK);
                finish();
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    private void loadRecommendations() {
        String url = "https://api.service.example/TWallPaperServer/recomm/rand/list";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    parseImageList(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onLoadError(error);
                }
            }) {
            // Sends no extra headers or parameters.
            @Override
            public Map<String, String> getHeaders() {
                return new HashMap<String, String>();
            };

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<String, String>();
            }

        };

        LauncherApplication.getInstance().addToRequestQueue(stringRequest, url);
    }

    private void parseImageList(String response) {
        // Clears first so a repeat response replaces the list rather than appending to it.
        imageUrls.clear();

        try {
            JSONObject responseJSON = new JSONObject(response);
            int resultCode = responseJSON.getInt("result");
            // A result of 0 or less leaves the list empty, so the pager shows no pages.
            if (resultCode > 0) {
                JSONArray imageList = responseJSON.getJSONArray("list");
                for (int i = 0; i < imageList.length(); i++) {
                    JSONObject imageObj = imageList.getJSONObject(i);
                    String imageUrl = imageObj.getString("imagePath");
                    imageUrls.add(imageUrl);
                }

                // A slideshow starts only with two or more images: the first advance comes after 5
                // seconds, then one every 5 seconds.
                if (imageList.length() > 1 && !destroyed) {
                    timer = new Timer();
                    if (timer != null) {
                        timer.scheduleAtFixedRate(new SlideshowTask(), 5 * 1000, 5 * 1000);
                    }
                }
            }
        } catch (JSONException e) {
            // A parse error appends the default marker after any URLs already read, so the pager
            // can show both.
            imageUrls.add("R.drawable.bg_default_tshuffle_install");
        }

        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Any network error replaces the list with the default marker, giving exactly one page.
     */
    private void onLoadError(VolleyError error) {
        imageUrls.clear();
        imageUrls.add("R.drawable.bg_default_tshuffle_install");
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Inflates one page per list entry and adds it to the pager. The list is read live, so its
     * current size is the page count.
     */
    public class ShufflePagerAdapter extends PagerAdapter {
        private Context context;
        private int layoutResId;
        private List<String> imageUrls;

        public ShufflePagerAdapter(Context context, int layoutResId, List<String> imageUrls) {
            super();
            this.context = context;
            this.layoutResId = layoutResId;
            this.imageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are inflated without a parent and then added to the pager at index 0. The
            // returned view is the key that isViewFromObject checks.
            View layout = LayoutInflater.from(context).inflate(layoutResId, null);

            NetworkImageView iv_bg_image = (NetworkImageView) layout
                .findViewById(R.id.iv_bg_image);
            if (iv_bg_image != null) {
                // The marker string selects the bundled drawable instead of a network load.
                if (imageUrls.get(position).equals("R.drawable.bg_default_tshuffle_install")) {
                    iv_bg_image.setBackgroundResource(R.drawable.bg_default_tshuffle_install);
                } else {
                    iv_bg_image.setImageUrl(imageUrls.get(position), LauncherApplication
                        .getInstance().getImageLoader());
                }
            }

            ((ViewPager) container).addView(layout, 0);
            return layout;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No page state is kept across a restore.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }
    }

    private class SlideshowTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on the timer's own thread, so the page change is posted to the UI
            // thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Wraps to page 0 once the current index reaches the adapter's page count minus
                    // one.
                    if (viewPager.getCurrentItem() < pagerAdapter.getCount() - 1) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    } else {
                        viewPager.setCurrentItem(0, true);
                    }
                }
            });
        }
    }
}
