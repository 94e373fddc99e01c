/*
 * Shows an update message with Update, Later and optionally Never buttons, and records the user's
 * choice in preferences that the update-check fragment reads on later launches. Its text, store
 * URL, message id and Never flag come from the arguments on first creation and from the saved
 * state after recreation. Each button handler dismisses the dialog, updates lastVersionCheckTime,
 * recheckOnLaunch and the per-message time under canNextViewMsgId_ plus the id, and then removes
 * the retained check fragment.
 */
package com.garnolin.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugToastUtils;

public class SmugUpdateDialogFragment extends SmugStyledDialogFragment {

	public static final String FRAGMENT_TAG = SmugUpdateDialogFragment.class.getName();

	public static final String STATE_ID  = "state.id";
	public static final String STATE_TITLE = "state.title";
	public static final String STATE_DESCRIPTION = "state.description";
	public static final String STATE_PREFS_KEY = "state.prefskey";
	public static final String STATE_URL = "state.url";
	public static final String STATE_NEVER_BUTTON = "state.neverbutton";

	private String mId;
	private String mTitle;
	private String mDescription;
	private String mPrefsKey;
	private String mUrl;
	private boolean mShowNeverButton;

	public SmugUpdateDialogFragment() {
	}

	@Override
	public void initState(Bundle savedInstanceState) {
		// Arguments are read only on first creation; after recreation the keys written in
		// onSaveInstanceState restore the same six values, so the two key sets must stay in step.
		if (savedInstanceState == null) {
			mId = getArguments().getString(STATE_ID);
			mTitle = getArguments().getString(STATE_TITLE);
			mDescription = getArguments().getString(STATE_DESCRIPTION);
			mPrefsKey = getArguments().getString(STATE_PREFS_KEY);
			mUrl = getArguments().getString(STATE_URL);
			mShowNeverButton = getArguments().getBoolean(STATE_NEVER_BUTTON);
		} else {
			mId = savedInstanceState.getString(STATE_ID);
			mTitle = savedInstanceState.getString(STATE_TITLE);
			mDescription = savedInstanceState.getString(STATE_DESCRIPTION);
			mPrefsKey = savedInstanceState.getString(STATE_PREFS_KEY);
			mUrl = savedInstanceState.getString(STATE_URL);
			mShowNeverButton = savedInstanceState.getBoolean(STATE_NEVER_BUTTON);
		}
	}

	@Override
	public void layoutDialog(LayoutInflater inflater, ViewGroup layout) {
		View root = inflater.inflate(R.layout.fragment_updatelaternever, layout);
		((TextView)root.findViewById(R.id.title)).setText(mTitle);
		((TextView)root.findViewById(R.id.description)).setText(mDescription);
		this.enablePositiveButton(R.string.update);
		this.enableNeutralButton(R.string.later);
		// The Never button appears only when the message is optional; a mandatory message offers
		// just Update and Later.
		if (mShowNeverButton) {
			this.enableNegativeButton(R.string.never);
		}
	}

	@Override
	public void onDialogPositive() {
		dismiss();
		// "Update"
		long nowTime = System.currentTimeMillis();
		String idPrefsKey = "canNextViewMsgId_" + mId;
		// Opening the URL sits inside a catch-all, so a missing handler only shows a toast and
		// logs; the preferences below are written either way.
		try {
			Uri uri = Uri.parse(mUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);

			getActivity().startActivity(intent);
		} catch (Throwable t) {
			SmugToastUtils.showSmallToast(SmugApplication.getStaticContext(), R.string.error_appstore_inaccessible);
			SmugLog.log("Error trying to launch URL from check-for-update message.", t);
		}
		SmugPreferences.edit("lastVersionCheckTime", nowTime);
		SmugPreferences.remove("recheckOnLaunch");
		// -1 marks the message as handled: the check fragment then skips it if it is optional but
		// still shows it if it is mandatory.
		SmugPreferences.edit(idPrefsKey, -1L);
		removeRetainedFragment();
	}

	@Override
	public void onDialogNeutral() {
		dismiss();
		// "Later"
		long nowTime = System.currentTimeMillis();
		String idPrefsKey = "canNextViewMsgId_" + mId;
		SmugPreferences.edit("lastVersionCheckTime", nowTime);
		SmugPreferences.remove("recheckOnLaunch");
		// Snoozes the message for one day. For example, clicked at 1,000,000 ms, it may show again
		// from 87,400,000 ms, when the check fragment also forces a new server check.
		SmugPreferences.edit(idPrefsKey, nowTime + SmugUpdateRetainedFragment.MS_UNTIL_RESHOW_SNOOZED_MSG);
		removeRetainedFragment();
	}

	@Override
	public void onDialogNegative() {
		dismiss();
		// "Never"
		long nowTime = System.currentTimeMillis();
		String idPrefsKey = "canNextViewMsgId_" + mId;
		// With no message id, nothing is recorded and only the fragment removal happens.
		if (mId != null) {
			SmugPreferences.edit("lastVersionCheckTime", nowTime);
			SmugPreferences.remove("recheckOnLaunch");
			if (mShowNeverButton) {
				// Suppresses the optional message for good.
				SmugPreferences.edit(idPrefsKey, -1L);
			} else {
				// When there is no Never button, the current time is stored and recheckOnLaunch is
				// set, so the server is asked again on the next launch and the stored time does
				// not hold the message back.
				SmugPreferences.edit(idPrefsKey, nowTime);
				SmugPreferences.edit("recheckOnLaunch", true);
			}
		}
		removeRetainedFragment();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(STATE_ID, mId);
		outState.putString(STATE_TITLE, mTitle);
		outState.putString(STATE_DESCRIPTION, mDescription);
		outState.putString(STATE_PREFS_KEY, mPrefsKey);
		outState.putString(STATE_URL, mUrl);
		outState.putBoolean(STATE_NEVER_BUTTON, mShowNeverButton);
		super.onSaveInstanceState(outState);
	}

	private void removeRetainedFragment( ) {
		FragmentManager fm = getFragmentManager();
		SmugUpdateRetainedFragment retainedFragment = (SmugUpdateRetainedFragment)fm.findFragmentByTag(SmugUpdateRetainedFragment.FRAGMENT_TAG);
		if (retainedFragment != null) {
			fm.beginTransaction().remove(retainedFragment).commit();
		}
	}
}
