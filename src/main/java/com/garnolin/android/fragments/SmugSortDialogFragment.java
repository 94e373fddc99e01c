/*
 * Lets the user choose a sort method and, for non-positional sorts, a sort direction for either a
 * folder or a non-folder node, then reports any change when OK is pressed. initState loads the
 * current values from the arguments, or from saved state if there is any. layoutDialog wires the
 * two fields to single-choice pickers. Each pick rewrites a field and calls populateFields to
 * refresh the labels and the direction row's visibility. Flags for an open picker are saved, so
 * onStart can reopen it after the fragment is recreated.
 */
package com.garnolin.android.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.garnolin.android.R;
import com.garnolin.android.activities.SmugBaseActivity;
import com.garnolin.android.activities.SmugEditCreateNodeActivity;
import com.garnolin.android.utils.SmugDialogUtils;

import java.util.ArrayList;

public class SmugSortDialogFragment extends SmugStyledDialogFragment {
    /**
     * The folder flag, method and direction keys are read from both the fragment arguments and
     * saved state; the starting-value and picker-open keys are only used in saved state.
     */
    public static final String STATE_IS_FOLDER = "state.isFolder";
    public static final String STATE_SORTMETHOD = "state.sortMethod";
    public static final String STATE_SORTDIRECTION = "state.sortDirection";
    public static final String STATE_STARTING_SORTMETHOD = "state.starting.sortMethod";
    public static final String STATE_STARTING_SORTDIRECTION = "state.starting.sortDirection";
    public static final String STATE_SORTMETHOD_DIALOG = "state.sortMethod.dialog";
    public static final String STATE_SORTDIRECTION_DIALOG = "state.sortDirection.dialog";

    private TextInputLayout mSortMethodLayout;
    private EditText mSortMethodEdit;

    private TextInputLayout mSortDirectionLayout;
    private EditText mSortDirectionEdit;
    private String mSortMethod;
    private String mSortDirection;

    private boolean mIsFolder;
    /**
     * Baseline for the change check in onDialogPositive; these are saved and restored so that
     * after recreation the comparison is still against the values the dialog first opened with.
     */
    private String mStartingSortMethod;
    private String mStartingSortDirection;
    /**
     * Set just before a picker is shown and cleared by that picker's dismiss listener;
     * onSaveInstanceState saves it so onStart can reopen the picker.
     */
    private boolean mShowingSortMethodDialog;
    private boolean mShowingSortDirectionDialog;

    @Override
    public void initState(final Bundle savedInstanceState) {
        mIsFolder = getArguments().getBoolean(STATE_IS_FOLDER);
        mSortMethod = getArguments().getString(STATE_SORTMETHOD);
        mSortDirection = getArguments().getString(STATE_SORTDIRECTION);
        // The starting values are taken from the arguments before any saved state is applied.
        mStartingSortMethod = mSortMethod;
        mStartingSortDirection = mSortDirection;
        // After recreation, saved state replaces every value from the arguments, including the
        // starting pair and the picker flags; missing booleans default to false.
        if (savedInstanceState != null) {
            mSortMethod = savedInstanceState.getString(STATE_SORTMETHOD);
            mSortDirection = savedInstanceState.getString(STATE_SORTDIRECTION);
            mStartingSortMethod = savedInstanceState.getString(STATE_STARTING_SORTMETHOD);
            mStartingSortDirection = savedInstanceState.getString(STATE_STARTING_SORTDIRECTION);
            mIsFolder = savedInstanceState.getBoolean(STATE_IS_FOLDER, false);
            mShowingSortMethodDialog = savedInstanceState.getBoolean(STATE_SORTMETHOD_DIALOG, false);
            mShowingSortDirectionDialog = savedInstanceState.getBoolean(STATE_SORTDIRECTION_DIALOG, false);
        }
    }

    @Override
    public void layoutDialog(final LayoutInflater inflater,
                             final ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_dialog_sort, container);
        mSortMethodLayout = v.findViewById(R.id.node_sort_method_layout);
        // The layout and the edit text both open the same picker, so a tap on either part of the
        // field works.
        mSortMethodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showSortMethodDialog();
            }
        });
        mSortMethodEdit = v.findViewById(R.id.node_sort_method);
        mSortMethodEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showSortMethodDialog();
            }
        });
        mSortDirectionLayout = v.findViewById(R.id.node_sort_direction_layout);
        mSortDirectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                showSortDirectionDialog();
            }
        });
        mSortDirectionEdit = v.findViewById(R.id.node_sort_direction);
        mSortDirectionEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showSortDirectionDialog();
            }
        });
        // Runs only after all four views are looked up, because it writes both edit texts and
        // toggles the direction layout; it relies on mSortMethod and mSortDirection already set by
        // initState.
        populateFields();
        enableNegativeButton(R.string.cancel);
        enablePositiveButton(R.string.ok);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only one picker is reopened; if both flags were saved as true, the method picker wins.
        if (mShowingSortMethodDialog) {
            showSortMethodDialog();
        } else {
            if (mShowingSortDirectionDialog) {
                showSortDirectionDialog();
            }
        }

    }

    /**
     * Converts the stored API values to labels through the enums' fromApiValue. For "Position" or
     * "SortIndex" the direction row is hidden but its old text and mSortDirection are left
     * unchanged, so that direction is still compared and passed on in onDialogPositive.
     */
    public void populateFields() {
        SmugEditCreateNodeActivity.SORT_METHOD sortMethod = SmugEditCreateNodeActivity.SORT_METHOD.fromApiValue(mSortMethod);
        mSortMethodEdit.setText(sortMethod.mLabel);

        // positional sorts have no direction
        if (!"Position".equals(mSortMethod)
                && !"SortIndex".equals(mSortMethod)) {
            SmugEditCreateNodeActivity.SORT_DIRECTION sortDirection = SmugEditCreateNodeActivity.SORT_DIRECTION.fromApiValue(mSortDirection);
            mSortDirectionEdit.setText(sortDirection.mLabel);
            showSortDirection();
        } else {
            hideSortDirection();
        }
    }

    public void showSortDirection() {
        mSortDirectionLayout.setVisibility(View.VISIBLE);
    }

    public void hideSortDirection() {
        mSortDirectionLayout.setVisibility(View.GONE);
    }


    /**
     * Offers four folder sort methods when mIsFolder is set and six other methods otherwise;
     * choices is final so the selection callback can map the chosen index back to an API value.
     */
    private void showSortMethodDialog() {
        final ArrayList<SmugEditCreateNodeActivity.SORT_METHOD> choices = new ArrayList<>();
        if (mIsFolder) {
            choices.add(SmugEditCreateNodeActivity.SORT_METHOD.DATE_CREATED_FOLDER);
            choices.add(SmugEditCreateNodeActivity.SORT_METHOD.DATE_MODIFIED_FOLDER);
            choices.add(SmugEditCreateNodeActivity.SORT_METHOD.NAME_FOLDER);
            choices.add(SmugEditCreateNodeActivity.SORT_METHOD.POSITION_FOLDER);
        } else {
            choices.add(SmugEditCreateNodeActivity.SORT_METHOD.CAPTION);
            choices.add(SmugEditCreateNodeActivity.SORT_METHOD.DATE_MODIFIED);
            choices.add(SmugEditCreateNodeActivity.SORT_METHOD.DATE_TAKEN);
            choices.add(SmugEditCreateNodeActivity.SORT_METHOD.DATE_UPLOADED);
            choices.add(SmugEditCreateNodeActivity.SORT_METHOD.FILENAME);
            choices.add(SmugEditCreateNodeActivity.SORT_METHOD.POSITION);
        }

        // Counts up until an entry's API value equals mSortMethod; for example, a match on the
        // third entry leaves the index at 2. With no match, or a null mSortMethod, the loop stops
        // at the list size.
        int sortMethodIndex = 0;
        boolean found = false;
        for (SmugEditCreateNodeActivity.SORT_METHOD labeledChoice : choices) {
            if (mSortMethod != null && mSortMethod.equals(labeledChoice.mApi)) {
                found = true;
                break;
            }
            sortMethodIndex++;
        }
        // unmatched sort method falls back to a fixed index
        if (!found) {
            // 5 is the sixth entry, POSITION, in the non-folder list.
            sortMethodIndex = 5;
        }

        mShowingSortMethodDialog = true;

        SmugDialogUtils.Companion.SmugBuilder(getActivity())
                .title(R.string.edit_create_sort_method)
                .items(choices)
                .itemsCallbackSingleChoice(sortMethodIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(final MaterialDialog dialog,
                                               final View view,
                                               final int which,
                                               final CharSequence text) {
                        // Stores the chosen entry's API value and calls populateFields, so
                        // choosing a positional method hides the direction row immediately;
                        // returning true accepts the selection.
                        mSortMethod = choices.get(which).mApi;
                        populateFields();
                        return true;
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        // Clearing this here, rather than on selection, also covers cancelling the
                        // picker without choosing anything.
                        mShowingSortMethodDialog = false;
                    }
                })
                .show();
    }

    private void showSortDirectionDialog() {
        final ArrayList<SmugEditCreateNodeActivity.SORT_DIRECTION> choices = new ArrayList<>();
        choices.add(SmugEditCreateNodeActivity.SORT_DIRECTION.ASCENDING);
        choices.add(SmugEditCreateNodeActivity.SORT_DIRECTION.DESCENDING);

        // unmatched sort direction selects the first entry
        int sortDirectionIndex = 0;
        int position = 0;
        for (SmugEditCreateNodeActivity.SORT_DIRECTION labeledChoice : choices) {
            if (mSortDirection != null && mSortDirection.equals(labeledChoice.mApi)) {
                sortDirectionIndex = position;
                break;
            }
            position++;
        }

        mShowingSortDirectionDialog = true;

        SmugDialogUtils.Companion.SmugBuilder(getActivity())
                .title(R.string.edit_create_sort_direction)
                .items(choices)
                .itemsCallbackSingleChoice(sortDirectionIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(final MaterialDialog dialog,
                                               final View view,
                                               final int which,
                                               final CharSequence text) {
                        // Calls populateFields here as well, so the direction label updates
                        // without touching the method.
                        mSortDirection = choices.get(which).mApi;
                        populateFields();
                        return true;
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        mShowingSortDirectionDialog = false;
                    }
                })
                .show();
    }

    @Override
    public void onDialogNegative() {
        // Cancel discards any picks; no listener is called.
        dismiss();
    }

    @Override
    public void onDialogPositive() {
        // The fragment is dismissed first; the result is then delivered only while an activity and
        // this fragment's view are still present.
        dismiss();
        FragmentActivity activity = getActivity();
        if (activity != null && getView() != null) {
            // Listeners are only called when at least one value differs from the starting pair.
            // For example, picking a new method and then picking the original method again sends
            // nothing.
            if (!mSortMethod.equals(mStartingSortMethod)
                    || !mSortDirection.equals(mStartingSortDirection)) {
                // The host activity gets the result first; returning true stops there, otherwise
                // it is forwarded to the fragment in content_frame.
                if (activity instanceof SmugSortDialogFragment.Listener) {
                    if (((Listener) activity).onSortDialog(mStartingSortMethod,
                            mStartingSortDirection,
                            mSortMethod,
                            mSortDirection)) {
                        return;
                    }
                }
                // This cast assumes the host is a SmugBaseActivity; the return value of the
                // fragment's onSortDialog is not used.
                Fragment f = ((SmugBaseActivity) activity).getSupportFragmentManager()
                        .findFragmentById(R.id.content_frame);
                if (f instanceof SmugSortDialogFragment.Listener) {
                    ((Listener) f).onSortDialog(mStartingSortMethod,
                            mStartingSortDirection,
                            mSortMethod,
                            mSortDirection);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Saves both the working values and the starting values, so that initState can restore the
        // change baseline and any open picker.
        outState.putBoolean(STATE_IS_FOLDER, mIsFolder);
        outState.putString(STATE_SORTMETHOD, mSortMethod);
        outState.putString(STATE_SORTDIRECTION, mSortDirection);
        outState.putString(STATE_STARTING_SORTMETHOD, mStartingSortMethod);
        outState.putString(STATE_STARTING_SORTDIRECTION, mStartingSortDirection);
        outState.putBoolean(STATE_SORTMETHOD_DIALOG, mShowingSortMethodDialog);
        outState.putBoolean(STATE_SORTDIRECTION_DIALOG, mShowingSortDirectionDialog);
        super.onSaveInstanceState(outState);
    }

    /**
     * Implemented by the host activity or the fragment shown in content_frame; it receives the
     * before and after values so it can tell which of method and direction changed.
     */
    public interface Listener {
        /**
         * @return true if you consumed the dialog result, false to forward it to the fragment under this one
         */
        boolean onSortDialog(final String startingSortMethod,
                             final String startingSortDirection,
                             final String newSortMethod,
                             final String newSortDirection);
    }

}
