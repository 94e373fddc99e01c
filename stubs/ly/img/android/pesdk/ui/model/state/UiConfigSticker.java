/*
 * Stand-in for UiConfigSticker of img.ly's photo editor SDK (ly.img.android.pesdk), which no
 * registry serves. The lightbox sets the sticker categories its editor offers here; the stand-in
 * stores them.
 */
package ly.img.android.pesdk.ui.model.state;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The settings of the editor's sticker tool.
 */
public class UiConfigSticker {

    private final List<List<String>> mStickerLists = new ArrayList<>();

    /** Creates the settings with no sticker categories. */
    public UiConfigSticker() {
    }

    /**
     * Sets the sticker categories the tool offers, in order, in place of any set before.
     *
     * @param lists each category's sticker asset names
     */
    @SafeVarargs
    public final void setStickerLists(List<String>... lists) {
        mStickerLists.clear();
        // Only stored here and never read, unlike the SDK, whose sticker tool offers these
        // categories.
        mStickerLists.addAll(Arrays.asList(lists));
    }
}
