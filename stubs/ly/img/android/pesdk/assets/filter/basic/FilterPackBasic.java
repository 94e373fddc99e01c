/*
 * Stand-in for FilterPackBasic of img.ly's photo editor SDK (ly.img.android.pesdk), which no registry serves.
 * The lightbox hands this filter pack to the editor's settings. The stand-in editor shows the photo
 * and applies no filter, so the pack holds no assets.
 */
package ly.img.android.pesdk.assets.filter.basic;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's basic filter pack.
 */
public final class FilterPackBasic {

    private FilterPackBasic() {
    }

    /**
     * Returns the pack's filter asset names: none in the stand-in.
     *
     * @return a new, empty list
     */
    public static List<String> getFilterPack() {
        return new ArrayList<>();
    }
}
