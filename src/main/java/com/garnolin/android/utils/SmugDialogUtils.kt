/*
 * Makes MaterialDialog builders with the accent colour on every button and widget and a theme
 * matching the context's night mode; callers add content and show the dialog.
 */
package com.garnolin.android.utils

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.garnolin.android.R

/**
 * Dialogs in the app's style.
 */
class SmugDialogUtils {
    companion object {
        /**
         * A MaterialDialog builder in the app's colours, following the light or dark theme of
         * the context.
         */
        @Suppress("FunctionName")
        fun SmugBuilder(context: Context): MaterialDialog.Builder {
            // Only the night bits of uiMode are compared, so night-yes gives the dark theme and
            // night-no or undefined gives the light one.
            val night = (context.resources.configuration.uiMode and
                    android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
                    android.content.res.Configuration.UI_MODE_NIGHT_YES
            return MaterialDialog.Builder(context)
                .theme(if (night) Theme.DARK else Theme.LIGHT)
                .positiveColorRes(R.color.accent)
                .negativeColorRes(R.color.accent)
                .neutralColorRes(R.color.accent)
                .widgetColorRes(R.color.accent)
        }
    }
}
