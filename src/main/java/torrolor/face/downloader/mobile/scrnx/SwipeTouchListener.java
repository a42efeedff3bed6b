package torrolor.face.downloader.mobile.scrnx;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import torrolor.face.downloader.mobile.dot.view.FragSuperPlayer;
import torrolor.face.downloader.mobile.dot.view.LayoutState;
import torrolor.face.downloader.mobile.dot.view.SuperVideoPlayer;
import torrolor.face.downloader.mobile.dot.view.TSuperPlayer;

/**
 * Subclasses override the empty hooks to react to flings and vertical drags.
 */
public class SwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector = new GestureDetector(new SwipeGestureListener());
    private boolean gestureActive, horizontalScroll, isRightSide;

    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
            // Total vertical travel since the gesture began, whereas the distance arguments cover
            // only the latest step.
            final float y = event1.getY() - event2.getY();
            final float x = event1.getX();

            horizontalScroll = (Math.abs(distanceX) >= Math.abs(distanceY));
            final int fullWidth;

            // Picks the width of whichever player layout is active, so the left and right halves
            // match that screen.
            if (LayoutState.state == 1) fullWidth = FragSuperPlayer.screenWidth;
            else if (LayoutState.state == 2) fullWidth = TSuperPlayer.screenWidth;
            else fullWidth = SuperVideoPlayer.screenWidth;
            isRightSide = x > fullWidth * 0.5f;
            gestureActive = false;

            if (!horizontalScroll) {
                // Fraction of the player's size dragged. 300 px on a 1200 px player gives 0.25.
                final float ratioChange = Math.abs(y) / LayoutState.playerSize;
                onVerticalScroll(ratioChange, isRightSide);
            }

            return super.onScroll(event1, event2, distanceX, distanceY);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Consuming the down event is what lets the detector go on to report scrolls and
            // flings.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                        if (diffX > 0) {
                            onFlingRight();
                        } else {
                            onFlingLeft();
                        }
                    }

                    // Not exclusive with the weak check. A 400 px fling at 250 px/s calls
                    // onFlingRight and then onFlingRightStrong.
                    if (Math.abs(diffX) > 300 && Math.abs(velocityX) > 200) {
                        if (diffX > 0) {
                            onFlingRightStrong();
                        } else {
                            onFlingLeftStrong();
                        }
                    }
                } else if (Math.abs(diffY) > 100) {
                    Math.abs(velocityY);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return false;
        }

    }

    public void onFlingLeftStrong() {
    }

    public void onFlingRightStrong() {
    }

    public void onFlingLeft() {
    }

    public void onFlingRight() {
    }

    public void onVerticalScroll(float ratio, boolean isRightSide) {
    }
}
