/*
 * Wraps a ProgressBar as an Indicatable, mapping show to VISIBLE and hide to GONE, so the hidden
 * bar also gives up its layout space.
 */
package dravonia.yatoyato.ennlibs.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 未チェック
 *
 */
public class ProgressIndicator extends ProgressBar implements Indicatable {

    private static final String TAG = ProgressIndicator.class.getSimpleName();

    // ================================================================================
    // 構築系
    // ================================================================================

    public ProgressIndicator(final Context context, final AttributeSet attrs, final int defStyle) {

        super(context, attrs, defStyle);

        this.initialize();
    }

    public ProgressIndicator(final Context context, final AttributeSet attrs) {

        super(context, attrs);

        this.initialize();
    }

    public ProgressIndicator(final Context context) {

        super(context);

        this.initialize();
    }

    /**
     * Empty hook run by every constructor after super. An override runs before the subclass's own
     * field initializers, so it cannot rely on them.
     */
    protected void initialize() {

    }

    // ================================================================================
    // オーバーライドメソッド
    // ================================================================================

    @Override
    public void show() {
        this.setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        this.setVisibility(GONE);
    }
}
