package torrolor.face.downloader.o;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import torrolor.face.downloader.BaseViewAnimator;

public final class SlideOutRight extends BaseViewAnimator
{

    @Override
    protected final void animateView( final View view )
    {
        // The parent must be a ViewGroup, or the cast throws.
        ViewGroup parent = (ViewGroup)view.getParent();
        // This is the distance from the view's left to the parent's right. For example, width 1080
        // and left 40 give 1040.
        int distance = parent.getWidth() - view.getLeft();
                // The view nudges 42px left, then slides right by distance. Alpha holds at 1 for the
                // first half.
                animatorSet.playTogether(
                ObjectAnimator.ofFloat( view, "alpha",  new float[] {  1, 1, 0.0f}),
                ObjectAnimator.ofFloat( view, "scaleX",  new float[] {   1, 0.475F ,  0.1f} ),
                ObjectAnimator.ofFloat( view, "scaleY", new float[] {   1 , 0.475F ,  0.1f } ),
                ObjectAnimator.ofFloat( view, "translationX", new float[] { 0 , -42F,  distance} )
        );
    }
}
