/*
 * Stand-in for FontPackBasic of img.ly's photo editor SDK (ly.img.android.pesdk), which no registry serves.
 * The lightbox hands this font pack to the editor's settings. The stand-in editor shows the photo
 * and applies no font, so the pack holds no assets.
 */
package ly.img.android.pesdk.assets.font.basic;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's basic font pack.
 */
public final class FontPackBasic {

    private FontPackBasic() {
    }

    /**
     * Returns the pack's font asset names: none in the stand-in.
     *
     * @return a new, empty list
     */
    public static List<String> getFontPack() {
        return new ArrayList<>();
    }
}
