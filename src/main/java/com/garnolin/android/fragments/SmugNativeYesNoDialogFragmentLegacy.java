/*
 * Shows the same yes/no dialog as the AndroidX version, but on the framework
 * android.app.DialogFragment. onCreate restores the fields from the arguments and saved state,
 * then retains the instance. onCreateView builds the title, message and two buttons inside the
 * shared dialog frame. Each button dismisses the dialog and then informs the activity alone, and
 * only when it implements SmugYesNoDialogFragment.Listener. onDestroyView keeps the retained
 * dialog alive when its view is destroyed.
 */
package com.garnolin.android.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garnolin.android.R;

@Deprecated
public class SmugNativeYesNoDialogFragmentLegacy extends DialogFragment {
    public static final String STATE_ID = "state.id";
    public static final String STATE_TITLE = "state.title";
    public static final String STATE_LABEL = "state.label";
    public static final String STATE_NO_LABEL = "state.no.label";
    public static final String STATE_YES_LABEL = "state.yes.label";

    /**
     * Id reported back with each answer. The initial -1 is replaced by the argument value in
     * onCreate.
     */
    private int mId = -1;
    private String mTitle;
    private String mLabel;
    private String mNoLabel;
    private String mYesLabel;

    /**
     * Default no-argument required constructor. Android will re-construct this fragment from
     * scratch (typically across a screen rotation event) using the result of
     * {@link #getArguments()} to retrieve the same non-default arguments as the previous instance.
     */
    public SmugNativeYesNoDialogFragmentLegacy() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come first and must be present. Saved state is read only for fields the
        // arguments left null or at -1.
        mId = getArguments().getInt(STATE_ID);
        mTitle = getArguments().getString(STATE_TITLE);
        mLabel = getArguments().getString(STATE_LABEL);
        mNoLabel = getArguments().getString(STATE_NO_LABEL);
        mYesLabel = getArguments().getString(STATE_YES_LABEL);
        if (null != savedInstanceState) {
            if (mId == -1) {
                mId = savedInstanceState.getInt(STATE_ID);
            }
            if (mTitle == null) {
                mTitle = savedInstanceState.getString(STATE_TITLE);
            }
            if (mLabel == null) {
                mLabel = savedInstanceState.getString(STATE_LABEL);
            }
            if (mNoLabel == null) {
                mNoLabel = savedInstanceState.getString(STATE_NO_LABEL);
            }
            if (mYesLabel == null) {
                mYesLabel = savedInstanceState.getString(STATE_YES_LABEL);
            }
        }
        // Retain the instance so the dialog keeps its current state across rotation
        // instead of being rebuilt from its original arguments.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
        // The outside tap is disabled, so only the two buttons close the dialog.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog, container, false);
        ViewGroup vg = (ViewGroup) view.findViewById(R.id.dialog_container);
        inflater.inflate(R.layout.fragment_dialog_message, vg);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(mTitle);
        TextView label = (TextView) view.findViewById(R.id.label);
        label.setText(mLabel);

        Button button = (Button) view.findViewById(R.id.negative);
        // A null custom label means the localized R.string.no text is shown instead.
        if (mNoLabel == null) {
            button.setText(getString(R.string.no));
        } else {
            button.setText(mNoLabel);
        }
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Only the activity is notified; no content fragment is looked up. A detached
                // fragment has a null activity, and instanceof is false for null, so the answer is
                // quietly dropped.
                if (getActivity() instanceof SmugYesNoDialogFragment.Listener) {
                    ((SmugYesNoDialogFragment.Listener) getActivity()).onDialogNo(
                            mId);
                }
            }
        });
        button = (Button) view.findViewById(R.id.positive);
        // A null custom label falls back to the R.string.yes text.
        if (mYesLabel == null) {
            button.setText(getString(R.string.yes));
        } else {
            button.setText(mYesLabel);
        }
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (getActivity() instanceof SmugYesNoDialogFragment.Listener) {
                    ((SmugYesNoDialogFragment.Listener) getActivity()).onDialogYes(
                            mId);
                }
            }
        });
        return view;
    }


    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Writes the same keys that onCreate reads, so a restore without arguments still has all
        // five values.
        bundle.putInt(STATE_ID, mId);
        bundle.putString(STATE_TITLE, mTitle);
        bundle.putString(STATE_LABEL, mLabel);
        bundle.putString(STATE_NO_LABEL, mNoLabel);
        bundle.putString(STATE_YES_LABEL, mYesLabel);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onDestroyView() {
        // Keep the retained dialog from dismissing itself when its view is torn down.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }


}
