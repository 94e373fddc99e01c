/*
 * Builds a dialog in two steps: onCreateDialog makes the bare window with the app's style and the
 * back-key handling, and onCreateView inflates the frame, hides all buttons, then runs initState
 * followed by layoutDialog. Buttons appear only when a subclass calls an enable method, which
 * labels the button and routes its press to the matching hook. Back goes through onDialogBack
 * instead of the dialog's default cancel.
 */
package com.garnolin.android.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.garnolin.android.R;

/**
 * Base of the app's dialogs: the frame of R.layout.fragment_dialog (a content container and up to
 * three buttons) in the app's dialog style. Subclasses read their state in initState, fill the
 * container in layoutDialog and switch on the buttons they need; a press calls the matching
 * onDialog hook, which by default just closes the dialog.
 */
public abstract class SmugStyledDialogFragment extends DialogFragment {

    /**
     * The inflated dialog frame. Set before layoutDialog runs, so subclasses can reach the
     * buttons through it.
     */
    protected View mView;

    /**
     * Reads the dialog's state from its arguments or, when recreated, from the saved state.
     *
     * @param savedInstanceState the saved state, or null on first creation
     */
    public abstract void initState(Bundle savedInstanceState);

    /**
     * Fills the dialog's content.
     *
     * @param inflater the inflater to use
     * @param container the dialog's content container; inflate into it
     */
    public abstract void layoutDialog(LayoutInflater inflater, ViewGroup container);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
        // Only a button press or back closes the dialog.
        dialog.setCanceledOnTouchOutside(false);
        // Returning true for both presses and releases of back consumes the key, so the Dialog's
        // own cancel never runs and a non-cancelable dialog ignores back entirely.
        dialog.setOnKeyListener((d, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            // Back is reported once, on release, and only when the dialog may be cancelled.
            if (event.getAction() == KeyEvent.ACTION_UP && isCancelable()) {
                onDialogBack();
            }
            return true;
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_dialog, container, false);
        // Every button starts hidden; layoutDialog switches on the ones it labels.
        mView.findViewById(R.id.positive).setVisibility(View.GONE);
        mView.findViewById(R.id.negative).setVisibility(View.GONE);
        mView.findViewById(R.id.neutral).setVisibility(View.GONE);
        // initState runs before layoutDialog so the content can be built from the restored state,
        // and both run after the hiding above so a button they enable stays visible.
        initState(savedInstanceState);
        layoutDialog(inflater, (ViewGroup) mView.findViewById(R.id.dialog_container));
        return mView;
    }

    /**
     * Shows the positive button with the given label; a press calls onDialogPositive.
     */
    public void enablePositiveButton(int labelId) {
        enableButton(R.id.positive, labelId, v -> onDialogPositive());
    }

    /**
     * Shows the negative button with the given label; a press calls onDialogNegative.
     */
    public void enableNegativeButton(int labelId) {
        enableButton(R.id.negative, labelId, v -> onDialogNegative());
    }

    /**
     * Shows the neutral button with the given label; a press calls onDialogNeutral.
     */
    public void enableNeutralButton(int labelId) {
        enableButton(R.id.neutral, labelId, v -> onDialogNeutral());
    }

    private void enableButton(int buttonId, int labelId, View.OnClickListener listener) {
        // Calling this again for the same button replaces its label and its listener.
        Button button = (Button) mView.findViewById(buttonId);
        button.setText(labelId);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);
    }

    /**
     * Called when the positive button is pressed. Closes the dialog.
     */
    public void onDialogPositive() {
        // Subclasses override these hooks; calling super keeps the closing.
        dismiss();
    }

    /**
     * Called when the negative button is pressed. Closes the dialog.
     */
    public void onDialogNegative() {
        dismiss();
    }

    /**
     * Called when the neutral button is pressed. Closes the dialog.
     */
    public void onDialogNeutral() {
        dismiss();
    }

    /**
     * Called when back is pressed on a cancelable dialog. Closes the dialog.
     */
    public void onDialogBack() {
        // dismiss, not cancel, so the dialog's cancel callback is not run when back closes it.
        dismiss();
    }
}
