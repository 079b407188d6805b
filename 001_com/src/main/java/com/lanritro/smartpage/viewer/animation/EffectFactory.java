/*
 * Maps a weather string to the animation controller for it, building a new controller around the
 * given view on every call; the comparisons are exact and case-sensitive.
 */
package com.lanritro.smartpage.viewer.animation;

import android.view.View;

public class EffectFactory {

    public static AnimationController create(String weather, View animatedArea) {
        if ("Muddy".equals(weather)) {
            return new CloudAnimation(animatedArea);
        } else if ("Lightning".equals(weather)) {
            return new LightningAnimation(animatedArea);
        } else if ("Rain".equals(weather)) {
            return new BounceWaveAnimator(animatedArea);
        } else if ("Snow".equals(weather)) {
            return new SnowEffect(animatedArea);
        } else if ("RainOrSnow".equals(weather)) {
            return new PulseSlideAnimator(animatedArea);
        } else if ("ThunderStorm".equals(weather)) {
            return new BlinkBounceAnimator(animatedArea);
        } else {
            // Unknown or null strings fall back to the same cloud animation as "Muddy"; null does
            // no harm because equals is called on the literal.
            return new CloudAnimation(animatedArea);
        }
    }

}
