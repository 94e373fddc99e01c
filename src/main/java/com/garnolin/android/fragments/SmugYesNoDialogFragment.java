/*
 * Asks a yes or no question in a styled dialog and routes the answer by a numeric id. The id and
 * label arrive as arguments and are kept across recreation through onSaveInstanceState. Either
 * button dismisses the dialog and then offers the answer first to the activity, then to the
 * fragment in content_frame. A separate dismiss listener hears every close.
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

/**
 * Asks a yes or no question. The answer is reported by dialog id to the hosting activity if it is a
 * Listener; when the activity does not consume it, the fragment in content_frame is told.
 */
public class SmugYesNoDialogFragment extends SmugStyledDialogFragment {
    /**
     * Key shared by the arguments bundle and the saved state.
     */
    public static final String STATE_ID = "state.id";
    public static final String STATE_LABEL = "state.label";

    /**
     * -1 when no id was given in the arguments or saved state.
     */
    private int mId = -1;
    private String mLabel;
    /**
     * Held only in memory and not written to the saved state.
     */
    private DialogInterface.OnDismissListener mOnDismissListener;

    /**
     * Receives the answer. Return true to consume it, so it is not passed on.
     */
    public interface Listener {
        boolean onDialogYes(int id);

        boolean onDialogNo(int id);
    }

    /**
     * Sets a listener told whenever the dialog closes, whatever the answer.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    public void initState(Bundle savedInstanceState) {
        // Saved state takes precedence over the arguments, so a recreated dialog keeps the values
        // written in onSaveInstanceState.
        if (savedInstanceState != null) {
            mId = savedInstanceState.getInt(STATE_ID, -1);
            mLabel = savedInstanceState.getString(STATE_LABEL);
        } else if (getArguments() != null) {
            mId = getArguments().getInt(STATE_ID, -1);
            mLabel = getArguments().getString(STATE_LABEL);
        }
    }

    @Override
    public void layoutDialog(LayoutInflater inflater, ViewGroup container) {
        View content = inflater.inflate(R.layout.fragment_dialog_message, container);
        content.findViewById(R.id.title).setVisibility(View.GONE);
        ((TextView) content.findViewById(R.id.label)).setText(mLabel);
        enableNegativeButton(R.string.no);
        enablePositiveButton(R.string.yes);
    }

    @Override
    public void onDialogPositive() {
        dismiss();
        deliver(true);
    }

    @Override
    public void onDialogNegative() {
        dismiss();
        deliver(false);
    }

    private void deliver(boolean yes) {
        FragmentActivity a = getActivity();
        if (a == null) {
            return;
        }
        if (a instanceof Listener) {
            Listener listener = (Listener) a;
            // The activity's return value decides whether the answer goes on: true stops it, false
            // passes it to the content fragment.
            if (yes ? listener.onDialogYes(mId) : listener.onDialogNo(mId)) {
                return;
            }
        }
        // Reached also when the activity is not a Listener. The content fragment's return value is
        // ignored, since nothing follows it.
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (f instanceof Listener) {
            if (yes) {
                ((Listener) f).onDialogYes(mId);
            } else {
                ((Listener) f).onDialogNo(mId);
            }
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Called for every close, including back or an outside tap that never reaches deliver.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt(STATE_ID, mId);
        outState.putString(STATE_LABEL, mLabel);
        super.onSaveInstanceState(outState);
    }
}
