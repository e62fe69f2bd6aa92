/*
 * Drives a WaveView with two endless animations played together: a horizontal wave shift and a
 * slowly swelling amplitude. startAnimation shows the wave and starts both animations, and
 * stopAnimation ends them without hiding the wave.
 */
package com.Belnofen.WoodenLetter.feature;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.gelitenight.waveview.library.WaveView;

import java.util.ArrayList;
import java.util.List;

public class WaveAnimation
{
    private AnimatorSet animatorSet;
    private WaveView waveView;

    public WaveAnimation(WaveView waveView)
    {
        this.waveView = waveView;
        setupAnimators();
    }

    private void setupAnimators()
    {
        List<Animator> animators = new ArrayList<>();

        // Shift ratio runs from 0 to 1 every 1000 ms and then restarts, and the linear
        // interpolator keeps the scroll at a constant speed.
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);

        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);

        waveShiftAnim.setDuration(1000);

        waveShiftAnim.setInterpolator(new LinearInterpolator());

        animators.add(waveShiftAnim);

        // Amplitude rises from 0.0001 to 0.06 over 5000 ms and then falls back in REVERSE mode, so
        // one full swell lasts 10 seconds.
        ObjectAnimator amplitudeAnim = ObjectAnimator.ofFloat(waveView, "amplitudeRatio", 0.0001f, 0.06f);

        amplitudeAnim.setRepeatCount(ValueAnimator.INFINITE);

        amplitudeAnim.setRepeatMode(ValueAnimator.REVERSE);

        amplitudeAnim.setDuration(5000);

        amplitudeAnim.setInterpolator(new LinearInterpolator());

        animators.add(amplitudeAnim);

        animatorSet = new AnimatorSet();

        animatorSet.playTogether(animators);
    }

    public void startAnimation()
    {
        waveView.setShowWave(true);
        if (animatorSet != null)
        {
            animatorSet.start();
        }
    }

    public void stopAnimation()
    {
        if (animatorSet != null)
        {
            // end() jumps the animators to their end values.
            animatorSet.end();
        }
    }

}
