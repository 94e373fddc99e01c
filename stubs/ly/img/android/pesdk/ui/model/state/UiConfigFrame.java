/*
 * Stand-in for UiConfigFrame of img.ly's photo editor SDK (ly.img.android.pesdk), which no registry serves.
 * The lightbox sets the frames its editor offers here; the stand-in stores them.
 */
package ly.img.android.pesdk.ui.model.state;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of the editor's frame tool.
 */
public class UiConfigFrame {

    private final List<String> mFrameList = new ArrayList<>();

    /** Creates the settings with no frames. */
    public UiConfigFrame() {
    }

    /**
     * Sets the frames the tool offers, in order, in place of any set before.
     *
     * @param list the asset names of the frames
     */
    public void setFrameList(List<String> list) {
        mFrameList.clear();
        // Stored only, since nothing reads this list back; in the SDK this list is what the frame
        // tool offers.
        mFrameList.addAll(list);
    }
}
