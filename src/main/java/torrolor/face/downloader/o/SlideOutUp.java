/*
 * Builds an exit animation that shrinks and fades the view out while sliding it up off the
 * parent's top.
 */
package torrolor.face.downloader.o;

import android.animation.ObjectAnimator;
import android.view.View;

import torrolor.face.downloader.BaseViewAnimator;

public final class SlideOutUp extends BaseViewAnimator {

    @Override
    protected final void animateView(final View view)
    {
        // Alpha holds at 1 until halfway; the view dips 60px down, then moves by -bottom so its
        // bottom edge ends at the parent's top.
        animatorSet.playTogether(
		    ObjectAnimator.ofFloat( view, "alpha",  new float[] {  1, 1, 0.0f}),
            ObjectAnimator.ofFloat( view, "scaleX", new float[] {   1, 0.475F ,  0.1f } ),
            ObjectAnimator.ofFloat( view, "scaleY", new float[] {   1 , 0.475F ,  0.1f} ),
            ObjectAnimator.ofFloat( view, "translationY", new float[] { 0 , 60F,  -view.getBottom()} )
        );
    }
}
