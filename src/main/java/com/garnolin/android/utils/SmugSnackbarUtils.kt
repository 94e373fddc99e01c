/*
 * Builds, shows and returns Material snackbars with an optional Undo action; the resource variant
 * resolves its string and hands off to the text variant.
 */
package com.garnolin.android.utils

import android.view.View
import com.garnolin.android.R
import com.google.android.material.snackbar.Snackbar

/**
 * Snackbars in the app's style: a message with, where an action is given, an "Undo" action.
 */
object SmugSnackbarUtils {

    /**
     * Shows the message under the view.
     *
     * @param action what Undo does, or null for no action
     * @param longDuration true to show it for longer; by default it stays long when it offers Undo
     * @return the snackbar, to dismiss early
     */
    @JvmOverloads
    fun show(view: View, message: String, action: View.OnClickListener? = null,
             longDuration: Boolean = action != null): Snackbar {
        // The default for longDuration is worked out from action, so an action alone gives a long
        // snackbar and no action a short one. @JvmOverloads gives Java callers the shorter forms
        // with these defaults.
        val snackbar = Snackbar.make(view, message,
            if (longDuration) Snackbar.LENGTH_LONG else Snackbar.LENGTH_SHORT)
        if (action != null) {
            // The action label is always the undo string; callers choose only what it does.
            snackbar.setAction(R.string.undo, action)
        }
        snackbar.show()
        return snackbar
    }

    /**
     * Shows the string resource under the view.
     *
     * @param action what Undo does, or null for no action
     * @param longDuration true to show it for longer; by default it stays long when it offers Undo
     * @return the snackbar, to dismiss early
     */
    @JvmOverloads
    fun show(view: View, messageId: Int, action: View.OnClickListener? = null,
             longDuration: Boolean = action != null): Snackbar {
        return show(view, view.resources.getString(messageId), action, longDuration)
    }
}
