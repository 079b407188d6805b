/*
 * Draws a square circular badge made of a filled inner disc, a full back ring, a circle-cropped
 * icon in the middle, and a progress arc that starts at twelve o'clock and grows clockwise,
 * optionally with a ball at its tip. Attributes are read once into fields, and applyPaints copies
 * them into the paints; each setter then updates both the field and its paint and redraws.
 * setValue builds the ValueAnimator that start() runs, and each frame writes progress and calls
 * invalidate. onMeasure forces a square size and lays out the two arc rectangles that onDraw uses,
 * and the scaled round icon stays cached until setIcon clears it.
 */
package com.cysanix.launcher.hidden.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.cysanix.launcher.R;

/**
 * 커스텀 프로그래스 원형 애니메이션 구현 View
 */
public class ProgressIconView extends View {

	/**
	 * Scaled, circle-cropped icon built on the first onDraw with a usable size; setIcon recycles
	 * it and sets it to null so the next draw builds it again.
	 */
	private Bitmap iconBitmap;
	private Drawable icon;

	/**
	 * Both rectangles are filled in by onMeasure: backRect bounds the full back ring and
	 * progressRect bounds the progress arc.
	 */
	private RectF backRect;
	private RectF progressRect;

	/**
	 * Stays null until setValue creates it; start() dereferences it directly.
	 */
	private ValueAnimator animator;

	private Resources resources;

	private Paint innerPaint;
	private Paint backPaint;
	private Paint progressPaint;
	private Paint ballPaint;
	private Paint fillPaint;

	/**
	 * Set only while the ball is enabled, as three times the progress stroke width; otherwise it
	 * stays 0 and adds no inset to the layout.
	 */
	private float progressBallSize; // 프로그래스 공 크기 (반지름)
	private float backProgressStrokeWidth;
	private float progressStrokeWidth;

	/**
	 * Current arc percentage, moving from 0 toward value while the animator runs and reset to 0 by
	 * stop; onDraw turns it into degrees as progress / 100 * 360.
	 */
	private int progress;
	private int backgroundColor;
	private int progressColor;
	private int innerBackgroundColor;
	/**
	 * Target percentage for the animation. Reading it from XML alone builds no animator; only
	 * setValue does that.
	 */
	private int value;
	private int progressStartDelay; // 프로그래스 시작 딜레이
	private int progressDelay; // 프로그래스 전체 애니메이션 원 1개당 딜레이

	private int spacingProgressWithIcon; // 프로그래스와 아이콘간의 간격

	private boolean useProgressBall;
	/**
	 * Picks the PorterDuff mode in makeCircularBitmap, and only affects the next rebuild of
	 * iconBitmap.
	 */
	private boolean fillTransparent = true;

	private ProgressCompletedListener listener;

	/**
	 * 애니메이션 완료에 대한 리스너
	 */
	public interface ProgressCompletedListener{
		public void onCompleted();
	}

	public ProgressIconView(Context context) {
		super(context);
		init(context, null);
	}

	public ProgressIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ProgressIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * 처음 생성자 호출시에 초기화 작업 수행
	 */
	public void init(Context context, AttributeSet attrs) {

		// The paints are created before readAttributes and applyPaints run, because applyPaints
		// writes colors and widths into them.
		resources = getResources();

		backRect = new RectF();
		progressRect = new RectF();

		innerPaint = new Paint();
		backPaint = new Paint();
		progressPaint = new Paint();
		ballPaint = new Paint();
		fillPaint = new Paint();

		setLayerType(View.LAYER_TYPE_HARDWARE, null);

		innerPaint.setAntiAlias(true);
		innerPaint.setStyle(Paint.Style.FILL);

		backPaint.setAntiAlias(true);
		backPaint.setStyle(Paint.Style.STROKE);

		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.STROKE);

		ballPaint.setAntiAlias(true);
		ballPaint.setStyle(Paint.Style.FILL);

		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);


		// Must run before applyPaints, which copies the colors and widths that readAttributes
		// stored in the fields.
		readAttributes(context, attrs);
		applyPaints();

	}


	/**
	 * XML에서 속성 값을 담고있는 worker 클래스들을 파싱한 결과를 
	 * View에서 적용
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray array = obtainAttributes(context, attrs, 
				R.styleable.ProgressIconView);

		if (array == null) return;

		try {
			progressColor = array.getColor(R.styleable.ProgressIconView_pivProgressColor, resolveColor(R.color.biv_progress));
			backgroundColor = array.getColor(R.styleable.ProgressIconView_pivBackgroundColor, resolveColor(R.color.biv_back_progress));
			innerBackgroundColor = array.getColor(R.styleable.ProgressIconView_pivInnerBackgroundColor, resolveColor(R.color.biv_inner_background));

			icon = array.getDrawable(R.styleable.ProgressIconView_pivIcon);

			backProgressStrokeWidth = array.getDimensionPixelSize(R.styleable.ProgressIconView_pivBackProgressStrokeWidth, (int)getResources().getDimension(R.dimen.biv_back_progress_stroke_width));
			progressStrokeWidth = array.getDimensionPixelSize(R.styleable.ProgressIconView_pivProgressStrokeWidth, (int)getResources().getDimension(R.dimen.biv_progress_stroke_width));

			useProgressBall = array.getBoolean(R.styleable.ProgressIconView_pivUseProgressBall, false);
			// Example: a 4 px progress stroke gives a 12 px ball radius.
			if (useProgressBall) {
				progressBallSize = progressStrokeWidth*3;
			}

			spacingProgressWithIcon = array.getDimensionPixelSize(R.styleable.ProgressIconView_pivSpacingProgressWithIcon, (int)getResources().getDimension(R.dimen.biv_spacing_progress_with_icon));
			value = array.getInt(R.styleable.ProgressIconView_pivValue, 0);
			// Duration in ms of a full 0-to-100 sweep; setValue scales it by value, so a run to 50
			// lasts half as long.
			progressDelay = array.getInt(R.styleable.ProgressIconView_pivProgressDelay, 1000);
			progressStartDelay = array.getInt(R.styleable.ProgressIconView_pivProgressStartDelay, 0);

		}finally{
			// Recycled in finally so the TypedArray is released even if a lookup throws.
			array.recycle();
		}

	}

	private void applyPaints() {
		innerPaint.setColor(innerBackgroundColor);

		backPaint.setColor(backgroundColor);
		backPaint.setStrokeWidth(backProgressStrokeWidth);

		progressPaint.setColor(progressColor);
		progressPaint.setStrokeWidth(progressStrokeWidth);

		ballPaint.setColor(progressColor);

	}

	/**
	 * 애니메이션 시작
	 */
	public void start() {
		// Depends on setValue having been called first, since that is where animator is built.
		animator.start();
	}

	/**
	 * 애니메이션 중지
	 */
	public void stop() {
		// Cancelling fires onAnimationCancel, which sets the canceled flag, so the completion
		// listener is not called; invalidate then redraws an empty arc.
		progress = 0;
		if(animator != null)
			animator.cancel();

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Without an icon nothing is drawn at all, including the rings and the arc.
		if (icon == null) return;

		// Width and height are equal here because onMeasure sets a square dimension.
		float centerXPos = getMeasuredWidth() / 2.0f;
		float centerYPos = getMeasuredHeight() / 2.0f;

		float outerRadius = getMeasuredWidth() / 2.0f;
		// Example: progress 25 gives 0.25 * 360 = 90 degrees, which is a quarter turn.
		float angle = ((float) progress / (float)100) * 360.0f;

		double tempPos = 0;

		// back background circle
		canvas.drawCircle(centerXPos, centerYPos, outerRadius - (progressStrokeWidth*2) - this.progressBallSize, innerPaint);

		// back circle
		canvas.drawArc(backRect, 0, 360, false, backPaint);

		// icon 크기 설정
		int intrinsicWidth = (int) (getMeasuredWidth() - ((int)progressStrokeWidth * 3) - ((spacingProgressWithIcon * 2)) - this.progressBallSize);
		// The icon area is the side minus three stroke widths, twice the spacing and one ball
		// radius. Example: 200 - 12 - 20 - 12 = 156 for a 4 px stroke, 10 px spacing and a 12 px
		// ball.
		int intrinsicHeight = (int) (getMeasuredHeight() - ((int)progressStrokeWidth * 3) - ((spacingProgressWithIcon * 2)) - this.progressBallSize);

		// When the box is too small the icon is skipped, but the progress arc and ball are still
		// drawn.
		if((intrinsicWidth > 0) && (intrinsicHeight > 0)){

			Bitmap bitmap = null;

			// A BitmapDrawable supplies its bitmap directly; any other drawable is rasterized at
			// its intrinsic size, or onto 1x1 when it reports no positive size.
			if (icon instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) icon).getBitmap();
			} else {

				if (icon.getIntrinsicWidth() > 0 && icon.getIntrinsicHeight() > 0)
					bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				else
					bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

				Canvas canvas2 = new Canvas(bitmap);
				icon.setBounds(0, 0, canvas2.getWidth(), canvas2.getHeight());
				icon.draw(canvas2);
			}

			// 아이콘 그리기
			if(iconBitmap == null) {
				// Only the cached copy is scaled and cropped; later frames reuse iconBitmap.
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, intrinsicWidth, intrinsicHeight, true);
				this.iconBitmap = makeCircularBitmap(scaled, intrinsicWidth, intrinsicHeight);
			}
			
			// The offset is half of what was subtracted from the side, which centres the icon.
			// Example: 6 + 10 + 6 = 22, and 22 + 156 + 22 = 200.
			if(this.iconBitmap != null)
				canvas.drawBitmap(this.iconBitmap, progressStrokeWidth*1.5f + spacingProgressWithIcon + this.progressBallSize/2, progressStrokeWidth*1.5f + spacingProgressWithIcon + this.progressBallSize/2, null);
		}

		// progress 그리기

		canvas.drawArc(progressRect, 270, angle, false, progressPaint);

		// 공 위치 설정 & 공 그리기
		tempPos = Math.toRadians(angle - 90);
		// Subtracting 90 turns the clockwise-from-top arc angle into a trig angle measured from
		// +x. Example: angle 0 gives -90, so cos is 0 and sin is -1, which puts the ball at the
		// top centre. The int cast truncates to whole pixels.
		float xPos = (int) ((getWidth()/2f-this.progressBallSize) * Math.cos(tempPos) + centerXPos);
		float yPos = (int) ((getHeight()/2f-this.progressBallSize) * Math.sin(tempPos) + centerYPos);

		// Drawn on every frame; with the ball disabled its radius is 0.
		canvas.drawCircle(xPos, yPos, this.progressBallSize, ballPaint);

		super.onDraw(canvas);
	}

	/**
	 * onDraw() 메서드 전에 호출됨
	 * 여기서는 전달받은 XML에서 width, height 가 wrap_content라면... 
	 * 1. 즉시, onMeasure(xxx, xxx)을 오버라이드 해서 width와 height를 직접 설정해줘야 함
	 * 2. 이 때, getDefaultSize(int, int)를 호출하면 최소, 최대 크기의 값중 하나를 사용자가 사용할 수 있는
	 * getSuggestedMinimumHeight(), getSuggestedHeight() 중 하나를 비교하여 반환해줌
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize returns the spec size for AT_MOST and EXACTLY, and the suggested minimum
		// for UNSPECIFIED. The smaller side wins, so 300x200 measures as 200x200.
		int height  = getDefaultSize (getSuggestedMinimumHeight (), heightMeasureSpec);
		int width  = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

		int min  = Math.min(width, height);
		setMeasuredDimension(min, min);

		// 크기 설정
		float ballRadius = this.progressBallSize/2;

		// Stroke widths are read back from the paints, so they reflect the latest setter. The
		// rectangles are recomputed only here, during a measure pass.
		float progressStroke = progressPaint.getStrokeWidth();
		float backStroke = backPaint.getStrokeWidth();

		progressRect.set(progressStroke+ballRadius, progressStroke+ballRadius, min-progressStroke-ballRadius, min-progressStroke-ballRadius);
		// backRect is inset by an extra back-stroke width so the back ring sits just inside the
		// progress arc.
		backRect.set(progressStroke+backStroke+ballRadius, progressStroke+backStroke+ballRadius, 
				min-progressStroke-backStroke-ballRadius, min-progressStroke-backStroke-ballRadius);
	}

	private TypedArray obtainAttributes(Context context, AttributeSet attrs, int[] resId) {
		// Passes no default style attribute or resource, so values come only from the XML
		// attributes and the theme.
		return context.obtainStyledAttributes(attrs, resId, 0, 0);
	}


	/**
	 * 전달받은 bitmap 을 둥글게 바꿔서 반환
	 */
	private Bitmap makeCircularBitmap(Bitmap bitmap, int intrinsicWidth, int intrinsicHeight) {
		// Paints an opaque white disc on a transparent bitmap, then draws the icon composited onto
		// it, so only pixels inside the disc remain. SRC_ATOP keeps white where the icon is
		// transparent, and SRC_IN leaves those pixels clear.
		Bitmap output = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, intrinsicWidth, intrinsicHeight);

		paint.setAntiAlias(true); 
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(intrinsicWidth / 2, intrinsicHeight / 2, intrinsicWidth / 2, paint);
		if(this.fillTransparent)
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		else
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The same rect serves as source and destination because the scaled input already matches
		// the output size.
		canvas.drawBitmap(bitmap, rect, rect, paint); 
		return output;
	}


	private int resolveColor(int colorRes) {
		return getResources().getColor(colorRes);
	}

	/**
	 * Overrides the View method, but only recolors the back ring and does not set the view
	 * background.
	 */
	@Override
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		this.backPaint.setColor(this.backgroundColor);
		invalidate();
	}

	public void setProgressColor(int progressColor) {
		this.progressColor = progressColor;
		this.progressPaint.setColor(this.progressColor);
		this.ballPaint.setColor(this.progressColor);
		invalidate();
	}

	public void setInnerBackgroundColor(int innerBackgroundColor) {
		this.innerBackgroundColor = innerBackgroundColor;
		this.innerPaint.setColor(this.innerBackgroundColor);
		invalidate();
	}

	public void setBackProgressStrokeWidth(float backProgressStrokeWidth) {
		this.backProgressStrokeWidth = backProgressStrokeWidth;
		this.backPaint.setStrokeWidth(this.backProgressStrokeWidth);
		invalidate();
	}

	public void setProgressStrokeWidth(float progressStrokeWidth) {
		this.progressStrokeWidth = progressStrokeWidth;
		if (useProgressBall) {
			// Keeps the ball radius tied to the stroke width, at three times its value.
			progressBallSize = this.progressStrokeWidth*3;
		}
		
		this.progressPaint.setStrokeWidth(this.progressStrokeWidth);
		invalidate();
	}

	/**
	 * useProgressBall XML 속성 값 설정
	 */
	public void setUseProgressBall(boolean useProgressBall) {
		this.useProgressBall = useProgressBall;
		if (this.useProgressBall) {
			progressBallSize = this.progressStrokeWidth*3;
		}
		
		invalidate();
	}

	public void setSpacingProgressWithIcon(int spacingProgressWithIcon) {
		this.spacingProgressWithIcon = spacingProgressWithIcon;
		invalidate();
	}

	/**
	 * 애니메이션 최종 테그릿 값 설정 (1 ~ 100)
	 */
	public void setValue(int value) {
		// Builds a new animator on each call and reads progressDelay and progressStartDelay now,
		// so those setters must be called before this one. Example: value 50 with a delay of 1000
		// gives 500 ms.
		this.value = value;

		this.animator = ValueAnimator.ofInt(0, value);
		this.animator.setDuration((int)(progressDelay * ((double)value/(double)100)));
		this.animator.setStartDelay(progressStartDelay);
		this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// ofInt yields boxed Integer frames, which are stored and redrawn one by one.
				Integer value = (Integer) animation.getAnimatedValue();
				progress = value; 
				invalidate();
			}
		});
		this.animator.addListener(new ValueAnimator.AnimatorListener() {
			// Android calls onAnimationEnd after onAnimationCancel, so this flag keeps a cancelled
			// run from reporting completion.
			boolean canceled;

			@Override
			public void onAnimationStart(Animator animation) {
				canceled = false;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if(!canceled){
					if(listener != null)
						listener.onCompleted();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				canceled = true;
			}
		});
	}

	public int getValue() {
		return value;
	}

	/**
	 * 원의 연출 속도... 설정하지 않으면 기본값은 1초 
	 */
	public void setProgressDelay(int progressDelay) {
		// Only read by setValue, so it has no effect on an animator that already exists.
		this.progressDelay = progressDelay;
	}

	/**
	 * @param progressStartDelay
	 * 프로그래스 시작 딜레이
	 */
	public void setProgressStartDelay(int progressStartDelay) {
		this.progressStartDelay = progressStartDelay;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
		if(this.iconBitmap != null){
			// The cached bitmap is recycled and set to null so the next onDraw builds it from the
			// new drawable.
			this.iconBitmap.recycle();
			this.iconBitmap = null;
		}
		invalidate();
	}

	public void setOnProgressCompletedListener(ProgressCompletedListener listener) {
		this.listener = listener;
	}

	/**
	 * @param fillTransparent
	 * 이미지를 원형으로 자를때 연출 방식 
	 * true: SRC_ATOP, false: SRC_IN
	 */
	public void setFillTransparent(boolean fillTransparent) {
		this.fillTransparent = fillTransparent;
	}


}
