/*
 * Builds an exit animation that shrinks the view to 0.1 scale and fades it out while sliding it
 * off to the left.
 */
package torrolor.face.downloader.o;

import android.animation.ObjectAnimator;
import android.view.View;

import torrolor.face.downloader.BaseViewAnimator;

public final class SlideOutLeft extends BaseViewAnimator
{
    public SlideOutLeft() {}

    @Override
    protected final void animateView( final View view )
    {
        // Alpha holds at 1 until halfway; the view nudges 42px right, then moves by -right so its
        // right edge ends on the parent's left edge.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat( view, "alpha",  new float[] {  1, 1, 0.0f}),
                ObjectAnimator.ofFloat( view, "scaleX", new float[] {   1, 0.475F ,  0.1f } ),
                ObjectAnimator.ofFloat( view, "scaleY", new float[] {   1 , 0.475F ,  0.1f} ),
                ObjectAnimator.ofFloat( view, "translationX", new float[] { 0 , 42F,  -view.getRight()} )
        );
    }
}
