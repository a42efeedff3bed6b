package torrolor.face.downloader.o;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import torrolor.face.downloader.BaseViewAnimator;

public final class SlideOutDown extends BaseViewAnimator {

    @Override
	protected final void animateView(View view)
    {
    	    // The parent must be a ViewGroup, or the cast throws.
    	    ViewGroup parent = (ViewGroup)view.getParent();
        // This is the distance from the view's top to the parent's bottom. For example, 1000 - 300
        // = 700px.
        int distance = parent.getHeight() - view.getTop();
    		// Alpha holds at 1 for the first half, and the view dips 60px up before dropping by distance.
    		animatorSet.playTogether(
            ObjectAnimator.ofFloat( view, "alpha", new float[] {  1f,  1f, 0.0f}),
            ObjectAnimator.ofFloat( view, "scaleX",new float[] { 1.0F, 0.475F, 0.1f}),
            ObjectAnimator.ofFloat( view, "scaleY", new float[] { 1F, 0.475F, 0.1f}),
            ObjectAnimator.ofFloat( view, "translationY",  new float[] { 0 , -60F, distance} )
        );
    }
}
