/*
 * Draws a water fill that rises to a set level, with two phase-shifted sine waves and bubbles that
 * drift with the accelerometer. The waves are drawn once into a bitmap sized to the view; onDraw
 * then paints it through a BitmapShader whose matrix follows waveShiftRatio, amplitudeRatio and
 * waterLevelRatio. ObjectAnimators drive those three ratios through their setters by name. A frame
 * ValueAnimator moves the bubbles, and a Timer adds more of them on its own thread. Callers set
 * the level with setValue, then call start; stop zeroes everything.
 */
package com.cysanix.launcher.hidden.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.cysanix.launcher.R;
import com.cysanix.launcher.util.CfwLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class WaterView extends View implements SensorEventListener {

    /**
     * Millisecond durations: the first fill rises from empty, and later level changes move from
     * the level already reached; getCurrentWaterLevelDuration picks between them.
     */
    public static final int WATER_LEVEL_DELAY = 3000;
    public static final int WATER_LEVEL_DELAY_FOR_CONTINUE = 1000;

    public static final int DEFAULT_BEHIND_WAVE_COLOR = Color.parseColor("#2680cdf0");
    public static final int DEFAULT_FRONT_WAVE_COLOR = Color.parseColor("#3D80cdf0");

    public interface WaterAnimationEndListener {
        public void onAnimationEnd();
    }

    /**
     * Synchronized because the bubble Timer thread adds to the list while the UI thread iterates
     * it; the index loops also catch IndexOutOfBoundsException in case reset clears the list
     * between size() and get().
     */
    List<Bubble> bubbles = Collections.synchronizedList(new ArrayList<Bubble>());
    /**
     * Its 0..1 value is never read; it serves as a per-frame tick that repeats forever.
     */
    private ValueAnimator frameAnimator = ValueAnimator.ofFloat(0, 1);

    Bitmap bubbleBitmap;
    Matrix bubbleMatrix = new Matrix();
    private AnimatorSet idleAnimatorSet;
    private ObjectAnimator levelAnimator;
    private WaterAnimationEndListener listener;
    private Bitmap waveBitmap;
    private boolean showWave;
    private Timer bubbleTimer;
    private TimerTask bubbleTask;
    /**
     * Number of one-second timer runs left that each add bubbles before the timer stops itself.
     */
    private int remainingBubbleTicks;

    long startTime;
    long lastFrameTime;
    private float waveAmplitude;
    private double waveFrequency;
    private float waveCenterY;
    private float viewWidth;
    private Matrix shaderMatrix;
    private Paint wavePaint;
    private BitmapShader waveShader;

    // 레벨 애니메이션의 목표 수치
    private int waterLevel = 50;
    // 현재 적용되는 레벨 값
    private float appliedLevel = 0;

    /**
     * These ratios feed the shader matrix in onDraw; 0.05 and 1 match the amplitude and wavelength
     * baked into the bitmap, so at those values the wave is unscaled.
     */
    private float amplitudeRatio = 0.05f;
    private float waveLengthRatio = 1f;
    private float waterLevelRatio = 0.5f;
    private float waveShiftRatio = 0f;

    private int behindWaveColor = DEFAULT_BEHIND_WAVE_COLOR;
    private int frontWaveColor = DEFAULT_FRONT_WAVE_COLOR;
    private SensorManager sensorManager;
    private Sensor sensor;
    float tiltX;
    float tiltY;

    public WaterView(Context context) {
        super(context);
        init();
    }

    public WaterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The listener is registered here at construction and again in each start.
        sensorManager = (SensorManager) getContext().getSystemService(getContext().SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);

        bubbleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.water_dot);
        frameAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator arg0) {
                long time = System.currentTimeMillis();
                // Seconds since the last frame, taken from the wall clock, e.g. 16 ms gives 0.016,
                // so a 100 px/s rise moves the bubble 1.6 px.
                float delta = (float) (time - lastFrameTime) / 1000f;
                lastFrameTime = time;

                int numBubbles = getNumBubbles();
                for (int i = 0; i < numBubbles; i++) {
                    try {
                    Bubble bubble = bubbles.get(i);
                    bubble.y -= bubble.riseSpeed * delta;
                    if (bubble.direction == Bubble.Direction.RIGHT) {
                        bubble.x += bubble.horizontalSpeed * delta;
                    } else {
                        bubble.x -= bubble.horizontalSpeed * delta;
                    }
                    // Tilt is applied per frame rather than scaled by delta; negative y
                    // acceleration lowers y and so speeds the rise.
                    bubble.x -= tiltX / 5;
                    if (tiltY < 0) {
                        bubble.y += tiltY / 5;
                    }
                    // Surface y in view pixels, e.g. height 800 at ratio 0.5 gives 400; a bubble
                    // whose top passes it respawns below the bottom near the center.
                    float waterLevel = getHeight() - (getHeight() * waterLevelRatio);
                    if (bubble.y - (bubble.height / 2) < waterLevel) {
                        bubble.y = getHeight() + bubble.height;
                        bubble.x = (getWidth() / 2f) - 50 + (float) Math.random() * 100;
                    }
                    bubble.rotation += bubble.rotationSpeed * delta;
                    } catch (IndexOutOfBoundsException e) {
                        CfwLog.e();
                    }
                }
                invalidate();
            }
        });
        // Repeats forever; the 3000 ms duration does not affect motion because delta comes from
        // the clock.
        frameAnimator.setRepeatCount(ValueAnimator.INFINITE);
        frameAnimator.setDuration(3000);

        shaderMatrix = new Matrix();
        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);

        this.prepareIdleAnimator();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
        buildWaveBitmap();
    }

    private void reset() {
        bubbles.clear();
        this.stopBubbleTimer();
        frameAnimator.cancel();
    }

    private void prepareIdleAnimator() {
        List<Animator> animList = new ArrayList<Animator>();
        // Shifts the waves by one full width each second; one sine period spans the width and the
        // shader repeats horizontally, so the loop is seamless.
        ObjectAnimator waterShiftAnim = ObjectAnimator.ofFloat(WaterView.this, "waveShiftRatio", 0f, 1f);
        waterShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        waterShiftAnim.setDuration(1000);
        waterShiftAnim.setInterpolator(new LinearInterpolator());
        animList.add(waterShiftAnim);

        // The target is read from waterLevel now, which is why setValue rebuilds this set while no
        // level has been reached yet.
        ObjectAnimator waterLevelAnim = ObjectAnimator.ofFloat(WaterView.this, "waterLevelRatio", 0f, waterLevel / (float) 100);
        waterLevelAnim.setDuration(WATER_LEVEL_DELAY);
        waterLevelAnim.setInterpolator(new DecelerateInterpolator());
        waterLevelAnim.addListener(new Animator.AnimatorListener() {

            boolean cancelled;

            public void onAnimationStart(Animator arg0) {
                cancelled = false;
            }

            public void onAnimationRepeat(Animator arg0) {
            }

            // When not cancelled and a listener is set, this records the reached level in
            // appliedLevel so later setValue calls animate from it.
            public void onAnimationEnd(Animator arg0) {
                if (!cancelled && listener != null) {
                    appliedLevel = (float) waterLevel / 100;
                    listener.onAnimationEnd();
                }
            }

            public void onAnimationCancel(Animator arg0) {
                cancelled = true;
            }
        });
        animList.add(waterLevelAnim);

        // Oscillates amplitude between 0.0005 and 0.02 every 5 s each way; against the baked 0.05
        // this scales the wave between 0.01 and 0.4 of its drawn height.
        ObjectAnimator waveHeightAnim = ObjectAnimator.ofFloat(WaterView.this, "amplitudeRatio", 0.0005f, 0.02f);
        waveHeightAnim.setRepeatCount(ValueAnimator.INFINITE);
        waveHeightAnim.setRepeatMode(ValueAnimator.REVERSE);
        waveHeightAnim.setDuration(5000);
        waveHeightAnim.setInterpolator(new LinearInterpolator());
        animList.add(waveHeightAnim);

        idleAnimatorSet = new AnimatorSet();
        idleAnimatorSet.playTogether(animList);
    }

    private void animateWaterLevel() {
        // Moves from the level already reached to the new target, e.g. 0.3 to 0.7, over the
        // shorter continuation delay.
        levelAnimator = ObjectAnimator.ofFloat(WaterView.this, "waterLevelRatio", appliedLevel, waterLevel / (float) 100);
        levelAnimator.setInterpolator(new DecelerateInterpolator());
        levelAnimator.setDuration(WATER_LEVEL_DELAY_FOR_CONTINUE);
        levelAnimator.addListener(new Animator.AnimatorListener() {

            boolean cancelled;

            public void onAnimationStart(Animator arg0) {
                cancelled = false;
            }

            public void onAnimationRepeat(Animator arg0) {
            }

            public void onAnimationEnd(Animator arg0) {
                if (!cancelled && listener != null) {
                    appliedLevel = (float) waterLevel / 100;
                    listener.onAnimationEnd();
                }
            }

            public void onAnimationCancel(Animator arg0) {
                cancelled = true;
            }
        });
        levelAnimator.start();
    }

    private void cancelLevelAnimation() {
        if (levelAnimator != null) {
            levelAnimator.cancel();
        }
    }

    /**
     * Also called from the TimerTask on the timer thread; nulling both fields lets start create a
     * new pair.
     */
    private void stopBubbleTimer() {
        if (bubbleTimer != null) {
            bubbleTimer.cancel();
            bubbleTimer = null;
        }
        if (bubbleTask != null) {
            bubbleTask.cancel();
            bubbleTask = null;
        }
    }

    private void buildWaveBitmap() {
        // Bitmap.createBitmap rejects zero sizes, so before layout the bitmap waits for
        // onSizeChanged.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // One sine period spans the width, the amplitude is 5% of the height and the center is at
        // half height; onDraw divides by 0.05 and translates from 0.5 to match these values.
        waveFrequency = Math.PI * 2 / (float) getWidth();
        waveAmplitude = (float) getHeight() * 0.05f;
        waveCenterY = getHeight() * 0.5f;

        viewWidth = getWidth();

        waveBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(waveBitmap);

        // Draw default waves into the bitmap.
        // y=Asin(omega*x)+waveShift
        final int endX = getWidth() + 1;
        final int endY = getHeight() + 1;
        final float[] waveY = new float[endX];
        final Paint wavePaint = new Paint();
        wavePaint.setStrokeWidth(2);
        wavePaint.setAntiAlias(true);

        // Behind wave.
        wavePaint.setColor(behindWaveColor);
        for (int beginX = 0; beginX < endX; beginX++) {
            double wx = beginX * waveFrequency;
            float beginY = (float) (waveCenterY + waveAmplitude * Math.sin(wx));
            // A vertical line runs from the curve to the bottom in each column, filling everything
            // below the wave.
            canvas.drawLine(beginX, beginY, beginX, endY, wavePaint);
            waveY[beginX] = beginY;
        }

        // Front wave, shifted by a quarter of the width.
        wavePaint.setColor(frontWaveColor);
        // The front wave reads the behind wave's heights a quarter width ahead and wraps modulo
        // endX, e.g. width 400 gives 100, and column 350 reads waveY[450 % 401 = 49].
        int percent4 = (int) (viewWidth / 4);
        for (int beginX = 0; beginX < endX; beginX++) {
            canvas.drawLine(beginX, waveY[(beginX + percent4) % endX], beginX, endY, wavePaint);
        }
        // REPEAT tiles horizontally for the shift. CLAMP copies the edge rows vertically: the
        // filled bottom row extends the water downward when the level translation lifts the
        // bitmap, and the clear top row stays clear.
        waveShader = new BitmapShader(waveBitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        this.wavePaint.setShader(waveShader);
    }

    public void start() {
        // Clears leftover bubbles and timers first so repeated start calls do not stack them.
        this.reset();
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);

        this.setShowWave(true);
        if (idleAnimatorSet != null) {
            idleAnimatorSet.start();
        }

        // Bubbles appear only above level 10: 1–3 at once, then 1–5 each second for waterLevel/10
        // ticks, e.g. level 45 gives 4 ticks.
        if (waterLevel > 10) {
            this.addBubbles(new Random().nextInt(3) + 1);

            this.remainingBubbleTicks = (int) (waterLevel / 10f);
            bubbleTask = new TimerTask() {

                @Override
                public void run() {
                    // Runs on the Timer thread; Bubble.create reads the view's current width and
                    // height.
                    if (remainingBubbleTicks == 0) {
                        stopBubbleTimer();
                    } else {
                        addBubbles(new Random().nextInt(5) + 1);
                        remainingBubbleTicks--;
                    }
                }
            };
            this.bubbleTimer = new Timer();
            bubbleTimer.schedule(bubbleTask, 1000, 1000);
        }

        startTime = System.currentTimeMillis();
        // Resetting lastFrameTime keeps the first frame's delta small instead of spanning time
        // since the last run.
        lastFrameTime = startTime;
        frameAnimator.start();
    }

    /**
     * 모든 동작 취소 및 레벨값을 0으로 초기화
     */
    public void stop() {
        // A zero appliedLevel makes the next setValue rebuild the idle set so the fill rises from
        // empty again.
        appliedLevel = 0;
        tiltX = 0;
        tiltY = 0;
        sensorManager.unregisterListener(this);
        this.reset();
        this.stopBubbleTimer();
        frameAnimator.cancel();

        if (idleAnimatorSet != null) {
            idleAnimatorSet.cancel();
        }
        // Zero-duration animators push 0 through the setters right away, so the water and wave
        // amplitude collapse on the next draw.
        ObjectAnimator waterLevelAnim = ObjectAnimator.ofFloat(this, "waterLevelRatio", 0f, 0f);
        waterLevelAnim.setDuration(0);
        waterLevelAnim.start();
        ObjectAnimator waveHeightAnim = ObjectAnimator.ofFloat(this, "amplitudeRatio", 0f, 0f);
        waveHeightAnim.setDuration(0);
        waveHeightAnim.start();
        this.cancelLevelAnimation();
    }

    /**
     * With the shader cleared, onDraw skips the water until buildWaveBitmap runs again on a size
     * change or setWaveColor.
     */
    public void recycle() {
        if (waveBitmap != null) {
            waveBitmap.recycle();
            waveBitmap = null;
            waveShader = null;
        }
    }

    // WaterView의 레벨 값을 조정합니다.
    public void setValue(int value) {
        // Clamps to 0..100, e.g. -5 gives 0 and 150 gives 100.
        if (value < 1) {
            waterLevel = 0;
        } else if (value > 100) {
            waterLevel = 100;
        } else {
            waterLevel = value;
        }

        // With no level reached yet, only the idle set is rebuilt with the new target and start
        // plays it; otherwise the level animates from its current value straight away.
        if (appliedLevel == 0) {
            if (idleAnimatorSet != null) {
                idleAnimatorSet.cancel();
            }
            prepareIdleAnimator();
        } else {
            this.animateWaterLevel();
        }
    }

    public int getCurrentWaterLevelDuration() {
        return appliedLevel == 0 ? WATER_LEVEL_DELAY : WATER_LEVEL_DELAY_FOR_CONTINUE;
    }

    public int getValue() {
        return waterLevel;
    }

    private int getNumBubbles() {
        // Size 0 skips the bubble loops in the frame update and onDraw.
        return bubbles == null ? 0 : bubbles.size();
    }

    public void addBubbles(int len) {
        for (int i = 0; i < len; i++) {
            Bubble b = Bubble.create(getWidth(), getHeight(), bubbleBitmap);
            bubbles.add(b);
        }
    }

    public float getWaveShiftRatio() {
        return waveShiftRatio;
    }

    /**
     * ObjectAnimator calls these setters by property name; a redraw is requested only when the
     * value changes.
     */
    public void setWaveShiftRatio(float waveShiftRatio) {
        if (this.waveShiftRatio != waveShiftRatio) {
            this.waveShiftRatio = waveShiftRatio;
            invalidate();
        }
    }

    public float getWaterLevelRatio() {
        return waterLevelRatio;
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        if (this.waterLevelRatio != waterLevelRatio) {
            this.waterLevelRatio = waterLevelRatio;
            invalidate();
        }
    }

    public float getAmplitudeRatio() {
        return amplitudeRatio;
    }

    public void setAmplitudeRatio(float amplitudeRatio) {
        if (this.amplitudeRatio != amplitudeRatio) {
            this.amplitudeRatio = amplitudeRatio;
            invalidate();
        }
    }

    public float getWaveLengthRatio() {
        return waveLengthRatio;
    }

    /**
     * No redraw is requested here; the new ratio shows on the next draw.
     */
    public void setWaveLengthRatio(float waveLengthRatio) {
        this.waveLengthRatio = waveLengthRatio;
    }

    public boolean isShowWave() {
        return showWave;
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
    }

    /**
     * Rebuilds the bitmap in the new colors; before layout the rebuild returns early and the
     * shader stays null until onSizeChanged.
     */
    public void setWaveColor(int behindWave, int frontWave) {
        this.behindWaveColor = behindWave;
        this.frontWaveColor = frontWave;
        waveShader = null;
        buildWaveBitmap();
        invalidate();
    }

    public void setOnAnimationEndListener(WaterAnimationEndListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] and values[1] are the accelerometer's x and y readings.
        if (event != null && event.values != null && event.values.length >= 2) {
            tiltX = event.values[0];
            tiltY = event.values[1];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int numBubbles = getNumBubbles();
        for (int i = 0; i < numBubbles; i++) {
            try {
                Bubble bubble = bubbles.get(i);
                // Moves the bubble's center to the origin, rotates about it, then places it so x,y
                // is the top-left of the unrotated bubble.
                bubbleMatrix.setTranslate(-bubble.width / 2, -bubble.height / 2);
                bubbleMatrix.postRotate(bubble.rotation);
                bubbleMatrix.postTranslate(bubble.width / 2 + bubble.x, bubble.height / 2 + bubble.y);
                canvas.drawBitmap(bubble.bitmap, bubbleMatrix, null);
            } catch (IndexOutOfBoundsException e) {
                CfwLog.e();
            }
        }
        if (showWave && waveShader != null) {
            if (wavePaint.getShader() == null) {
                // Restores the shader that the else branch clears while the wave is hidden.
                wavePaint.setShader(waveShader);
            }
            // Vertical scale about waveCenterY is amplitudeRatio/0.05; the offset (0.5 - level) *
            // height moves the surface, e.g. level 0.7 at height 1000 gives -200, lifting it from
            // 500 to 300.
            shaderMatrix.setScale(waveLengthRatio / 1f, amplitudeRatio / 0.05f, 0, waveCenterY);
            shaderMatrix.postTranslate(waveShiftRatio * getWidth(), (0.5f - waterLevelRatio) * getHeight());
            waveShader.setLocalMatrix(shaderMatrix);
            canvas.drawRect(0, 0, getWidth(), getHeight(), wavePaint);
        } else {
            wavePaint.setShader(null);
        }
    }
}
