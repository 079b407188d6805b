/*
 * Builds a title bar by inflating the custom_titlebar layout into this RelativeLayout and keeping
 * references to its title text, four buttons and one text action. Callers set the title, then set
 * up each button with a background resource and click listener, which also makes that button
 * visible. Setting either custom button re-anchors the title to the left of a visible custom
 * button so the two do not overlap. The id getters expose the view ids that come from the inflated
 * layout.
 */
package com.cysanix.cardviewer.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanix.cardviewer.R;

public class TitleBarView extends RelativeLayout {

	private Context context;
	private TextView actionButton;
	private Button settingButton;
	private Button menuButton;
	private Button customButton1;
	private Button customButton2;
	private View layout;
	private TextView titleText;

	public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public TitleBarView(Context context) {
		super(context);
		initViews(context);
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * Shared by all three constructors. Inflating with this as root attaches the layout's views to
	 * this view and returns this, so each findViewById below searches only the title bar's own
	 * children.
	 */
	private void initViews(Context context){
		this.context = context;
		layout =  inflate(this.context, R.layout.custom_titlebar, this);

		menuButton = (Button)layout.findViewById(R.id.title_bar_menu); 
		titleText = (TextView)layout.findViewById(R.id.title_bar_text);
		settingButton = (Button)layout.findViewById(R.id.title_bar_setting);
		customButton1 = (Button)layout.findViewById(R.id.title_bar_custom_btn1);
		customButton2 = (Button)layout.findViewById(R.id.title_bar_custom_btn2);
		actionButton = (TextView)layout.findViewById(R.id.title_bar_action);
	}

	public void setTitle(String text){
		titleText.setText(text);
	}

	public void setTitleTextGravity(int gravity){
		titleText.setGravity(gravity);
	}

	public void setSettingBtnText(String text){
		settingButton.setText(text);
	}

	/**
	 * Unlike the two custom buttons, the setting and menu buttons do not move the title.
	 */
	public void setSettingButton(int resId, View.OnClickListener listener){
		settingButton.setBackgroundResource(resId);
		settingButton.setOnClickListener(listener);
		settingButton.setVisibility(VISIBLE);
	}

	public void setMenuButton(int resId, View.OnClickListener listener){
		menuButton.setBackgroundResource(resId);
		menuButton.setOnClickListener(listener);
		menuButton.setVisibility(VISIBLE);
	}

	public void setCustomButton1(int resId, View.OnClickListener listener){
		customButton1.setBackgroundResource(resId);
		customButton1.setOnClickListener(listener);
		customButton1.setVisibility(VISIBLE);
		layoutTitle();
	}

	public void setCustomButton2(int resId, View.OnClickListener listener){
		customButton2.setBackgroundResource(resId);
		customButton2.setOnClickListener(listener);
		customButton2.setVisibility(VISIBLE);
		layoutTitle();
	}

	public void setActionButton(String text, View.OnClickListener listener){
		actionButton.setText(text);
		actionButton.setOnClickListener(listener);
		actionButton.setVisibility(VISIBLE);
	}

	public int getSettingButtonId(){
		return settingButton.getId();
	}

	public int getMenuButtonId(){
		return menuButton.getId();
	}

	public int getCustomButton1Id(){
		return customButton1.getId();
	}

	public int getCustomButton2Id(){
		return customButton2.getId();
	}

	public int getActionButtonId(){
		return actionButton.getId();
	}

	public TextView getTitleTextView(){
		return titleText;
	}

	// Keeps the title to the left of the first visible custom button
	private void layoutTitle(){
		// These are the title's existing params, changed in place; the setLayoutParams call below
		// is what makes the change take effect in a new layout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleText.getLayoutParams();

		int alignStart = -1;

		// customButton1 wins when both are visible: after setCustomButton2 and then
		// setCustomButton1, the title ends up left of button 1.
		if(customButton1.getVisibility() == VISIBLE){
			alignStart = R.id.title_bar_custom_btn1;
		}else if(customButton2.getVisibility() == VISIBLE){
			alignStart = R.id.title_bar_custom_btn2;
		}

		// With no custom button visible, the params stay unchanged. addRule replaces any earlier
		// LEFT_OF anchor rather than adding a second one.
		if(alignStart != -1){
			lp.addRule(RelativeLayout.LEFT_OF, alignStart);
			titleText.setLayoutParams(lp);
		}
	}

}
