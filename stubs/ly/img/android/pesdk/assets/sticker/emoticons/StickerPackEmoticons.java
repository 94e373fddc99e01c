/*
 * Stand-in for StickerPackEmoticons of img.ly's photo editor SDK (ly.img.android.pesdk), which no registry serves.
 * The lightbox hands this sticker category to the editor's settings. The stand-in editor shows the
 * photo and places no stickers, so the category holds no stickers.
 */
package ly.img.android.pesdk.assets.sticker.emoticons;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's emoticons sticker category.
 */
public final class StickerPackEmoticons {

    private StickerPackEmoticons() {
    }

    /**
     * Returns the category's sticker asset names: none in the stand-in.
     *
     * @return a new, empty list
     */
    public static List<String> getStickerCategory() {
        return new ArrayList<>();
    }
}
