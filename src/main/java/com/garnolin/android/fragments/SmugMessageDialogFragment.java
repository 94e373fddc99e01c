/*
 * Shows a message dialog with an optional title and up to three buttons, and passes the pressed
 * button's id back to whoever handles it. initState fills the fields from the arguments Bundle,
 * then from saved state, before layoutDialog uses them to set the text and turn on only the
 * buttons that have labels. Each button handler dismisses the dialog and then offers the event
 * first to the hosting activity and then to the fragment in R.id.content_frame. The first of these
 * to return true consumes the event. onSaveInstanceState writes back the same keys that initState
 * reads.
 */
package com.garnolin.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garnolin.android.R;
import com.garnolin.android.activities.SmugBaseActivity;
import com.garnolin.android.activities.SmugBaseToolbarActivity;

public class SmugMessageDialogFragment extends SmugStyledDialogFragment {
    public static final String FRAGMENT_TAG = "com.garnolin.android.fragments.SmugMessageDialogFragment";

    public static final String STATE_ID = "state.id";
    public static final String STATE_TITLE = "state.title";
    public static final String STATE_MESSAGE = "state.message";
    public static final String STATE_NEUTRAL_LABEL = "state.neutral.label";
    public static final String STATE_NEGATIVE_LABEL = "state.negative.label";
    public static final String STATE_POSITIVE_LABEL = "state.positive.label";

    /**
     * Marks a button label that was not given; the button then stays off. Real labels are string
     * resource ids, which are never -1.
     */
    public static final int NO_LABEL = -1;

    /**
     * Caller-chosen id passed to every Listener callback, so one host can tell several dialogs
     * apart.
     */
    private int mId = -1;
    private String mTitle;
    private String mMessage;
    private int mNeutralLabel;
    private int mNegativeLabel;
    private int mPositiveLabel;

    @Override
    public void initState(Bundle savedInstanceState) {
        // Requires an arguments Bundle; getArguments() returning null would throw here. Arguments
        // take priority, and saved state only fills fields still at their "missing" value.
        mId = getArguments().getInt(STATE_ID);
        mTitle = getArguments().getString(STATE_TITLE);
        mMessage = getArguments().getString(STATE_MESSAGE);
        mNeutralLabel = getArguments().getInt(STATE_NEUTRAL_LABEL, NO_LABEL);
        mNegativeLabel = getArguments().getInt(STATE_NEGATIVE_LABEL, NO_LABEL);
        mPositiveLabel = getArguments().getInt(STATE_POSITIVE_LABEL, NO_LABEL);
        if (null != savedInstanceState) {
            if (mId == -1) {
                mId = savedInstanceState.getInt(STATE_ID);
            }
            if (mTitle == null) {
                mTitle = savedInstanceState.getString(STATE_TITLE);
            }
            if (mMessage == null) {
                mMessage = savedInstanceState.getString(STATE_MESSAGE);
            }
            // Example: the arguments have no neutral key, so getInt returns NO_LABEL (-1) and the
            // saved value, for instance a resource id, is used if one exists.
            if (mNeutralLabel == NO_LABEL) {
                mNeutralLabel = savedInstanceState.getInt(STATE_NEUTRAL_LABEL, NO_LABEL);
            }
            if (mNegativeLabel == NO_LABEL) {
                mNegativeLabel = savedInstanceState.getInt(STATE_NEGATIVE_LABEL, NO_LABEL);
            }
            if (mPositiveLabel == NO_LABEL) {
                mPositiveLabel = savedInstanceState.getInt(STATE_POSITIVE_LABEL, NO_LABEL);
            }
        }
    }

    @Override
    public void layoutDialog(LayoutInflater inflater, ViewGroup viewGroup) {
        View content = inflater.inflate(R.layout.fragment_dialog_message, viewGroup);
        TextView title = (TextView) content.findViewById(R.id.title);
        if (null != mTitle) {
            title.setText(mTitle);
        } else {
            // With no title, the title view is removed from the layout instead of being left as an
            // empty line.
            title.setVisibility(View.GONE);
        }
        TextView label = (TextView) content.findViewById(R.id.label);
        label.setText(mMessage);

        if (mNeutralLabel != NO_LABEL) {
            enableNeutralButton(mNeutralLabel);
        }
        if (mNegativeLabel != NO_LABEL) {
            enableNegativeButton(mNegativeLabel);
        }
        // Neutral and negative buttons are only enabled when labelled, but the positive button is
        // also hidden explicitly through mView, the dialog view held by the base class.
        if (mPositiveLabel != NO_LABEL) {
            enablePositiveButton(mPositiveLabel);
        } else {
            Button b = (Button) mView.findViewById(R.id.positive);
            b.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDialogNeutral() {
        dismiss();
        FragmentActivity a = getActivity();
        if (null == a) {
            return;
        }
        // The activity gets the event first. The content fragment is asked only when the activity
        // is not a Listener or returns false.
        if (a instanceof Listener) {
            if (((Listener) a).onDialogNeutral(mId)) {
                return;
            }
        }
        // Casts to SmugBaseActivity, so any host that is not one throws ClassCastException once
        // the activity has declined the event.
        final Fragment f = ((SmugBaseActivity) a).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (f instanceof Listener) {
            ((Listener) f).onDialogNeutral(mId);
        }
    }

    @Override
    public void onDialogNegative() {
        dismiss();
        FragmentActivity a = getActivity();
        if (null == a) {
            return;
        }
        if (a instanceof Listener) {
            if (((Listener) a).onDialogNegative(mId)) {
                return;
            }
        }
        final Fragment f = ((SmugBaseActivity) a).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (f instanceof Listener) {
            ((Listener) f).onDialogNegative(mId);
        }
    }

    @Override
    public void onDialogPositive() {
        dismiss();
        FragmentActivity a = getActivity();
        if (null == a) {
            return;
        }
        if (a instanceof Listener) {
            // Uses the interface's method name onDialogPostive exactly as it is declared below.
            if (((Listener) a).onDialogPostive(mId)) {
                return;
            }
        }
        final Fragment f = ((SmugBaseActivity) a).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (f instanceof Listener) {
            ((Listener) f).onDialogPostive(mId);
        }
    }

    /**
     * Back follows the same activity-then-content-fragment order as the buttons and reports the
     * same id.
     */
    @Override
    public void onDialogBack() {
        dismiss();
        FragmentActivity a = getActivity();
        if (null == a) {
            return;
        }
        if (a instanceof Listener) {
            if (((Listener) a).onDialogBack(mId)) {
                return;
            }
        }
        final Fragment f = ((SmugBaseActivity) a).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (f instanceof Listener) {
            ((Listener) f).onDialogBack(mId);
        }
    }

    /**
     * Stores every field, including NO_LABEL values, so that initState can restore a dialog whose
     * arguments lack these keys.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putInt(STATE_ID, mId);
        bundle.putString(STATE_TITLE, mTitle);
        bundle.putString(STATE_MESSAGE, mMessage);
        bundle.putInt(STATE_NEUTRAL_LABEL, mNeutralLabel);
        bundle.putInt(STATE_NEGATIVE_LABEL, mNegativeLabel);
        bundle.putInt(STATE_POSITIVE_LABEL, mPositiveLabel);
        super.onSaveInstanceState(bundle);
    }

    /**
     * Each method returns true to consume the event. An activity returning false lets the
     * content_frame fragment handle it as well.
     */
    public interface Listener {
        boolean onDialogNeutral(int id);

        boolean onDialogNegative(int id);

        boolean onDialogPostive(int id);

        boolean onDialogBack(int id);
    }
}
