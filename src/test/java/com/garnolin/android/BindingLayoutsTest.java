/*
 * Loads every generated view binding class named by a source file in the databinding directory and
 * inflates it through its static inflate method, with the activity's inflater and a throwaway
 * FrameLayout as parent. Bindings that hold a TabItem field skip their binding and are checked by
 * inflating their layout resource directly, with its id derived from the class name. Each class's
 * error is collected rather than thrown, so a single run reports every failing binding at once.
 */
package com.garnolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.tabs.TabItem;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Every view binding class inflates its layout under the app theme, and its bind() finds each
 * required view with the view class it binds. A binding that names TabItems can't bind: TabLayout
 * turns each TabItem into a tab and drops the view (so the app inflates that layout without its
 * binding); its layout must still inflate.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {

    @Test
    public void everyBindingInflatesItsLayoutAndBindsItsViews() throws Exception {
        // setup() takes the activity through its lifecycle, so its inflater carries the activity's
        // theme when the layouts inflate.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        File[] sources = new File("src/main/java/com/garnolin/android/databinding").listFiles();
        List<String> failures = new ArrayList<>();
        for (File source : sources) {
            // Maps the source file to its class: for example "ActivityMainBinding.java" loses its
            // extension and becomes com.garnolin.android.databinding.ActivityMainBinding.
            String name = "com.garnolin.android.databinding." + source.getName().replaceAll("\\.(java|kt)$", "");
            try {
                Class<?> type = Class.forName(name);
                if (bindsTabItem(type)) {
                    // Derives the layout name from the class name: "FragmentPhotoViewBinding"
                    // drops "Binding", gains an underscore at each lower-to-upper step, and is
                    // lowercased to "fragment_photo_view".
                    String layout = type.getSimpleName().replaceAll("Binding$", "")
                            .replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
                    inflater.inflate(R.layout.class.getField(layout).getInt(null), new FrameLayout(activity), false);
                    continue;
                }
                Object binding;
                try {
                    Method inflate = type.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
                    binding = inflate.invoke(null, inflater, new FrameLayout(activity), false);
                } catch (NoSuchMethodException mergeLayout) {
                    Method inflate = type.getMethod("inflate", LayoutInflater.class, ViewGroup.class);
                    binding = inflate.invoke(null, inflater, new FrameLayout(activity));
                }
                assertTrue(((ViewBinding) binding).getRoot() != null);
            } catch (InvocationTargetException e) {
                failures.add(name + ": " + e.getCause());
            } catch (Throwable t) {
                failures.add(name + ": " + t);
            }
        }
        // The floor keeps the test from passing with nothing checked when the directory yields too
        // few sources.
        assertTrue(sources.length >= 135);
        assertEquals(String.join("\n", failures), 0, failures.size());
    }

    /**
     * A binding's public fields are the views it binds, so a TabItem field means its layout names
     * a TabItem.
     */
    private static boolean bindsTabItem(Class<?> type) {
        for (Field field : type.getFields()) {
            if (field.getType() == TabItem.class) {
                return true;
            }
        }
        return false;
    }
}
