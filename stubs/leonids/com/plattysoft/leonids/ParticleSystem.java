// Stand-in for Leonids' com.plattysoft.leonids.ParticleSystem, a small particle animation: emit() adds
// particles, ImageViews of the drawable, to the parent view (the ViewGroup with parentViewId in the
// activity), starting at the centre of the emitter view, at the rate given, until maxParticles have
// been emitted. Each particle gets a random speed and direction from the set ranges (speed in dp per
// ms, angle in degrees, 0 = right, 90 = down), is pushed by the set acceleration (dp per ms², at its
// angle), has a random scale from the set range, fades out over the last fade-out time of its life
// and is removed when its time to live is over. A Handler loop on the main thread moves the particles
// about 30 times a second; it ends when the last particle is gone.
package com.plattysoft.leonids;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ParticleSystem {
    private static final long FRAME_MILLIS = 33;

    private final Activity activity;
    private final ViewGroup parentView;
    private final int maxParticles;
    private final int drawableRes;
    private final long timeToLive;
    private final float dpToPx;
    private final Random random = new Random();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Particle> particles = new ArrayList<>();

    private float speedMin;
    private float speedMax;
    private int minAngle;
    private int maxAngle;
    private float accelerationX;
    private float accelerationY;
    private long fadeOutMillis;
    private float scaleMin = 1f;
    private float scaleMax = 1f;

    private float originX;
    private float originY;
    private int particlesPerSecond;
    private long emitStart;
    private int emitted;

    public ParticleSystem(Activity activity, int maxParticles, int drawableRes, long timeToLive, int parentViewId) {
        this.activity = activity;
        this.parentView = (ViewGroup) activity.findViewById(parentViewId);
        this.maxParticles = maxParticles;
        this.drawableRes = drawableRes;
        this.timeToLive = timeToLive;
        this.dpToPx = activity.getResources().getDisplayMetrics().density;
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        this.accelerationX = (float) (acceleration * Math.cos(Math.toRadians(angle)));
        this.accelerationY = (float) (acceleration * Math.sin(Math.toRadians(angle)));
        return this;
    }

    public ParticleSystem setFadeOut(long millis) {
        this.fadeOutMillis = millis;
        return this;
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        this.scaleMin = minScale;
        this.scaleMax = maxScale;
        return this;
    }

    public void emit(View emitter, int particlesPerSecond) {
        int[] parentLocation = new int[2];
        int[] emitterLocation = new int[2];
        parentView.getLocationInWindow(parentLocation);
        emitter.getLocationInWindow(emitterLocation);
        this.originX = emitterLocation[0] - parentLocation[0] + emitter.getWidth() / 2f;
        this.originY = emitterLocation[1] - parentLocation[1] + emitter.getHeight() / 2f;
        this.particlesPerSecond = particlesPerSecond;
        this.emitStart = SystemClock.uptimeMillis();
        this.emitted = 0;
        handler.removeCallbacks(frame);
        handler.post(frame);
    }

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            long due = Math.min(maxParticles, 1 + (now - emitStart) * particlesPerSecond / 1000);
            while (emitted < due) {
                particles.add(new Particle(now));
                emitted++;
            }
            for (Iterator<Particle> it = particles.iterator(); it.hasNext(); ) {
                Particle particle = it.next();
                if (!particle.update(now)) {
                    parentView.removeView(particle.view);
                    it.remove();
                }
            }
            if (emitted < maxParticles || !particles.isEmpty()) {
                handler.postDelayed(this, FRAME_MILLIS);
            }
        }
    };

    private final class Particle {
        final ImageView view;
        final long start;
        final float speedX;
        final float speedY;
        final float halfWidth;
        final float halfHeight;

        Particle(long start) {
            this.start = start;
            this.view = new ImageView(activity);
            view.setImageResource(drawableRes);
            float scale = scaleMin + random.nextFloat() * (scaleMax - scaleMin);
            view.setScaleX(scale);
            view.setScaleY(scale);
            float speed = (speedMin + random.nextFloat() * (speedMax - speedMin)) * dpToPx;
            double angle = Math.toRadians(minAngle + random.nextInt(maxAngle - minAngle + 1));
            this.speedX = (float) (speed * Math.cos(angle));
            this.speedY = (float) (speed * Math.sin(angle));
            this.halfWidth = view.getDrawable() != null ? view.getDrawable().getIntrinsicWidth() / 2f : 0f;
            this.halfHeight = view.getDrawable() != null ? view.getDrawable().getIntrinsicHeight() / 2f : 0f;
            parentView.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            update(start);
        }

        /** Moves the particle to where it is at time now; false once its time to live is over. */
        boolean update(long now) {
            long age = now - start;
            if (age >= timeToLive) {
                return false;
            }
            view.setX(originX - halfWidth + speedX * age + accelerationX * dpToPx * age * age / 2f);
            view.setY(originY - halfHeight + speedY * age + accelerationY * dpToPx * age * age / 2f);
            long left = timeToLive - age;
            view.setAlpha(fadeOutMillis > 0 && left < fadeOutMillis ? (float) left / fadeOutMillis : 1f);
            return true;
        }
    }
}
