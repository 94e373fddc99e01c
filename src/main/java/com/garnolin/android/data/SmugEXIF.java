/*
 * Holds an image's EXIF details in two maps. LinkedHashMap returns entries in insertion order, so
 * whoever fills a map decides the order the entries come out in.
 */
package com.garnolin.android.data;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * An image's EXIF details for the info screen, as heading to value in display order: the basic
 * ones (camera, exposure, ...) and the advanced ones.
 */
public class SmugEXIF implements Serializable {
    private static final long serialVersionUID = 1L;

    public final LinkedHashMap<String, String> basicInfo = new LinkedHashMap<>();
    public final LinkedHashMap<String, String> advancedInfo = new LinkedHashMap<>();
}
