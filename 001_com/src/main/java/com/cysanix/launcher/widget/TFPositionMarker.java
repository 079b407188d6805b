/*
 * Draws a row of dots, one slot per position, with the current-position marker over background
 * dots. When positions outnumber maxVisibleCount, the row becomes a sliding window: a more dot
 * fills the first and/or last slot, and the current marker stays in the middle slot until the
 * window reaches either end. setPositionCount must run before setMarkerOffset, since clamping and
 * the window both use the count. setAnimationOffset records a fractional offset and its direction
 * so drawing can slide and resize dots between slots.
 */
package com.cysanix.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * 게이지 형태의 View Component
 */
public class TFPositionMarker extends View {

    /**
     * 마커의 형태 열거값
     */
    public static final int MARKER_TYPE_DEFAULT = 0;
    public static final int MARKER_TYPE_MAX = MARKER_TYPE_DEFAULT;
    
    /**
     * 표시 가능한 최대 위치 개수
     */
    public static final int VISIBLE_POSITION_COUNT_MAX = 9;
    
    /**
     * 마커 모양의 종류
     */
    private int markerType;
    
    /**
     * 마커 드로우어블 리소스들
     */
    private Drawable marker;
    /**
     * Dot drawn in each background slot except the current one; its bounds are rewritten per slot
     * while drawing and restored afterwards.
     */
    private Drawable markerBackground;
    /**
     * Dot drawn in the first or last slot when positions lie beyond that side of the window.
     */
    private Drawable markerMore;
    
    /**
     * 마커 크기 - 디폴트 모양에서만 사용
     */
    private int defaultMarkerSize;
    
    /**
     * 마커 간 간격
     */
    private int markerPadding;
    
    /** 
     * 콘텐츠를 화면상으로 어느 위치(방향)에 배치할 것인지
     */
    private int gravity;
    
    /**
     * 뷰가 보여줄 수 있는 최대 마커 개수
     */
    private int maxVisibleCount;
    
    /**
     * 보여줘야할 마커 개수
     */
    private int visibleCount;
    
    /**
     * 보여줘야할 포지션 개수
     */
    private int positionCount;
    
    /**
     * 보여줘야할 마커 offset
     */
    private float markerOffset;
    
    /**
     * 마커가 포지션을 범위 초과 허용 여부
     */
    private boolean exceedPositionEnabled;
    
    /**
     * offset 모드인지
     */
    private boolean animationOffsetMode;
    
    /**
     * 애니메이션 마커 offset 설정값과 이전에 설정했던 값
     */
    private float animationOffset;
    /**
     * Used only to compare with the new animationOffset to decide animationDirection.
     */
    private float lastAnimationOffset;
    
    /**
     * 애니메이션 마커 offset 방향(1: offset 증가, 0: 감소 또는 유지)
     */
    private int animationDirection;
    
    /**
     * 포지션 개수가 1 일 때 그리기 스킵 할 것인지
     */
    private boolean skipSingleMarker;
    
    /**
     * 생성자 시그니처
     */
    public TFPositionMarker(Context context) {
        super(context);
        
        init();
    }
    
    /**
     * 생성자 시그니처
     */
    public TFPositionMarker(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init();
    }
    
    /**
     * 초기화
     */
    private void init() {
        // Defaults are nine slots, a row at the top centered horizontally, and single-position
        // views hidden; padding and default dot size are 8dp in pixels, e.g. 16px at density 2.
        maxVisibleCount = VISIBLE_POSITION_COUNT_MAX;
        
        gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        
        animationOffsetMode = false;
        skipSingleMarker = true;
        
        setBackgroundDrawable(null);
        
        float density = getResources().getDisplayMetrics().density;
        
        markerPadding = (int) (8 * density);
        defaultMarkerSize = (int) (8 * density);
    }
    
    /**
     * 기본 이미지로 마커를 생성
     */
    private void createMarker() {
        // Full-circle dot whose bounds carry its size, because drawing reads bounds whenever a
        // drawable reports no positive intrinsic size.
        ShapeDrawable defaultMarker = new ShapeDrawable(new ArcShape(0, 360));
        
        defaultMarker.getPaint().setColor(0xffffffff);
        defaultMarker.setBounds(0, 0, defaultMarkerSize, defaultMarkerSize);
        
        marker = defaultMarker;
    }
    
    private void createMarkerBackground() {
        ShapeDrawable markerBg = new ShapeDrawable(new ArcShape(0, 360));
        
        markerBg.getPaint().setColor(0xff888888);
        markerBg.setBounds(0, 0, defaultMarkerSize, defaultMarkerSize);
        
        markerBackground = markerBg;
    }
    
    private void createMarkerMore() {
        ShapeDrawable markerMoreBg = new ShapeDrawable(new ArcShape(0, 360));
        
        markerMoreBg.getPaint().setColor(0xff444444);
        markerMoreBg.setBounds(0, 0, defaultMarkerSize, defaultMarkerSize);
        
        markerMore = markerMoreBg;
    }
    
    /**
     * 마커 모양 종류 별로 드로잉 함수를 분기
     */
    private void drawMarkers(Canvas canvas, boolean left, boolean right) {
        switch(markerType) {
            case MARKER_TYPE_DEFAULT: {
                drawDefaultMarkers(canvas, left, right);
            } break;
        }
    }
    
    /**
     * 디폴트 타입 마커 드로잉
     */
    private void drawDefaultMarkers(Canvas canvas, boolean left, boolean right) {
        // Padding is copied into locals because the gravity steps below shift paddingTop and
        // paddingLeft into the row's origin.
        int paddingTop = mPaddingTop;
        int paddingLeft = mPaddingLeft;
        int paddingBottom = mPaddingBottom;
        int paddingRight = mPaddingRight;
        
        // Splits gravity into its vertical and horizontal parts, matching the masks setGravity
        // tests.
        int containerVerticalGravity = (gravity & 0x70);
        int containerHorizontalGravity = (gravity & 0x07);
        
        // Each size is the intrinsic size when that is positive, otherwise the current bounds,
        // which the create and set methods fill in.
        int bgWidth = markerBackground.getIntrinsicWidth() > 0 ? markerBackground.getIntrinsicWidth()
                : markerBackground.getBounds().width();
        int bgHeight = markerBackground.getIntrinsicHeight() > 0 ? markerBackground.getIntrinsicHeight()
                : markerBackground.getBounds().height();
        
        int mkWidth = marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth()
                : marker.getBounds().width();
        int mkHeight = marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight()
                : marker.getBounds().height();
        
        int moreWidth = markerMore.getIntrinsicWidth() > 0 ? markerMore.getIntrinsicWidth()
                : markerMore.getBounds().width();
        int moreHeight = markerMore.getIntrinsicHeight() > 0 ? markerMore.getIntrinsicHeight()
                : markerMore.getBounds().height();
        
        // A slot is as large as the larger of the background dot and the marker, so that either
        // can be centered in it.
        int actualMarkerWidth = bgWidth >= mkWidth ? bgWidth : mkWidth;
        int actualMarkerHeight = bgHeight >= mkHeight ? bgHeight : mkHeight;
        
        // Drawing is clipped to the padded area, and the saved count lets restoreToCount undo the
        // clip at the end.
        int save = canvas.save();
        
        canvas.clipRect(paddingLeft, paddingTop, getWidth() - paddingRight, getHeight() - paddingBottom);
        
        // 수직 그래비티에 대한 처리
        switch(containerVerticalGravity) {
            // TOP keeps the padding, CENTER_VERTICAL moves the row down by half the free height,
            // and BOTTOM moves it down by all of it.
            case Gravity.TOP: {
                
            } break;
            
            case Gravity.CENTER_VERTICAL: {
                int vAreaSpace = getHeight() - paddingTop - paddingBottom - actualMarkerHeight;
                
                paddingTop += (vAreaSpace / 2);
            } break;
            
            case Gravity.BOTTOM: {
                paddingTop += (getHeight() - paddingTop - paddingBottom - actualMarkerHeight);
            } break;
        }
        
        // Row width is visibleCount slots plus one gap between each pair, e.g. 5 slots of 8px with
        // 8px gaps give 5*8 + 4*8 = 72px.
        int areaWidth = (actualMarkerWidth * visibleCount) + (markerPadding * (visibleCount-1));
        
        // 수평 그래비티에 대한 처리
        switch(containerHorizontalGravity) {
            case Gravity.LEFT: {
                
            } break;
            
            // With a 72px row in a 200px content width, CENTER_HORIZONTAL starts the row 64px in
            // and RIGHT starts it 128px in.
            case Gravity.CENTER_HORIZONTAL: {
                int hAreaSpace = getWidth() - paddingLeft - paddingRight - areaWidth;
                
                paddingLeft += (hAreaSpace / 2);
            } break;
            
            case Gravity.RIGHT: {
                paddingLeft += (getWidth() - paddingLeft - paddingRight - areaWidth);
            } break;
        }
        
        // Middle slot index of the window, e.g. 4 for nine slots.
        int maxVisible = maxVisibleCount / 2;
        
        boolean offsetModeAndMore = true;
        
        // Sliding is drawn only when the animation offset has a fractional part and both more dots
        // are shown.
        if(animationOffset - (int)animationOffset == 0 ||
            left == false || right == false) {
            offsetModeAndMore = false;
        }
        
        // Slots that get background dots: a more dot takes slot 0 or the last slot, so those are
        // skipped, but while sliding one extra slot is added on the side the row moves in from
        // (slot 0 when the offset falls, slot visibleCount when it rises).
        int left_ = (offsetModeAndMore && animationDirection == 0 ? 0 : left ? 1 : 0);
        int right_ = (offsetModeAndMore && animationDirection == 1 ? visibleCount : right ? visibleCount-1 : visibleCount);
        
        // Slot of the current marker. With 20 positions and 9 slots, position 2 stays in slot 2,
        // positions 4 to 15 sit in slot 4, and position 17 maps to 17 - (20 - 9) = slot 6, so
        // position 19 lands in slot 8.
        int currPos = Math.round(markerOffset);
        
        int offset_ = currPos;
        
        if(positionCount > maxVisibleCount) {
            if(currPos <= maxVisible || currPos >= positionCount - maxVisible - 1) {
                if(currPos >= positionCount - maxVisible - 1) {
                    offset_ = currPos - (positionCount - visibleCount);
                }
            }else {
                offset_ = maxVisible;
            }
        }
        
        // 더보기 좌측 드로잉
        if(left) {
            int bgL = (actualMarkerWidth - moreWidth) / 2;
            int bgT = (actualMarkerHeight - moreHeight) / 2;
            
            for(int j = 0 ; j < 1 ; j++) {
                int markerL = paddingLeft + bgL + (markerPadding + actualMarkerWidth) * j;
                int markerT = paddingTop + bgT;
                int markerR = markerL + moreWidth;
                int markerB = markerT + moreHeight;
                
                markerMore.setBounds(markerL, markerT, markerR, markerB);
                markerMore.draw(canvas);
            }
        }
        
        int bgL = (actualMarkerWidth - bgWidth) / 2;
        int bgT = (actualMarkerHeight - bgHeight) / 2;
        
        // Offset relative to the nearest whole position, between -0.5 and 0.5.
        float animationOffsetCorrectionForBackground = animationOffset - Math.round(animationOffset);
        
        int leftOffsetForAnimation = 0;
        float animationOffsetCorrectionForMarker = 0.0f;
        
        // In both branches, the marker factor ends as the offset's part above the whole position
        // below it, and the background factor as one minus that, e.g. 0.3 and 0.7 for 6.3. A
        // falling offset shifts the row right by background factor times the slot pitch; a rising
        // offset shifts it left by marker factor times the pitch, e.g. (int)(-0.3 * 16) = -4px.
        if(animationDirection == 0) {
            animationOffsetCorrectionForBackground = animationOffsetCorrectionForBackground > 0 ? 1.0f - animationOffsetCorrectionForBackground
                    : -animationOffsetCorrectionForBackground;
            
            leftOffsetForAnimation = offsetModeAndMore ? (int)((markerPadding + actualMarkerWidth) * animationOffsetCorrectionForBackground) : 0;
            animationOffsetCorrectionForMarker = 1.0f - animationOffsetCorrectionForBackground;
        }else {
            animationOffsetCorrectionForMarker = animationOffsetCorrectionForBackground > 0 ? 0.0f + animationOffsetCorrectionForBackground 
                    : 1.0f + animationOffsetCorrectionForBackground;
            
            leftOffsetForAnimation = offsetModeAndMore ? (int)(-animationOffsetCorrectionForMarker * (markerPadding + actualMarkerWidth)) : 0;
            animationOffsetCorrectionForBackground = 1.0f - animationOffsetCorrectionForMarker;
        }

        // 마커 배경 드로잉
        for(int j = left_ ; j < right_ ; j++) {
            int markerL = paddingLeft + bgL + (markerPadding + actualMarkerWidth) * j + leftOffsetForAnimation;
            int markerT = paddingTop + bgT;
            int markerW = bgWidth;
            int markerH = bgHeight;
            
            // Without sliding, the current slot gets no background dot because the marker covers
            // it.
            if(offsetModeAndMore == false) {
                if(j == offset_) {
                    continue;
                }
            }else {
                // While sliding, the edge slots and the slots beside the current one shrink or
                // grow with the factors so dots fade in and out. When several conditions match one
                // slot, their factors multiply.
                if(animationDirection == 0) {
                    if(j == left_ || j == offset_) {
                        markerW = (int)(markerW * animationOffsetCorrectionForBackground);
                        markerH = (int)(markerH * animationOffsetCorrectionForBackground);
                    }

                    if(j == right_-1 || j == offset_ - 1) {
                        markerW = (int)(markerW * animationOffsetCorrectionForMarker);
                        markerH = (int)(markerH * animationOffsetCorrectionForMarker);
                    }
                }else {
                    if(j == left_ || j == offset_ + 1) {
                        markerW = (int)(markerW * animationOffsetCorrectionForBackground);
                        markerH = (int)(markerH * animationOffsetCorrectionForBackground);
                    }
                    
                    if(j == right_-1 || j == offset_) {
                        markerW = (int)(markerW * animationOffsetCorrectionForMarker);
                        markerH = (int)(markerH * animationOffsetCorrectionForMarker);
                    }
                }

                // Keeps a scaled dot centered in its full-size cell.
                markerL = markerL + (bgWidth - markerW) / 2;
                markerT = markerT + (bgHeight - markerH) / 2;
            }
            
            markerBackground.setBounds(markerL, markerT, markerL + markerW, markerT + markerH);
            markerBackground.draw(canvas);
        }
        
        // Restores the unscaled size, because the next draw reads these bounds when the drawable
        // has no intrinsic size and would otherwise get the last scaled dot.
        markerBackground.setBounds(0, 0, bgWidth, bgHeight);
        
        // 더보기 우측 드로잉
        if(right) {
            // The right more dot occupies the last slot, visibleCount - 1.
            int bgR = (actualMarkerWidth - moreWidth) / 2;
            int bgB = (actualMarkerHeight - moreHeight) / 2;
            
            for(int j = 0 ; j < 1 ; j++) {
                int markerL = paddingLeft + bgR + (markerPadding + actualMarkerWidth) * j + (markerPadding + actualMarkerWidth) * (visibleCount - 1);
                int markerT = paddingTop + bgB;
                int markerR = markerL + moreWidth;
                int markerB = markerT + moreHeight;
                
                markerMore.setBounds(markerL, markerT, markerR, markerB);
                markerMore.draw(canvas);
            }
        }
        
        // 현재 포지션을 표시하는 마커 드로잉
        
        int markerLeft = paddingLeft + (actualMarkerWidth - mkWidth) / 2 + (markerPadding + actualMarkerWidth) * offset_;
        int markerTop = paddingTop + (actualMarkerHeight - mkHeight) / 2;
        
        // The marker sits in slot offset_, centered, without the sliding shift applied to the
        // background dots.
        marker.setBounds(markerLeft, markerTop, markerLeft + mkWidth, markerTop + mkHeight);
        
        marker.draw(canvas);
        
        canvas.restoreToCount(save);
    }
    
    /**
     * 포지션 개수가 1일 때 그리기를 건너뛸지 설정
     */
    public void skipDrawIfOneMarker(boolean skip) {
    	skipSingleMarker = skip;
    }
    
    /**
     * 콘텐츠 정렬 방향 세팅
     */
    public void setGravity(int gravity_) {
        // A gravity that lacks a horizontal or vertical part gets LEFT or TOP for that part; an
        // unchanged value is ignored, and a new one applies from the next draw.
        if(gravity != gravity_) {
            if((gravity_ & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity_ |= Gravity.LEFT;
            }
            
            if((gravity_ & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity_ |= Gravity.TOP;
            }
            
            gravity = gravity_;
        }
    }
    
    /**
     * 포지션 개수 설정
     */
    public void setPositionCount(int positionCount_) {
        // Zero or negative counts throw. visibleCount is derived only here, as min(count,
        // maxVisibleCount), e.g. 9 for 20 positions and 9 slots, so setPositionMaxCount must come
        // first to affect it.
        if(positionCount_ <= 0) {
            throw new RuntimeException("[TFPositionMarker] Position count must be bigger than 0. called as " + positionCount_);
        }
        
        visibleCount = (positionCount_ > maxVisibleCount ? maxVisibleCount : positionCount_);
        positionCount = positionCount_;
    }
    
    /**
     * 최대 보여줄 수 있는 포지션 개수 설정(디폴트 값은 VISIBLE_POSITION_COUNT_MAX)
     */
    public void setPositionMaxCount(int count) {
        // Only stores the limit; drawing uses it immediately for the window math, while
        // visibleCount changes only at the next setPositionCount.
        maxVisibleCount = count;
        
    }
    
    /**
     * 마커로 사용할 Drawable 설정
     */
    public void setMarker(Drawable marker) {
        // Bounds are set to the intrinsic size so that the draw code's fallback to bounds agrees
        // with the drawable.
        marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
        
        this.marker = marker;
    }
    
    /**
     * 마커와 마커 백그라운드로 사용할 Drawable 설정
     */
    public void setMarker(Drawable marker, Drawable markerBackground) {
        marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
        markerBackground.setBounds(0, 0, markerBackground.getIntrinsicWidth(), markerBackground.getIntrinsicHeight());
        
        this.marker = marker;
        this.markerBackground = markerBackground;
    }
    
    /**
     * 마커 백그라운드(배경을 나타냄)로 사용할 Drawable 설정
     */
    public void setMarkerBackground(Drawable markerBackground) {
        markerBackground.setBounds(0, 0, markerBackground.getIntrinsicWidth(), markerBackground.getIntrinsicHeight());
        
        this.markerBackground = markerBackground;
    }
    
    public void setMarkerMore(Drawable markerMore) {
        // The more dot is centered in its slot by its width and height, so those sizes are fixed
        // here.
        markerMore.setBounds(0, 0, markerMore.getIntrinsicWidth(), markerMore.getIntrinsicHeight());
        
        this.markerMore = markerMore;
    }
    
    /**
     * 특정 포지션에 대한 마커 offset 값 설정
     */
    public void setMarkerOffset(float position) {
    	// Unless exceeding is enabled, the offset is clamped to 0 through positionCount - 1, e.g.
    	// 7.2 becomes 4 for 5 positions; it is rounded to a whole slot only when drawn.
    	markerOffset = position;

        if(exceedPositionEnabled == false) {
            if(markerOffset < 0) {
                markerOffset = 0;
            }else if(markerOffset > positionCount - 1){
                markerOffset = positionCount - 1;
            }
        }
    	
        invalidate();
    }


    
    /**
     * 포지션 마커의 offset을 포지션 범위를 넘어설 수 있도록 할지 여부 결정
     */
    public void setEnableMarkerExceedPosition(boolean enabled) {
        exceedPositionEnabled = enabled;
    }
   
    /**
     * 마커 간 여백 설정
     */
    public void setMarkerPadding(int px) {
    	markerPadding = px;
    }
    
    /**
     * 디폴트 마커의 크기 설정, 해당 크기는 Drawable을 따로 설정했을 경우 무시된다!(default type 만)
     */
    public void setDefaultMarkerSize(int px) {
      // Non-positive sizes are ignored. The size is read only when a default drawable is created
      // in onDraw, so it must be set before the first draw that shows markers.
      if(px > 0) {
    	  defaultMarkerSize = px;
      }
    }
    
    // View 구현부
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Nothing is drawn until a position count is set, and by default a single position draws
        // nothing.
        if(positionCount <= 0) {
            return;
        }
        
        if(skipSingleMarker && positionCount == 1) {
            return;
        }
        
        boolean left = false;
        boolean right = false;
        
        // More dots are needed only when positions outnumber slots. left is shown past the middle
        // slot, and right is shown before positionCount - maxVisible - 1; with 20 positions and 9
        // slots, position 2 shows only right, 10 shows both and 17 only left.
        if(positionCount > maxVisibleCount) {
            int maxVisible = maxVisibleCount / 2;
            
            int currPos = Math.round(markerOffset);

            if(animationOffsetMode) {
                left = maxVisible < animationOffset;
                right = animationOffset < positionCount - maxVisible - 1;
            }else {
                left = currPos > maxVisible;
                right = currPos < positionCount - maxVisible - 1;
            }
        }
        
        // Drawables not supplied through the setters are created here, using defaultMarkerSize at
        // that moment.
        if(marker == null) {
            createMarker();
        }
        
        if(markerBackground == null) {
            createMarkerBackground();
        }
        
        if(markerMore == null) {
            createMarkerMore();
        }
        
        drawMarkers(canvas, left, right);
    }
    
    // --- animation offset ---

    /**
     * 현재 마커 offset 을 조회
     */
    public float getMarkerOffset() {
    	return markerOffset;
    }
    
    /**
     * 애니메이션용 마커 offset 설정
     */
    public void setAnimationOffset(float offset) {
    	// Direction is 1 when the offset grows and 0 when it shrinks or repeats; drawing uses it
    	// to pick which side slides in and which way the row shifts.
    	lastAnimationOffset = animationOffset;
    	animationOffset = offset;
    	
    	if(lastAnimationOffset - animationOffset < 0) {
    		animationDirection = 1;
    	}else {
    		animationDirection = 0;
    	}
    	
    	invalidate();
    }
}
