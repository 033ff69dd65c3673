package unnamed;

/** The helper MiscUtils.createForOrientation makes for a layout orientation. */
public final class LayoutOrientationHelper extends MiscUtils {
    public LayoutOrientationHelper(UiUtils ui) {
        super(ui);
    }
}
