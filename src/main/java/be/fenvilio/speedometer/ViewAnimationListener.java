/*
 * Adapts Animation.AnimationListener so that subclasses get the view given at construction with
 * each start and end event. Repeat events are ignored.
 */
package be.fenvilio.speedometer;

import android.view.View;
import android.view.animation.Animation;

/**
 * An AnimationListener that hands the animated view on to its start and end callbacks.
 */
public abstract class ViewAnimationListener implements Animation.AnimationListener
{
    /**
     * Fixed at construction, so one listener instance serves a single view.
     */
    private View view;

    public ViewAnimationListener(View view)
    {
        this.view = view;
    }

    protected abstract void onAnimationStart(View view, Animation animation);

    protected abstract void onAnimationEnd(View view, Animation animation);

    @Override
    public void onAnimationStart(Animation animation)
    {
        onAnimationStart(view, animation);
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        onAnimationEnd(view, animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
}
