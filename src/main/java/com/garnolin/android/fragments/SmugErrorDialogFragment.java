/*
 * Keeps one SmugError through the dialog's whole life and sends it on when the user closes the
 * dialog. initState takes the error from saved state first and from the arguments otherwise, both
 * under STATE_ERROR. layoutDialog turns the error into the label text. onSaveInstanceState writes
 * the error back under the same key, so a recreated dialog shows and reports the same error.
 * onDismiss offers it to the activity first and to the fragment in content_frame only when the
 * activity does not consume it.
 */
package com.garnolin.android.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garnolin.android.R;
import com.garnolin.android.data.SmugError;

/**
 * Shows an error (argument "state.error") with an OK button. When the user closes it, the error
 * is handed to the hosting activity if it is a Listener; when the activity does not consume it,
 * the fragment in content_frame is told.
 */
public class SmugErrorDialogFragment extends SmugStyledDialogFragment {
    public static final String STATE_ERROR = "state.error";

    private SmugError mError;

    /**
     * Told when the error dialog is closed. Return true to consume the error.
     */
    public interface Listener {
        boolean onErrorDismiss(SmugError error);
    }

    @Override
    public void initState(Bundle savedInstanceState) {
        // Saved state wins over the arguments. The containsKey check keeps a state bundle that
        // lacks the key from hiding the argument.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ERROR)) {
            mError = (SmugError) savedInstanceState.getSerializable(STATE_ERROR);
        } else if (getArguments() != null) {
            mError = (SmugError) getArguments().getSerializable(STATE_ERROR);
        }
    }

    @Override
    public void layoutDialog(LayoutInflater inflater, ViewGroup container) {
        View content = inflater.inflate(R.layout.fragment_dialog_message, container);
        content.findViewById(R.id.title).setVisibility(View.GONE);
        String message = null;
        if (mError != null) {
            message = mError.getMessage();
            // Text set on the error wins. The resource id is used only when there is no text and
            // the id is above 0. A null error, or an id of 0 or less, leaves the label empty.
            if (message == null && mError.getMessageId() > 0) {
                message = getString(mError.getMessageId());
            }
        }
        ((TextView) content.findViewById(R.id.label)).setText(message);
        enablePositiveButton(R.string.ok);
    }

    /**
     * The error is reported when the dialog goes away because the user closed it, not when it is
     * torn down for a configuration change or with its finishing activity.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity a = getActivity();
        // A null error also stops here, so a listener is never handed null.
        if (a == null || mError == null || isStateSaved() || a.isChangingConfigurations() || a.isFinishing()) {
            return;
        }
        // A true from the activity ends the report. A false lets the content fragment receive the
        // same error as well, and the fragment's own return value is ignored.
        if (a instanceof Listener && ((Listener) a).onErrorDismiss(mError)) {
            return;
        }
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (f instanceof Listener) {
            ((Listener) f).onErrorDismiss(mError);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // This is the key initState checks first, so the error outlives recreation even when the
        // arguments change.
        outState.putSerializable(STATE_ERROR, mError);
        super.onSaveInstanceState(outState);
    }
}
