/*
 * Supplies the tip pages for a ViewPager from a fixed, locale-dependent list of PageItem records,
 * each holding an image, three strings and a type code. The constructor builds this list once.
 * instantiateItem inflates one page per position and tags its launch text with the page's type.
 * One shared click listener turns that tag into an action: it either starts another activity or
 * finishes the host activity with an action intent as its result. The context passed in must be an
 * Activity, because it is cast and then used to start activities, set results and finish.
 */
package com.cysanix.launcher.smarttip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.batteryheadset.BatterySettingActivity;
import com.cysanix.launcher.batteryheadset.HeadsetSettingActivity;
import com.cysanix.launcher.oneshot.activity.OneShotMainActivity;

import java.util.ArrayList;

public class SmartTipPageAdapter extends PagerAdapter {
	public static final String TAG = "TestActivity";

	/**
	 * Type codes that are stored as the launch view's tag and matched in launchClickListener. They
	 * are independent of page positions.
	 */
	public static final int TYPE_ONESHOT = 0;
	public static final int TYPE_BATTERY = 1;
	public static final int TYPE_EARPHONE = 2;
    public static final int TYPE_SMARTPAGE = 3;
    public static final int TYPE_SMARTVOICE = 4;
    public static final int TYPE_AUTOFOLDER = 5;
    
	private LayoutInflater inflater = null;
	private Activity activity = null;
    private ArrayList<PageItem> pageItems = new ArrayList<PageItem>();
	/**
	 * Resource ids for one page; type selects what its launch text does when tapped.
	 */
	class PageItem{
        public int type;
        public int imageResId;
        public int titleResId;
        public int subtitleResId;
        public int launchResId;

        public PageItem(int type, int imageResId, int titleResId, int subtitleResId, int launchResId){
            this.type = type;
            this.imageResId = imageResId;
            this.titleResId = titleResId;
            this.subtitleResId = subtitleResId;
            this.launchResId = launchResId;
        }
	}

	public SmartTipPageAdapter(Context context) {
        Log.i(TAG, "myPageAdapter()");
        // This cast throws ClassCastException if the context is not an Activity. The click
        // listener needs the activity for startActivity, setResult and finish.
        activity = (Activity)context;
		inflater = LayoutInflater.from(context);

        // The order of the adds is the page order. In a Korean locale the pages are smart page,
        // headset, one-shot, auto folder, smart voice (5 pages); otherwise they are headset,
        // one-shot, auto folder (3 pages).
        if(Utilities.isLocaleKorea(context)){
            pageItems.add(new PageItem(TYPE_SMARTPAGE, R.drawable.smartpage_image, R.string.smart_tip_title_smartpage, R.string.smart_tip_subtitle_smartpage, R.string.smart_tip_launch_smartpage));
        }
        pageItems.add(new PageItem(TYPE_EARPHONE, R.drawable.earphone_image, R.string.smart_tip_title_headset, R.string.smart_tip_subtitle_headset, R.string.smart_tip_launch_headset));
        pageItems.add(new PageItem(TYPE_ONESHOT, R.drawable.oneshot_image, R.string.smart_tip_title_oneshot, R.string.smart_tip_subtitle_oneshot, R.string.smart_tip_launch_oneshot));
		pageItems.add(new PageItem(TYPE_AUTOFOLDER, R.drawable.autofolder_image, R.string.smart_tip_title_autofolder, R.string.smart_tip_subtitle_autofolder, R.string.smart_tip_launch_autofolder));

        if(Utilities.isLocaleKorea(context)){
            pageItems.add(new PageItem(TYPE_SMARTVOICE, R.drawable.smartvoice_image, R.string.smart_tip_title_smartvoice, R.string.smart_tip_subtitle_smartvoice, R.string.smart_tip_launch_smartvoice));
        }

    }

	@Override
	public Object instantiateItem(View pager, int position) {
        Log.i(TAG, "instantiateItem("+position+")");
		// Inflated with no parent; the view gets its layout params when it is added to the pager
		// below.
		View v = inflater.inflate(R.layout.page_smart_tip, null);

        // position must lie in 0..getCount()-1, otherwise ArrayList.get throws.
        PageItem pageItem = pageItems.get(position);
		ImageView imageView = (ImageView)v.findViewById(R.id.smart_tip_image);
        imageView.setImageResource(pageItem.imageResId);
		
		TextView titleView = (TextView)v.findViewById(R.id.smart_tip_title);
		titleView.setText(activity.getString(pageItem.titleResId));
		
		TextView subtitleView = (TextView)v.findViewById(R.id.smart_tip_subtitle);
		subtitleView.setText(activity.getString(pageItem.subtitleResId));

		TextView launcView = (TextView)v.findViewById(R.id.smart_tip_launch);
		launcView.setText(activity.getString(pageItem.launchResId));
		// The int type is autoboxed to Integer here and unboxed in launchClickListener. This tag
		// is how the single shared listener knows which page was tapped.
		launcView.setTag(pageItem.type);
		launcView.setOnClickListener(launchClickListener);

		((ViewPager) pager).addView(v, null);
		return v;
	}
	
	
	@Override
	public int getCount() {
        return pageItems.size();
	}

	/**
	 * The key given here is the view that instantiateItem returned, so it can be removed from the
	 * pager directly.
	 */
	@Override
	public void destroyItem(View pager, int position, Object view) {
		((ViewPager) pager).removeView((View)view);
	}


	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	private final View.OnClickListener launchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Unboxes the Integer set in instantiateItem; a view without that tag would throw
			// here.
			int type = (Integer)v.getTag();
            // One-shot, battery and headset types start another activity and leave this one open.
            // Smart page, smart voice and auto folder types set RESULT_CANCELED with an action
            // intent and finish, which hands that action back to the caller.
            if(type==TYPE_ONESHOT){
				Intent intent = new Intent(activity , OneShotMainActivity.class);
				activity.startActivity(intent);
            }else if(type ==TYPE_BATTERY){
				Intent intent = new Intent(activity , BatterySettingActivity.class);
				activity.startActivity(intent);
			}else if(type == TYPE_EARPHONE){
				Intent intent = new Intent(activity , HeadsetSettingActivity.class);
				activity.startActivity(intent);
			}else if(type == TYPE_SMARTPAGE){
                activity.setResult(Activity.RESULT_CANCELED, new Intent("com.cysanix.launcher.intent.action.LAUNCH_SMART_PAGE"));
                activity.finish();
			}else if(type == TYPE_SMARTVOICE){
                activity.setResult(Activity.RESULT_CANCELED, new Intent("com.cysanix.launcher.intent.action.LAUNCH_SMART_VOICE_BY_TYPE_1"));
                activity.finish();
			}else if(type == TYPE_AUTOFOLDER){
                activity.setResult(Activity.RESULT_CANCELED, new Intent("com.cysanix.launcher.intent.action.LAUNCH_AUTO_FOLDER"));
                activity.finish();
			}
		}
	};

}
