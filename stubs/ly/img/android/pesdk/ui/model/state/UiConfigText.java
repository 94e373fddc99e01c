/*
 * Stand-in for UiConfigText of img.ly's photo editor SDK (ly.img.android.pesdk), which no registry serves.
 * The lightbox sets the fonts its editor offers here; the stand-in stores them.
 */
package ly.img.android.pesdk.ui.model.state;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of the editor's text tool.
 */
public class UiConfigText {

    private final List<String> mFontList = new ArrayList<>();

    /** Creates the settings with no fonts. */
    public UiConfigText() {
    }

    /**
     * Sets the fonts the tool offers, in order, in place of any set before.
     *
     * @param list the asset names of the fonts
     */
    public void setFontList(List<String> list) {
        mFontList.clear();
        // Only stored here and never read, unlike the SDK, whose text tool offers these fonts.
        mFontList.addAll(list);
    }
}
