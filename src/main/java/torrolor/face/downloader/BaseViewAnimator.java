/*
 * Abstract animation base: animate only calls the subclass hook, which fills animatorSet for the
 * given view.
 */
package torrolor.face.downloader;

import android.animation.AnimatorSet;
import android.view.View;

/**
 * One animation of a view: a subclass puts its animators into animatorSet, and ViewAnimation
 * sets the timing and starts the set.
 */
public abstract class BaseViewAnimator {

    protected AnimatorSet animatorSet = new AnimatorSet();
    /**
     * Package-private timing values; nothing in this class copies them into animatorSet.
     */
    long duration;
    int repeatCount;
    int repeatMode;

    protected abstract void animateView(View view);

    /** Prepares the set for the view without starting it. */
    void animate(View view) {
        animateView(view);
    }
}
