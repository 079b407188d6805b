/*
 * Builds a dimmed overlay for one contact: a bitmap snapshot of the contact's view, plus an icon
 * and a label for each ActionType that fly out from the centre of the contact image along a fan
 * chosen by DirectionType. Either constructor finds that centre from the anchor view's position
 * and the image geometry, then places each icon at the centre plus an offset from static tables
 * that initTables fills once, in pixels, from the first context's display density. Icons move out
 * from the centre with staggered delays, labels slide and fade in, and a ValueAnimator used as a
 * timer flips lineVisible so dispatchDraw adds a dotted line from the centre toward each icon. The
 * tables, the Paint and the delays are static and shared by every instance, so the direction B
 * favorite label entry that a constructor writes also changes the table for later instances. Taps
 * go to the caller's listener, which tells icons apart by the action index and the contact stored
 * as view tags.
 */
package com.cysanix.card.call.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cysanix.card.R;
import com.cysanix.card.call.data.ContactTooltipData;
import com.cysanix.cfw.old.IFontManager;

public class CallToolTipContainer extends FrameLayout {
	/**
	 * Selects which row of the offset and label tables a tooltip uses; index equals the
	 * declaration position and is the first array index everywhere. Directions A to G use all four
	 * actions, while H uses only EDIT.
	 */
	public enum DirectionType {
		A(0), 
		B(1), 
		C(2), 
		D(3),
		E(4),
		F(5),
		G(6),
		H(7);
		private int index = 0;
		private DirectionType(int index) {this.index = index;}
	}
	/**
	 * Action columns of every table; index matches the order of iconResIds and is the value each
	 * icon carries in its tooltip id tag, so the click listener receives 0 for CALL up to 3 for
	 * EDIT.
	 */
	private enum ActionType {
		CALL(0),
		SMS(1),
		FAVORITE(2),
		EDIT(3);
		private int index = 0;
		private ActionType(int index) {this.index = index;}
	}
	
	/**
	 * Per action, whether dispatchDraw draws its dotted line. Only the update listener sets
	 * entries true and nothing clears them, so a line stays once shown. The initializer can read
	 * actionCount because static fields are set before any instance exists.
	 */
	private final boolean[] lineVisible = new boolean[actionCount];
	/**
	 * Reused for every line in dispatchDraw and reset before each one, so each drawPath strokes a
	 * single segment.
	 */
	private final Path path = new Path();
	/**
	 * Half the icon dimension in pixels; subtracting it from the centre plus offset gives the
	 * top-left corner that icon and label share.
	 */
	private static int iconHalfSize = 0;
	
	/**
	 * Row into the static tables for this instance; dispatchDraw reads it for every visible line.
	 */
	private DirectionType type = null;
	/**
	 * Centre of the contact image in this container's coordinates, where every dotted line starts.
	 */
	private float centerX = 0.0f;
	private float centerY = 0.0f;
	private boolean animated = false;
	/**
	 * Picks the FAVORITE label text and, for direction B, how far that label slides.
	 */
	private boolean favorite = false;
	
	/**
	 * Length in ms of the container's own alpha fade-in.
	 */
	public static final int FADE_IN_OUT_ANIMATION_DURATION = 200;
	
	//----------------------------------------------------------------------------
	
	private static final int[] iconResIds = {
		R.drawable.cv10_tooltip_icon_call_normal,
		R.drawable.cv10_tooltip_icon_sns_normal,
		R.drawable.cv10_tooltip_icon_bookmark_normal,
		R.drawable.cv10_tooltip_icon_edit_normal		
	};
	
	/**
	 * Stroke Paint shared by all instances; colour, cap and style are set in the static block,
	 * while width and dash pattern wait for initTables because they need resources.
	 */
	private static final Paint paint = new Paint();
	/**
	 * Shared by icons and labels so their movement passes the end point and settles back.
	 */
	private static final OvershootInterpolator interpolator = new OvershootInterpolator();
	private static final int directionCount = DirectionType.values().length;
	private static final int actionCount = ActionType.values().length;	
	/**
	 * Per direction and action, the pixel offset from the image centre to where the icon is laid
	 * out; negated, it is the icon's start translation, and it is also the vector of the dotted
	 * line. Entries initTables never writes stay 0.
	 */
	private static final int[][] offsetX = new int[directionCount][actionCount];
	private static final int[][] offsetY = new int[directionCount][actionCount];
	/**
	 * startX/endX with startY/endY give each label's from and to translation in pixels, relative
	 * to the top-left corner it shares with its icon.
	 */
	private static final int[][] startX = new int[directionCount][actionCount];
	private static final int[][] endX = new int[directionCount][actionCount];
	private static final int[][] startY = new int[directionCount][actionCount];
	private static final int[][] endY = new int[directionCount][actionCount];
	/**
	 * Start offset in ms of each action's icon and label animations.
	 */
	private static final int[] startDelays = new int[actionCount];
	
	/**
	 * True once initTables has run; the tables then keep the density of the first context for as
	 * long as the class is loaded.
	 */
	private static boolean initialized = false;
	/**
	 * Dot size in pixels from resources; it sets the stroke width and scales the whole dash
	 * pattern.
	 */
	private static float dotSize = 0.0f;
	private static float textSize = 0.0f;
	private static final int totalDuration;
	
	
	
	//----------------------------------------------------------------------------
		
	static {
		// White, anti-aliased strokes with round caps, so each very short dash is drawn as a round
		// dot.
		paint.setAntiAlias(true);
		paint.setColor(0xffffffff);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(Paint.Style.STROKE);
		
		// Delays step by 50 ms: 0, 50, 100 and 150 for CALL, SMS, FAVORITE and EDIT.
		for (int k = 0; k != startDelays.length; k++) {			
			startDelays[k] = k * 50;
		}
		
		// Timer length is the last start delay plus the 400 ms animations, 150 + 400 = 550 ms, so
		// it ends with the EDIT animation.
		totalDuration = startDelays[actionCount-1] + 400;
	}	
	
	//----------------------------------------------------------------------------
	
	
	public CallToolTipContainer(Context context, ContactTooltipData tooltip, View.OnClickListener onClickListener, int headerHeight, boolean animated) {
		// Builds the overlay from tooltip data whose anchor view is the contact's view;
		// headerHeight is added to the anchor's top both for the image centre and for the
		// snapshot's top margin.
		super(context);
		
		// Any exception is printed and swallowed, so the container keeps whatever children it
		// already had; the timer starts last, so after a failure no line ever becomes visible.
		try{
			// Must run before the direction B write below, or on the first construction initTables
			// would overwrite that entry again.
			if(!initialized){
				initTables(context);				
			}
			
				
			//---------------------------------------
			// Check and apply data
			
			this.animated = animated;
			this.favorite = tooltip.isFavorite();
				
			for(int i = 0; i != lineVisible.length; i++){
				lineVisible[i] = false;
			}
			
			// Chooses the table row for everything below; a null type passes the comparisons but
			// throws at the first type.index lookup and ends in the catch.
			type = tooltip.getToolTipType();
			
			
			Log.d("CallToolTip", "tooltiptype : "+type);  
			
			// For H the centre sits half the image size below the anchor top, and the snapshot
			// sits at the anchor top itself.
			if(type == DirectionType.H){
				headerHeight = 0;
			}
			
			// The direction B FAVORITE label end x depends on the favourite state: -70 dp when
			// favourite, -50 dp when not, which at density 2 is -140 or -100 px. The entry is
			// static, so it keeps the last value written until the next B construction rewrites
			// it.
			if(type == DirectionType.B){
				DisplayMetrics dm = getResources().getDisplayMetrics();
				float dpPerPixel = dm.density;
				
				if(favorite){
					endX[DirectionType.B.index][ActionType.FAVORITE.index] = Math.round(-70.0f*dpPerPixel);					
				}else {
					endX[DirectionType.B.index][ActionType.FAVORITE.index] = Math.round(-50.0f*dpPerPixel);					
				}			
			}
						
			// viewCenterX and viewCenterY locate the image centre inside the anchor; the anchor's
			// left and top, relative to its parent, then shift it into this container's
			// coordinates.
			float viewLeft = tooltip.getImageBaseX();
			float viewCenterX = viewLeft + tooltip.getImageSize()/2.0f;
			float viewCenterY = (float) headerHeight + tooltip.getImageSize()/2.0f;
			
			int parentViewLeft = tooltip.getAnchorView().getLeft();
			int parentViewTop = tooltip.getAnchorView().getTop();
			
			// Example: anchor left 100, top 200, image base x 20, image size 80 and header 30 give
			// viewCenterX 60, viewCenterY 70 and a centre of (160, 270).
			centerX = (float) (parentViewLeft) + viewCenterX;
			centerY = (float) (parentViewTop) + viewCenterY;
			
			// One icon and one label per action, in ActionType order. For H, i jumps to 3 on the
			// first pass, EDIT is built, i becomes 4 and the loop ends, so exactly one pair is
			// added.
			for (int i = 0; i != actionCount; i++) {
				if (type == DirectionType.H)
					i = actionCount - 1; // only show "edit button" for type H
				ImageView iconView = new ImageView(context);
				// The click listener is shared, so it tells icons apart by this action index and
				// the contact tag below; labels get no listener.
				iconView.setTag(R.id.cv10_call_tag_tooltip_id, Integer.valueOf(i));
				iconView.setTag(R.id.cv10_call_tag_clicked_contact_view, tooltip.getClickedContact());
				iconView.setImageResource(iconResIds[i]);
				iconView.setOnClickListener(onClickListener);
				// The icon is laid out at its final place and starts translated back by the
				// negated offset, which puts it at the centre, then moves out over 400 ms after
				// its delay. For direction A CALL at density 2 it starts 210 px up and comes down
				// to 0.
				TranslateAnimation translateAnimation = new TranslateAnimation(-offsetX[type.index][i], 0.0f, -offsetY[type.index][i], 0.0f);
				translateAnimation.setDuration(400);
				translateAnimation.setStartOffset(startDelays[i]);
				translateAnimation.setInterpolator(interpolator);
				iconView.setAnimation(translateAnimation);
				CallFontTextView textView = new CallFontTextView(context, IFontManager.Fonts.SKP_GO_M);
				textView.setTextColor(0xffffffff);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				// The label text follows the action; for FAVORITE it depends on whether the
				// contact is already a favourite.
				if(i == ActionType.CALL.index ){
					textView.setText(R.string.cv10_call_tooltip_call);
				}else if(i == ActionType.SMS.index ){
					textView.setText(R.string.cv10_call_tooltip_sms);
				}else if(i == ActionType.FAVORITE.index ){
					if(favorite){
						textView.setText(R.string.cv10_call_tooltip_bookmark_delete);
					}else {
						textView.setText(R.string.cv10_call_tooltip_bookmark);
					}
				}else if(i == ActionType.EDIT.index ){
					textView.setText(R.string.cv10_call_tooltip_edit);
				}
				// With false, each child keeps its own interpolator, so the overshoot applies to
				// the slide only and not to the fade.
				AnimationSet animationSet = new AnimationSet(false);
				animationSet.setDuration(400);
				animationSet.setStartOffset(startDelays[i]);
				// Fill-after keeps the label at its end translation and full alpha once the set
				// ends; without it the label would jump back to its laid-out corner.
				animationSet.setFillAfter(true);
				// Example: direction A CALL at density 2 moves the label from (4, 0) to (4, 110)
				// px relative to its corner.
				TranslateAnimation textTranslateAnimation = new TranslateAnimation(startX[type.index][i], endX[type.index][i], startY[type.index][i], endY[type.index][i]);
				textTranslateAnimation.setInterpolator(interpolator);
				animationSet.addAnimation(textTranslateAnimation);
				animationSet.addAnimation(new AlphaAnimation(0.0f, 1.0f));
				textView.setAnimation(animationSet);
				// Icon and label share these params and so the same top-left corner; the label's
				// translation then places it relative to that corner.
				LayoutParams paramsTextView = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// Example: with the centre numbers above, iconHalfSize 30 and direction A CALL at
				// density 2 (offset 0, 210), leftMargin is 100 + 60 - 30 + 0 = 130 and topMargin
				// is 200 + 70 - 30 + 210 = 450.
				paramsTextView.leftMargin = Math.round(parentViewLeft + viewCenterX - (float)iconHalfSize + offsetX[type.index][i]);
				paramsTextView.topMargin = Math.round(parentViewTop + viewCenterY -(float) iconHalfSize + offsetY[type.index][i]);
				// The icon is added before its label, so the label is drawn above the icon.
				addView(iconView, paramsTextView);
				addView(textView, paramsTextView);
			}
			 
			
			// Destroying the cache first makes buildDrawingCache render a fresh bitmap of the
			// anchor's current look rather than reuse an older one.
			tooltip.getAnchorView().destroyDrawingCache();
			tooltip.getAnchorView().buildDrawingCache();
			
			// The snapshot is added after all icons and labels, so it is drawn over them and the
			// icons appear to come out from under the contact image.
			ImageView contactImage = new ImageView(context);
			contactImage.setImageBitmap(tooltip.getAnchorView().getDrawingCache());			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.leftMargin = (Integer) (parentViewLeft);
			params.topMargin = (Integer) (headerHeight + parentViewTop);			
			addView(contactImage, params);
			
			// The whole container fades in over 200 ms while its children run their own
			// animations.
			Animation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(FADE_IN_OUT_ANIMATION_DURATION);
			setAnimation(animation);
			// Semi-transparent black with alpha 0xb0 of 0xff, drawn beneath the lines and
			// children.
			setBackgroundColor(0xb0000000);
			
			
			// Serves only as a timer: the listener reads the play time, not the animated value, to
			// switch lines on.
			ValueAnimator valueAnimator = new ValueAnimator();
			valueAnimator.setIntValues(0, 1);
			
			valueAnimator.setDuration(totalDuration);
			
			valueAnimator.addUpdateListener(updateListener);
			valueAnimator.start();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}	
	
	
	/**
	 * Same construction as the tooltip-data constructor, but the contact view is both the anchor
	 * and the clicked-contact tag, and there is no exception handling, so a failure reaches the
	 * caller.
	 */
	public CallToolTipContainer(Context context, CallContactView view, View.OnClickListener onClickListener, int headerHeight, boolean animated) {
		super(context);
		if (!initialized)
			initTables(context);
		
		this.animated = animated;
		this.favorite = view.isFavorite();
			
		for(int i = 0; i != lineVisible.length; i++){
			lineVisible[i] = false;
		}
		
		type = view.getToolTipType();
		
		if(type == DirectionType.H){
			headerHeight = 0;
		}
		
		// Same static direction B rewrite as in the other constructor, here keyed on
		// view.isFavorite().
		if(type == DirectionType.B){
			DisplayMetrics dm = getResources().getDisplayMetrics();
			float dpPerPixel = dm.density;
			
			if(view.isFavorite()){
				endX[DirectionType.B.index][ActionType.FAVORITE.index] = Math.round(-70.0f*dpPerPixel);					
			}else {
				endX[DirectionType.B.index][ActionType.FAVORITE.index] = Math.round(-50.0f*dpPerPixel);					
			}			
		}
					
		float viewLeft = view.getImageBaseX();
		float viewCenterX = viewLeft + view.getImageSize()/2.0f;
		float viewCenterY = (float) headerHeight + view.getImageSize()/2.0f;
		
		int parentViewLeft = view.getLeft();
		int parentViewTop = view.getTop();
		
		centerX = (float) (parentViewLeft) + viewCenterX;
		centerY = (float) (parentViewTop) + viewCenterY;
		
		for (int i = 0; i != actionCount; i++) {
			if (type == DirectionType.H)
				i = actionCount - 1; // only show "edit button" for type H
			ImageView iconView = new ImageView(context);
			iconView.setTag(R.id.cv10_call_tag_tooltip_id, Integer.valueOf(i));
			// The view itself is the contact object the click listener receives from this tag.
			iconView.setTag(R.id.cv10_call_tag_clicked_contact_view, view);
			iconView.setImageResource(iconResIds[i]);
			iconView.setOnClickListener(onClickListener);
			TranslateAnimation translateAnimation = new TranslateAnimation(-offsetX[type.index][i], 0.0f, -offsetY[type.index][i], 0.0f);
			translateAnimation.setDuration(400);
			translateAnimation.setStartOffset(startDelays[i]);
			translateAnimation.setInterpolator(interpolator);
			iconView.setAnimation(translateAnimation);
			CallFontTextView textView = new CallFontTextView(context, IFontManager.Fonts.SKP_GO_M);
			textView.setTextColor(0xffffffff);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			if(i == ActionType.CALL.index ){
				textView.setText(R.string.cv10_call_tooltip_call);
			}else if(i == ActionType.SMS.index ){
				textView.setText(R.string.cv10_call_tooltip_sms);
			}else if(i == ActionType.FAVORITE.index ){
				if(favorite){
					textView.setText(R.string.cv10_call_tooltip_bookmark_delete);
				}else {
					textView.setText(R.string.cv10_call_tooltip_bookmark);
				}
			}else if(i == ActionType.EDIT.index ){
				textView.setText(R.string.cv10_call_tooltip_edit);
			}
			AnimationSet animationSet = new AnimationSet(false);
			animationSet.setDuration(400);
			animationSet.setStartOffset(startDelays[i]);
			animationSet.setFillAfter(true);
			TranslateAnimation textTranslateAnimation = new TranslateAnimation(startX[type.index][i], endX[type.index][i], startY[type.index][i], endY[type.index][i]);
			textTranslateAnimation.setInterpolator(interpolator);
			animationSet.addAnimation(textTranslateAnimation);
			animationSet.addAnimation(new AlphaAnimation(0.0f, 1.0f));
			textView.setAnimation(animationSet);
			LayoutParams paramsTextView = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);			
			paramsTextView.leftMargin = Math.round(parentViewLeft + viewCenterX - (float)iconHalfSize + offsetX[type.index][i]);			
			paramsTextView.topMargin = Math.round(parentViewTop + viewCenterY -(float) iconHalfSize + offsetY[type.index][i]);
			addView(iconView, paramsTextView);
			addView(textView, paramsTextView);
			
			
		}
		// Snapshot of the contact view itself, layered over the icons in the same way as in the
		// other constructor.
		view.destroyDrawingCache();
		view.buildDrawingCache();
		
		ImageView contactImage = new ImageView(context);
		contactImage.setImageBitmap(view.getDrawingCache());			
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = (Integer) (parentViewLeft);
		params.topMargin = (Integer) (headerHeight + parentViewTop);
		addView(contactImage, params);
		
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(FADE_IN_OUT_ANIMATION_DURATION);
		setAnimation(animation);
		setBackgroundColor(0xb0000000);
		
		
		ValueAnimator valueAnimator = new ValueAnimator();
		valueAnimator.setIntValues(0, 1);
		
		valueAnimator.setDuration(totalDuration);
		
		valueAnimator.addUpdateListener(updateListener);
		// Starts the 550 ms timer whose listener reveals the lines.
		valueAnimator.start();
	}
	
	
	
	//----------------------------------------------------------------------------
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Lines are drawn before super.dispatchDraw so icons, labels and the snapshot cover them;
		// the background is already drawn by then, so the lines sit above the dim layer.
		for (int i = 0; i != actionCount; i++) {
			if (lineVisible[i]) {
				// Each line is one relative segment from the centre to the centre plus the
				// action's offset. For H, CALL, SMS and FAVORITE have zero offsets, so their lines
				// have no length.
				path.reset();
				path.moveTo(centerX, centerY);
				path.rLineTo(offsetX[type.index][i], offsetY[type.index][i]);
				canvas.drawPath(path, paint);
			}
		}		
		super.dispatchDraw(canvas);
	}
	
	/**
	 * Fills the tables in pixels: each dp value is multiplied by density and rounded, so 105 dp at
	 * density 3 is 315 px. Later sections copy earlier ones (B and C from A, D from C, E from A, G
	 * from F), so the section order must be kept.
	 */
	private static void initTables(Context context) {
		Resources resources = context.getResources();
		float dpPerPixel = resources.getDisplayMetrics().density;
		// Half of the icon size dimension, rounded: a 60 px icon gives 30.
		iconHalfSize = Math.round(resources.getDimension(R.dimen.cv10_call_tooltip_icon_size) / 2.0f);
		textSize = resources.getDimension(R.dimen.cv10_call_tooltip_text_size);
		dotSize = resources.getDimension(R.dimen.cv10_call_line_dot_size);
		paint.setStrokeWidth(dotSize);
		paint.setStrokeMiter(dotSize);
		// Intervals pair on and off lengths: a zero-length dash and a gap of 44 dot sizes leave
		// the start of each line blank, then five dashes a quarter dot long with gaps of 4 dot
		// sizes, which round caps turn into dots. The pattern repeats every 65.25 dot sizes; with
		// a 2 px dot the blank part is 88 px and dots follow every 8.5 px.
		paint.setPathEffect(new DashPathEffect(new float[]{0.0f, dotSize * 44.0f, dotSize / 4.0f, dotSize * 4.0f, dotSize / 4.0f, dotSize * 4.0f, dotSize / 4.0f, dotSize * 4.0f, dotSize / 4.0f, dotSize * 4.0f, dotSize / 4.0f, dotSize * 4.0f}, 0.0f));
		
		// Direction A: CALL straight down 105 dp, then SMS, FAVORITE and EDIT fanning toward the
		// right, with EDIT slightly above the centre at -27 dp.
		offsetX[DirectionType.A.index][ActionType.CALL.index] = 0;
		offsetY[DirectionType.A.index][ActionType.CALL.index] = Math.round(105.0f * dpPerPixel);
		
		offsetX[DirectionType.A.index][ActionType.SMS.index] = Math.round(62.0f * dpPerPixel);
		offsetY[DirectionType.A.index][ActionType.SMS.index] = Math.round(85.0f * dpPerPixel);	
		
		offsetX[DirectionType.A.index][ActionType.FAVORITE.index] = Math.round(103.0f * dpPerPixel);
		offsetY[DirectionType.A.index][ActionType.FAVORITE.index] = Math.round(32.0f * dpPerPixel);	
		
		offsetX[DirectionType.A.index][ActionType.EDIT.index] = Math.round(106.0f * dpPerPixel);
		offsetY[DirectionType.A.index][ActionType.EDIT.index] = Math.round(-27.0f * dpPerPixel);		
		
		// A labels: CALL slides down 55 dp at a fixed x of 2 dp, and the others slide right from x
		// 0 at a fixed y.
		startX[DirectionType.A.index][ActionType.CALL.index] = Math.round(2.0f * dpPerPixel);
		endX[DirectionType.A.index][ActionType.CALL.index] = startX[DirectionType.A.index][ActionType.CALL.index];
		startY[DirectionType.A.index][ActionType.CALL.index] = 0;
		endY[DirectionType.A.index][ActionType.CALL.index] = Math.round(55.0f * dpPerPixel);
		
		startX[DirectionType.A.index][ActionType.SMS.index] = 0;
		endX[DirectionType.A.index][ActionType.SMS.index] = Math.round(45.0f * dpPerPixel);
		startY[DirectionType.A.index][ActionType.SMS.index] = Math.round(36.0f * dpPerPixel);
		endY[DirectionType.A.index][ActionType.SMS.index] = startY[DirectionType.A.index][ActionType.SMS.index];
		
		startX[DirectionType.A.index][ActionType.FAVORITE.index] = 0;
		endX[DirectionType.A.index][ActionType.FAVORITE.index] = Math.round(55.0f * dpPerPixel);
		startY[DirectionType.A.index][ActionType.FAVORITE.index] = Math.round(14.0f * dpPerPixel);
		endY[DirectionType.A.index][ActionType.FAVORITE.index] = startY[DirectionType.A.index][ActionType.FAVORITE.index];
		
		startX[DirectionType.A.index][ActionType.EDIT.index] = 0;
		endX[DirectionType.A.index][ActionType.EDIT.index] = Math.round(55.0f * dpPerPixel);
		startY[DirectionType.A.index][ActionType.EDIT.index] = Math.round(14.0f * dpPerPixel);
		endY[DirectionType.A.index][ActionType.EDIT.index] = startY[DirectionType.A.index][ActionType.EDIT.index];
		
		// Direction B mirrors A left to right: the same y offsets with x negated, CALL staying at
		// x 0.
		offsetX[DirectionType.B.index][ActionType.CALL.index] = 0;
		offsetY[DirectionType.B.index][ActionType.CALL.index] = offsetY[DirectionType.A.index][ActionType.CALL.index];
		
		offsetX[DirectionType.B.index][ActionType.SMS.index] = -offsetX[DirectionType.A.index][ActionType.SMS.index];
		offsetY[DirectionType.B.index][ActionType.SMS.index] = offsetY[DirectionType.A.index][ActionType.SMS.index];
		
		offsetX[DirectionType.B.index][ActionType.FAVORITE.index] = - offsetX[DirectionType.A.index][ActionType.FAVORITE.index];
		offsetY[DirectionType.B.index][ActionType.FAVORITE.index] = offsetY[DirectionType.A.index][ActionType.FAVORITE.index];
		
		offsetX[DirectionType.B.index][ActionType.EDIT.index] = - offsetX[DirectionType.A.index][ActionType.EDIT.index];
		offsetY[DirectionType.B.index][ActionType.EDIT.index] = offsetY[DirectionType.A.index][ActionType.EDIT.index];
		
		startX[DirectionType.B.index][ActionType.CALL.index] = startX[DirectionType.A.index][ActionType.CALL.index];
		endX[DirectionType.B.index][ActionType.CALL.index] = endX[DirectionType.A.index][ActionType.CALL.index];
		startY[DirectionType.B.index][ActionType.CALL.index] = startY[DirectionType.A.index][ActionType.CALL.index];
		endY[DirectionType.B.index][ActionType.CALL.index] = endY[DirectionType.A.index][ActionType.CALL.index];
		
		// B labels keep A's y values and negate A's start x, which is 0, with end x values of
		// their own.
		startX[DirectionType.B.index][ActionType.SMS.index] = -startX[DirectionType.A.index][ActionType.SMS.index];
		endX[DirectionType.B.index][ActionType.SMS.index] = Math.round(-55.0f * dpPerPixel);
		startY[DirectionType.B.index][ActionType.SMS.index] = startY[DirectionType.A.index][ActionType.SMS.index];
		endY[DirectionType.B.index][ActionType.SMS.index] = endY[DirectionType.A.index][ActionType.SMS.index];
		
		startX[DirectionType.B.index][ActionType.FAVORITE.index] = - startX[DirectionType.A.index][ActionType.FAVORITE.index];
		endX[DirectionType.B.index][ActionType.FAVORITE.index] = Math.round(50.0f * dpPerPixel);
		startY[DirectionType.B.index][ActionType.FAVORITE.index] = startY[DirectionType.A.index][ActionType.FAVORITE.index];
		endY[DirectionType.B.index][ActionType.FAVORITE.index] = endY[DirectionType.A.index][ActionType.FAVORITE.index];
		
		startX[DirectionType.B.index][ActionType.EDIT.index] = - startX[DirectionType.A.index][ActionType.EDIT.index];
		endX[DirectionType.B.index][ActionType.EDIT.index] = Math.round(-62.0f * dpPerPixel);
		startY[DirectionType.B.index][ActionType.EDIT.index] = startY[DirectionType.A.index][ActionType.EDIT.index];
		endY[DirectionType.B.index][ActionType.EDIT.index] = endY[DirectionType.A.index][ActionType.EDIT.index];
		
		// Direction C takes A's fan with the actions reversed and y negated: C CALL uses A EDIT's
		// offset (106, -27) dp flipped to (106, 27), and C EDIT points straight up 105 dp.
		offsetX[DirectionType.C.index][ActionType.CALL.index] = offsetX[DirectionType.A.index][ActionType.EDIT.index];
		offsetY[DirectionType.C.index][ActionType.CALL.index] = - offsetY[DirectionType.A.index][ActionType.EDIT.index];
		
		offsetX[DirectionType.C.index][ActionType.SMS.index] = offsetX[DirectionType.A.index][ActionType.FAVORITE.index];
		offsetY[DirectionType.C.index][ActionType.SMS.index] = - offsetY[DirectionType.A.index][ActionType.FAVORITE.index];
		
		offsetX[DirectionType.C.index][ActionType.FAVORITE.index] = offsetX[DirectionType.A.index][ActionType.SMS.index];
		offsetY[DirectionType.C.index][ActionType.FAVORITE.index] = -offsetY[DirectionType.A.index][ActionType.SMS.index];
		
		offsetX[DirectionType.C.index][ActionType.EDIT.index] = 0;
		offsetY[DirectionType.C.index][ActionType.EDIT.index] = -offsetY[DirectionType.A.index][ActionType.CALL.index];
		
		// C CALL and SMS labels copy A's EDIT and FAVORITE labels, matching the reversed offsets.
		startX[DirectionType.C.index][ActionType.CALL.index] = startX[DirectionType.A.index][ActionType.EDIT.index];
		endX[DirectionType.C.index][ActionType.CALL.index] = endX[DirectionType.A.index][ActionType.EDIT.index];
		startY[DirectionType.C.index][ActionType.CALL.index] = startY[DirectionType.A.index][ActionType.EDIT.index];
		endY[DirectionType.C.index][ActionType.CALL.index] = endY[DirectionType.A.index][ActionType.EDIT.index];		

		startX[DirectionType.C.index][ActionType.SMS.index] = startX[DirectionType.A.index][ActionType.FAVORITE.index];
		endX[DirectionType.C.index][ActionType.SMS.index] = endX[DirectionType.A.index][ActionType.FAVORITE.index];
		startY[DirectionType.C.index][ActionType.SMS.index] = startY[DirectionType.A.index][ActionType.FAVORITE.index];
		endY[DirectionType.C.index][ActionType.SMS.index] = endY[DirectionType.A.index][ActionType.FAVORITE.index];
		
		startX[DirectionType.C.index][ActionType.FAVORITE.index] = startX[DirectionType.A.index][ActionType.SMS.index];
		endX[DirectionType.C.index][ActionType.FAVORITE.index] = endX[DirectionType.A.index][ActionType.SMS.index];
		// The C FAVORITE label stays 15 dp above its corner while sliding; the C EDIT label keeps
		// x at -2 dp and rises from 0 to -25 dp.
		startY[DirectionType.C.index][ActionType.FAVORITE.index] = Math.round(-15.0f * dpPerPixel);
		endY[DirectionType.C.index][ActionType.FAVORITE.index] = Math.round(-15.0f * dpPerPixel);
		
		startX[DirectionType.C.index][ActionType.EDIT.index] = Math.round(-2.0f * dpPerPixel);
		endX[DirectionType.C.index][ActionType.EDIT.index] = Math.round(-2.0f * dpPerPixel);
		startY[DirectionType.C.index][ActionType.EDIT.index] = -startY[DirectionType.A.index][ActionType.CALL.index];
		endY[DirectionType.C.index][ActionType.EDIT.index] = Math.round(-25.0f * dpPerPixel);
		
		// type D
		
		offsetX[DirectionType.D.index][ActionType.CALL.index] = -offsetX[DirectionType.C.index][ActionType.CALL.index];
		// Direction D mirrors C horizontally: each x offset is C's negated and each y is copied,
		// giving CALL at (-106, 27) dp and EDIT straight up.
		offsetY[DirectionType.D.index][ActionType.CALL.index] = offsetY[DirectionType.C.index][ActionType.CALL.index];
		
		offsetX[DirectionType.D.index][ActionType.SMS.index] = -offsetX[DirectionType.C.index][ActionType.SMS.index];
		offsetY[DirectionType.D.index][ActionType.SMS.index] = offsetY[DirectionType.C.index][ActionType.SMS.index];
		
		offsetX[DirectionType.D.index][ActionType.FAVORITE.index] = -offsetX[DirectionType.C.index][ActionType.FAVORITE.index];
		offsetY[DirectionType.D.index][ActionType.FAVORITE.index] = offsetY[DirectionType.C.index][ActionType.FAVORITE.index];
		
		offsetX[DirectionType.D.index][ActionType.EDIT.index] = -offsetX[DirectionType.C.index][ActionType.EDIT.index];
		offsetY[DirectionType.D.index][ActionType.EDIT.index] = offsetY[DirectionType.C.index][ActionType.EDIT.index];
		
		// D labels negate C's start x, use end x values of their own and keep C's y values; EDIT
		// keeps a fixed x of -4 dp.
		startX[DirectionType.D.index][ActionType.CALL.index] = -startX[DirectionType.C.index][ActionType.CALL.index];
		endX[DirectionType.D.index][ActionType.CALL.index] = Math.round(-50.0f * dpPerPixel);
		startY[DirectionType.D.index][ActionType.CALL.index] = startY[DirectionType.C.index][ActionType.CALL.index];
		endY[DirectionType.D.index][ActionType.CALL.index] = endY[DirectionType.C.index][ActionType.CALL.index];
		
		startX[DirectionType.D.index][ActionType.SMS.index] = -startX[DirectionType.C.index][ActionType.SMS.index];
		endX[DirectionType.D.index][ActionType.SMS.index] = Math.round(-65.0f * dpPerPixel);
		startY[DirectionType.D.index][ActionType.SMS.index] = startY[DirectionType.C.index][ActionType.SMS.index];
		endY[DirectionType.D.index][ActionType.SMS.index] = endY[DirectionType.C.index][ActionType.SMS.index];
		
		startX[DirectionType.D.index][ActionType.FAVORITE.index] = -startX[DirectionType.C.index][ActionType.FAVORITE.index];
		endX[DirectionType.D.index][ActionType.FAVORITE.index] = Math.round(-45.0f * dpPerPixel);
		startY[DirectionType.D.index][ActionType.FAVORITE.index] = startY[DirectionType.C.index][ActionType.FAVORITE.index];
		endY[DirectionType.D.index][ActionType.FAVORITE.index] = endY[DirectionType.C.index][ActionType.FAVORITE.index];
		
		startX[DirectionType.D.index][ActionType.EDIT.index] = Math.round(-4.0f * dpPerPixel);
		endX[DirectionType.D.index][ActionType.EDIT.index] = Math.round(-4.0f * dpPerPixel);
		startY[DirectionType.D.index][ActionType.EDIT.index] = startY[DirectionType.C.index][ActionType.EDIT.index];
		endY[DirectionType.D.index][ActionType.EDIT.index] = endY[DirectionType.C.index][ActionType.EDIT.index];
		
		// type E
		
		offsetX[DirectionType.E.index][ActionType.CALL.index] = Math.round(97.0f * dpPerPixel);
		// Direction E has its own fan, from CALL right and slightly down at (97, 27) dp through
		// SMS and FAVORITE to EDIT up and left at (-46, -88) dp.
		offsetY[DirectionType.E.index][ActionType.CALL.index] = Math.round(27.0f * dpPerPixel);
		
		offsetX[DirectionType.E.index][ActionType.SMS.index] = Math.round(91.0f * dpPerPixel);
		offsetY[DirectionType.E.index][ActionType.SMS.index] = Math.round(-41.0f * dpPerPixel);
		
		offsetX[DirectionType.E.index][ActionType.FAVORITE.index] = Math.round(28.0f * dpPerPixel);
		offsetY[DirectionType.E.index][ActionType.FAVORITE.index] = Math.round(-95.0f * dpPerPixel);
		
		offsetX[DirectionType.E.index][ActionType.EDIT.index] = Math.round(-46.0f * dpPerPixel);
		offsetY[DirectionType.E.index][ActionType.EDIT.index] = Math.round(-88.0f * dpPerPixel);

		// E CALL and FAVORITE labels copy A's EDIT and SMS labels; the E SMS label slides right 47
		// dp at 11 dp above its corner.
		startX[DirectionType.E.index][ActionType.CALL.index] = startX[DirectionType.A.index][ActionType.EDIT.index];
		endX[DirectionType.E.index][ActionType.CALL.index] = endX[DirectionType.A.index][ActionType.EDIT.index];
		startY[DirectionType.E.index][ActionType.CALL.index] = startY[DirectionType.A.index][ActionType.EDIT.index];
		endY[DirectionType.E.index][ActionType.CALL.index] = endY[DirectionType.A.index][ActionType.EDIT.index];		
		
		startX[DirectionType.E.index][ActionType.SMS.index] = 0;
		endX[DirectionType.E.index][ActionType.SMS.index] = Math.round(47.0f * dpPerPixel);
		startY[DirectionType.E.index][ActionType.SMS.index] = Math.round(-11.0f * dpPerPixel);
		endY[DirectionType.E.index][ActionType.SMS.index] = startY[DirectionType.E.index][ActionType.SMS.index];
		
		startX[DirectionType.E.index][ActionType.FAVORITE.index] = startX[DirectionType.A.index][ActionType.SMS.index];
		endX[DirectionType.E.index][ActionType.FAVORITE.index] = endX[DirectionType.A.index][ActionType.SMS.index];
		startY[DirectionType.E.index][ActionType.FAVORITE.index] = Math.round(-15.0f * dpPerPixel);
		endY[DirectionType.E.index][ActionType.FAVORITE.index] = Math.round(-15.0f * dpPerPixel);
		
		startX[DirectionType.E.index][ActionType.EDIT.index] = Math.round(-2.0f * dpPerPixel);
		endX[DirectionType.E.index][ActionType.EDIT.index] = Math.round(-2.0f * dpPerPixel);
		startY[DirectionType.E.index][ActionType.EDIT.index] = -startY[DirectionType.A.index][ActionType.CALL.index];
		endY[DirectionType.E.index][ActionType.EDIT.index] = Math.round(-25.0f * dpPerPixel);
		
		// type F
		
		offsetX[DirectionType.F.index][ActionType.CALL.index] = Math.round(-85.0f * dpPerPixel);
		// Direction F is a downward fan symmetric about the centre: CALL (-85, 65) and SMS (-32,
		// 100) dp, with FAVORITE and EDIT as the mirrors of SMS and CALL.
		offsetY[DirectionType.F.index][ActionType.CALL.index] = Math.round(65.0f * dpPerPixel);
		
		offsetX[DirectionType.F.index][ActionType.SMS.index] = Math.round(-32.0f * dpPerPixel);
		offsetY[DirectionType.F.index][ActionType.SMS.index] = Math.round(100.0f * dpPerPixel);
		
		offsetX[DirectionType.F.index][ActionType.FAVORITE.index] = - offsetX[DirectionType.F.index][ActionType.SMS.index];
		offsetY[DirectionType.F.index][ActionType.FAVORITE.index] = offsetY[DirectionType.F.index][ActionType.SMS.index];
		
		offsetX[DirectionType.F.index][ActionType.EDIT.index] =  - offsetX[DirectionType.F.index][ActionType.CALL.index];
		offsetY[DirectionType.F.index][ActionType.EDIT.index] = offsetY[DirectionType.F.index][ActionType.CALL.index];
		
		// F labels each keep a fixed x and slide down from 0 to 50 dp; SMS, FAVORITE and EDIT copy
		// CALL's end y.
		startX[DirectionType.F.index][ActionType.CALL.index] = Math.round(-15.0f * dpPerPixel);
		endX[DirectionType.F.index][ActionType.CALL.index] = Math.round(-15.0f * dpPerPixel);
		startY[DirectionType.F.index][ActionType.CALL.index] = 0;
		endY[DirectionType.F.index][ActionType.CALL.index] = Math.round(50.0f * dpPerPixel);
		
		startX[DirectionType.F.index][ActionType.SMS.index] = Math.round(-20.0f * dpPerPixel);
		endX[DirectionType.F.index][ActionType.SMS.index] = Math.round(-20.0f * dpPerPixel);
		startY[DirectionType.F.index][ActionType.SMS.index] = 0;
		endY[DirectionType.F.index][ActionType.SMS.index] = endY[DirectionType.F.index][ActionType.CALL.index];
		
		startX[DirectionType.F.index][ActionType.FAVORITE.index] = Math.round(12.0f * dpPerPixel);
		endX[DirectionType.F.index][ActionType.FAVORITE.index] = Math.round(12.0f * dpPerPixel);
		startY[DirectionType.F.index][ActionType.FAVORITE.index] = 0;
		endY[DirectionType.F.index][ActionType.FAVORITE.index] = endY[DirectionType.F.index][ActionType.CALL.index];
		
		startX[DirectionType.F.index][ActionType.EDIT.index] = Math.round(15.0f * dpPerPixel);
		endX[DirectionType.F.index][ActionType.EDIT.index] = Math.round(15.0f * dpPerPixel);
		startY[DirectionType.F.index][ActionType.EDIT.index] = 0;
		endY[DirectionType.F.index][ActionType.EDIT.index] = endY[DirectionType.F.index][ActionType.CALL.index];
		
		// type G
		
		offsetX[DirectionType.G.index][ActionType.CALL.index] = offsetX[DirectionType.F.index][ActionType.CALL.index];
		// Direction G flips F vertically into an upward fan: the same x offsets with y negated.
		offsetY[DirectionType.G.index][ActionType.CALL.index] = - offsetY[DirectionType.F.index][ActionType.CALL.index];
		
		offsetX[DirectionType.G.index][ActionType.SMS.index] = offsetX[DirectionType.F.index][ActionType.SMS.index];
		offsetY[DirectionType.G.index][ActionType.SMS.index] = -offsetY[DirectionType.F.index][ActionType.SMS.index];
		
		offsetX[DirectionType.G.index][ActionType.FAVORITE.index] = offsetX[DirectionType.F.index][ActionType.FAVORITE.index];
		offsetY[DirectionType.G.index][ActionType.FAVORITE.index] = - offsetY[DirectionType.F.index][ActionType.FAVORITE.index];
		
		offsetX[DirectionType.G.index][ActionType.EDIT.index] = offsetX[DirectionType.F.index][ActionType.EDIT.index];
		offsetY[DirectionType.G.index][ActionType.EDIT.index] = -offsetY[DirectionType.F.index][ActionType.EDIT.index];
		
		// G labels keep F's x values but slide up from 0 to -25 dp.
		startX[DirectionType.G.index][ActionType.CALL.index] = Math.round(-15.0f * dpPerPixel);
		endX[DirectionType.G.index][ActionType.CALL.index] = Math.round(-15.0f * dpPerPixel);
		startY[DirectionType.G.index][ActionType.CALL.index] = 0;
		endY[DirectionType.G.index][ActionType.CALL.index] = Math.round(-25.0f * dpPerPixel);
		
		startX[DirectionType.G.index][ActionType.SMS.index] = Math.round(-20.0f * dpPerPixel);
		endX[DirectionType.G.index][ActionType.SMS.index] = Math.round(-20.0f * dpPerPixel);
		startY[DirectionType.G.index][ActionType.SMS.index] = 0;
		endY[DirectionType.G.index][ActionType.SMS.index] = endY[DirectionType.G.index][ActionType.CALL.index];
		
		startX[DirectionType.G.index][ActionType.FAVORITE.index] = Math.round(12.0f * dpPerPixel);
		endX[DirectionType.G.index][ActionType.FAVORITE.index] = Math.round(12.0f * dpPerPixel);
		startY[DirectionType.G.index][ActionType.FAVORITE.index] = 0;
		endY[DirectionType.G.index][ActionType.FAVORITE.index] = endY[DirectionType.G.index][ActionType.CALL.index];
		
		startX[DirectionType.G.index][ActionType.EDIT.index] = Math.round(15.0f * dpPerPixel);
		endX[DirectionType.G.index][ActionType.EDIT.index] = Math.round(15.0f * dpPerPixel);
		startY[DirectionType.G.index][ActionType.EDIT.index] = 0;
		endY[DirectionType.G.index][ActionType.EDIT.index] = endY[DirectionType.G.index][ActionType.CALL.index];		
		
		// type H
		
		offsetX[DirectionType.H.index][ActionType.EDIT.index] = Math.round(105.0f * dpPerPixel);
		// Direction H has only EDIT, 105 dp right of the centre and level with it; its label
		// slides down 50 dp at x -5 dp, and every other H entry stays 0.
		offsetY[DirectionType.H.index][ActionType.EDIT.index] = 0;
		
		startX[DirectionType.H.index][ActionType.EDIT.index] = Math.round(-5.0f * dpPerPixel);
		endX[DirectionType.H.index][ActionType.EDIT.index] = startX[DirectionType.H.index][ActionType.EDIT.index];
		startY[DirectionType.H.index][ActionType.EDIT.index] = 0;
		endY[DirectionType.H.index][ActionType.EDIT.index] = Math.round(50.0f * dpPerPixel);
		
		// Set last, so the flag is true only once every table and the paint settings are in place.
		initialized = true;
	}
		
	// Shows each connecting line shortly after its icon animation has started
	private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {

		// Only writes lineVisible; dispatchDraw reads the flags the next time the container draws.
		@Override
		public void onAnimationUpdate(ValueAnimator animator) {
			
			long time = animator.getCurrentPlayTime();
			
			// Every threshold reached is set on each update, so none is missed when one update
			// passes several. Thresholds are 60, 110, 160 and 210 ms for
			// CALL, SMS, FAVORITE and EDIT, 60 ms after each icon starts moving.
			if(time > startDelays[ActionType.EDIT.index]+60){
				// Example: at a play time of 120 ms, CALL and SMS are on while FAVORITE and EDIT
				// are still off.
				lineVisible[ActionType.EDIT.index] = true;
			}
			if (time > startDelays[ActionType.FAVORITE.index]+60) {
				lineVisible[ActionType.FAVORITE.index] = true;
			}
			if (time > startDelays[ActionType.SMS.index]+60) {
				lineVisible[ActionType.SMS.index] = true;
			}
			if (time > startDelays[ActionType.CALL.index]+60) {
				lineVisible[ActionType.CALL.index] = true;
			}
		}
	};
}
