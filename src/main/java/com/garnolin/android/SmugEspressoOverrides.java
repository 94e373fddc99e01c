/*
 * Turns on test-only behaviour only when both hold: the Espresso class is present in the process
 * and the override's boolean preference is set.
 */
package com.garnolin.android;

import com.garnolin.android.data.SmugPreferences;

/**
 * Switches that UI test runs (Espresso) use to keep background jobs out of the way. An override is
 * on when the app runs under Espresso and the preference "espresso.override.NAME" is true.
 */
public class SmugEspressoOverrides {
    /** Skips the auto-upload media scan. */
    public static final String ESPRESSO_OVERRIDE_AUTOUPLOAD = "autoupload";

    /**
     * Private so that no instance is made; every member is static.
     */
    private SmugEspressoOverrides() {
    }

    /**
     * @return true if the override is on in this run
     */
    public static boolean hasEspressoOverride(String override) {
        // Example: for ESPRESSO_OVERRIDE_AUTOUPLOAD the key read is
        // "espresso.override.autoupload". Outside Espresso the && short-circuits, so the
        // preference is never read.
        return SmugApplication.ESPRESSO && SmugPreferences.getBoolean("espresso.override." + override, false);
    }
}
