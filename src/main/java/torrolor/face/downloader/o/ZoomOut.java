/*
 * Builds an exit animation that fades the view out and shrinks it to nothing, all in place.
 */
package torrolor.face.downloader.o;

import android.animation.ObjectAnimator;
import android.view.View;

import torrolor.face.downloader.BaseViewAnimator;

public final class ZoomOut extends BaseViewAnimator
{

    @Override
	protected final void animateView( final View view )
    {
        // Alpha reaches 0 at the midpoint, so the view is invisible for the second half while it
        // shrinks from 0.3 to 0.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat( view, "alpha",  new float[] {  1, 0f, 0.0f}),
                ObjectAnimator.ofFloat( view, "scaleX", new float[] {   1, 0.3f,  0.0f } ),
                ObjectAnimator.ofFloat( view, "scaleY", new float[] {   1 , 0.3f ,  0.0f} )
        );
    }

}
