/*
 * Checks that a bare AppCompatActivity runs under the app's theme and resources: the theme's
 * colorPrimary must equal the app's colour, a support action bar must attach, and the application
 * label must be app_name.
 */
package com.garnolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.util.TypedValue;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The manifest, the app theme and the linked resources load under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

    @Test
    public void activityRunsUnderAppThemeAndInflatesAppResources() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        TypedValue primary = new TypedValue();
        // Passing true follows references, so data holds the final colour value and can be
        // compared with getColor.
        activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true);
        assertEquals(activity.getColor(R.color.colorPrimary), primary.data);

        Toolbar toolbar = new Toolbar(activity);
        // AppCompat throws here if the theme already supplies a window action bar, so this step
        // also checks the theme.
        activity.setSupportActionBar(toolbar);
        assertNotNull(activity.getSupportActionBar());
        assertEquals(activity.getString(R.string.app_name), activity.getPackageManager()
                .getApplicationLabel(activity.getApplicationInfo()).toString());
    }
}
