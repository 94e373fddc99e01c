/*
 * The first show inflates one overlay into the activity's content frame, and later calls reuse it.
 * destroyView detaches the overlay and drops the reference, so the next show inflates a fresh one.
 */
package com.garnolin.android;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows an indeterminate progress spinner (R.layout.indeterminate_progress, without a title) over
 * the whole of an activity's content, catching touches while it is up.
 */
public class SmugProgressBarHandler {
    private final Activity mActivity;
    private View mView;

    public SmugProgressBarHandler(Activity activity) {
        mActivity = activity;
    }

    /**
     * Shows the spinner; does nothing if it is already showing or the activity is gone.
     */
    public void show() {
        // A finishing activity gets no overlay, and neither does a handler built with a null
        // activity.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        if (mView == null) {
            // When the content frame is absent nothing is shown and mView stays null, so a later
            // call tries again.
            ViewGroup content = mActivity.findViewById(android.R.id.content);
            if (content == null) {
                return;
            }
            // Inflated without attaching, so that addView below can give it full-size layout
            // params.
            mView = LayoutInflater.from(mActivity).inflate(R.layout.indeterminate_progress, content, false);
            View title = mView.findViewById(R.id.indeterminate_progress_title);
            if (title != null) {
                title.setVisibility(View.GONE);
            }
            // Touches stop here rather than reaching the screen underneath.
            mView.setClickable(true);
            content.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mView.setVisibility(View.VISIBLE);
        // Raises the overlay above any views added to the frame since it was first inserted.
        mView.bringToFront();
    }

    /**
     * Removes the spinner from the activity.
     */
    public void destroyView() {
        if (mView != null) {
            // The view may already be detached; mView is cleared either way, so the handler can
            // inflate anew.
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
            mView = null;
        }
    }
}
