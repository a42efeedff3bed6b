package torrolor.face.downloader;

/** The animations ViewAnimation can run, each with the class of its animator. */
public enum AnimationType {

    SlideInLeft(torrolor.face.downloader.n.SlideInLeft.class);

    private final Class<? extends BaseViewAnimator> animatorClass;

    AnimationType(Class<? extends BaseViewAnimator> animatorClass) {
        this.animatorClass = animatorClass;
    }

    /** A new animator for each run, since each run fills its own AnimatorSet. */
    public BaseViewAnimator getAnimator() {
        try {
            return animatorClass.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
