/*
 * Stand-in for PhotoEditorSettingsList of img.ly's photo editor SDK (ly.img.android.pesdk), which
 * no registry serves. The lightbox fills one before it starts the editor (PhotoEditorBuilder).
 */
package ly.img.android.pesdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The editor's settings: one model object per settings class, made on first request and kept until
 * release().
 */
public class PhotoEditorSettingsList {

    private final boolean mFlag;
    private final Map<Class<?>, Object> mModels = new HashMap<>();

    /**
     * Creates an empty settings list.
     *
     * @param flag the SDK's constructor flag; the stand-in keeps it and loads nothing for it
     */
    public PhotoEditorSettingsList(boolean flag) {
        mFlag = flag;
    }

    /**
     * Returns this list's model of the given settings class, creating it (by its no-argument
     * constructor) the first time it is asked for.
     *
     * @param modelClass a settings class, such as LoadSettings or UiConfigFilter
     * @return the one model of that class in this list
     */
    public synchronized <T> T getSettingsModel(Class<T> modelClass) {
        Object model = mModels.get(modelClass);
        if (model == null) {
            try {
                model = modelClass.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Not a settings class: " + modelClass.getName(), e);
            }
            mModels.put(modelClass, model);
        }
        return modelClass.cast(model);
    }

    /**
     * Drops every settings model. A builder that has started the editor has already copied what
     * the editor needs.
     */
    public synchronized void release() {
        mModels.clear();
    }
}
