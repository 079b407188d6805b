package com.prinedex.theme.sskin.liveback.effect;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Implemented by the object being transitioned. On first draw the effect size becomes the effect
 * width and height times the fit ratios, truncated to int.
 */
public interface EffectTarget {
    /**
     * left위치값을 가져온다
     */
    public int getLeftPosition();
    
    /**
     * top위치값을 가져온다.
     */
    public int getTopPosition();
    
    /**
     * 이펙트 적용 가능한 폭값을 가져온다.
     */
    public int getEffectWidth();
    /**
     * 이펙트 적용 가능한 높이값을 가져온다. 
     */
    public int getEffectHeight();
    
    /**
     * 이펙트에 적용할 비율중 폭 비율을 가져온다.
     */
    public float getFitRatioWidth();
    /**
     * 이펙트에 적용할 비율중 높이 비율을 가져온다.
     */
    public float getFitRatioHeight();
    
    /**
     * 이펙트 전 대상에 대한 draw
     */
    public void drawBefore(Canvas canvas, Paint paint);
    
    /**
     * 이펙트 후 대상에 대한 draw
     */
    public void drawAfter(Canvas canvas, Paint paint);
}
