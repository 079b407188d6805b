/*
 * Provides a header row for an indexed all-apps group: it inflates its child views into itself,
 * sets a background drawable and exposes package-level setters for the header image and the title
 * text.
 */
package com.cysanix.launcher.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.launcher.R;

public class AppsTitleVerticalHeaderLayout extends FrameLayout {
	private ImageView headerImage;
	private TextView titleText;

	public AppsTitleVerticalHeaderLayout(Context context) {
		super(context);
		initViews();
	}
	public AppsTitleVerticalHeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	public AppsTitleVerticalHeaderLayout(Context context, AttributeSet attrs,	int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}
	
	/**
	 * Inflating with attachToRoot true makes the children this FrameLayout's own, so findViewById
	 * can locate them right after.
	 */
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.allapps_indexed_group, this, true);
		
		setBackgroundResource(R.drawable.semantic_background);
		headerImage = (ImageView) findViewById(R.id.allapps_indexed_group_header_image);
		titleText = (TextView) findViewById(R.id.allapps_indexed_group_header_text);
	}
	
	void setImage(int imageRes) {
		headerImage.setImageResource(imageRes);
	}
	
	void setTitle(String title) {
		titleText.setText(title);
	}

}
