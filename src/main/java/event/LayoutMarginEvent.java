package event;

/**
 * The keyboard's height, as the bottom margin the comment input panel should take.
 */
public class LayoutMarginEvent {
    public int bottomMargin;

    public LayoutMarginEvent(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }
}
