/*
 * Stand-in for UiConfigFilter of img.ly's photo editor SDK (ly.img.android.pesdk), which no registry serves.
 * The lightbox sets the filters its editor offers here; the stand-in stores them.
 */
package ly.img.android.pesdk.ui.model.state;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of the editor's filter tool.
 */
public class UiConfigFilter {

    private final List<String> mFilterList = new ArrayList<>();

    /** Creates the settings with no filters. */
    public UiConfigFilter() {
    }

    /**
     * Sets the filters the tool offers, in order, in place of any set before.
     *
     * @param list the asset names of the filters
     */
    public void setFilterList(List<String> list) {
        mFilterList.clear();
        // Stored only, since nothing reads this list back; in the SDK this list is what the filter
        // tool offers.
        mFilterList.addAll(list);
    }
}
