package dravonia.yatoyato.ennlibs.indicator;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 未チェック
 *
 */
public class FrameAniIndicator extends ImageView implements Indicatable {

    private AnimationDrawable mAniDrawable;

    // ================================================================================
    // 構築系
    // ================================================================================

    public FrameAniIndicator(final Context context, final AttributeSet attrs, final int defStyle) {

        super(context, attrs, defStyle);

        this.initialize();
    }

    public FrameAniIndicator(final Context context, final AttributeSet attrs) {

        super(context, attrs);

        this.initialize();
    }

    public FrameAniIndicator(final Context context) {

        super(context);

        this.initialize();
    }

    protected void initialize() {

        // The drawable present at construction must be an AnimationDrawable, or the cast throws
        // ClassCastException. With no drawable when show or hide runs, they throw
        // NullPointerException. A drawable set later is picked up by show and hide.
        this.mAniDrawable = (AnimationDrawable) this.getDrawable();
    }

    // ================================================================================
    // オーバーライドメソッド
    // ================================================================================

    @Override
    public void show() {

        this.mAniDrawable = (AnimationDrawable) this.getDrawable();
        this.mAniDrawable.start();
        this.setVisibility(VISIBLE);
    }

    @Override
    public void hide() {

        this.mAniDrawable = (AnimationDrawable) this.getDrawable();
        this.mAniDrawable.stop();
        this.setVisibility(GONE);
    }
}
