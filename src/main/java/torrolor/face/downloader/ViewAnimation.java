/*
 * Builds and starts a property animation on a view from settings collected in a Builder. A Builder
 * is made from an AnimationType, whose animator it takes once. Its defaults are 1000 ms duration,
 * no delay, no repeat, restart mode and unset pivots. attachView copies those settings into a
 * ViewAnimation and lets the animator set up its animations for the view. It then sets the pivots,
 * pushes timing, repeat, interpolator and listeners onto the animator's AnimatorSet, starts it,
 * and returns a handle holding the animator and view.
 */
package torrolor.face.downloader;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ViewAnimation
{
    private View view;
    private BaseViewAnimator animator;
    private long duration;
    private long startDelay;
    private boolean flag;
    private int repeatCount;
    private int repeatMode;
    private Interpolator interpolator;
    private float pivotX;
    private float pivotY;
    private List<Animator.AnimatorListener> listeners;

    /**
     * Copies each builder field by reference, so the listeners list is the Builder's own list, not
     * a copy.
     */
    private ViewAnimation(Builder builder)
    {
        this.animator = builder.animator;
        this.duration = builder.duration;
        this.startDelay = builder.startDelay;
        this.flag = builder.flag;
        this.repeatCount = builder.repeatCount;
        this.repeatMode = builder.repeatMode;
        this.interpolator = builder.interpolator;
        this.pivotX = builder.pivotX;
        this.pivotY = builder.pivotY;
        this.listeners = builder.listeners;
        this.view = builder.view;
    }

    /**
     * Each call makes a new Builder, which asks the type for its animator exactly once.
     */
    public static ViewAnimation.Builder newBuilder(AnimationType type)
    {
        return new ViewAnimation.Builder(type);
    }

    /**
     * Returned by attachView; holds the animator and view the animation was started on.
     */
    public static final class AnimatorHandle
    {
        private View view;
        private BaseViewAnimator animator;

        private AnimatorHandle(BaseViewAnimator animator, View view)
        {
            this.view = view;
            this.animator = animator;
        }
    }

    public static final class Builder
    {
        BaseViewAnimator animator;
        long duration;
        long startDelay;
        boolean flag;
        int repeatCount;
        int repeatMode;
        Interpolator interpolator;
        float pivotX;
        float pivotY;
        List<Animator.AnimatorListener> listeners;
        View view;

        /**
         * A repeatCount of 0 means each child animation plays once; Float.MAX_VALUE pivots mean
         * "unset".
         */
        private Builder(AnimationType type)
        {
            this.listeners = new ArrayList();
            this.duration = 1000L;
            this.startDelay = 0L;
            this.flag = false;
            this.repeatCount = 0;
            this.repeatMode = ValueAnimator.RESTART;
            this.pivotX = Float.MAX_VALUE;
            this.pivotY = Float.MAX_VALUE;
            this.animator = type.getAnimator();
        }

        public final ViewAnimation.AnimatorHandle attachView(View view)
        {
            this.view = view;
            // The view must be stored before the constructor runs, because the constructor reads
            // builder.view.
            ViewAnimation animation = new ViewAnimation(this);
            // Runs before the pivot, timing and repeat steps, so those steps act on whatever the
            // animator's set holds after animate.
            animation.animator.animate(animation.view);
            // Float.MAX_VALUE marks an unset pivot: use the view's center instead
            if (animation.pivotX == Float.MAX_VALUE) {
                // Uses the measured size, e.g. a measured width of 200 gives pivotX 100; an
                // unmeasured view measures 0, giving pivot 0.
                ViewCompat.setPivotX(animation.view, animation.view.getMeasuredWidth() / 2.0F);
            } else {
                animation.view.setPivotX(animation.pivotX);
            }

            if (animation.pivotY == Float.MAX_VALUE) {
                ViewCompat.setPivotY(animation.view, animation.view.getMeasuredHeight() / 2.0F);
            } else {
                animation.view.setPivotY(animation.pivotY);
            }

            BaseViewAnimator baseAnimator = animation.animator;
            baseAnimator.duration = animation.duration;
            baseAnimator.repeatCount = animation.repeatCount;
            baseAnimator.repeatMode = animation.repeatMode;
            Interpolator interpolator = animation.interpolator;
            baseAnimator.animatorSet.setInterpolator(interpolator);
            long delay = animation.startDelay;
            baseAnimator.animatorSet.setStartDelay(delay);
            Iterator iterator;
            // With an empty list the loop is skipped and no listener is added.
            if (animation.listeners.size() > 0) {
                iterator = animation.listeners.iterator();

                while(iterator.hasNext()) {
                    Animator.AnimatorListener listener = (Animator.AnimatorListener)iterator.next();
                    // Removed first, so a second attachView on this Builder adds each listener once.
                    animation.animator.animatorSet.removeListener(listener);
                    animation.animator.animatorSet.addListener(listener);
                }
            }

            // An AnimatorSet has no repeat setting of its own, so repeat is applied to each child
            // ValueAnimator; other child types keep their own repeat settings.
            iterator = baseAnimator.animatorSet.getChildAnimations().iterator();

            while(iterator.hasNext()) {
                Animator child = (Animator)iterator.next();
                if (child instanceof ValueAnimator) {
                    ValueAnimator valueAnimator = (ValueAnimator)child;
                    valueAnimator.setRepeatCount(baseAnimator.repeatCount);
                    valueAnimator.setRepeatMode(baseAnimator.repeatMode);
                }
            }

            // AnimatorSet.setDuration overrides every child's duration, so each child runs the
            // full duration (1000 ms by default) rather than a share of it.
            baseAnimator.animatorSet.setDuration(baseAnimator.duration);
            // Starts only after every setting is applied; with the default delay of 0 it begins at
            // once.
            baseAnimator.animatorSet.start();
            return new ViewAnimation.AnimatorHandle(animation.animator, this.view);
        }
    }
}
