/*
 * Asks the user for a password and passes the trimmed entry, together with a list position, to a
 * listener. initState restores the title, label, hint and position from the arguments, falling
 * back to saved state. layoutDialog fills in the password layout, adds Cancel and OK, and asks for
 * the soft keyboard to be shown. Both buttons dismiss the dialog and then try up to four receivers
 * in a fixed order until one returns true. The order is a Listener activity, a Listener content
 * fragment, a NodeListener activity and a NodeListener content fragment. NodeListener also
 * receives the SmugResourceReference taken from the arguments.
 */
package com.garnolin.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garnolin.android.R;
import com.garnolin.android.activities.SmugBaseActivity;
import com.garnolin.android.data.SmugResourceReference;

public class SmugPasswordDialogFragment extends SmugStyledDialogFragment {
    public static final String STATE_POSITION = "state.position";
    public static final String STATE_TITLE = "state.title";
    public static final String STATE_LABEL = "state.label";
    public static final String STATE_HINT = "state.hint";
    public static final String STATE_NODE = "state.node";

    /**
     * Caller-supplied position echoed back in onPasswordDialog, for example the row of the item
     * being unlocked.
     */
    private int mPosition = -1;
    private String mTitle;
    private String mLabel;
    private String mHint;

    @Override
    public void initState(Bundle savedInstanceState) {
        // Needs an arguments Bundle. Saved state only fills fields still null or at -1.
        mPosition = getArguments().getInt(STATE_POSITION);
        mTitle = getArguments().getString(STATE_TITLE);
        mLabel = getArguments().getString(STATE_LABEL);
        mHint = getArguments().getString(STATE_HINT);
        if (null != savedInstanceState) {
            if (mPosition == -1) {
                mPosition = savedInstanceState.getInt(STATE_POSITION);
            }
            if (mTitle == null) {
                mTitle = savedInstanceState.getString(STATE_TITLE);
            }
            if (mLabel == null) {
                mLabel = savedInstanceState.getString(STATE_LABEL);
            }
            if (mHint == null) {
                mHint = savedInstanceState.getString(STATE_HINT);
            }
        }
    }

    @Override
    public void layoutDialog(LayoutInflater inflater, ViewGroup viewGroup) {
        View content = inflater.inflate(R.layout.fragment_dialog_password, viewGroup);
        if (null != mTitle) {
            TextView title = (TextView) content.findViewById(R.id.password_title);
            title.setText(mTitle);
            title.setVisibility(View.VISIBLE);
        }
        TextView label = (TextView) content.findViewById(R.id.password_label);
        label.setText(mLabel);
        TextView hint = (TextView) content.findViewById(R.id.password_hint);
        // A hint that is null or only whitespace hides the hint line. Otherwise the hint is
        // inserted into the R.string.password_hint format string.
        if (null == mHint || mHint.trim().equals("")) {
            hint.setVisibility(View.GONE);
        } else {
            hint.setText(String.format(getResources().getString(R.string.password_hint), mHint));
        }

        enableNegativeButton(R.string.cancel);
        enablePositiveButton(R.string.ok);

        // Asks for the soft keyboard to be shown with the dialog, so the user can type at once.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onDialogNegative() {
        dismiss();
        FragmentActivity a = getActivity();
        if (null == a) {
            return;
        }
        // Cancel goes through up to four receivers in order, stopping at the first one that
        // returns true. Only when the earlier ones decline or are absent does a NodeListener hear
        // it.
        if (a instanceof Listener) {
            if (((Listener) a).onPasswordDialogCancel()) {
                return;
            }
        }
        // Casts to SmugBaseActivity, so a host that is not one throws ClassCastException once the
        // activity has declined.
        final Fragment f = ((SmugBaseActivity) a).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (f instanceof Listener) {
            if (((Listener) f).onPasswordDialogCancel()) {
                return;
            }

        }
        if (a instanceof NodeListener) {
            if (((NodeListener) a).onPasswordDialogCancel()) {
                return;
            }
        }
        final Fragment g = ((SmugBaseActivity) a).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (g instanceof NodeListener) {
            ((NodeListener) g).onPasswordDialogCancel();
        }
    }

    @Override
    public void onDialogPositive() {
        dismiss();
        FragmentActivity a = getActivity();
        if (null == a) {
            return;
        }
        // The password is read from the fragment's view. If that view is null, nothing is
        // reported.
        View passwordView = getView();
        if (null == passwordView) {
            return;
        }
        EditText password = (EditText) passwordView.findViewById(R.id.password);
        String passwordString = password.getText().toString().trim();
        // After trimming, an empty entry sends no callback at all. For example "   " becomes ""
        // and the dialog simply closes.
        if (passwordString.equals("")) {
            return;
        }
        if (a instanceof Listener) {
            if (((Listener) a).onPasswordDialog(mPosition, passwordString)) {
                return;
            }
        }
        final Fragment f = ((SmugBaseActivity) a).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (f instanceof Listener) {
            if (((Listener) f).onPasswordDialog(mPosition, passwordString)) {
                return;
            }
        }
        if (a instanceof NodeListener) {
            // The node is read only from the arguments each time and is never written to saved
            // state. NodeListener receives whatever was passed in at creation, or null if none
            // was.
            if (((NodeListener) a).onPasswordDialog((SmugResourceReference) getArguments().getSerializable(STATE_NODE), mPosition, passwordString)) {
                return;
            }
        }
        final Fragment g = ((SmugBaseActivity) a).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (g instanceof NodeListener) {
            ((NodeListener) g).onPasswordDialog((SmugResourceReference) getArguments().getSerializable(STATE_NODE), mPosition, passwordString);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // STATE_NODE is not saved here because it is read straight from the arguments.
        bundle.putInt(STATE_POSITION, mPosition);
        bundle.putString(STATE_TITLE, mTitle);
        bundle.putString(STATE_LABEL, mLabel);
        bundle.putString(STATE_HINT, mHint);
        super.onSaveInstanceState(bundle);
    }

    /**
     * Returning true from either method stops the event from reaching the later receivers in the
     * chain.
     */
    public interface Listener {
        boolean onPasswordDialog(int position, final String password);

        boolean onPasswordDialogCancel();
    }

    /**
     * Same contract as Listener, but onPasswordDialog also receives the node from the arguments.
     * It is consulted only after both Listener receivers have declined.
     */
    public interface NodeListener {
        boolean onPasswordDialog(SmugResourceReference node, int position, final String password);

        boolean onPasswordDialogCancel();
    }
}
