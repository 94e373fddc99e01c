/*
 * A message dialog with Cancel and Send Email buttons that tells its hosting activity which button
 * was pressed, through the Listener interface. initState reads the label and resource id from the
 * fragment arguments on first creation and from the saved bundle after recreation.
 * onSaveInstanceState writes both back under the same keys, so a recreated dialog shows the same
 * text.
 */
package com.garnolin.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnolin.android.R;

public class SmugEmailDialogFragment extends SmugStyledDialogFragment {
    public interface Listener {
        void onEmailDialogPositive();
        void onEmailDialogNegative();
    }

    public static final String RES_ID = "res.id";
    public static final String STATE_LABEL = "state.label";

    private int resId;
    private String mLabel;

    @Override
    public void initState(Bundle savedInstanceState) {
        // A null bundle means the dialog is being created for the first time, so the values must
        // already be in the arguments passed at construction.
        if (savedInstanceState == null) {
            resId = getArguments().getInt(RES_ID);
            mLabel = getArguments().getString(STATE_LABEL);
        } else {
            resId = savedInstanceState.getInt(RES_ID);
            mLabel = savedInstanceState.getString(STATE_LABEL);
        }
    }

    @Override
    public void layoutDialog(LayoutInflater inflater, ViewGroup container) {
        // The title view is hidden, so the label is the only text shown.
        View view = inflater.inflate(R.layout.fragment_dialog_message, container);
        ((TextView)view.findViewById(R.id.title)).setVisibility(View.GONE);
        ((TextView)view.findViewById(R.id.label)).setText(mLabel);
        enableNegativeButton(R.string.cancel);
        enablePositiveButton(R.string.send_email);
    }

    @Override
    public void onDialogPositive() {
        // If the host activity does not implement Listener, the button press does nothing and the
        // dialog stays open.
        if(getActivity() instanceof Listener) {
            this.dismiss();
            ((Listener) getActivity()).onEmailDialogPositive();
        }
    }

    @Override
    public void onDialogNegative() {
        if(getActivity() instanceof Listener) {
            this.dismiss();
            ((Listener) getActivity()).onEmailDialogNegative();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(RES_ID, resId);
        outState.putString(STATE_LABEL, mLabel);
        super.onSaveInstanceState(outState);
    }

}
