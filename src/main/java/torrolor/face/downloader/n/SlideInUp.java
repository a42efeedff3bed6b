/*
 * Builds an entrance animation that grows and fades the view in while it rises from below the
 * parent into place.
 */
package torrolor.face.downloader.n;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import torrolor.face.downloader.BaseViewAnimator;

public final class SlideInUp extends BaseViewAnimator
{

    @Override
public final void animateView( View view)
    {
        ViewGroup parent = (ViewGroup)view.getParent();
        // This is the gap from the view's top to the parent's bottom, so the view starts with its
        // top on the parent's bottom edge; for example height 1920 and top 400 give 1520.
        int distance = parent.getHeight() - view.getTop();

        // The view rises 60px past rest, then settles at 0.
        animatorSet.playTogether(

                ObjectAnimator.ofFloat( view, "alpha", new float[] {  0f,  1f, 1.0f}),
                ObjectAnimator.ofFloat( view, "scaleX",new float[] { 0.1F, 0.475F, 1.0f}),
                ObjectAnimator.ofFloat( view, "scaleY", new float[] { 0.1F, 0.475F, 1.0f}),
                ObjectAnimator.ofFloat( view, "translationY",  new float[] { distance, -60F, 0f} )
        );
    }
}
