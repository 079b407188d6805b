/*
 * Shows a dimmed full-screen overlay with a main icon and a column of item icons that slide and
 * fade in from one edge, and slides them away again on a background tap or the back key.
 * setNormalMode or setSelectedMode rebuilds the children with the main icon frame as the last
 * child. setOpenDirectionAndPosition then sizes, places and hides them, and start plays the
 * staggered show animation. In SELECTED mode, the icon for the caller's first item runs a progress
 * ring after showing and reports through OnCompletedListener when it completes. hide plays the
 * reverse animation, then stop resets every child to the hidden state and stops
 * HeadsetPluginService.
 */
package com.cysanix.launcher.hidden.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.cysanix.launcher.R;
import com.cysanix.launcher.batteryheadset.HeadsetPluginService;
import com.cysanix.launcher.hidden.model.IconItem;
import com.cysanix.launcher.hidden.util.ViewTransitions;

import java.util.ArrayList;

/**
 * Layout and animation code rely on child order: item icons in reversed list order first, then the
 * main icon frame, so index childCount-1 is treated as the main icon.
 */
public class FloatingMenu extends RelativeLayout {

	private Mode mode = Mode.NOMAL;

	/**
	 * Only rebuilds the children; sizes, margins and the hidden start state are applied by
	 * setOpenDirectionAndPosition, which the one-shot layout listener in init runs after the first
	 * layout.
	 */
	public void setNormalMode( ArrayList<IconItem> items ) {
		mode = Mode.NOMAL;

		this.items = new ArrayList<IconItem>();
		// Copies in reverse so the caller's first item ends up as the child next to the main icon.
		// For [A, B, C] the stored list is [C, B, A] and the children are C, B, A, then main.
		for ( int i = items.size() - 1; i >= 0; i-- ) {
			this.items.add( items.get( i ) );
		}

		removeAllViews(); // clear view
		addItemViews(); // add icon view
		addFloatingMainView(); // add main icon view
	}

	public void setSelectedMode( IconItem item, OnCompletedListener completedListener ) {
		ArrayList<IconItem> items = new ArrayList<IconItem>();
		items.add( item );
		setSelectedMode( items, completedListener );
	}

	/**
	 * Same rebuild as setNormalMode, but it also stores the listener, and addItemViews gives only
	 * the icon for the caller's first item a filled progress ring.
	 */
	public void setSelectedMode( ArrayList<IconItem> items, OnCompletedListener completedListener ) {
		mode = Mode.SELECTED;

		this.completedListener = completedListener;
		this.items = new ArrayList<IconItem>();
		for ( int i = items.size() - 1; i >= 0; i-- ) {
			this.items.add( items.get( i ) );
		}

		removeAllViews(); // clear view
		addItemViews(); // add icon view
		addFloatingMainView(); // add main icon view
	}

	public static enum Mode {
		// 일반
		NOMAL,

		// 아이콘 선택 후
		SELECTED
	};

	/**
	 * Holds the requested direction even in landscape; setOpenDirectionAndPosition overrides only
	 * its local copy, so rotating back restores this choice.
	 */
	private OpenDirection openDirection = OpenDirection.BOTTOM_TO_TOP;

	public static enum OpenDirection {
		BOTTOM_TO_TOP, TOP_TO_BOTTOM
	};

	private Position position = Position.LEFT;

	public static enum Position {
		LEFT, RIGHT, CENTER
	};

	private OnCompletedListener completedListener;

	/**
	 * Called from the progress completion that start wires up, with the caller's first item and
	 * the tag of its icon, which is 0.
	 */
	public static interface OnCompletedListener {
		public void onCompleted( IconItem item, int position );
	}

	private ItemListener itemListener;

	/**
	 * onItemClick receives the index in the caller's original list, recovered from the view tag,
	 * not the child index.
	 */
	public static interface ItemListener {
		public void onItemClick( int position );

		public void onMenuClick();
	}

	private ArrayList<IconItem> items;

	// 애니메이션 실행 간격
	private int animationDuration = 200;

	// 메인 아이콘 플립 전 대기 시간
	private int flipDuration = 300;

	// 배경 투명도 애니메이션 시간
	private int fadeDuration = 300;

	/**
	 * Passed to the selected icon's setProgressDelay; unlike the sizes and colors, no XML
	 * attribute overrides it.
	 */
	private int progressDelay = 3000;

	// 모드가 SELECTED 일 경우 원형 진행바가 줄어들기전까지 대기하는 시간
	private int progressStartDelay = 700;

	private int progressColor = 0xFF00FFED;

	private int progressStrokeWidth = 2;

	private int iconBackgroundColor = Color.WHITE;

	private int backProgressStrokeWidth = 1;

	// 메인 아이콘 배경 이미지
	private int mainIconResId = R.drawable.floting_menu_background;

	// 이어폰 아이콘 이미지
	private int headsetIconResId = R.drawable.floting_menu_headset;

	// 톱니 바퀴 아이콘 이미지
	private int settingIconResId = R.drawable.floting_menu_setting;

	// 전체 배경 색
	private int backgroundColor = 0x66000000;

	/**
	 * iconSize sizes the main icon frame and menuIconSize each item icon. These four have no
	 * initializer, so they stay 0 unless readAttributes sets them.
	 */
	private int iconSize;
	private int menuIconSize;
	private int menuIconMargin;
	private int iconMargin;
	/**
	 * Left margin of the main icon; setOpenDirectionAndPosition recomputes it from display width,
	 * so this initial value only lasts until then.
	 */
	private int horizontalMargin = 50;

	private ValueAnimator fadeInAnimator;
	private ValueAnimator fadeOutAnimator;
	private AnimatorSet hideAnimator;
	private ArrayList<Animator> hideAnimators;
	/**
	 * Zero-duration set that puts every child in the hidden offset state; stop replays it so the
	 * next start animates from hidden.
	 */
	private AnimatorSet initialStateAnimator;
	private ArrayList<Animator> initialStateAnimators;
	private AnimatorSet showAnimator;
	private ArrayList<Animator> showAnimators;
	private ViewFlipper mainFlipper;

	/**
	 * True from start until stop; onConfigurationChanged uses it to decide whether to re-lay out
	 * and replay the show animation.
	 */
	private boolean opened;
	/**
	 * True only while the show animation runs; hide returns early during that time, so taps and
	 * the back key cannot interrupt it.
	 */
	private boolean animating;

	public FloatingMenu( Context context ) {
		super( context );
		init( context, null );
	}

	public FloatingMenu( Context context, AttributeSet attrs ) {
		super( context, attrs );
		init( context, attrs );
	}

	public FloatingMenu( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
		init( context, attrs );
	}

	private void init( Context context, AttributeSet attrs ) {
		readAttributes( context, attrs );

		// A tap on the overlay itself, outside any icon, hides the menu; icons have their own
		// click listeners and consume their taps.
		this.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				hide();
			}
		} );

		this.setBackgroundColor( Color.TRANSPARENT );

		ViewTreeObserver viewTreeObserver = getViewTreeObserver();
		if ( viewTreeObserver.isAlive() ) {
			// Removes itself on its first call, so the layout is applied once, after the view has
			// children and a display to measure against.
			viewTreeObserver.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if ( getViewTreeObserver().isAlive() ) {
						// removeOnGlobalLayoutListener exists from API 16; older versions only
						// have the deprecated removeGlobalOnLayoutListener.
						if ( Build.VERSION.SDK_INT >= 16 ) {
							getViewTreeObserver().removeOnGlobalLayoutListener( this );
						} else {
							getViewTreeObserver().removeGlobalOnLayoutListener( this );
						}
					}
					setOpenDirectionAndPosition( openDirection, position );
				}
			} );
		}
	}

	/**
	 * Each value falls back to a resource default when the attribute is absent. If no TypedArray
	 * is returned, every field keeps its initializer.
	 */
	private void readAttributes( Context context, AttributeSet attrs ) {
		TypedArray attributes = obtainAttributes( context, attrs, R.styleable.FloatingMenu );
		if ( attributes == null ) {
			return;
		}

		try {
			iconSize = attributes.getDimensionPixelSize( R.styleable.FloatingMenu_fmIconSize, getResources().getDimensionPixelSize( R.dimen.fm_icon_size_default ) );

			menuIconSize = attributes.getDimensionPixelSize( R.styleable.FloatingMenu_fmMenuIconSize, getResources().getDimensionPixelSize( R.dimen.fm_menu_icon_size_default ) );

			menuIconMargin = attributes.getDimensionPixelSize( R.styleable.FloatingMenu_fmMenuIconMargin, getResources().getDimensionPixelSize( R.dimen.fm_icon_margin_default ) );

			iconMargin = attributes.getDimensionPixelSize( R.styleable.FloatingMenu_fmIconMargin, getResources().getDimensionPixelSize( R.dimen.fm_menu_icon_margin_default ) );

			backgroundColor = attributes.getColor( R.styleable.FloatingMenu_fmBackgroundColor, getColor( R.color.fm_background_default ) );

			progressColor = attributes.getColor( R.styleable.FloatingMenu_fmProgressColor, getColor( R.color.fm_progress_default ) );

			progressStrokeWidth = attributes.getDimensionPixelSize( R.styleable.FloatingMenu_fmProgressStrokeWidth, getResources().getDimensionPixelSize( R.dimen.fm_progress_stroke_width_default ) );

			iconBackgroundColor = attributes.getColor( R.styleable.FloatingMenu_fmIconBackgroundColor, getColor( R.color.fm_back_progress_default ) );

			backProgressStrokeWidth = attributes.getDimensionPixelSize( R.styleable.FloatingMenu_fmBackProgressStrokeWidth, getResources().getDimensionPixelSize( R.dimen.fm_back_progress_stroke_width_default ) );

			mainIconResId = attributes.getResourceId( 9, R.drawable.floting_menu_background );

			headsetIconResId = attributes.getResourceId( 10, R.drawable.floting_menu_headset );

			settingIconResId = attributes.getResourceId( 11, R.drawable.floting_menu_setting );
		} catch ( Exception e ) {
			e.printStackTrace();
		} finally {
			attributes.recycle();
		}
	}

	private TypedArray obtainAttributes( Context context, AttributeSet attrs, int[] styleable ) {
		return context.obtainStyledAttributes( attrs, styleable, 0, 0 );
	}

	private int getColor( int resId ) {
		return this.getResources().getColor( resId );
	}

	@Override
	public boolean dispatchKeyEvent( KeyEvent event ) {
		boolean handled = false;
		// Consumes only the BACK key-down event to start hiding; the matching key-up and all other
		// keys go to the normal dispatch.
		if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN ) {
			hide();
			handled = true;
		} else {
			handled = super.dispatchKeyEvent( event );
		}
		return handled;
	}

	private void addItemViews() {
		int size = ( items == null ) ? 0 : items.size();
		if ( size == 0 ) {
			return;
		}

		if ( Mode.NOMAL.equals( mode ) ) {
			for ( int i = 0; i < size; i++ ) {
				ProgressIconView progressIcon = new ProgressIconView( this.getContext() );
				// Tag is the item's index in the caller's list: with 3 items, loop index 0 (the
				// caller's item 2) gets tag 3-0-1 = 2.
				progressIcon.setTag( size - i - 1 );
				progressIcon.setIcon( items.get( i ).getDrawable() );
				progressIcon.setProgressStrokeWidth( progressStrokeWidth );
				progressIcon.setSpacingProgressWithIcon( 0 );

				progressIcon.setBackgroundColor( iconBackgroundColor );
				progressIcon.setInnerBackgroundColor( this.getResources().getColor( android.R.color.transparent ) );
				this.addView( progressIcon );

				progressIcon.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick( View v ) {
						if ( itemListener != null ) {
							// The tag is always an Integer set above, so the unboxing cast
							// matches.
							int pos = (Integer) v.getTag();
							itemListener.onItemClick( pos );
						}
					}
				} );
			}
		} else if ( Mode.SELECTED.equals( mode ) ) {
			// Only the loop's last index, the caller's first item, gets setValue(100). That
			// nonzero value is how start and stop later pick the icon whose progress they run or
			// halt.
			for ( int i = 0; i < size; i++ ) {
				ProgressIconView progressIcon = new ProgressIconView( this.getContext() );
				progressIcon.setTag( size - i - 1 );
				progressIcon.setIcon( items.get( i ).getDrawable() );
				progressIcon.setProgressStrokeWidth( progressStrokeWidth );

				// 원형 진행바와 아이콘 간 간격
				progressIcon.setSpacingProgressWithIcon( 0 );

				// 아이콘 배경 색
				progressIcon.setBackgroundColor( iconBackgroundColor );

				// 중앙 아이콘 배경 색
				progressIcon.setInnerBackgroundColor( this.getResources().getColor( android.R.color.transparent ) );

				// 마지막 아이콘이면
				if ( i == size - 1 ) {
					// 원형 진행바를 몇초 후부터 비울 것인지
					progressIcon.setProgressDelay( progressDelay );

					progressIcon.setProgressStartDelay( progressStartDelay );

					// 원형 진행바 색
					progressIcon.setProgressColor( progressColor );

					progressIcon.setUseProgressBall( false );

					// 값 설정 (원형 진행바가 100% 채워진 상태)
					progressIcon.setValue( 100 );
				}

				this.addView( progressIcon );

				progressIcon.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick( View v ) {
						if ( itemListener != null ) {
							int pos = (Integer) v.getTag();
							itemListener.onItemClick( pos );
						}
					}
				} );
			}
		}
	}

	/**
	 * The frame holds a stretched background image and a ViewFlipper of two icons. It is added
	 * after the item icons because the layout and hide code treat the last child as the main icon.
	 */
	public void addFloatingMainView() {
		FrameLayout layout = new FrameLayout( this.getContext() );

		// 메인 아이콘 배경 이미지
		ImageView background = new ImageView( this.getContext() );
		background.setScaleType( ImageView.ScaleType.FIT_XY );
		background.setImageResource( mainIconResId );
		layout.addView( background );

		// 이어폰 아이콘과 톱니 바퀴 아이콘이 교대로 나오기 위한 플립
		mainFlipper = new ViewFlipper( this.getContext() );

		// 이어폰 아이콘
		ProgressIconView headset = new ProgressIconView( this.getContext() );
		headset.setIcon( this.getResources().getDrawable( headsetIconResId ) );
		// Zero stroke width means these icons draw no progress ring, only the icon.
		headset.setProgressStrokeWidth( 0.0f );
		headset.setSpacingProgressWithIcon( 0 );
		headset.setBackgroundColor( this.getResources().getColor( android.R.color.transparent ) );
		headset.setInnerBackgroundColor( this.getResources().getColor( android.R.color.transparent ) );
		headset.setFillTransparent( false );
		mainFlipper.addView( headset );

		// 톱니 바퀴 아이콘
		ProgressIconView setting = new ProgressIconView( this.getContext() );
		setting.setIcon( this.getResources().getDrawable( settingIconResId ) );
		setting.setProgressStrokeWidth( 0.0f );
		setting.setSpacingProgressWithIcon( 0 );
		setting.setBackgroundColor( this.getResources().getColor( android.R.color.transparent ) );
		setting.setInnerBackgroundColor( this.getResources().getColor( android.R.color.transparent ) );
		setting.setFillTransparent( false );
		mainFlipper.addView( setting );

		layout.addView( mainFlipper );

		this.addView( layout );

		// The flipper covers the main icon, so taps there report onMenuClick instead of reaching
		// the overlay's hide listener.
		mainFlipper.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				if ( itemListener != null ) {
					itemListener.onMenuClick();
				}
			}
		} );
	}

	/**
	 * Bottom margins stack the items upward from the main icon. With iconSize 60, menuIconSize 40,
	 * stroke 2, menuIconMargin 10, iconMargin 8 and 3 children, child 1 gets 10+8+0+56 = 74 and
	 * child 0 gets 10+16+36+56 = 118.
	 */
	private void layoutAlignBottom() {
		int size = this.getChildCount();

		for ( int i = 0; i < size; i++ ) {
			View child = this.getChildAt( i );

			RelativeLayout.LayoutParams params = null;

			if ( i == size - 1 ) {
				// 메인 아이콘
				params = new RelativeLayout.LayoutParams( iconSize, iconSize );
				child.setLayoutParams( params );

				// margin-left, margin-bottom
				params.setMargins( horizontalMargin, 0, 0, menuIconMargin );
			} else {
				params = new RelativeLayout.LayoutParams( menuIconSize, menuIconSize );
				child.setLayoutParams( params );

				// margin-left, margin-bottom
				params.setMargins( horizontalMargin + (int) ( ( float ) ( iconSize - menuIconSize ) / 2.0f ),
						0,
						0,

						// 메뉴 아이콘 간 간격
						menuIconMargin + ( iconMargin * ( size - i - 1 ) ) +

						// 사이에 있는 메뉴 아이콘 크기
						( ( size - i - 2 ) * ( menuIconSize - ( progressStrokeWidth * 2 ) ) ) +

						// 메인 아이콘 크기 더함
						( iconSize - ( progressStrokeWidth * 2 ) ) );
			}

			// Margins are measured from the parent bottom, so the main icon sits menuIconMargin
			// above the bottom edge.
			params.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE );
			child.setLayoutParams( params );
		}
	}

	/**
	 * Mirror of layoutAlignBottom, with the same stacking amounts used as top margins from the
	 * parent's top edge.
	 */
	private void layoutAlignTop() {
		int size = this.getChildCount();

		for ( int i = 0; i < size; i++ ) {
			View child = this.getChildAt( i );

			RelativeLayout.LayoutParams params = null;

			if ( i == size - 1 ) {
				// 메인 아이콘
				params = new RelativeLayout.LayoutParams( iconSize, iconSize );
				child.setLayoutParams( params );

				// margin-left, margin-top
				params.setMargins( horizontalMargin, menuIconMargin, 0, 0 );
			} else {
				params = new RelativeLayout.LayoutParams( menuIconSize, menuIconSize );
				child.setLayoutParams( params );

				// margin-left, margin-top
				params.setMargins( horizontalMargin + (int) ( ( float ) ( iconSize - menuIconSize ) / 2.0f ),

						// 메뉴 아이콘 간 간격
						menuIconMargin + ( iconMargin * ( size - i - 1 ) ) +

						// 사이에 있는 메뉴 아이콘 크기
						( ( size - i - 2 ) * ( menuIconSize - ( progressStrokeWidth * 2 ) ) ) +

						// 메인 아이콘 크기 더함
						( iconSize - ( progressStrokeWidth * 2 ) ),
						0,
						0 );
			}

			params.addRule( RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE );
			child.setLayoutParams( params );
		}
	}

	/**
	 * Applies instantly (duration 0) to every child, including the main icon: each is moved one
	 * step (menuIconSize + iconMargin) down and made transparent, so start can slide it up to 0.
	 */
	private void hideItemsDown() {
		initialStateAnimator = new AnimatorSet();
		initialStateAnimators = new ArrayList<Animator>();
		int size = this.getChildCount();

		for ( int i = 0; i < size; i++ ) {
			// 이동
			ObjectAnimator animator = ObjectAnimator.ofFloat( this.getChildAt( i ), "translationY", new float[] { menuIconSize + iconMargin } );
			animator.setDuration( 0 );
			initialStateAnimators.add( animator );

			// 투명
			animator = ObjectAnimator.ofFloat( this.getChildAt( i ), "alpha", new float[] { 0 } );
			animator.setDuration( 0 );
			initialStateAnimators.add( animator );
		}

		initialStateAnimator.playTogether( initialStateAnimators );
		initialStateAnimator.start();
	}

	/**
	 * Same as hideItemsDown, but shifts children upward for the TOP_TO_BOTTOM layout.
	 */
	private void hideItemsUp() {
		initialStateAnimator = new AnimatorSet();
		initialStateAnimators = new ArrayList<Animator>();
		int size = this.getChildCount();

		for ( int i = 0; i < size; i++ ) {
			// 이동
			ObjectAnimator animator = ObjectAnimator.ofFloat( this.getChildAt( i ), "translationY", new float[] { ( menuIconSize + iconMargin ) * -1 } );
			animator.setDuration( 0 );
			initialStateAnimators.add( animator );

			// 투명
			animator = ObjectAnimator.ofFloat( this.getChildAt( i ), "alpha", new float[] { 0 } );
			animator.setDuration( 0 );
			initialStateAnimators.add( animator );
		}

		initialStateAnimator.playTogether( initialStateAnimators );
		initialStateAnimator.start();
	}

	/**
	 * Expects setOpenDirectionAndPosition to have run, since it animates children from the offset
	 * hidden state back to translation 0 and full alpha.
	 */
	public void start() {
		opened = true;
		fadeInBackground();
		showAnimator = new AnimatorSet();
		showAnimators = new ArrayList<Animator>();
		int size = this.getChildCount();

		// A 0-to-1 animator used only as a timer: after flipDuration its end listener flips the
		// main icon from the headset view to the setting view.
		ValueAnimator progress = ValueAnimator.ofInt( 0, 1 );
		progress.setDuration( flipDuration );

		progress.addListener( new Animator.AnimatorListener() {
			boolean skipFlip;

			@Override
			public void onAnimationStart( Animator anim ) {
				skipFlip = false;
			}

			@Override
			public void onAnimationRepeat( Animator arg0 ) {
			}

			@Override
			public void onAnimationEnd( Animator arg0 ) {
				if ( !skipFlip || mainFlipper != null ) {
					ViewTransitions.flipTransition( mainFlipper, ViewTransitions.FlipDirection.LEFT_RIGHT );
				}
			}

			@Override
			public void onAnimationCancel( Animator arg0 ) {
			}
		} );

		progress.start();

		// Runs from the main icon outward, so the main icon appears first and the farthest item
		// last.
		for ( int i = size - 1; i >= 0; i-- ) {
			// 이동
			ObjectAnimator animator = ObjectAnimator.ofFloat( this.getChildAt( i ), "translationY", new float[] { 0 } );
			animator.setDuration( animationDuration );
			// The delay simplifies to (size-i-1) * animationDuration/2. With 200 ms and 3
			// children, the delays are 0, 100 and 200 ms, so each icon starts halfway through the
			// previous one.
			animator.setStartDelay(
					( animationDuration * ( size - i - 1 ) ) -
					( long ) ( ( size - i - 1 ) * ( animationDuration / 2.0f ) ) );
			showAnimators.add( animator );

			// 투명
			animator = ObjectAnimator.ofFloat( this.getChildAt( i ), "alpha", new float[] { 1 } );
			animator.setDuration( animationDuration );
			animator.setStartDelay(
					( animationDuration * ( size - i - 1 ) ) -
					( long ) ( ( size - i - 1 ) * ( animationDuration / 2.0f ) ) );
			showAnimators.add( animator );
		}

		showAnimator.playTogether( showAnimators );
		showAnimator.addListener( new Animator.AnimatorListener() {
			boolean cancelled;

			@Override
			public void onAnimationStart( Animator arg0 ) {
				animating = true;
				cancelled = false;
			}

			@Override
			public void onAnimationRepeat( Animator animation ) {
			}

			@Override
			public void onAnimationEnd( Animator animation ) {
				animating = false;

				// cancel on an AnimatorSet also calls onAnimationEnd, so this flag, set by
				// onAnimationCancel, keeps a show cancelled by stop from starting progress rings.
				if ( cancelled ) {
					return;
				}

				int size2 = getChildCount();
				// Scans direct children only. The headset and setting icons sit inside the flipper
				// frame, so only item icons are checked.
				for ( int i = 0; i < size2; i++ ) {
					if ( getChildAt( i ) instanceof ProgressIconView ) {
						final ProgressIconView progressIcon = (ProgressIconView) getChildAt( i );

						if ( progressIcon.getValue() > 0 ) {
							progressIcon.setOnProgressCompletedListener( new ProgressIconView.ProgressCompletedListener() {
								@Override
								public void onCompleted() {
									if ( completedListener != null ) {
										// The stored list is reversed, so its last element is the
										// caller's first item, the one whose icon has a progress
										// value.
										completedListener.onCompleted( items.get( items.size() - 1 ), (Integer) progressIcon.getTag() );
									}
								}
							} );
							progressIcon.start();
						}
					}
				}
			}

			@Override
			public void onAnimationCancel( Animator arg0 ) {
				cancelled = true;
			}
		} );

		showAnimator.start();
	}

	/**
	 * Resets flags and background immediately and cancels any running animators. Once the hide
	 * animation ends, it is also the final step of hide.
	 */
	public void stop() {
		animating = false;
		opened = false;

		this.setBackgroundColor( Color.TRANSPARENT );

		if ( showAnimator != null && showAnimator.isRunning() ) {
			showAnimator.cancel();
		}

		if ( hideAnimator != null && hideAnimator.isRunning() ) {
			// Listeners are removed first because cancel would call onAnimationEnd, which calls
			// stop again and stops the headset service.
			hideAnimator.removeAllListeners();
			hideAnimator.cancel();
		}

		if ( fadeInAnimator != null && fadeInAnimator.isRunning() ) {
			fadeInAnimator.cancel();
		}

		if ( fadeOutAnimator != null && fadeOutAnimator.isRunning() ) {
			fadeOutAnimator.cancel();
		}

		if ( initialStateAnimator != null ) {
			// Replays the zero-duration hidden state last built by setOpenDirectionAndPosition, so
			// it matches the direction used for layout.
			initialStateAnimator.start(); // 애니메이션 설정, 시작하면 메뉴 전부 감춤
		}

		int size = this.getChildCount();
		for ( int i = 0; i < size; i++ ) {
			if ( this.getChildAt( i ) instanceof ProgressIconView ) {
				ProgressIconView progressIcon = (ProgressIconView) this.getChildAt( i );

				// Only the selected icon has a value above 0, so only its running progress is
				// stopped.
				if ( progressIcon.getValue() > 0 ) {
					progressIcon.stop();
				}
			}
		}
	}

	public void hide() {
		if ( animating ) {
			return;
		}

		fadeOutBackground();

		// setOpenDirectionAndPosition always bottom-aligns the layout in landscape, so hiding
		// downward matches where the icons are.
		if ( isLandscape() ) {
			// 가로 방향일 때는 열리는 방향과 관계없이 아래로 감춘다.
			animateHideDown();
		} else {
			if ( OpenDirection.BOTTOM_TO_TOP.equals( openDirection ) ) {
				animateHideDown();
			} else {
				animateHideUp();
			}
		}
	}

	/**
	 * Child 0, the farthest item, moves first and the main icon last, with delays of i *
	 * animationDuration/2. With 200 ms and 3 children, the last part ends at 200 + 200 = 400 ms.
	 */
	private void animateHideDown() {
		hideAnimator = new AnimatorSet();
		hideAnimators = new ArrayList<Animator>();
		int size = this.getChildCount();

		for ( int i = 0; i < size; i++ ) {
			// 이동
			ObjectAnimator animator = ObjectAnimator.ofFloat( this.getChildAt( i ), "translationY", new float[] { menuIconSize + iconMargin } );
			animator.setDuration( animationDuration );
			animator.setStartDelay( ( animationDuration * i ) - ( long ) ( i * ( animationDuration / 2.0f ) ) );
			hideAnimators.add( animator );

			// 투명
			animator = ObjectAnimator.ofFloat( this.getChildAt( i ), "alpha", new float[] { 0 } );
			animator.setDuration( animationDuration );
			animator.setStartDelay( ( animationDuration * i ) - ( long ) ( i * ( animationDuration / 2.0f ) ) );
			hideAnimators.add( animator );
		}

		hideAnimator.playTogether( hideAnimators );
		hideAnimator.addListener( new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart( Animator arg0 ) {
			}

			@Override
			public void onAnimationRepeat( Animator arg0 ) {
			}

			@Override
			public void onAnimationEnd( Animator arg0 ) {
				// Runs stop after the slide-out to restore the hidden state and clear flags, then
				// stops HeadsetPluginService.
				stop();

				getContext().stopService( new Intent( getContext(), HeadsetPluginService.class ) );
			}

			@Override
			public void onAnimationCancel( Animator arg0 ) {
			}
		} );

		hideAnimator.start();
	}

	/**
	 * Same timing as animateHideDown, but each child moves one step upward for the TOP_TO_BOTTOM
	 * layout.
	 */
	private void animateHideUp() {
		hideAnimator = new AnimatorSet();
		hideAnimators = new ArrayList<Animator>();
		int size = this.getChildCount();

		for ( int i = 0; i < size; i++ ) {
			// 이동
			ObjectAnimator animator = ObjectAnimator.ofFloat( this.getChildAt( i ), "translationY", new float[] { ( menuIconSize + iconMargin ) * -1 } );
			animator.setDuration( animationDuration );
			animator.setStartDelay( ( animationDuration * i ) - ( long ) ( i * ( animationDuration / 2.0f ) ) );
			hideAnimators.add( animator );

			// 투명
			animator = ObjectAnimator.ofFloat( this.getChildAt( i ), "alpha", new float[] { 0 } );
			animator.setDuration( animationDuration );
			animator.setStartDelay( ( animationDuration * i ) - ( long ) ( i * ( animationDuration / 2.0f ) ) );
			hideAnimators.add( animator );
		}

		hideAnimator.playTogether( hideAnimators );
		hideAnimator.addListener( new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart( Animator arg0 ) {
			}

			@Override
			public void onAnimationRepeat( Animator arg0 ) {
			}

			@Override
			public void onAnimationEnd( Animator arg0 ) {
				stop();

				getContext().stopService( new Intent( getContext(), HeadsetPluginService.class ) );
			}

			@Override
			public void onAnimationCancel( Animator arg0 ) {
			}
		} );

		hideAnimator.start();
	}

	private void fadeInBackground() {
		int from = Color.TRANSPARENT;
		int to = backgroundColor;

		// ArgbEvaluator interpolates each channel. With the default 0x66000000 target, alpha
		// passes 0x33 halfway through fadeDuration.
		fadeInAnimator = ValueAnimator.ofObject( new ArgbEvaluator(), from, to );
		fadeInAnimator.setDuration( fadeDuration );
		fadeInAnimator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate( ValueAnimator animation ) {
				setBackgroundColor( (Integer) animation.getAnimatedValue() );
			}
		} );
		fadeInAnimator.start();
	}

	private void fadeOutBackground() {
		int from = backgroundColor;
		int to = Color.TRANSPARENT;

		// Reverse of the fade-in, run in parallel with the slide-out; stop then forces a
		// transparent background.
		fadeOutAnimator = ValueAnimator.ofObject( new ArgbEvaluator(), from, to );
		fadeOutAnimator.setDuration( fadeDuration );
		fadeOutAnimator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate( ValueAnimator animation ) {
				setBackgroundColor( (Integer) animation.getAnimatedValue() );
			}
		} );
		fadeOutAnimator.start();
	}

	/**
	 * Stores the requested values in the fields, then uses landscape overrides only in the locals,
	 * so the stored request survives rotation.
	 */
	public void setOpenDirectionAndPosition( OpenDirection openDirection, Position position ) {
		this.openDirection = openDirection;
		this.position = position;
		if ( isLandscape() ) {
			openDirection = OpenDirection.BOTTOM_TO_TOP;
			position = Position.LEFT;
		}

		// 가로 위치 계산
		if ( Position.LEFT.equals( position ) ) {
			// Centers the main icon at a quarter, half or three-quarters of the display width.
			// With width 1080 and iconSize 150, LEFT gives 270 - 75 = 195.
			horizontalMargin = (int) ( getDisplayWidth() * 0.25f ) - (int) ( iconSize * 0.5f );
		} else if ( Position.CENTER.equals( position ) ) {
			horizontalMargin = (int) ( getDisplayWidth() * 0.5f ) - (int) ( iconSize * 0.5f );
		} else if ( Position.RIGHT.equals( position ) ) {
			horizontalMargin = (int) ( getDisplayWidth() * 0.75f ) - (int) ( iconSize * 0.5f );
		}

		// 레이아웃 설정
		if ( OpenDirection.BOTTOM_TO_TOP.equals( openDirection ) ) {
			// Positioning is followed by the matching instant hide, which also rebuilds
			// initialStateAnimator for stop.
			layoutAlignBottom();

			hideItemsDown();
		} else if ( OpenDirection.TOP_TO_BOTTOM.equals( openDirection ) ) {
			layoutAlignTop();

			hideItemsUp();
		}
	}

	/**
	 * Stored only; it takes effect on the next call to setOpenDirectionAndPosition.
	 */
	public void setMenuIconMargin( int margin ) {
		menuIconMargin = margin;
	}

	public void setIconMargin( int margin ) {
		iconMargin = margin;
	}

	public void setOnItemClickListener( ItemListener listener ) {
		itemListener = listener;
	}

	/**
	 * Uses the full display width, not this view's width, for the horizontal placement.
	 */
	private int getDisplayWidth() {
		return this.getResources().getDisplayMetrics().widthPixels;
	}

	private boolean isLandscape() {
		return this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	protected void onConfigurationChanged( Configuration newConfig ) {
		super.onConfigurationChanged( newConfig );

		// When the menu is open, it re-lays out the children for the new orientation with the
		// stored request and replays the show animation, which starts from the hidden state just
		// set.
		if ( opened ) {
			setOpenDirectionAndPosition( this.openDirection, this.position );
			this.start();
		}
	}
}
