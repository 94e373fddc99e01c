/*
 * Builds the progress screen's views once in onCreateView. It hides the subtitle, footer and close
 * button, and shows the cancel button only when hasCancel allows. From onResume to onPause, the
 * fragment's listener is set on the router found in the retained objects, so progress reaches the
 * bar only while the screen is resumed. Subclasses report the task's outcome through the title,
 * close-button and error-bar helpers. Each helper does nothing once the view is gone, and both
 * buttons end by finishing the host activity.
 */
package com.garnolin.android.fragments;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.garnolin.android.ISmugProgressListener;
import com.garnolin.android.R;
import com.garnolin.android.SmugProgressRouter;
import com.garnolin.android.data.SmugResourceReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A screen showing one long-running task (R.layout.fragment_progress): a title, a progress bar, an
 * optional cancel button and, once the task ends, a close button. Subclasses start the task in
 * populate and keep its SmugProgressRouter in the retained objects under "progress.provider";
 * while the screen is showing, the bar follows that router.
 */
public abstract class SmugAbstractProgressFragment extends SmugBaseFragment {
    private static final String PROGRESS_PROVIDER = "progress.provider";

    /**
     * Progress may be reported from any thread, so it is posted to the UI thread. A report is
     * dropped when the fragment has no activity, or has no view by the time the post runs.
     */
    private final ISmugProgressListener mProgressListener = new ISmugProgressListener() {
        @Override
        public void onProgressChanged(final int percent) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> {
                View view = getView();
                if (view != null) {
                    ((ProgressBar) view.findViewById(R.id.progress)).setProgress(percent);
                }
            });
        }
    };

    /**
     * @return whether the task can be cancelled from this screen
     */
    public abstract boolean hasCancel();

    /**
     * @return the label of the cancel button
     */
    public String getCancelText() {
        return getResources().getString(R.string.cancel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_progress, container, false);
        ProgressBar progress = view.findViewById(R.id.progress);
        // The bar is determinate with a maximum of 100, so a reported percent maps directly onto
        // it: a report of 40 fills 40 percent of the bar.
        progress.setIndeterminate(false);
        progress.setMax(100);
        view.findViewById(R.id.subtitle).setVisibility(View.GONE);
        view.findViewById(R.id.footerText).setVisibility(View.GONE);
        view.findViewById(R.id.closeButton).setVisibility(View.GONE);
        Button cancel = view.findViewById(R.id.cancelButton);
        // This is decided each time the view is created; setCancelVisibility can change it later.
        if (hasCancel()) {
            cancel.setText(getCancelText());
            cancel.setVisibility(View.VISIBLE);
            cancel.setOnClickListener(v -> onCancel());
        } else {
            cancel.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a router in the retained objects the bar is left unwired and stays where it is.
        SmugProgressRouter router = getProgressRouter();
        if (router != null) {
            router.setListener(mProgressListener);
        }
    }

    @Override
    public void onPause() {
        // The listener is cleared so the router stops calling into a screen that is not showing.
        // Reports during the pause are not replayed; the bar catches up with the next report after
        // onResume.
        SmugProgressRouter router = getProgressRouter();
        if (router != null) {
            router.setListener(null);
        }
        super.onPause();
    }

    /**
     * Returns null when there are no retained objects, or when the entry is missing or not a
     * SmugProgressRouter; both callers then skip wiring.
     */
    private SmugProgressRouter getProgressRouter() {
        Map<String, Object> retained = getRetainedObjects();
        if (retained == null) {
            return null;
        }
        Object router = retained.get(PROGRESS_PROVIDER);
        return router instanceof SmugProgressRouter ? (SmugProgressRouter) router : null;
    }

    /**
     * A progress screen shows no child resources.
     */
    @Override
    public List<SmugResourceReference> getChildren() {
        // A new, empty, mutable list is returned on every call.
        return new ArrayList<>();
    }

    /**
     * Sets the title text.
     */
    public void setTitle(String title) {
        View view = getView();
        if (view != null) {
            ((TextView) view.findViewById(R.id.title)).setText(title);
        }
    }

    /**
     * Shows or hides the cancel button (View.VISIBLE, View.GONE...).
     */
    public void setCancelVisibility(int visibility) {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.cancelButton).setVisibility(visibility);
        }
    }

    /**
     * Shows the close button, styled as a plain dismissal, for a task that did not succeed.
     */
    public void showNeutralClose(String label) {
        showClose(label, R.drawable.button_gray_background);
    }

    /**
     * Shows the close button, styled as a confirmation, for a task that succeeded.
     */
    public void showPositiveClose(String label) {
        showClose(label, R.drawable.button_green_background);
    }

    /**
     * The two close styles differ only in the background drawable. Each call sets a new listener,
     * replacing any earlier one.
     */
    private void showClose(String label, int background) {
        View view = getView();
        if (view == null) {
            return;
        }
        Button close = view.findViewById(R.id.closeButton);
        close.setText(label);
        close.setBackgroundResource(background);
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(v -> onClose());
    }

    /**
     * Fills the progress bar in the error colour.
     */
    public void showErrorProgressBar() {
        View view = getView();
        if (view == null) {
            return;
        }
        // The bar is made determinate and filled to its maximum (100, as set in onCreateView), so
        // the error tint covers the whole bar.
        ProgressBar progress = view.findViewById(R.id.progress);
        progress.setIndeterminate(false);
        progress.setProgress(progress.getMax());
        progress.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.smug_error)));
    }

    /**
     * Called by the close button: the screen is done, so its activity finishes.
     */
    public void onClose() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Called by the cancel button: stops the task and closes the screen.
     */
    public void onCancel() {
        // The inherited cancelPendingTasks runs first, then the same path the close button takes.
        cancelPendingTasks();
        onClose();
    }
}
