/*
 * Builds an entrance animation that fades the view in from transparent while scaling it from 45%
 * to full size, with all three changes running together.
 */
package torrolor.face.downloader.n;

import android.animation.ObjectAnimator;
import android.view.View;

import torrolor.face.downloader.BaseViewAnimator;

public final class ZoomIn extends BaseViewAnimator
{
    @Override
    public final void animateView( final View view ) {

        animatorSet.playTogether(
                ObjectAnimator.ofFloat( view, "scaleX", new float[] { 0.45f, 1F} ),
                ObjectAnimator.ofFloat( view, "scaleY", new float[] { 0.45f, 1F} ),
                ObjectAnimator.ofFloat( view, "alpha",  new float[] {  0f,   1f } )
        );
    }
}
