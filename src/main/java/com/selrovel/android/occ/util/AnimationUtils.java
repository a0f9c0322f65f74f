/*
 * Builds fade and height animations for views. fadeOutView, fadeInView and slideUpView return
 * animators that the caller must start, while slideDownView starts its own. The end listeners set
 * the visibility the caller passed, so views become hidden or gone only once the animation
 * finishes.
 */
package com.selrovel.android.occ.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class AnimationUtils {
    private static final String ALPHA = "alpha";

    /**
     * viewStateEnd is a View visibility constant applied when the fade ends. Animator.cancel also
     * calls onAnimationEnd, so a cancelled fade still applies it. Alpha stays at 0 afterwards.
     */
    public static Animator fadeOutView(final View view, final int viewStateEnd) {
        Animator anim = ObjectAnimator.ofFloat(view, ALPHA, 1.0f, 0.0f);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(viewStateEnd);
            }
            @Override
            public void onAnimationCancel(Animator animation){}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        return anim;

    }
    public static Animator fadeInView(View view) {
        // Alpha is zeroed before the view is made visible, so the view is not shown opaque before
        // the animator starts.
        view.setAlpha(0.0f);
        view.setVisibility(View.VISIBLE);
        return ObjectAnimator.ofFloat(view, ALPHA, 0.0f, 1.0f);
    }

    public static Animator slideUpView(final ViewGroup viewGroup, int toHeight) {
        // Heights are pixels in the layout params. Each update writes the animated value (0 up to
        // toHeight), and afterwards the view keeps toHeight as a fixed height.
        ValueAnimator va = ValueAnimator.ofInt(0, toHeight);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = viewGroup.getLayoutParams();
                lp.height = (Integer)animation.getAnimatedValue();
                viewGroup.setLayoutParams(lp);
            }
        });
        viewGroup.setVisibility(View.VISIBLE);
        return va;
    }

    public static void slideDownView(final ViewGroup viewGroup, int fromHeight, final int viewStateEnd) {
        ValueAnimator va = ValueAnimator.ofInt(fromHeight, 0);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = viewGroup.getLayoutParams();
                lp.height = (Integer)animation.getAnimatedValue();
                viewGroup.setLayoutParams(lp);
            }
        });
        va.addListener(new ValueAnimator.AnimatorListener(){
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                // This also runs after a cancel, and the height stays at the last value written.
                viewGroup.setVisibility(viewStateEnd);
            }
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        // The animator is neither returned nor kept, so it has to be started here
        va.start();
    }
}
