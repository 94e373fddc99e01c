/*
 * Shows a full-screen, themed surface with a close button on top and an Ionic Portals PortalView
 * filling the space below it. Tapping the button calls the caller's closeAction, and a preview
 * renders the same layout.
 */
package com.garnolin.android.componsables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.viewinterop.AndroidView
import com.garnolin.android.R
import com.garnolin.android.theme.SmugTheme
import io.ionic.portals.PortalView

/**
 * closeAction defaults to a no-op, so callers such as the preview can leave it out.
 */
@Composable
fun SmugIonicPortal(portalId: String, closeAction: () -> Unit = {}) {

    SmugTheme {

        Surface(
            modifier = Modifier
                .fillMaxSize()
                .safeDrawingPadding()
        ) {

            Column(
                verticalArrangement =  Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {

                IconButton(
                    onClick = { closeAction() },
                ) {
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = stringResource(id = R.string.close),
                    )
                }
                // The factory runs once, when the view is first created. No update lambda is
                // given, so a later portalId on recomposition does not rebuild the PortalView.
                AndroidView(
                    modifier = Modifier.fillMaxSize(),
                    factory = { context ->
                        PortalView(
                            context = context,
                            portalId = portalId
                        )
                    }
                )
            }

        }
    }
}

@Preview(showBackground = true)
@Composable
fun PreviewPortalWrapper() {
    // The preview passes only portalId and relies on the default closeAction.
    SmugIonicPortal(portalId = "")
}
