/*
 * Abstract base for transitions that draw an outgoing "before" image and an incoming "after" image
 * of an EffectTarget onto a Canvas. Callers get an instance by name from getEffect, feed progress
 * through setNormalize (shaped by mInterpolator when one is set), then call draw. Each draw runs
 * init, which fixes the drawable size once from the target's size times its fit ratio, until
 * resetScreen clears the flag. Subclasses turn mNormalize into translations, clips, camera
 * rotations, scales or alpha. When mNormalize is exactly 1.0, every subclass except NoneEffect
 * draws only the after image.
 */
package com.prinedex.theme.sskin.liveback.effect;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.prinedex.theme.sskin.liveback.common.DebugInfo;

public abstract class Effect {
    /** 이펙트 지속시간 */
    protected long mEffectDuration;
    
    /** 이펙트 draw가 가능한 폭 */
    protected int mWidth;
    
    /** 이펙트 draw가 가능한 높이 */
    protected int mHeight;
    
    /** 이펙트 draw가 가능한 0.0~1.0 사이의 값 */
    protected float mNormalize;
    
    /** Interpolator */
    Interpolator mInterpolator = null;
    
    /** 현재 이펙트의 초기화 상태 */
    protected boolean mInit = false;
    
    /**
     * 이펙트 draw를 위한 초기화메서드
     * @param effectTarget
     */
    protected void init(EffectTarget effectTarget) {
        // Size is computed only on the first draw after construction or resetScreen, so later
        // changes to the target's size or ratios are ignored until resetScreen. Example: width 720
        // with ratio 0.5 gives mWidth 360, and fractional results are truncated by the int cast.
        if (!mInit) {
            mWidth = (int) (effectTarget.getEffectWidth() * effectTarget.getFitRatioWidth());
            mHeight = (int) (effectTarget.getEffectHeight() * effectTarget.getFitRatioHeight());
            
            DebugInfo.log("[Effect.init]" + "effectTarget width=" + effectTarget.getEffectWidth() + " height=" + effectTarget.getEffectHeight()); 
            DebugInfo.log("[Effect.init]" + "effectTarget ratio width=" + effectTarget.getFitRatioWidth() + " height=" + effectTarget.getFitRatioHeight()); 
            DebugInfo.log("[Effect.init]" + "width=" + mWidth + " height=" + mHeight);
            
            mInit = true;
        }
    }
    
    /**
     * 이펙트의 초기화 상태를 reset하는 메소드. 다음 draw에서 다시 초기화된다.
     */
    public void resetScreen() {
        // Clearing the flag makes the next init call, run from draw, recompute mWidth and mHeight.
        mInit = false;
    }
    /**
     * 이펙트를 표현하기 위한 정규화값.
     * Interpolator가 지정되어 있지 않으면 linear하게 적용되며, 설정되어 있을경우는 Interpolator를 거친 값이 설정된다.
     * @param normalize
     */
    public void setNormalize(float normalize) {
        // Nothing clamps the value here, so whatever is passed in reaches the draw math unchanged
        // when no interpolator is set.
        if(mInterpolator == null){
            mNormalize = normalize;
        }else{
            mNormalize = mInterpolator.getInterpolation(normalize);//normalize가 0~1사이 값으로 나와야함
        }
    }
    /**
     * 각 이펙트의특성이 다르므로 지속시간을 일정하게 사용하지 못한다, 따라서 각각의 이펙트별 설정된 지속시간을 설정하는 메소드
     * @param duration
     */
    public void setDuration(long duration)
    {
        // Replaces the default that each subclass constructor sets (1000, or 100 for NoneEffect);
        // this class only stores and returns the value.
        mEffectDuration = duration;
    }
    /**
     * 이펙트의 지속시간을 반환, 각 이펙트별 특성에 따라 유동적인 시간을 가진다.
     */
    public long getDuration()
    {
        return mEffectDuration;
    }
    /**
     * 이펙트를 draw하는 메소드
     * @param canvas
     * @param effectTarget 이펙트를 적용할 대상
     * @param forward this값이 true이면, 앞으로 넘어가는 효과를, false이면 뒤로 넘어가는 효과를 나타낸다.
     * @param paint 효과를 적용한 paint
     */
    public abstract void draw(Canvas canvas, 
            EffectTarget effectTarget,
            boolean forward, 
            Paint paint);
    /**
     * 이펙트 정보를 담은 문자열로 이펙트를 반환한다.
     * @param effect 이펙트 string
     */
    public static Effect getEffect(String effect)
    {
        // Names are case-sensitive and any name not matched below yields null; a null name throws
        // NullPointerException from equals. Each call builds a new instance, so init state and
        // per-instance matrices are not shared between callers.
        Effect retEffect = null;
        
        if (effect.equals("slide"))
        {
            retEffect = new SlideEffect();
        }
        else if (effect.equals("rotate"))
        {
            retEffect = new RotateEffect();
        }
        else if (effect.equals("dissolve"))
        {
            retEffect = new DissolveEffect();
        }
        else if (effect.equals("wipe"))
        {
            retEffect = new WipeEffect();
        }
        else if (effect.equals("swing"))
        {
            retEffect = new SwingEffect();
        }
        else if (effect.equals("zoom"))
        {
            retEffect = new ZoomEffect();
        }
        
        else if (effect.equals("none"))
        {
            retEffect = new NoneEffect();
        }
        return retEffect;
    }
    /**
     * 문자열로 전달받은 Effect값이 유효한 Effect인지 확인한다.
     * @param effect
     */
    public static boolean isValidEffect(String effect)
    {
        // Accepts exactly the seven names getEffect handles, so true here means getEffect returns
        // a non-null effect for the same string.
        boolean isValid = false;
        
        if (effect.equals("slide"))
        {
            isValid = true;
        }
        else if (effect.equals("rotate"))
        {
            isValid = true;
        }
        else if (effect.equals("dissolve"))
        {
            isValid = true;
        }
        else if (effect.equals("wipe"))
        {
            isValid = true;
        }
        else if (effect.equals("swing"))
        {
            isValid = true;
        }
        else if (effect.equals("zoom"))
        {
            isValid = true;            
        }
        
        else if (effect.equals("none"))
        {
            isValid = true;
        }
        
        return isValid;
    }
    /**
     * 문자열 이름으로 Interpolator를 반환한다.
     * @param ipName
     */
    public static Interpolator getInterpolator(String ipName)
    {
        Interpolator retIp =null;
        // A null name falls back to linear, but an unrecognized non-null name returns null, which
        // setNormalize also treats as linear.
        if(ipName==null){
            retIp = new LinearInterpolator();
        }else{
            if (ipName.equals("accelerate"))
            {
                retIp = new AccelerateInterpolator();
            }
            else if (ipName.equals("accelerateDecelerate"))
            {
                retIp = new AccelerateDecelerateInterpolator();
            }
            else if (ipName.equals("decelerate"))
            {
                retIp = new DecelerateInterpolator();
            }
            else if (ipName.equals("normal"))
            {
                retIp = new LinearInterpolator();
            }
        }
        return retIp;
    }
//////////////////////////////////////////////////////////////////////////////////////////////////////////
 // SlideEffect
 //

 private static class SlideEffect extends Effect {

     public SlideEffect() {
         mEffectDuration = 1000;
     }

     @Override
     public void draw(Canvas canvas, EffectTarget effectTarget, boolean forward, Paint paint) {
     
         if (canvas == null)
             return;
         super.init(effectTarget);
         
         // Exact float comparison: only progress of precisely 1.0 takes this shortcut; values just
         // below still run the full transition.
         if (mNormalize != 1.0f) {
             int width = mWidth;
             int height = mHeight;

             canvas.save();
             // The outer clip keeps the parts of both pages that slide past the effect area from
             // showing.
             canvas.clipRect(new Rect(0,0,width,height));
             // Forward moves content left. Example: width 400, mNormalize 0.25, forward gives
             // offset -100, so before is drawn at x -100 and after at 400 - 100 = 300. Backward
             // puts before at 100 and after at 100 - 400 = -300.
             float offset = (forward? mNormalize*width*(-1) : mNormalize*width);
             
             {   // before offlinePage(slide out)
                 canvas.save();              
                 canvas.translate(offset, 0);
                 // The clip is applied after the translate, so it is in the page's own coordinates
                 // and moves with the page.
                 canvas.clipRect(0, 0, width, height);
                 effectTarget.drawBefore(canvas, paint);
                 canvas.restore();
             }

             {   // after offlinePage(slide in)
                 canvas.save();
                 canvas.translate((forward ? (width+offset) : (offset-width)) , 0);
                 canvas.clipRect(0, 0, width, height);
                 effectTarget.drawAfter(canvas, paint);
                 canvas.restore();
             }

             canvas.restore();
         } else {
             effectTarget.drawAfter(canvas, paint);
         }
     }
 }

 //
 // RotateEffect
 //

 private static class RotateEffect extends Effect {
     private Matrix mMatrix = new Matrix();
     private Camera mCamera = new Camera();
     private Paint mPaint = new Paint();

     public RotateEffect() {
         mEffectDuration = 1000;
         mPaint.setColor(0xFF000000);
     }

     @Override
     public void draw(Canvas canvas, EffectTarget effectTarget, boolean forward, Paint paint) {
   
         if (canvas == null)
             return;
         super.init(effectTarget);
   
         if (mNormalize != 1.0f) {
             int left = effectTarget.getLeftPosition();
             int top = effectTarget.getTopPosition();
             int width = mWidth;
             int height = mHeight;

             // The backdrop alpha follows the caller's paint so the black fill fades along with
             // the page; a null paint gives an opaque backdrop.
             final int alpha = (paint != null) ? paint.getAlpha() : 255;
             mPaint.setAlpha(alpha);
             // The black backdrop fills the target area, so whatever the rotating page no longer
             // covers shows black.
             canvas.drawRect(left, top, left+width, top+height, mPaint);

             mMatrix.reset();
             mCamera.save();
             canvas.save();
             
             // Camera's y axis points up, the opposite of the canvas, hence top is negated.
             mCamera.translate(left,-top,0);
             
             // The angle sweeps from 0 to 180 degrees over the progress, negative when forward.
             // Example: forward at mNormalize 0.6 gives -108.
             final float angle = forward? (-mNormalize*180f) : (mNormalize*180f);
             mCamera.rotateY(angle);
             mCamera.getMatrix(mMatrix);
             // Past 90 degrees the back face is turned toward the viewer, so the matrix is
             // mirrored and the after image is drawn instead, which keeps it reading the right way
             // round.
             if (Math.abs(angle) > 90f) {
                 mMatrix.preScale(-1f,1f);
             }
             // The pre and post translates by half the width make the rotation pivot on the
             // vertical centre line; with width 400 the pivot is x 200.
             mMatrix.preTranslate(-(width >> 1),0);
             mMatrix.postTranslate(width >> 1,0);

             // setMatrix replaces the canvas's whole current matrix rather than concatenating, so
             // any transform the caller applied before draw does not carry into this drawing.
             canvas.setMatrix(mMatrix);
             if (Math.abs(angle) <= 90f) {
                 effectTarget.drawBefore(canvas, paint);
             } else {
                 effectTarget.drawAfter(canvas, paint);
             }
             canvas.restore();
             mCamera.restore();
         } else {
             effectTarget.drawAfter(canvas, paint);
         }
     }
 }

 //
 // DissolveEffect
 //
 private static class DissolveEffect extends Effect {

     /**
      * One static paint is shared by every DissolveEffect instance; its alpha is set right before
      * each draw call that uses it.
      */
     private static Paint sPaint = new Paint(); 
     
     public DissolveEffect() {
         mEffectDuration = 1000;
     }

     @Override
     public void draw(Canvas canvas, EffectTarget effectTarget, boolean forward, Paint paint) {
   
         if (canvas == null)
             return;
         super.init(effectTarget);

         int defaultAlpha = 255;
         if(paint != null){
             defaultAlpha = paint.getAlpha();
         }
         // Cross-fade: before fades out while after fades in, and only the alpha of the caller's
         // paint carries over to sPaint. Example: paint alpha 200 at mNormalize 0.25 gives before
         // 150 and after 50.
         if (mNormalize != 1.0f) {
             {   
                 // before offlinePage
                 sPaint.setAlpha((int)((1.0f-mNormalize)*defaultAlpha));
                 effectTarget.drawBefore(canvas, sPaint);
             }

             {   
                 // after offlinePage
                 sPaint.setAlpha((int)(defaultAlpha*mNormalize));
                 effectTarget.drawAfter(canvas, sPaint);
             }
         } else {
             effectTarget.drawAfter(canvas, paint);
         }
     }
 }

 //
 // WipeEffect
 //
 private static class WipeEffect extends Effect {
     public WipeEffect() {
         mEffectDuration = 1000;
     }

     @Override
     public void draw(Canvas canvas, EffectTarget effectTarget, boolean forward, Paint paint) {
   
         if (canvas == null)
             return;
         super.init(effectTarget);
         
         if (mNormalize != 1.0f) {
             int width = mWidth;
             int height = mHeight;

             canvas.save();                
             canvas.clipRect(0, 0, width, height);
             
             {   
                 // before offlinePage
                 canvas.save();                
                 // Forward keeps the before image's left part, shrinking from the right; backward
                 // keeps its right part. Example: width 400 at 0.25 gives forward clip 0..300 and
                 // backward clip 100..400.
                 canvas.clipRect((forward? 0 : mNormalize*width),0,(forward? width-mNormalize*width:width),height);
                 effectTarget.drawBefore(canvas, paint);
                 canvas.restore();
             }

             {   
                 // after offlinePage
                 canvas.save();                
                 // The after image enters from the side the before image is losing. In the same
                 // example it sits at x 300 forward and at -300 backward.
                 canvas.translate(forward? width-mNormalize*width : -width+mNormalize*width,0);
                 canvas.clipRect(0,0,width,height);
                 effectTarget.drawAfter(canvas, paint);
                 canvas.restore();
             }

             canvas.restore();                
         } else {
             effectTarget.drawAfter(canvas, paint);
         }
     }
 }

 //
 // SwingEffect
 //
 private static class SwingEffect extends Effect {
     private Matrix mMatrix = new Matrix();
     private Camera mCamera = new Camera();
     private Paint mBackgroundPaint = new Paint(); 
     
     public SwingEffect() {
         mEffectDuration = 1000;
         mBackgroundPaint.setColor(0xFF000000);
     }

     @Override
     public void draw(Canvas canvas, EffectTarget effectTarget, boolean forward, Paint paint) {

         if (canvas == null)
             return;
         super.init(effectTarget);
         
         if (mNormalize != 1.0f) {
             int left   = effectTarget.getLeftPosition();
             int top    = effectTarget.getTopPosition();
             int width  = mWidth;
             int height = mHeight;

             final int alpha = (paint != null) ? paint.getAlpha() : 255;
             mBackgroundPaint.setAlpha(alpha);
             canvas.drawRect(left, top, left+width, top+height, mBackgroundPaint);


             //이펙트 영역의 height에 따라 draw되는 높이를 정리.
             Rect rect = new Rect(0, 0, width, height);
             
             canvas.save();                
             canvas.clipRect(rect);
             
             {
                 // before offlinePage
                 mCamera.save();                
                 canvas.save();
                 
                 // Forward, the before page turns from 0 to 90 degrees while the after page turns
                 // from -90 to 0; backward, the signs flip. At mNormalize 0.5 each page is tilted
                 // 45 degrees.
                 final float angle = forward? (mNormalize*90.0f) : (-mNormalize*90.0f);

                 mCamera.translate(left, -top, 0);
                 mCamera.rotateY(angle);
                 mMatrix.reset();
                 mCamera.getMatrix(mMatrix);
                 // Without the translate pair the page hinges on its left edge; backward moves the
                 // before page's hinge to the right edge at x width.
                 if(forward == false){
                     mMatrix.preTranslate(-width, 0);
                     mMatrix.postTranslate(width, 0);
                 }

                 canvas.setMatrix(mMatrix);
                 effectTarget.drawBefore(canvas, paint);
                 canvas.restore();
                 mCamera.restore();
             }

             {   // after offlinePage
                 mCamera.save();                
                 canvas.save();
                 
                 final float angle = forward? (mNormalize*90.0f-90.0f) : (-mNormalize*90.0f+90.0f);
                 
                 mCamera.translate(left, -top, 0);
                 mCamera.rotateY(angle);
                 mMatrix.reset();
                 mCamera.getMatrix(mMatrix);
                 // Forward, the after page hinges on the right edge, so it swings in from the side
                 // the before page turns away from.
                 if(forward){
                     mMatrix.preTranslate(-width, 0);
                     mMatrix.postTranslate(width, 0);
                 }

                 canvas.setMatrix(mMatrix);
                 effectTarget.drawAfter(canvas, paint);
                 canvas.restore();
                 mCamera.restore();
             }

             canvas.restore();                
         } else {
             effectTarget.drawAfter(canvas, paint);
         }
     }
 }

 //
 // ZoomEffect
 //
 private static class ZoomEffect extends Effect {
     private Paint mPaint = new Paint();
     private Paint mBackgroundPaint = new Paint();
     
     public ZoomEffect() {
         mEffectDuration = 1000;
         mBackgroundPaint.setColor(0xFF000000);
     }

     @Override
     public void draw(Canvas canvas, EffectTarget effectTarget, boolean forward, Paint paint) {
                 
         if (canvas == null)
             return;
         super.init(effectTarget);
   
         if (mNormalize != 1.0f) {
             
             int left = effectTarget.getLeftPosition();
             int top = effectTarget.getTopPosition();
             int width = mWidth;
             int height = mHeight;

             // As in RotateEffect, a black backdrop with the caller's alpha fills the area that
             // the two shrinking boxes leave uncovered.
             final int alpha = (paint != null) ? paint.getAlpha() : 255;
             mBackgroundPaint.setAlpha(alpha);
             canvas.drawRect(left, top, left+width, top+height, mBackgroundPaint);

             // after offlinePage가 차지하는 크기
             float afterWidth = width * mNormalize;
             float afterHeight = height * mNormalize;

             // before offlinePage가 차지하는 크기
             int beforeWidth = (int)(width - afterWidth);
             int beforeHeight = (int)(height - afterHeight);

             // The before box shrinks as the after box grows, and each image is scaled to fit its
             // box. Example: width 400, height 300 at 0.25 gives an after box of 100 by 75, a
             // before box of 300 by 225, zoom 0.75 for before and 0.25 for after.
             float zoomX = (float)beforeWidth / width;
             float zoomY = (float)beforeHeight / height;
             // Only the caller's alpha carries into mPaint, split between the two images. Example:
             // alpha 255 at 0.25 gives after (int)63.75 = 63 and before (int)191.25 = 191.
             float afterAlpha = alpha * mNormalize;

             {   
                 // before offlinePage
                 canvas.save();
                 // The before box is pinned left when forward and right when backward, and is
                 // centred vertically: in the example its y offset is (300 - 225) >> 1 = 37.
                 canvas.translate((forward? 0 : (width-beforeWidth)), (height-beforeHeight) >> 1);
                 canvas.clipRect(0,0,beforeWidth, beforeHeight);
                 canvas.scale(zoomX, zoomY);
                 
                 mPaint.setAlpha((int)(alpha-afterAlpha));
                 effectTarget.drawBefore(canvas, mPaint);
                 canvas.restore();
             }

             {   
                 // after offlinePage
                 canvas.save();

                 int newWidth = (int)afterWidth;
                 int newHeight = (int)afterHeight;

                 // The after box is pinned on the opposite side from the before box, so forward
                 // grows it from the right edge and backward from the left.
                 canvas.translate((forward? (width-newWidth) : 0), (height-newHeight) >> 1);
                 canvas.clipRect(0,0,newWidth, newHeight);
                 canvas.scale((1.0f-zoomX),(1.0f-zoomY));
                 
                 mPaint.setAlpha((int)afterAlpha);
                 effectTarget.drawAfter(canvas, mPaint);
                 canvas.restore();
             }
         } else {
             effectTarget.drawAfter(canvas, paint);
         }
     }
 }
 //
 // NoneEffect
 //

 private static class NoneEffect extends Effect {

     public NoneEffect() {
         // Shorter than the others because this effect only swaps images and has no motion to
         // show.
         mEffectDuration = 100;
     }

     @Override
     public void draw(Canvas canvas, EffectTarget effectTarget, boolean forward, Paint paint) {
     
         if (canvas == null)
             return;

         // This effect never calls init, since it does not use mWidth or mHeight. The before image
         // shows while mNormalize is at most 0.5, then the after image replaces it in one step.
         if (mNormalize <= 0.5f) {
             effectTarget.drawBefore(canvas, paint);         
         } else {
             effectTarget.drawAfter(canvas, paint);         
         }
     }
 }
}
