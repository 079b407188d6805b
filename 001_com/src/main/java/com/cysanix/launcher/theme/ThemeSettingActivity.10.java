package com.cysanix.launcher.theme;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.cysanix.launcher.R;
import com.cysanix.launcher.util.AnalyticsTracker;
import com.cysanix.launcher.util.LogUtil;
import com.cysanix.launcher.util.ThemeHelper;
import com.cysanix.launcher.util.TrackedActivity;
import com.cysanix.launcher.widget.DialogActionListener;

public class ThemeSettingActivity extends TrackedActivity implements DialogActionListener {

    ////////////////////////////////////////////////////////////////////////////////
    /// NESTED CLASS
    //

    private interface ItemClickListener {
        void onItemClick(int position);
    }

    private class ItemState {
        ThemeItem item;
        int position;
        boolean selected;
        boolean checked;
    }

    private class ThemeItem {
        /**
         * -1 means no type has been assigned yet.
         */
        int type = -1;
        int index;
        ThemeInfo theme;
        String packageName;
        long timestamp;

        ThemeItem() {
        }

        /**
         * A field-by-field copy. The theme object is shared with other, not duplicated.
         */
        ThemeItem(ThemeItem other) {
            this.type = other.type;
            this.index = other.index;
            this.theme = other.theme;
            this.packageName = other.packageName;
            this.timestamp = other.timestamp;
        }
    }

    private abstract class PreviewLoader {

        /**
         * @param item      수정 목표 아이템
         * @param themeData 모양 테마의 ID
         * @param width     preview 이미지의 폭
         * @param height    preview 이미지의 높이
         * @param stretch   preview를 이미지의 크기에 맞춰 변형 할 것인가 (비율을 맞출 것인가 여부)
         * @return preview
         */
        abstract public Bitmap getPreview(ThemeItem item, String themeData, int width, int height,
                                          boolean stretch);
    }

    private class ThemePreviewLoader extends PreviewLoader {

        @Override
        @Nullable
        public Bitmap getPreview(ThemeItem item, String themeData, int width, int height,
                                 boolean stretch) {
            // Types 1 and 2 get no preview at all, not even the "no preview" fallback below.
            if (item.type == 2 || item.type == 1) {
                return null;
            }

            Bitmap preview = null;
            if (item.theme != null) {
                // load specific preview of the given item.theme
                Bitmap sourceBitmap = null;
                // Try the preview for the given themeData first, then fall back to the theme's
                // default preview.
                if (themeData != null) {
                    sourceBitmap = themeHelper.getThemeManager()
                                              .getPreview(item.theme, themeData, width, height);
                }

                if (sourceBitmap == null) {
                    sourceBitmap = themeHelper.getThemeManager()
                                              .getPreview(item.theme, width, height);
                }

                // The result is always a new width x height ARGB_8888 bitmap, whatever size the
                // source was.
                if (sourceBitmap != null) {
                    try {
                        preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError e) {
                        LogUtil.w("ThemeSettingActivity", "Failed to create bitmap. Returning null", e);
                        // On out-of-memory this returns null directly and skips the labeled "no
                        // preview" fallback.
                        return preview;
                    }
                    Canvas c = new Canvas(preview);
                    float w = (float) width / sourceBitmap.getWidth();
                    float h = (float) height / sourceBitmap.getHeight();

                    if (stretch) {
                        c.drawBitmap(sourceBitmap, null, new Rect(0, 0, width, height), null);
                    } else {
                        // Fit mode uses the smaller scale and centers the image. For example, a
                        // 200x100 source into 100x100 gives w=0.5 and h=1, so s=0.5, and it is
                        // translated by (0, 25).
                        float s = (w < h) ? w : h;
                        c.save();
                        c.translate((width - sourceBitmap.getWidth() * s) / 2,
                                    (height - sourceBitmap.getHeight() * s) / 2);
                        c.scale(s, s);
                        c.drawBitmap(sourceBitmap, 0, 0, null);
                        c.restore();
                    }

                    // The source bitmap is recycled here, so it must not be used after this call.
                    sourceBitmap.recycle();
                    // Detaches the canvas from the returned bitmap.
                    c.setBitmap(null);
                }
            }

            if (preview == null) {
                Resources res = getResources();
                preview = createLabeledIcon(width, height,
                                            res.getString(R.string.setting_theme_no_preview_img_msg),
                                            res.getDrawable(R.drawable.btn_livewallpaper_nor), null,
                                            0);
            }

            return preview;
        }
    }

    private class StepController {
        protected int stepIndex = -1;
        /**
         * The base controller has 5 steps. A stepIndex of -1 means no step has been shown yet.
         */
        protected int stepCount = 5;

        /**
         * Two entries per step. Entry step*2 is the image shown next to that step, and step*2+1 is
         * the image shown when it is the current step.
         */
        protected int[] stepDrawables = new int[]{
                R.drawable.lev_01_02, R.drawable.lev_01_03, // 0
                R.drawable.lev_02_01, R.drawable.lev_02_02, // 1
                R.drawable.lev_03_01, R.drawable.lev_03_02, // 2
                R.drawable.lev_04_01, R.drawable.lev_04_02, // 3
                R.drawable.lev_05_01, R.drawable.lev_05_02, // 4
        };

        public StepController() {
        }

        public void onTouchDown() {
        }

        public void onTouchStepChanged(int index) {
        }

        protected View.OnTouchListener touchListener = new View.OnTouchListener() {

            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A vertical drag moves one step per touchSlop of travel. Dragging down lowers the
                // index and dragging up raises it. downY is reset after each step, so a long drag
                // can pass several steps.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();

                        StepController.this.onTouchDown();

                        break;
                    case MotionEvent.ACTION_MOVE:
                        float moveX = event.getY();
                        int dp = (int) (moveX - downY);
                        if (Math.abs(dp) > touchSlop) {
                            int np;
                            if (dp > 0) {
                                np = stepIndex - 1;
                            } else {
                                np = stepIndex + 1;
                            }
                            // Clamped to [0, stepCount-1], so dragging past either end changes
                            // nothing.
                            if (np < 0) {
                                np = 0;
                            } else if (np >= stepCount) {
                                np = stepCount - 1;
                            }
                            if (stepIndex != np) {
                                setStepView(np);
                                StepController.this.onTouchStepChanged(np);
                            }
                            downY = moveX;
                        }
                        break;
                    default:
                        break;
                }
                // Every event is consumed while the listener is attached.
                return true;
            }

        };

        /**
         * These field initializers read diyPreview, so diyPreview must be set before any
         * controller is constructed.
         */
        protected LinearLayout stepContainer = (LinearLayout) diyPreview
                .findViewById(R.id.diy_preview_filter_step);
        protected View stepView1 = stepContainer.findViewById(R.id.step1);
        protected View stepView2 = stepContainer.findViewById(R.id.step2);
        protected View stepView3 = stepContainer.findViewById(R.id.step3);
        protected View stepView4 = stepContainer.findViewById(R.id.step4);
        protected View stepView5 = stepContainer.findViewById(R.id.step5);

        protected int touchSlop = (int) (30 * getResources().getDisplayMetrics().density);

        public void setStepView(int step) {
            if (step < 0 || step >= stepCount) {
                return;
            }

            stepIndex = step;

            // The outer views are hidden near the ends. stepView1 is hidden for steps 0 and 1, and
            // stepView5 is hidden for the last two steps.
            stepView1.setVisibility(step < 2 ? View.INVISIBLE : View.VISIBLE);
            stepView5.setVisibility(step < stepCount - 2 ? View.VISIBLE : View.INVISIBLE);
            stepView2.setBackgroundDrawable(
                    step - 1 < 0 ? null : getResources().getDrawable(stepDrawables[(step - 1) * 2])
                                                    );
            stepView3.setBackgroundResource(stepDrawables[step * 2 + 1]);
            stepView4.setBackgroundDrawable(
                    step + 1 < stepCount ? getResources().getDrawable(stepDrawables[(step + 1) * 2])
                    : null
                                                                          );

        }

        public void setStepControllerEnabled(boolean enabled) {
            stepContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
            // The touch listener is set on diyPreview itself, so enabling one controller replaces
            // any other controller's listener.
            diyPreview.setOnTouchListener(enabled ? touchListener : null);
        }
    }

    private class AllAppsBgOpacityStep extends StepController {
        private float stepRatio = 0.1f;

        private final int[] opacityDrawables = new int[]{
                R.drawable.lev_00_01, R.drawable.lev_00_02, // 0
                R.drawable.lev_01_02, R.drawable.lev_01_03, // 1
                R.drawable.lev_02_01, R.drawable.lev_02_02, // 2
                R.drawable.lev_03_01, R.drawable.lev_03_02, // 3
                R.drawable.lev_04_01, R.drawable.lev_04_02, // 4
                R.drawable.lev_05_01, R.drawable.lev_05_02, // 5
                R.drawable.lev_06_01, R.drawable.lev_06_02, // 6
                R.drawable.lev_07_01, R.drawable.lev_07_02, // 7
                R.drawable.lev_08_01, R.drawable.lev_08_02, // 8
                R.drawable.lev_09_01, R.drawable.lev_09_02, // 9
                R.drawable.lev_10_01, R.drawable.lev_10_02 // 10
        };

        public AllAppsBgOpacityStep() {
            super();
            // Starts at step 3, which is 30 percent opacity.
            stepIndex = (int) (0.3f / stepRatio);
            stepCount = 11;
            stepDrawables = opacityDrawables;
        }

        public void setOpacity(int opacity) {
            // Converts a 0..100 percent into a step. For example, 30 gives step 3. Values that map
            // outside 0..10 are ignored by setStepView.
            setStepView((int) ((float) opacity / 100 / stepRatio));
        }

        @Override
        public void onTouchStepChanged(int index) {

            if (index < 0 || index >= stepCount) {
                return;
            }

            if (themePreview != null) {
                // Step i gives alpha 255*0.1*i and a setting of 10*i percent. For example, step 3
                // gives alpha 76 and 30.
                themePreview.setAllAppsBgAlpha((int) (255 * stepRatio * index));
            }
            currentSettings.allappsBgOpacity = (int) (100 * stepRatio * index);
            applySettingData(currentSettings);
        }

        public void initAllAppsBgOpacityStepView(boolean enable) {
            if (enable) {
                setStepControllerEnabled(true);
                // Re-shows the last step that was set, not the value in currentSettings.
                setStepView(stepIndex);
            } else {
                setStepControllerEnabled(false);
            }
        }

    }

    private class DiyOpacityStep extends StepController {
        private float stepRatio;

        private final int[] opacityDrawables = new int[]{
                R.drawable.lev_00_01, R.drawable.lev_00_02, // 0
                R.drawable.lev_01_02, R.drawable.lev_01_03, // 1
                R.drawable.lev_02_01, R.drawable.lev_02_02, // 2
                R.drawable.lev_03_01, R.drawable.lev_03_02, // 3
                R.drawable.lev_04_01, R.drawable.lev_04_02, // 4
                R.drawable.lev_05_01, R.drawable.lev_05_02, // 5
                R.drawable.lev_06_01, R.drawable.lev_06_02, // 6
                R.drawable.lev_07_01, R.drawable.lev_07_02, // 7
                R.drawable.lev_08_01, R.drawable.lev_08_02, // 8
                R.drawable.lev_09_01, R.drawable.lev_09_02, // 9
                R.drawable.lev_10_01, R.drawable.lev_10_02 // 10
        };

        public DiyOpacityStep() {
            super();
            stepIndex = 0;
            stepCount = 11;
            stepDrawables = opacityDrawables;
            stepRatio = 0.1f;
        }

        public void setOpacity(int opacity) {
            // The scale is inverted: step 0 is fully opaque. For example, an opacity of 70 gives
            // step 3.
            setStepView((int) ((float) (100 - opacity) / 100 / stepRatio));
        }

        @Override
        public void onTouchStepChanged(int index) {
            if (index < 0 || index >= stepCount) {
                return;
            }

            if (themePreview != null) {
                // Step i gives alpha 255*0.1*(10-i) and an opacity of 10*(10-i) percent. For
                // example, step 0 gives 255 and 100, and step 10 gives 0 and 0.
                themePreview.setDrawableAlpha((int) (255 * stepRatio * (stepCount - index - 1)));
            }
            currentSettings.opacity = (int) (100 * stepRatio * (stepCount - index - 1));
            applySettingData(currentSettings);
            // An analytics event is sent on every step change during a drag, not once per gesture.
            AnalyticsTracker.sendEvent(ThemeSettingActivity.this, "DIY icon", "transparency");
        }

        public void initOpacityStepView(boolean enable) {
            if (enable) {
                setStepControllerEnabled(true);
                setStepView(stepIndex);
            } else {
                setStepControllerEnabled(false);
            }
        }

    }

    private class AllAppsBackgroundSetting extends WallpaperPreviewLoader {
        public AllAppsBackgroundSetting() {
            super();
            themeKey = "allapps_bg";
        }
    }

    private View previewPage;
    private View header;
    private View previewImage;
    private View appsPanel;
    private View bgPanel;
    private View footerView;
    private TextView titleText;
    private CheckBox optionCheck;
    private ImageView iconImage;

    private ThemePreview themePreview;
    private ThemePreview diyPreview;

    private ThemeHelper themeHelper;

    private SettingData currentSettings;

}
