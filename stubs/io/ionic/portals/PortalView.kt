/*
 * Stand-in for PortalView of Ionic Portals (io.ionic.portals), which no registry serves. The real
 * view hosts a web app (a "portal") by its id; this one only keeps the id and shows it as text,
 * since the web apps it would load are not part of this project. Kotlin, so that callers may name
 * the constructor arguments (context = ..., portalId = ...).
 */
package io.ionic.portals

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/**
 * A container for the portal with the given id.
 */
class PortalView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** The id of the portal this view shows. */
    var portalId: String? = null
        set(value) {
            field = value
            label.text = value ?: ""
        }

    private val label = TextView(context).apply { gravity = Gravity.CENTER }

    init {
        addView(label, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Creates a view for the portal [portalId]. */
    constructor(context: Context, portalId: String) : this(context) {
        this.portalId = portalId
    }
}
