/*
 * Mini card that shows one bitmap, loaded from the image_uri meta entry, in a rectangle layout.
 * When tapped it notifies the callback and opens the src_uri entry. The bitmap is loaded in the
 * constructor; if that yields null, loading is retried each time a view is built, and a bitmap
 * that loads is kept for later views. onAttach must run before any tap, because onSelected opens
 * the URI with the stored activity.
 */
package com.cysanix.card.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cysanix.card.R;
import com.cysanix.card.common.InnerMiniCard;
import com.cysanix.cfw.CardContext;

import java.util.HashMap;

public class ImageRectangleMiniCard extends InnerMiniCard {
	private ViewGroup mRoot;
	private ImageCardContext mImageCardContext;
	private HashMap<String, Object> mMetaInfo;
	private Activity mActivity;

	private ImageView mIcon;
	
	private Bitmap mSelectedImage;
	
	public ImageRectangleMiniCard(CardContext context) {
		super(context);
		mImageCardContext = (ImageCardContext) context;
		mMetaInfo = mImageCardContext.getMetaInfo();
		
		// preload image
		mSelectedImage = ImageUtil.loadBitmap((String)mMetaInfo.get("image_uri"));
	}

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
		mIcon = (ImageView) mRoot.findViewById(R.id.image);
		// A null bitmap from the constructor is retried here, and a successful retry is cached in
		// mSelectedImage so later views skip loading.
		if (mSelectedImage != null) {
			mIcon.setImageBitmap(mSelectedImage);
		} else {
			// re-load
			mSelectedImage = ImageUtil.loadBitmap((String)mMetaInfo.get("image_uri"));
			if (mSelectedImage != null) {
				mIcon.setImageBitmap(mSelectedImage);
			}
		}
		mRoot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSelected();
			}
		});
		
		return mRoot;
	}

	@Override
	public void update() {
	}
	


	@Override
	public int getCardLayout() {
		return com.cysanix.card.R.layout.cv10_image_mini_card_rectangle;
	}
	
	@Override
	public void onSelected() {
		super.onSelected();
		// The callback hears of the selection first, then the source URI is opened with the
		// activity saved in onAttach.
		getCallback().onShowFullCard(mImageCardContext);
		ImageUtil.openSrcUri(mActivity, (String)mMetaInfo.get("src_uri"));
	}

	@Override
	public View getCurrentView() {
		// Inflates a fresh copy of the layout with no parent on each call, separate from mRoot,
		// and shows the same cached bitmap or retries the load.
		View view = LayoutInflater.from(mContext).inflate(getCardLayout(), null);
		ImageView icon = (ImageView) view.findViewById(R.id.image);
		if (mSelectedImage != null) {
			icon.setImageBitmap(mSelectedImage);
		} else {
			// re-load
			mSelectedImage = ImageUtil.loadBitmap((String)mMetaInfo.get("image_uri"));
			if (mSelectedImage != null) {
				icon.setImageBitmap(mSelectedImage);
			}
		}
		return view;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
