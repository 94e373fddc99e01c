/*
 * Base for screens with a collapsing header: it sets the toolbar up as the action bar with a back
 * arrow, and links the small toolbar title's opacity to how far the app bar has collapsed. The
 * title text reaches both the header view and the toolbar view through onTitleChanged. onCreate
 * calls it once by hand, because those views exist only after setContentView.
 */
package com.garnolin.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.garnolin.android.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Base of the screens laid out as a collapsing header over a form
 * (R.layout.parallax_header_panel): the activity title is shown large in the header and, once
 * the header has collapsed, small in the toolbar. Subclasses add their content to the
 * coordinatorLayout; progressLayout with progress_title covers the form while work runs.
 */
public abstract class SmugParallaxHeaderActivity extends SmugBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parallax_header_panel);

        Toolbar toolbar = findViewById(R.id.actionbar);
        // Each setup step is skipped if the subclass layout lacks the view, so a missing view
        // causes no crash.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            // The title is drawn by the header and toolbar title views instead.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setNavigationIcon(R.drawable.icon_30_arrowback);
            toolbar.setNavigationContentDescription(R.string.toolbar_back);
        }

        final View toolbarTitle = findViewById(R.id.toolbarTitleLayout);
        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        if (appBarLayout != null && toolbarTitle != null) {
            // Starts invisible because the header starts fully expanded.
            toolbarTitle.setAlpha(0f);
            // The small title fades in as the header collapses: hidden while the header shows,
            // fully there once it is gone.
            appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (layout, verticalOffset) -> {
                // Example: with a range of 300, an offset of -150 gives 0.5 and -300 gives 1. A
                // range of 0 means the header cannot collapse, so the title is shown fully and no
                // division by zero happens.
                int range = layout.getTotalScrollRange();
                float collapsed = range == 0 ? 1f : Math.min(1f, Math.abs(verticalOffset) / (float) range);
                toolbarTitle.setAlpha(collapsed);
            });
        }

        View progressLayout = findViewById(R.id.progressLayout);
        if (progressLayout != null) {
            // Hidden until a subclass shows it for running work.
            progressLayout.setVisibility(View.GONE);
        }
        // A title set before setContentView had no views to reach; this call copies the current
        // title into the views that now exist.
        onTitleChanged(getTitle(), 0);
    }

    /**
     * Shows the title in both the header and the toolbar.
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        TextView headerTitle = findViewById(R.id.headerTitle);
        if (headerTitle != null) {
            headerTitle.setText(title);
        }
        TextView toolbarTitle = findViewById(R.id.toolbarTitle);
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
    }
}
