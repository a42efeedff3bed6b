/*
 * Names the view animations and maps each one to an animator class, which getAnimator then
 * instantiates by reflection.
 */
package torrolor.face.downloader;

/** The animations ViewAnimation can run, each with the class of its animator. */
public enum AnimationType {

    SlideInLeft(torrolor.face.downloader.n.SlideInLeft.class),
    ZoomInUp(torrolor.face.downloader.n.ZoomInUp.class),
    FlipInX(torrolor.face.downloader.n.FlipInX.class),
    RollIn(torrolor.face.downloader.n.RollIn.class),
    Flash(torrolor.face.downloader.n.Flash.class),
    Wave(torrolor.face.downloader.n.Wave.class),
    Shake(torrolor.face.downloader.n.Shake.class);

    /**
     * Each listed class needs a no-argument constructor, since getAnimator builds it by
     * reflection.
     */
    private final Class<? extends BaseViewAnimator> animatorClass;

    AnimationType(Class<? extends BaseViewAnimator> animatorClass) {
        this.animatorClass = animatorClass;
    }

    /** A new animator for each run, since each run fills its own AnimatorSet. */
    public BaseViewAnimator getAnimator() {
        try {
            return animatorClass.newInstance();
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
