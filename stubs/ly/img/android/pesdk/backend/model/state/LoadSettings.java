/*
 * Stand-in for LoadSettings of img.ly's photo editor SDK (ly.img.android.pesdk), which no registry
 * serves. The lightbox sets here the photo file the editor opens.
 */
package ly.img.android.pesdk.backend.model.state;

import android.net.Uri;

/**
 * What the editor loads.
 */
public class LoadSettings {

    private Uri mSource;

    /** Creates the settings with no source. */
    public LoadSettings() {
    }

    /**
     * Sets the photo the editor opens.
     *
     * @param source the photo's URI (the lightbox passes a file URI)
     */
    public void setSource(Uri source) {
        mSource = source;
    }

    /**
     * Returns the photo the editor opens.
     *
     * @return the source URI, or null while none is set
     */
    public Uri getSource() {
        return mSource;
    }
}
