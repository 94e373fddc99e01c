/*
 * Stand-in for OverlayPackBasic of img.ly's photo editor SDK (ly.img.android.pesdk), which no registry serves.
 * The lightbox hands this overlay pack to the editor's settings. The stand-in editor shows the photo
 * and applies no overlay, so the pack holds no assets.
 */
package ly.img.android.pesdk.assets.overlay.basic;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's basic overlay pack.
 */
public final class OverlayPackBasic {

    private OverlayPackBasic() {
    }

    /**
     * Returns the pack's overlay asset names: none in the stand-in.
     *
     * @return a new, empty list
     */
    public static List<String> getOverlayPack() {
        return new ArrayList<>();
    }
}
