/*
 * Stand-in for UiConfigOverlay of img.ly's photo editor SDK (ly.img.android.pesdk), which no registry serves.
 * The lightbox sets the overlays its editor offers here; the stand-in stores them.
 */
package ly.img.android.pesdk.ui.model.state;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of the editor's overlay tool.
 */
public class UiConfigOverlay {

    private final List<String> mOverlayList = new ArrayList<>();

    /** Creates the settings with no overlays. */
    public UiConfigOverlay() {
    }

    /**
     * Sets the overlays the tool offers, in order, in place of any set before.
     *
     * @param list the asset names of the overlays
     */
    public void setOverlayList(List<String> list) {
        mOverlayList.clear();
        // Stored only, since nothing reads this list back; in the SDK this list is what the
        // overlay tool offers.
        mOverlayList.addAll(list);
    }
}
