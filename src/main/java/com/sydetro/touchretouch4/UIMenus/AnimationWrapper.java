/*
 * Wraps another Animation so that every overridden Animation method is forwarded to it, while
 * adding three hook methods that subclasses can override to react to its start, repeat and end.
 * The wrapped animation's listener is replaced by an adapter that first calls these hooks and then
 * the caller's listener. When one wrapper is built around another, the inner wrapper's listener is
 * carried over, so both sets of hooks and the original listener keep firing. Two methods reach
 * Animation through reflection, and they print and swallow any error.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.content.Context;
import android.graphics.RectF;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

import java.lang.reflect.Method;

public class AnimationWrapper extends Animation {

    /**
     * Target of every overridden method below; the overridden setters change only this instance,
     * not the fields the wrapper inherits from Animation.
     */
    private Animation m_animation;
    /**
     * The listener last passed to setAnimationListener, possibly null; it is kept so that a
     * wrapper built around this one can take it over.
     */
    private Animation.AnimationListener m_listener;

    public AnimationWrapper(Animation animation){
        this.m_animation = animation;
        // When wrapping another wrapper, its listener is copied before a new adapter is installed
        // on it below, so that listener is not lost; for any other animation m_listener stays
        // null.
        if (animation instanceof AnimationWrapper){
            this.m_listener = ((AnimationWrapper) animation).getAnimationListener();
        }

        // Called even when the listener is null, so the hook methods fire from the first run.
        setAnimationListener(m_listener);
    }

    protected Animation.AnimationListener getAnimationListener()
    {
        return this.m_listener;
    }

    /**
     * Replaces the wrapped animation's listener with an adapter, so any listener set directly on
     * the wrapped animation earlier is dropped. For each event the adapter calls this wrapper's
     * hook first and then the given listener, which receives the wrapped animation that raised the
     * event, not this wrapper.
     */
    public void setAnimationListener(final Animation.AnimationListener listener){
        this.m_listener = listener;
        this.m_animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                AnimationWrapper.this.onAnimationStart();
                if (listener != null)
                    listener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                AnimationWrapper.this.onAnimationRepeat();
                if (listener != null)
                    listener.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationWrapper.this.onAnimationEnd();
                if (listener != null)
                    listener.onAnimationEnd(animation);
            }
        });
    }

    /**
     * Empty hooks for subclasses; each runs before the external listener's matching callback.
     */
    public void onAnimationStart(){
    }

    public void onAnimationRepeat(){
    }

    public void onAnimationEnd(){
    }

    /**
     * From here on, each override only delegates; state such as duration, fill and repeat lives in
     * the wrapped animation.
     */
    @Override
    public void cancel() {
        m_animation.cancel();
    }

    @Override
    public long computeDurationHint() {
        return m_animation.computeDurationHint();
    }

    @Override
    public int getBackgroundColor() {
        return m_animation.getBackgroundColor();
    }

    @Override
    public boolean getDetachWallpaper() {
        return m_animation.getDetachWallpaper();
    }

    @Override
    public long getDuration() {
        return m_animation.getDuration();
    }

    @Override
    public boolean getFillAfter() {
        return m_animation.getFillAfter();
    }

    @Override
    public boolean getFillBefore() {
        return m_animation.getFillBefore();
    }

    @Override
    public Interpolator getInterpolator() {
        return m_animation.getInterpolator();
    }

    @Override
    public int getRepeatCount() {
        return m_animation.getRepeatCount();
    }

    @Override
    public int getRepeatMode() {
        return m_animation.getRepeatMode();
    }

    @Override
    public long getStartOffset() {
        return m_animation.getStartOffset();
    }

    @Override
    public long getStartTime() {
        return m_animation.getStartTime();
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation, float scale) {
        return m_animation.getTransformation(currentTime, outTransformation, scale);
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        return m_animation.getTransformation(currentTime, outTransformation);
    }

    @Override
    public int getZAdjustment() {
        return m_animation.getZAdjustment();
    }

    @Override
    public boolean hasEnded() {
        return m_animation.hasEnded();
    }

    @Override
    public boolean hasStarted() {
        return m_animation.hasStarted();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        m_animation.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean isFillEnabled() {
        return m_animation.isFillEnabled();
    }

    @Override
    public boolean isInitialized() {
        return m_animation.isInitialized();
    }

    @Override
    public void reset() {
        m_animation.reset();
    }

    @Override
    public void restrictDuration(long durationMillis) {
        m_animation.restrictDuration(durationMillis);
    }

    @Override
    public void scaleCurrentDuration(float scale) {
        m_animation.scaleCurrentDuration(scale);
    }

    @Override
    public void setBackgroundColor(int bg) {
        m_animation.setBackgroundColor(bg);
    }

    @Override
    public void setDetachWallpaper(boolean detachWallpaper) {
        m_animation.setDetachWallpaper(detachWallpaper);
    }

    @Override
    public void setDuration(long durationMillis) {
        m_animation.setDuration(durationMillis);
    }

    @Override
    public void setFillAfter(boolean fillAfter) {
        m_animation.setFillAfter(fillAfter);
    }

    @Override
    public void setFillBefore(boolean fillBefore) {
        m_animation.setFillBefore(fillBefore);
    }

    @Override
    public void setFillEnabled(boolean fillEnabled) {
        m_animation.setFillEnabled(fillEnabled);
    }

    @Override
    public void setInterpolator(Context context, int resID) {
        m_animation.setInterpolator(context, resID);
    }

    @Override
    public void setInterpolator(Interpolator i) {
        m_animation.setInterpolator(i);
    }

    @Override
    public void setRepeatCount(int repeatCount) {
        m_animation.setRepeatCount(repeatCount);
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        m_animation.setRepeatMode(repeatMode);
    }

    @Override
    public void setStartOffset(long startOffset) {
        m_animation.setStartOffset(startOffset);
    }

    @Override
    public void setStartTime(long startTimeMillis) {
        m_animation.setStartTime(startTimeMillis);
    }

    @Override
    public void setZAdjustment(int zAdjustment) {
        m_animation.setZAdjustment(zAdjustment);
    }

    @Override
    public void start() {
        m_animation.start();
    }

    @Override
    public void startNow() {
        m_animation.startNow();
    }

    @Override
    public boolean willChangeBounds() {
        return m_animation.willChangeBounds();
    }

    @Override
    public boolean willChangeTransformationMatrix() {
        return m_animation.willChangeTransformationMatrix();
    }

    @Override
    public void getInvalidateRegion(int left, int top, int right, int bottom, RectF invalidate,
                                    Transformation transformation) {
        // Calls the public Animation method on the wrapped instance through reflection; invoke
        // dispatches virtually, so an override in the wrapped class runs. The Method is looked up
        // again on every call, and any exception is printed and swallowed, so the caller gets no
        // sign of failure.
        try {
            Class c = Class.forName("android.view.animation.Animation");
            Method m = c.getMethod("getInvalidateRegion",int.class, int.class, int.class,
                    int.class, RectF.class, Transformation.class);
            m.invoke(m_animation, left, top, right, bottom, invalidate, transformation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initializeInvalidateRegion(int left, int top, int right, int bottom) {
        // Same reflective forwarding as getInvalidateRegion, with the same lookup on every call
        // and the same swallowed exceptions.
        try {
            Class c = Class.forName("android.view.animation.Animation");
            Method m = c.getMethod("initializeInvalidateRegion",int.class, int.class, int.class, int.class);
            m.invoke(m_animation, left, top, right, bottom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
