/*
 * Square-shaped mini card that opens the app activity named in its context's meta info. Package
 * name, activity name and icon bytes are read from the shared meta-info map at construction, and
 * the icon is decoded once. Both onCreateView and getCurrentView fill a layout with that icon and
 * the installed app's label. A tap on the root runs onSelected, which asks the callback to show
 * the full card, then either starts the named activity in a new task or toasts that the package is
 * missing.
 */
package com.cysanix.card.app;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.card.R;
import com.cysanix.card.common.InnerMiniCard;
import com.cysanix.cfw.CardContext;

import java.util.HashMap;

public class AppSquareMiniCard extends InnerMiniCard{

	private ImageView mIcon;
	private TextView mTitle;
	private TextView mLink;

	private String mPackage;
	private String mActivity;
	private Bitmap mActivityIcon;
	private ViewGroup mRoot;
	private HashMap<String, Object> mMetaInfo;
	private AppCardContext mAppCardContext;
	
	@SuppressWarnings("unchecked")
	public AppSquareMiniCard(CardContext cardContext) {
		super(cardContext);
		// Only an AppCardContext can be passed in, or this cast throws; onSelected hands it to the
		// callback.
		this.mAppCardContext = (AppCardContext)cardContext;
		mMetaInfo = cardContext.getMetaInfo();
		mPackage = (String)mMetaInfo.get("pkg");
		mActivity = (String)mMetaInfo.get("activity");
		byte[] drawable = (byte[])mMetaInfo.get("icon");
		// The Bitmap is decoded once and reused by every view this card builds.
		mActivityIcon = BitmapFactory.decodeByteArray(drawable, 0, drawable.length);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The superclass supplies the root view, which must be a ViewGroup for this cast to
		// succeed.
		mRoot = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState);
		
		mIcon = (ImageView)mRoot.findViewById(R.id.app_mini_icon);
		mIcon.setImageBitmap(mActivityIcon);

		mTitle = (TextView)mRoot.findViewById(R.id.app_mini_title);
		mLink = (TextView)mRoot.findViewById(R.id.app_mini_link);

		mRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSelected();
			}
		});
		
		// The label lookup is skipped for a null or empty package, and a NameNotFoundException is
		// caught, so the title keeps its layout text.
		if(mPackage != null && !mPackage.equals("")){
			ApplicationInfo applicationInfo;
			try {
				applicationInfo = mContext.getPackageManager().getApplicationInfo(mPackage, PackageManager.GET_META_DATA);
				if(applicationInfo != null){
					mTitle.setText(applicationInfo.loadLabel(mContext.getPackageManager()));
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return mRoot;
	}
	
	@Override
	public void update() {
		
	}

	@Override
	public int getCardLayout() {
		return R.layout.cv10_app_square_mini_card;
	}

	@Override
	public void onSelected() {
		super.onSelected();
		// This call runs before the install check, so the full card is requested even when the
		// launch does not happen.
		getCallback().onShowFullCard(mAppCardContext);
		if(! AppPackageChecker.isPackageInstalled(mContext, mPackage)){
			Toast.makeText(mContext, R.string.cv10_app_package_not_exist, Toast.LENGTH_SHORT).show();
		}else{
			// A ComponentName needs both names; with either one null, the tap only shows the full
			// card.
			if(mPackage != null && mActivity != null){
				ComponentName com = new ComponentName(mPackage, mActivity);
				Intent startIntent = new Intent();
				startIntent.setComponent(com);
				// FLAG_ACTIVITY_NEW_TASK is set so the activity can start from a context that is
				// not an Activity.
				startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(startIntent);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getCurrentView() {
		// A fresh, parentless view is built on each call, independent of mRoot; it gets the icon
		// and label but no click handling.
		View result = LayoutInflater.from(mContext).inflate(getCardLayout(), null);
		ImageView icon = (ImageView)result.findViewById(R.id.app_mini_icon);
		TextView title = (TextView)result.findViewById(R.id.app_mini_title);
		icon.setImageBitmap(mActivityIcon);

		if(mPackage != null && !mPackage.equals("")){
			ApplicationInfo applicationInfo;
			try {
				applicationInfo = mContext.getPackageManager().getApplicationInfo(mPackage, PackageManager.GET_META_DATA);
				if(applicationInfo != null){
					title.setText(applicationInfo.loadLabel(mContext.getPackageManager()));
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
}
