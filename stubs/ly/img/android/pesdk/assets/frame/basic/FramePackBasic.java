/*
 * Stand-in for FramePackBasic of img.ly's photo editor SDK (ly.img.android.pesdk), which no registry serves.
 * The lightbox hands this frame pack to the editor's settings. The stand-in editor shows the photo
 * and applies no frame, so the pack holds no assets.
 */
package ly.img.android.pesdk.assets.frame.basic;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's basic frame pack.
 */
public final class FramePackBasic {

    private FramePackBasic() {
    }

    /**
     * Returns the pack's frame asset names: none in the stand-in.
     *
     * @return a new, empty list
     */
    public static List<String> getFramePack() {
        return new ArrayList<>();
    }
}
