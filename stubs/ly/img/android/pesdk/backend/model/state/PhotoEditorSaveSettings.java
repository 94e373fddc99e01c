/*
 * Stand-in for PhotoEditorSaveSettings of img.ly's photo editor SDK (ly.img.android.pesdk), which
 * no registry serves. The lightbox asks here for the result in a temporary file at JPEG quality 98.
 */
package ly.img.android.pesdk.backend.model.state;

/**
 * How the editor saves its result.
 */
public class PhotoEditorSaveSettings {

    private boolean mOutputToTemp;
    private int mJpegQuality;

    /** Creates the settings with nothing set. */
    public PhotoEditorSaveSettings() {
    }

    /**
     * Has the editor write its result to a temporary file in the app's cache directory (the only
     * place the stand-in editor writes to).
     */
    public void setOutputToTemp() {
        mOutputToTemp = true;
    }

    /**
     * Sets the JPEG quality of a result the editor encodes. The stand-in editor changes nothing and
     * returns the photo's own bytes, so it encodes nothing.
     *
     * @param quality 0 to 100
     */
    public void setJpegQuality(int quality) {
        mJpegQuality = quality;
    }
}
