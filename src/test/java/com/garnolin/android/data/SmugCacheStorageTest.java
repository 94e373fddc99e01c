/*
 * Writes a small PNG into the cache location under a storage key, reads it back, and checks the
 * location's space figures against a volume size registered with ShadowStatFs. Both tests take the
 * location from SmugStorage.getCacheLocation, and they build keys fresh each time from one fixed
 * image URI and a size.
 */
package com.garnolin.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnolin.android.storage.ISmugStorageLocation;
import com.garnolin.android.storage.SmugImageUrlSize;
import com.garnolin.android.storage.SmugStorage;
import com.garnolin.android.storage.SmugStorageKey;
import com.garnolin.api.resource.Resource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The image cache: images stored under their key and read back, and the space of the location.
 */
@RunWith(RobolectricTestRunner.class)
public class SmugCacheStorageTest {

    /** A 4 x 3 pixel PNG. */
    private static final byte[] PNG_4X3 = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAADCAIAAAA7ljmRAAAAEElEQVR4nGP4z8AARww4OQD1MQv1NXv7ggAAAABJRU5ErkJggg==");

    private static SmugStorageKey key(SmugImageUrlSize size) {
        // Each call builds a new key from the same ImageUri. The tests expect equal values to
        // address the same file, with only the size separating THUMBNAIL from DISPLAY.
        SmugResourceReference image = new SmugResourceReference(Resource.Type.Image);
        image.putString("ImageUri", "/api/v2/image/Kq3vX-0");
        return new SmugStorageKey(null, image, size);
    }

    @Test
    public void imageWrittenUnderItsKeyIsReadBack() {
        ISmugStorageLocation cache = SmugStorage.getCacheLocation();

        // Writing the thumbnail only should leave the display size absent, as the last assertion
        // checks.
        assertTrue(cache.writeImage(key(SmugImageUrlSize.THUMBNAIL), new ByteArrayInputStream(PNG_4X3), null));

        assertEquals(cache.getImageLocation(key(SmugImageUrlSize.THUMBNAIL)), SmugStorage.getImageFile(key(SmugImageUrlSize.THUMBNAIL)));
        // The bytes decode to a bitmap 4 pixels wide, which shows the stored file is the image
        // that was written.
        assertEquals(4, cache.readImage(key(SmugImageUrlSize.THUMBNAIL)).getWidth());
        assertFalse(cache.hasImage(key(SmugImageUrlSize.DISPLAY)));
    }

    @Test
    public void totalSpaceIsTheVolumeSizeNotTheFreeSpace() {
        ISmugStorageLocation cache = SmugStorage.getCacheLocation();
        // Two levels up from the image file is the directory the cache measures its space on.
        File location = cache.getImageLocation(key(SmugImageUrlSize.THUMBNAIL)).getParentFile().getParentFile();
        // Registers 1000 blocks in total with 10 free and 10 available, so the total has to come
        // out far above the free space.
        ShadowStatFs.registerStats(location, 1000, 10, 10);

        assertTrue(cache.getTotalSpace() > cache.getFreeSpace());
    }
}
