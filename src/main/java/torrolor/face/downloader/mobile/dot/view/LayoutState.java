package torrolor.face.downloader.mobile.dot.view;

/**
 * Sizes and the active player, shared with the swipe gestures.
 */
public final class LayoutState {
    /** The player's height in portrait, its width in landscape; set on rotation. */
    public static int playerSize;
    /** The active player: 1 FragSuperPlayer, 2 TSuperPlayer, else SuperVideoPlayer. */
    public static int state;

    private LayoutState() {
    }
}
