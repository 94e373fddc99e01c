/*
 * Shows a gallery's statistics in a web portal view. The starter puts the title and the node id in
 * the intent. onCreate shows the title and binds the layout's PortalView to PORTAL_ID. Back
 * answers RESULT_OK.
 */
package com.garnolin.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garnolin.android.R;

import io.ionic.portals.PortalView;

/**
 * A gallery's statistics (visits and engagement), shown by the statistics web portal. The
 * session cookie for it was set before.
 */
public class SmugGalleryStatsActivity extends SmugBaseActivity {

    /**
     * The request code the statistics are opened with.
     */
    public static final int REQUEST_CODE = 49;

    /**
     * The id of the statistics portal.
     */
    public static final String PORTAL_ID = "galleryStats";

    /**
     * The extra holding the gallery's node id.
     */
    public static final String INTENT_NODE_ID = "node.id";

    private static final String INTENT_TITLE = "node.title";

    /**
     * Opens the statistics of the gallery.
     *
     * @param title the gallery's title
     * @param nodeId the gallery's node id
     */
    public static void startActivityForResult(Activity parent, String title, String nodeId) {
        if (parent == null) {
            return;
        }
        Intent intent = new Intent(parent, SmugGalleryStatsActivity.class);
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_NODE_ID, nodeId);
        parent.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_stats);
        setTitle(getIntent().getStringExtra(INTENT_TITLE));
        PortalView portal = findViewById(R.id.gallery_stats_portal);
        // The layout's PortalView is bound to the portal registered under PORTAL_ID; a different
        // id would load a different portal.
        portal.setPortalId(PORTAL_ID);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the screen, so the caller gets
        // RESULT_OK instead of the default RESULT_CANCELED.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
