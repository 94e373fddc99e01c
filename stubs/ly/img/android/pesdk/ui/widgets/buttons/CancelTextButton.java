/*
 * Stand-in for CancelTextButton of img.ly's photo editor SDK (ly.img.android.pesdk), which no
 * registry serves. The editor's action bar (layout imgly_widget_actionbar) names it: a text button
 * that discards the editor's changes.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A plain text button in the photo editor's action bar.
 */
public class CancelTextButton extends Button {

    /** Creates the button from code. */
    public CancelTextButton(Context context) {
        // This stub adds no click handling; the SDK's button discards the editor's changes.
        super(context);
    }

    /** Creates the button from a layout. */
    public CancelTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
