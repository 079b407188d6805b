/*
 * Base class for drawable page elements. It holds position, size, scale, angle and alpha, an
 * optional background bitmap, and an Actioner linked into the action tree of its parent or of the
 * manager's container. loadScheme handles one start tag at a time: trigger and action tags go to
 * the Actioner, and the other tags' attributes load the image and parse expression Functions,
 * which are evaluated at the end to fix the geometry. The ActionTarget and EffectTarget methods
 * let actions move, rotate, scale and fade the component. They also let an Effect draw a
 * transition from mBackground (drawBefore) to mToImage (drawAfter).
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.prinedex.theme.sskin.AbstractThemePackage;
import com.prinedex.theme.sskin.liveback.action.ActionTarget;
import com.prinedex.theme.sskin.liveback.action.Actioner;
import com.prinedex.theme.sskin.liveback.action.Function;
import com.prinedex.theme.sskin.liveback.action.Trigger;
import com.prinedex.theme.sskin.liveback.common.Scheme;
import com.prinedex.theme.sskin.liveback.effect.Effect;
import com.prinedex.theme.sskin.liveback.effect.EffectTarget;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 이 추상 클래스는 Page 에 들어가는 구성 요소를 말한다.
 * <analogClock>, <digitalClock>, <image>, <color> 태그에 해당한다.
 * 액션은 액션을 발동하고, 액션에 의해 효과 객체를 생성한다.
 * 액션이 발동 되었을 때 실행 되는 것이나 액션에 의해 실행 됬을 때 실행 되는 것은 구현하는 클래스에서 처리한다.
 */
public abstract class Component
        implements ActionTarget.PropertyActionTarget, EffectTarget {
    protected Context mContext;                         // 컨텍스
    protected BitmapDrawable mBackground;               // 배경 이미지
    /**
     * Set through setToImage and drawn only by drawAfter.
     */
    private BitmapDrawable mToImage;                    // 이펙트가 실행될 때, 결과가 되는 이미지
    private String mImageName;                          // 이펙트 시 목표가 되는 이미지 파일 명
    protected Component mParent;                        // 부모 Component
    protected Actioner mActioner;                       // 컴포넌트에 설정 된 액션. 컴포넌트 내부 액션은 컴포넌트가 관리 해야 한다.
    protected int mPosX;                                // 컴포넌트의 x 위치
    protected int mPosY;                                // 컴포넌트의 y 위치
    protected int mWidth;                               // 컴포넌트의 폭
    protected int mHeight;                              // 컴포넌트의 높이
    /**
     * Percentage; 100 means unscaled, and ColorComponent divides it by 100.
     */
    protected int mScale = 100;                         // 컴포넌트 노드의 스케일링
    /**
     * Used as degrees by Canvas.rotate in ColorComponent.
     */
    protected int mAngle = 0;                           // 컴포넌트 노드의 각도
    /**
     * Nominally 0..255; values outside that range are kept here and clamped by ColorComponent when
     * drawing.
     */
    protected int mAlpha = 255;                         // 컴포넌트 노드의 투명도
    protected ComponentManager mComponentManager;       // 이 컴포넌트가 속한 관리클래스
    protected Paint mPaint = new Paint();               // 화면 그리는데 쓰이는 Paint 객체
    /**
     * When non-null, draw hands all drawing to this effect instead of drawing the background.
     */
    private Effect mEffect;                             // 컴포넌트에 설정 된 효과 객체

    /**
     * The parsed expressions are kept, but this class evaluates them only at the end of
     * loadScheme.
     */
    protected Function mWidthFunction;                  // 컴포넌트의 폭 함수
    protected Function mHeightFunction;                 // 컴포넌트의 높이 함수
    protected Function mLeftFunction;                   // 컴포넌트의 x 위치 함수
    protected Function mTopFunction;                    // 컴포넌트의 y 위치 함수
    protected Function mAlphaFunction;                  // 컴포넌트의 투명도 함수
    protected Function mAngleFunction;                  // 컴포넌트의 각도 함수
    protected Function mScaleFunction;                  // 컴포넌트의 확대축소 함수
    /**
     * Passed unchanged to Effect.draw.
     */
    private boolean mTransitionDirectionToLeft = false; // 컴포넌트 이펙트가 좌로 돌아갈것인가

    public Component(Context context, ComponentManager cm, Component parent) {
        mContext = context;
        // The Actioner needs this component as its target, so it is created before being attached.
        // Top-level components created by ComponentManager.loadScheme get a null parent and attach
        // to the container actioner, which is null if the manager was built without a page.
        mActioner = new Actioner(this);
        mActioner.attach((parent == null) ?
                cm.getContainerActioner() : parent.getActioner());

        mComponentManager = cm;
        mParent = parent;
    }

    /**
     * Cuts frame number `offset` out of a horizontal strip of `frame` equal-width frames. For
     * example, a 400-pixel strip with frame 4 gives rectWidth 100; offset 2 gives setx -200,
     * bounds -200..200, and the 0..100 clip shows strip pixels 200..299. frame must be positive
     * and at most the intrinsic width, otherwise the division or createBitmap throws. The passed
     * drawable keeps the shifted bounds afterwards.
     */
    public static Drawable extractDrawable(Context context, Drawable drawable, int frame, int offset) {
        if (context == null || drawable == null) return null;

        Drawable animDrawable = null;
        Bitmap animBmp = null;
        Canvas animCvs = null;

        // 추출될 꺼라 애니메이션 개수로 나누어야 한다.
        int totalWidth = drawable.getIntrinsicWidth();
        int rectWidth = totalWidth / frame;
        int rectHeight = drawable.getIntrinsicHeight();

        animBmp = Bitmap.createBitmap(rectWidth, rectHeight, Bitmap.Config.ARGB_8888);
        animCvs = new Canvas(animBmp);

        int setx = - offset * rectWidth;
        drawable.setBounds(setx, 0, totalWidth + setx, rectHeight);

        animCvs.clipRect(0, 0, rectWidth, rectHeight);

        drawable.draw(animCvs);

        animDrawable = new BitmapDrawable(context.getResources(), animBmp);

        return animDrawable;
    }

    /**
     * Subclasses call this once per start tag they accept, for their own element and for each
     * trigger or action inside it. The geometry evaluation at the end therefore runs after every
     * call, not only after the element's own tag.
     */
    public boolean loadScheme(XmlPullParser xml, AbstractThemePackage pkg) {
        try {
            String tag = xml.getName();
            int eventType = xml.getEventType();

            if (eventType == XmlPullParser.START_TAG) {
                if (Trigger.isTrigger(tag)) {
                    if (mActioner.loadScheme(xml, pkg) == false) return false;
                }
                else if (tag.equals("action")) {
                    if (mActioner.loadScheme(xml, pkg) == false) return false;
                }
                else {
                    int attrCount = xml.getAttributeCount();
                    for (int i = 0; i < attrCount; i++) {
                        String attrName = xml.getAttributeName(i);
                        String attrVal = xml.getAttributeValue(i);

                        if (attrName.equals("src")) {
                            if (attrVal.length() > 0) {
                                // The path is prefixed with the theme folder: src="bg.png" loads
                                // "metainfo/liveback/bg.png". A missing resource fails the scheme
                                // with the attribute value and line number.
                                mBackground = (BitmapDrawable) pkg.getThemedDrawableLiveback("metainfo/liveback/" + attrVal,true,false);
                                if (mBackground == null)
                                    return Scheme.schemeFail("resource not found " + attrVal, xml.getLineNumber());
                                mImageName = attrVal;
                                mBackground.setBounds(0, 0, mBackground.getIntrinsicWidth(), mBackground.getIntrinsicHeight());
                            }
                        }
                        else if (attrName.equals("left")) {
                            // Whitespace is stripped before parsing, so "10 + 5" is parsed as
                            // "10+5"; getFunction returns null on a syntax error. The same applies
                            // to the other geometry attributes.
                            mLeftFunction = Function.getFunction(new StringBuffer(attrVal.replaceAll("\\s+","")));
                            if (mLeftFunction == null)
                                return Scheme.schemeFail("function or condition syntax error " + attrVal, xml.getLineNumber());
                        }
                        else if (attrName.equals("top")) {
                            mTopFunction = Function.getFunction(new StringBuffer(attrVal.replaceAll("\\s+","")));
                            if (mTopFunction == null)
                                return Scheme.schemeFail("function or condition syntax error " + attrVal, xml.getLineNumber());
                        }
                        else if (attrName.equals("width")) {
                            mWidthFunction = Function.getFunction(new StringBuffer(attrVal.replaceAll("\\s+","")));
                            if (mWidthFunction == null)
                                return Scheme.schemeFail("function or condition syntax error " + attrVal, xml.getLineNumber());
                        }
                        else if (attrName.equals("height")) {
                            mHeightFunction = Function.getFunction(new StringBuffer(attrVal.replaceAll("\\s+","")));
                            if (mHeightFunction == null)
                                return Scheme.schemeFail("function or condition syntax error " + attrVal, xml.getLineNumber());
                        }
                        else if (attrName.equals("name")) {
                            // This id is what getActionerById and getActionTarget look components
                            // up by.
                            mActioner.setActionerId(attrVal);
                        }
                        else if (attrName.equals("alpha")) {
                            mAlphaFunction = Function.getFunction(new StringBuffer(attrVal.replaceAll("\\s+","")));
                            if (mAlphaFunction == null)
                                return Scheme.schemeFail("function or condition syntax error", xml.getLineNumber());
                        }
                        else if (attrName.equals("angle")) {
                            mAngleFunction = Function.getFunction(new StringBuffer(attrVal.replaceAll("\\s+","")));
                            if (mAngleFunction == null)
                                return Scheme.schemeFail("function or condition syntax error", xml.getLineNumber());
                        }
                        else if (attrName.equals("scale")) {
                            mScaleFunction = Function.getFunction(new StringBuffer(attrVal.replaceAll("\\s+","")));
                            if (mScaleFunction == null)
                                return Scheme.schemeFail("function or condition syntax error", xml.getLineNumber());
                        }
                        else if (attrName.equals("state")) {
                            mActioner.setActionState(attrVal);
                        }
                    }
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            // Unlike the other failures, this path returns false without calling
            // Scheme.schemeFail.
            return false;
        }

        // 그림이 없는 경우 무조건 설정 됬어야 한다.
        // 그러나 그림이 있는 경우 설정 되지 않으면 그림의 크기를 따른다.
        if (mBackground == null) {
            // Without an image, an attribute that is not set leaves the size as it was, which is 0
            // for a new component.
            if (mWidthFunction != null) mWidth = (int)mWidthFunction.evaluateLong(this);
            if (mHeightFunction != null) mHeight = (int)mHeightFunction.evaluateLong(this);
        }
        else {
            // With an image, a missing width or height falls back to the bitmap size. For example,
            // a 200x100 image with width="150" gives 150x100. draw uses getBitmap(), so these
            // bounds do not scale the bitmap it draws.
            mWidth = (int)(mWidthFunction != null ? mWidthFunction.evaluateLong(this) : mBackground.getIntrinsicWidth());
            mHeight = (int)(mHeightFunction != null ? mHeightFunction.evaluateLong(this) : mBackground.getIntrinsicHeight());
            mBackground.setBounds(0, 0, mWidth, mHeight);
        }

        // Position defaults to 0,0, scale to 100, angle to 0 and alpha to 255 when no expression
        // is given.
        mPosX = (int)(mLeftFunction != null ? mLeftFunction.evaluateLong(this) : 0);
        mPosY = (int)(mTopFunction != null ? mTopFunction.evaluateLong(this) : 0);
        mScale = (int)(mScaleFunction != null ? mScaleFunction.evaluateLong(this) : 100);
        mAngle = (int)(mAngleFunction != null ? mAngleFunction.evaluateLong(this) : 0);
        mAlpha = (int)(mAlphaFunction != null ? mAlphaFunction.evaluateLong(this) : 255);

        return true;
    }

    /**
     * Actions are applied before binding; recycle reverses this order, recycling before unbinding.
     */
    public void apply() {
        if (mActioner != null) {
            mActioner.apply();
            // 액션 Binding
            mActioner.bind(true);
        }
    }
    public void pause() {
        if (mActioner != null) {
            mActioner.pause();
        }
    }
    public void resume() {
        if (mActioner != null) {
            mActioner.resume();
        }
    }
    public void recycle() {
        if (mActioner != null) {
            mActioner.recycle();
            // 액션 Unbinding
            mActioner.bind(false);
        }
    }


    /**
     * Draws at 0,0, so the caller must already have translated the canvas to mPosX, mPosY, as
     * ColorComponent does.
     */
    public void draw(Canvas canvas, Paint paint) {
        if (mEffect == null) {
            if (mBackground != null)
                canvas.drawBitmap(mBackground.getBitmap(), 0, 0, paint);
        }
        else {
            mEffect.draw(canvas, this, mTransitionDirectionToLeft, paint);
        }
    }

    /** 액션 바인딩 설정 */
    public void bindAction(boolean bind) {
        if (mActioner != null) {
            mActioner.bind(bind);
        }
    }

    public boolean onTouch(int x, int y) {
        // No null check is needed because mActioner is set in the constructor and never cleared in
        // this class.
        return mActioner.onTouch(x, y);
    }


    @Override
    public Actioner getActionerById(String id) {
        if (mActioner != null) {
            return mActioner.getActionerById(id);
        }

        return null;
    }

    @Override
    public ActionTarget getActionTarget(String id) {
        if (mActioner != null) {
            Actioner actioner = mActioner.getActionerById(id);
            if (actioner != null) {
                return actioner.getActionTarget();
            }
        }

        return null;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public Actioner getActioner() {
        return mActioner;
    }

    @Override
    public void pauseAction() {
        mActioner.pauseAction();
    }

    @Override
    public void resumeAction() {
        mActioner.resumeAction();
    }

    @Override
    public void cancelAction() {
        mActioner.cancelAction();
    }

    @Override
    public void setActionState(String actionStateId) {
        mActioner.setActionState(actionStateId);
    }

    @Override
    public int getPosX() {
        return mPosX;
    }

    @Override
    public int getPosY() {
        return mPosY;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public int getTouchX() {
        // Touch coordinates are always reported as 0,0.
        return 0;
    }

    @Override
    public int getTouchY() {
        return 0;
    }

    @Override
    public void setPosition(int x, int y) {
        mPosX = x;
        mPosY = y;
    }

    @Override
    public int getAngle() {
        return mAngle;
    }

    @Override
    public void setAngle(int angle) {
        mAngle = angle;
    }

    @Override
    public int getScale() {
        return mScale;
    }

    @Override
    public void setScale(int scale) {
        mScale= scale;
    }

    @Override
    public int getAlpha() {
        return mAlpha;
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha= alpha;
    }

    @Override
    public void enableTrigger(String triggerName, boolean enable) {
        if (mActioner != null) {
            mActioner.enableTrigger(triggerName, enable);
        }
    }

    @Override
    public boolean isTriggerEnable(String triggerName) {
        if (mActioner != null) {
            return mActioner.isTriggerEnable(triggerName);
        }
        return false;
    }

    /**
     * Each call registers one running animation on the manager's shared update token and should be
     * matched by a stopUpdate call.
     */
    @Override
    public void startUpdate() {
        mComponentManager.mUpdateToken.addAnimation();
    }

    @Override
    public void stopUpdate() {
        mComponentManager.mUpdateToken.removeAnimation();
    }

    @Override
    public void setImage(BitmapDrawable bmp) {
        // The size follows the new bitmap and overrides any width or height expression. Passing
        // null makes the component 0x0, and no bounds are set on the new drawable.
        mBackground = bmp;
        if (bmp != null) {
            mWidth = bmp.getIntrinsicWidth();
            mHeight = bmp.getIntrinsicHeight();
        }
        else {
            mWidth = 0;
            mHeight = 0;
        }
    }

    @Override
    public void setToImage(BitmapDrawable bmp, String orgImageName) {
        // This also replaces mImageName, so getImageName then returns the name passed here instead
        // of the src attribute.
        mToImage = bmp;
        mImageName = orgImageName;
    }

    @Override
    public void setEffect(Effect effect, boolean directionToLeft) {
        mEffect = effect;
        mTransitionDirectionToLeft = directionToLeft;
    }

    @Override
    public String getImageName() {
        return mImageName;
    }

    @Override
    public int getEffectWidth() {
        return getWidth();
    }

    @Override
    public int getEffectHeight() {
        return getHeight();
    }

    @Override
    public float getFitRatioHeight() {
        // These ratios are copied from the Page by ComponentManager.draw and stay 1.0 until the
        // first draw.
        return mComponentManager.mFitRatioHeight;
    }

    @Override
    public float getFitRatioWidth() {
        return mComponentManager.mFitRatioWidth;
    }

    @Override
    public void drawBefore(Canvas canvas, Paint paint) {
        // Gives an Effect the starting image of its transition; drawAfter below gives the target
        // image.
        if (mBackground != null)
            canvas.drawBitmap(mBackground.getBitmap(), 0, 0, paint);
    }
    @Override
    public void drawAfter(Canvas canvas, Paint paint) {
        if (mToImage != null)
            canvas.drawBitmap(mToImage.getBitmap(), 0, 0, paint);
    }
    @Override
    public int getLeftPosition() {
        return mPosX;
    }

    @Override
    public int getTopPosition() {
        return mPosY;
    }
}
