/*
 * Shows a panel of three app icons and a primary button that rise in with a staggered bounce. On a
 * second cue the icons slide off to the right, the primary button fades out and a secondary button
 * fades back in, and then a completed label replaces the primary button. Views and click listeners
 * are set up at construction. All animators are built on the first size change, which also snaps
 * everything to the hidden starting pose, so start, start2 and stop depend on that having
 * happened. Callers run start then start2, reset with stop, and receive clicks and animation ends
 * through the Delegate.
 */
package com.cysanix.launcher.hidden.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.hidden.NumberImageHelper;
import com.cysanix.launcher.hidden.model.BatteryAppInfo;
import com.cysanix.launcher.util.CfwLog;

import java.util.ArrayList;

/* 
 * 화면에서 아이콘 layout 처리하는 layout
 * 
 */
public class HiddenIconLayout extends RelativeLayout {
	private ViewGroup mainLayout;
	private TextView titleView;
	private Button firstButton;
	private ViewGroup firstButtonCompletedLayout;
	private TextView firstButtonCompletedTextView;
	private Button secondButton;
	private FrameLayout closeButton;
	/**
	 * Holds the three icon containers followed by firstButton, so the button animates as a fourth
	 * icon; initAnimators gives the last entry its own hide animation.
	 */
	private ArrayList<View> iconLayouts;
	private AnimatorSet initialStateAnimator;
	private ArrayList<Animator> initialAnimators;
	private AnimatorSet showIconsAnimator;
	private ArrayList<Animator> showIconsAnimators;
	private AnimatorSet hideIconsAnimator;
	private ArrayList<Animator> hideIconsAnimators;
	private ObjectAnimator titleHideAnimator;
	private ObjectAnimator titleShowAnimator;
	private AnimatorSet secondButtonHideAnimator;
	private ArrayList<Animator> secondButtonHideAnimators;

	/**
	 * Measured width captured on the first size change; while it is 0 the animators have not been
	 * built, which is what limits onSizeChanged to a single setup.
	 */
	private int width;
	private Delegate delegate;
	/**
	 * The three id arrays are indexed by the same icon position, and row i of countImageIds holds
	 * three digit views and a plus view for icon i, so lists longer than three entries are cut to
	 * three.
	 */
	private int[] iconViewIds = {R.id.icon_view1, R.id.icon_view2, R.id.icon_view3};
	private ArrayList<BatteryAppInfo> iconInfoList;
	private int[] countLayoutIds = {R.id.count_image_layout1, R.id.count_image_layout2, R.id.count_image_layout3};
	private int[][] countImageIds = {{R.id.count_imageview1_1, R.id.count_imageview1_2, R.id.count_imageview1_3, R.id.count_plus_imageview1},
			                         {R.id.count_imageview2_1, R.id.count_imageview2_2, R.id.count_imageview2_3, R.id.count_plus_imageview2}, 
			                         {R.id.count_imageview3_1, R.id.count_imageview3_2, R.id.count_imageview3_3, R.id.count_plus_imageview3}};
	/**
	 * Remembered so setIconInfoList can reapply badge visibility after loading new icons.
	 */
	private boolean showBadge = false;
	private String title = "사용하지 않은 앱들이 배터리를 소모하고 있어요";
	private String firstButtonText = "배터리 아끼기";
	private String secondButtonText = "소모앱 더보기";
	private String firstButtonCompletedText = "배터리 아끼기 완료";
	
	
	public HiddenIconLayout(Context context) {
	    super(context);
	    initViews(context);
	}

	public HiddenIconLayout(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    initViews(context);
	}

	public HiddenIconLayout(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    initViews(context);
	}
	
	/**
	 * Inflates the layout into this view, caches its children and applies the default texts, which
	 * the setters below can replace. Each click listener reads delegate at click time, so
	 * setDelegate may come before or after construction, and clicks with no delegate are dropped.
	 */
	private void initViews(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.hidden_icon_layout, this);
		mainLayout = (ViewGroup)findViewById(R.id.icon_main_layout);
		titleView = (TextView)findViewById(R.id.title_textview);
		titleView.setText(title);
		firstButton = (Button)findViewById(R.id.first_button);
		firstButton.setText(firstButtonText);
		firstButtonCompletedLayout = (ViewGroup)findViewById(R.id.first_button_excute_completed_layout);
		firstButtonCompletedTextView = (TextView)findViewById(R.id.first_button_excute_completed_textview);
		secondButton = (Button)findViewById(R.id.second_button);
		secondButton.setText(secondButtonText);
		closeButton = (FrameLayout)findViewById(R.id.close_button);
		firstButtonCompletedTextView.setText(firstButtonCompletedText);
		
		firstButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(delegate != null)
				{
					delegate.onFirstButtonClick();
				}
			}
		});
		
		secondButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(delegate != null)
				{
					delegate.onSecondButtonClick();
				}
			}
		});
		
		closeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (delegate != null) {
					delegate.onClose();
				}
			}
		});
		
		iconLayouts = new ArrayList<View>();
		
		iconLayouts.add(findViewById(R.id.icon_view1_layout));
		iconLayouts.add(findViewById(R.id.icon_view2_layout));
		iconLayouts.add(findViewById(R.id.icon_view3_layout));
		// Because firstButton is added last, the show stagger gives it the largest delay, and the
		// hide branch for i == iconCount - 1 fades it instead of sliding it.
		iconLayouts.add(firstButton);
	}
	
	/*
	 * 처음 크기가 정해질 때 애니메이터를 설정하는 부분
	 * 
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Setup runs only on the first size change. measure(0, 0) passes UNSPECIFIED specs, so
		// width is the content's unconstrained width rather than w, and children get measured
		// widths that initAnimators reads for secondButton.
		if (width == 0)
		{
		    measure(0,0);
		    width = getMeasuredWidth();
		    initAnimators();
		    // Zero-duration animators make the title, second button and all icons jump to their
		    // hidden pose before any start call.
		    hideTitle();
		    hideSecondButton();
		    initialStateAnimator.start();
		}
	}
	
	
	
	/**
	 * Builds every animator from iconLayouts and width, so it must run after width is set. With
	 * four entries, the show set delays each entry by a further 200 ms and runs it for 700 ms, so
	 * the last one lands at 600 + 700 = 1300 ms.
	 */
	private void initAnimators()
	{
		int iconCount = iconLayouts.size();
		initialStateAnimator = new AnimatorSet();
		initialAnimators = new ArrayList<Animator>();
		showIconsAnimator = new AnimatorSet();
		showIconsAnimators = new ArrayList<Animator>();
		hideIconsAnimator = new AnimatorSet();
		hideIconsAnimators = new ArrayList<Animator>();
		for(int i = 0;i < iconCount;i++)
		{
			// Initial pose, applied with zero duration: transparent, pushed down by twice the icon
			// size, and with no sideways offset.
			ObjectAnimator initialShowAnimator = ObjectAnimator.ofFloat(iconLayouts.get(i), "alpha", 0);
			initialShowAnimator.setDuration(0);
			initialAnimators.add(initialShowAnimator);
			
			ObjectAnimator initialTranslateAnimator = ObjectAnimator.ofFloat(iconLayouts.get(i),
					"translationY", getResources().getDimension(R.dimen.hidden_icon_view_size_default) * 2);
			initialTranslateAnimator.setDuration(0);
			initialAnimators.add(initialTranslateAnimator);
			
			ObjectAnimator initialTranslateXAnimator = ObjectAnimator.ofFloat(iconLayouts.get(i),
					"translationX", 0);
			initialTranslateXAnimator.setDuration(0);
			initialAnimators.add(initialTranslateXAnimator);
			
			// Holding alpha at 1 for the whole run makes the entry appear at once when its delay
			// ends, instead of fading in.
			ObjectAnimator showAnimator = ObjectAnimator.ofFloat(iconLayouts.get(i), "alpha", 1, 1, 1);
			showAnimator.setStartDelay(i * 200);
			showAnimator.setDuration(700);
			showIconsAnimators.add(showAnimator);
			
			// Drops from the start offset to 30 px above the resting position and back to 0,
			// giving a small overshoot; the accelerate interpolator speeds the motion toward the
			// end.
			ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(iconLayouts.get(i),
					"translationY", getResources().getDimension(R.dimen.hidden_icon_view_size_default) * 2, -30, 0);
			translateAnimator.setStartDelay(i * 200);
			translateAnimator.setDuration(700);
			translateAnimator.setInterpolator(new AccelerateInterpolator());
			showIconsAnimators.add(translateAnimator);
			
			// The last entry is firstButton: it fades out over (4 - 2) * 500 = 1000 ms from the
			// start of the hide set.
			if(i == iconCount - 1)
			{
				ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(iconLayouts.get(i), "alpha", 0);
				hideAnimator.setStartDelay(0);
				hideAnimator.setDuration((iconLayouts.size() - 2) * 500);
				hideIconsAnimators.add(hideAnimator);
			}
			else
			{
				// Index iconCount - i - 2 walks the icons backwards: for i = 0, 1 and 2 it moves
				// icon 3, 2 and 1 at delays of 0, 200 and 400 ms. Each slides past the right edge
				// by width plus one icon size over 500 ms, and the last finishes at 900 ms.
				ObjectAnimator translateXAnimator = ObjectAnimator.ofFloat(iconLayouts.get(iconCount - i - 2),
						"translationX", width + getResources().getDimension(R.dimen.hidden_icon_view_size_default));
				translateXAnimator.setStartDelay(i * 200);
				translateXAnimator.setDuration(500);
				hideIconsAnimators.add(translateXAnimator);
			}

			//secondButton 이동
			ObjectAnimator secondButtonTranslateAnimator = ObjectAnimator.ofFloat(secondButton,
					"alpha", 1).setDuration(500);
			// The delay is (4 - 3) * 200 + 500 - 200 = 500 ms, so the second button fades in and
			// slides back to translationX 0 between 500 and 1000 ms, ending together with the
			// first button's fade.
			secondButtonTranslateAnimator.setStartDelay((iconLayouts.size() - 3) * 200 + 500 - 200);
			hideIconsAnimators.add(secondButtonTranslateAnimator);
			
			ObjectAnimator secondButtonTranslateXAnimator = ObjectAnimator.ofFloat(secondButton,
					"translationX", 0).setDuration(500);
			secondButtonTranslateXAnimator.setStartDelay((iconLayouts.size() - 3) * 200 + 500 - 200);
			hideIconsAnimators.add(secondButtonTranslateXAnimator);
		}
		
		initialStateAnimator.playTogether(initialAnimators);
		
		showIconsAnimator.playTogether(showIconsAnimators);
		hideIconsAnimator.playTogether(hideIconsAnimators);
		
		// The listener resets its cancelled flag on each start. Cancelling an animator is followed
		// by an end callback, and the flag keeps a stop from reporting that end to the delegate.
		showIconsAnimator.addListener(new Animator.AnimatorListener() {
			private boolean cancelled = false;
			
			@Override
			public void onAnimationStart(Animator animation) {
				cancelled = false;
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				if(!cancelled && delegate != null)
				{
					delegate.onShowIconsAnimationEnd();
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}
		});
		
		hideIconsAnimator.addListener(new Animator.AnimatorListener() {
			private boolean cancelled = false;
			
			@Override
			public void onAnimationStart(Animator animation) {
				cancelled = false;
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Only a run that finished swaps the first button for the completed label; stop
				// cancels the set and undoes this swap itself.
				if(!cancelled)
				{
					firstButtonCompletedLayout.setVisibility(VISIBLE);
					firstButton.setVisibility(GONE);
					if(delegate != null)
					{
						delegate.onFirstButtonExcuteCompletedAnimationEnd();
					}
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}
		});
		
		titleHideAnimator = ObjectAnimator.ofFloat(titleView, "alpha", 0).setDuration(0);
		titleShowAnimator = ObjectAnimator.ofFloat(titleView, "alpha", 1).setDuration(500);
		
		int hideDuration = 0;
		
		secondButtonHideAnimators = new ArrayList<Animator>();
		// Hides the second button at once and parks it to the left by half the measured width plus
		// its own width; the hide icons set later slides it back to 0.
		secondButtonHideAnimators.add(ObjectAnimator.ofFloat(secondButton, "alpha", 0).setDuration(hideDuration));
		secondButtonHideAnimators.add(ObjectAnimator.ofFloat(secondButton,
				"translationX", (width / 2 + secondButton.getMeasuredWidth()) * -1).setDuration(hideDuration));
		secondButtonHideAnimator = new AnimatorSet();
		secondButtonHideAnimator.playTogether(secondButtonHideAnimators);
	}
	
	private void hideTitle()
	{
		titleHideAnimator.start();
	}
	
	private void showTitle() 
	{
		titleShowAnimator.start();
	}
	
	private void hideSecondButton()
	{
		secondButtonHideAnimator.start();
	}
	
	/**
	 * Precondition: onSizeChanged has run, or the animators are still null. Restores the first
	 * button and hides the completed label in case a previous run swapped them, then plays the
	 * show sequence.
	 */
	public void start()
	{
		showTitle();
		firstButtonCompletedLayout.setVisibility(INVISIBLE);
		firstButton.setVisibility(VISIBLE);
		showIconsAnimator.start();
	}
	
	/**
	 * Each animator in the hide set has only an end value, so it starts from the view's current
	 * property value.
	 */
	public void start2()
	{
		hideIconsAnimator.start();
	}
	
	/**
	 * Returns to the hidden starting pose and cancels every set, and the cancelled flags keep the
	 * listeners from calling the delegate. If the animators are not built yet, the first null one
	 * throws after the completed label is already hidden, and the exception is only logged.
	 */
	public void stop()
	{
		try {
			firstButtonCompletedLayout.setVisibility(INVISIBLE);
			hideTitle();
			hideSecondButton();
			firstButton.setVisibility(VISIBLE);
			
			initialStateAnimator.start();
			
			showIconsAnimator.cancel();
			hideIconsAnimator.cancel();
			titleHideAnimator.cancel();
			titleShowAnimator.cancel();
			secondButtonHideAnimator.cancel();
			
		} catch (NullPointerException e) {
			CfwLog.e();
		}
	}
	

	public void setDelegate(Delegate delegate) {
		this.delegate = delegate;
	}
	
	/*
	 * 배지 리소스 전부 보여줌 or 감춤
	 * 
	 */
	public void setShowBadge(boolean showBadge)
	{
		this.showBadge = showBadge;
		// A null list counts as zero entries, and only three count layouts exist, so extra list
		// entries are ignored.
		int infoCount = Math.min(iconInfoList == null ? 0 : iconInfoList.size(), countLayoutIds.length);
		for (int i = 0;i < infoCount;i++)
		{
			if(this.showBadge)
			{
				findViewById(countLayoutIds[i]).setVisibility(VISIBLE);
			}
			else 
			{
				findViewById(countLayoutIds[i]).setVisibility(GONE);
			}
		}
	}
	
	/**
	 * The list must be non-null, since its size is read directly. Only the first three entries
	 * fill icon and count views, and slots past the list length keep what they showed before. Each
	 * badge count goes to NumberImageHelper with the alarm_num_ prefix and that row's four count
	 * views, then badge visibility is reapplied to the new rows.
	 */
	public void setIconInfoList(ArrayList<BatteryAppInfo> iconInfoList)
	{
		this.iconInfoList = iconInfoList;
		int infoCount = Math.min(this.iconInfoList.size(), countImageIds.length);
		for (int i = 0;i < infoCount;i++)
		{
			ImageView iconView = (ImageView)findViewById(iconViewIds[i]);
			iconView.setImageDrawable(this.iconInfoList.get(i).getDrawable());
			NumberImageHelper.setNumberImage(getContext(), this.iconInfoList.get(i).getBadgeCount(), 
					"alarm_num_", (ImageView)findViewById(countImageIds[i][0]), (ImageView)findViewById(countImageIds[i][1]), 
					(ImageView)findViewById(countImageIds[i][2]), (ImageView)findViewById(countImageIds[i][3]));
		}
		setShowBadge(this.showBadge);
	}
	
	/**
	 * Colors the inner main layout, not this view itself.
	 */
	@Override
	public void setBackgroundColor(int backgroundColor)
	{
		mainLayout.setBackgroundColor(backgroundColor);
	}
	
	
	/**
	 * Each text setter stores the value and pushes it to its view at once; after construction the
	 * stored fields are only written.
	 */
	public void setTitle(String title) {
		this.title = title;
		titleView.setText(this.title);
	}

	public void setFirstButtonText(String firstButtonText) {
		this.firstButtonText = firstButtonText;
		firstButton.setText(this.firstButtonText);
	}

	public void setSecondButtonText(String secondButtonText) {
		this.secondButtonText = secondButtonText;
		secondButton.setText(this.secondButtonText);
	}

	public void setFirstButtonExcuteCompletedText(
			String firstButtonExcuteCompletedText) {
		this.firstButtonCompletedText = firstButtonExcuteCompletedText;
		firstButtonCompletedTextView.setText(firstButtonCompletedText);
	}



	/**
	 * The two animation-end callbacks fire only when the matching set ends without being
	 * cancelled.
	 */
	public static interface Delegate
	{
		public void onClose();
		public void onFirstButtonClick();
		public void onSecondButtonClick();
		public void onShowIconsAnimationEnd();
		public void onFirstButtonExcuteCompletedAnimationEnd();
	}
}
