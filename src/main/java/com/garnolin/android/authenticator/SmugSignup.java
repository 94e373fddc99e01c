/*
 * Runs the multi-panel sign-up flow inside SmugAuthenticatorActivity. It collects first and last
 * name, email and password, may pass a reCAPTCHA check, then creates the account with an OAuth
 * signup request, lets the user change the site nickname, records an intent-to-sell answer, and
 * can set up auto-upload before it registers the Android account and finishes. The activity calls
 * onCreate first to bind views and restore state, then forwards each button to a handle* method as
 * the user moves forward, and every panel switch goes through displayPanel. Network work runs in
 * AsyncTasks whose onPostExecute callbacks move to the next panel. mAuthToken holds the raw signup
 * response body, and every later account call builds its credentials from it. Tablets skip the
 * name panel and show the name fields on the email/password page.
 */
package com.garnolin.android.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.material.textfield.TextInputLayout;
import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.SmugConstants;
import com.garnolin.android.activities.SmugAuthenticatorActivity;
import com.garnolin.android.activities.SmugAutoUploadCompleteActivity;
import com.garnolin.android.activities.SmugAutoUploadSettingsActivity;
import com.garnolin.android.analytics.SmugAnalyticsManager;
import com.garnolin.android.analytics.SmugAnalyticsUtil;
import com.garnolin.android.api.SmugUserOperations;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugFeatureFlags;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.UserDataMediator;
import com.garnolin.android.utils.SmugDialogUtils;
import com.garnolin.android.utils.SmugDisplayUtils;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugMessagingUtils;
import com.garnolin.android.utils.SmugSystemUtils;
import com.garnolin.android.utils.SmugToastUtils;
import com.garnolin.android.utils.SmugUploadUtils;
import com.garnolin.api.APIRequest;
import com.garnolin.api.APIRequestParam;
import com.garnolin.api.APIResponse;
import com.garnolin.api.Config;
import com.garnolin.api.resource.Resource;

import java.util.ArrayList;

import org.json.JSONObject;
import org.scribe.builder.api.SmugMugApi;
import org.scribe.model.SignatureType;
import org.scribe.model.Token;

public class SmugSignup
{
	/**
	 * Bundle keys written by onSaveInstanceState and read back in onCreate; a key must be
	 * identical in both methods or that field is restored as null, or as the default where one is
	 * given.
	 */
	private static final String PROPERTY_DISPLAY_PANEL = "signup.display.panel";
	private static final String PROPERTY_SITENAME = "signup.site.name";
	private static final String PROPERTY_AUTHTOKEN = "signup.auth.token";
	private static final String PROPERTY_FULLNAME = "signup.full.name";
	private static final String PROPERTY_FIRSTNAME = "signup.first.name";
	private static final String PROPERTY_LASTNAME = "signup.last.name";
	private static final String PROPERTY_DISPLAYNAME = "signup.display.name";
	private static final String PROPERTY_PLAN = "signup.added.plan";
	private static final String PROPERTY_ADDED_USER = "signup.added.user";
	private static final String PROPERTY_SELLING = "signup.selling.choice";
	private static final String PROPERTY_ISTABLET = "signup.isTablet";
	
	/**
	 * Nickname length limit enforced by NicknameTextWatcher: 35 characters pass this check, while
	 * a 36-character entry shows the length error and disables the site URL button.
	 */
	private static final int MAX_SITE_URL_LENGTH = 35;
	/**
	 * Trial length stored under "auth.istrial.days" right after a successful signup, together with
	 * the trial flag.
	 */
	private static final int DEFAULT_TRIAL_DAYS = 14;

	/**
	 * Tag put on the cellular switch to mark a setChecked made by code; the switch listener skips
	 * its dialog and preference logic while the tag is present, then clears it.
	 */
	private static final String TOGGLE = "toggle";

	/**
	 * Wrappers that show the inline error text for each input; the focus listeners and text
	 * watchers set and clear errors here, not on the EditTexts.
	 */
	private TextInputLayout mFirstNameLayout;
	private TextInputLayout mLastNameLayout;
	private TextInputLayout mEmailLayout;
	private TextInputLayout mPasswordLayout;
	private TextInputLayout mNicknameLayout;
	
	private EditText mFirstNameEditText;
	private EditText mLastNameEditText;
	private EditText mEmailEditText;
	private EditText mPasswordEditText;
	private EditText mNicknameEditText;
	
	/**
	 * Next belongs to the phone name panel, create-account to the email/password panel, and the
	 * site URL and selling buttons continue from their panels; enableButton and disableButton keep
	 * their look in step with whether they can be pressed.
	 */
	private Button mNextButton;
	private Button mCreateAccountButton;
	private Button mSiteUrlButton;
	private Button mSellingButton;
	private Button mSellingYes;
	private Button mSellingNo;
	private Button mSellingNotSure;

	/**
	 * Root views of the panels; each branch of displayPanel makes one of these visible and hides
	 * the others.
	 */
	private View mFullNameLayout;
	private View mEmailPasswordLayout;
	private View mSiteUrlLayout;
	private View mSellingLayout;
	private View mWelcomeLayout;

	private View mAutoUploadEducationLayout;
	private View mAutoUploadLayout;
	private View mAutoUploadCompleteLayout;
	
	private TextView mWelcomeTitle;

	private TextView mAutoUploadCompleteSubtitle;
	private ImageView mAutoUploadCompleteImage;

	
	private Toolbar mActionBar;

	/**
	 * Panel order in the phone flow runs FULLNAME, EMAILPASSWORD, SITEURL, SELLING, WELCOME, then
	 * the three auto-upload panels; tablets start at EMAILPASSWORD.
	 */
	public enum DisplayPanel
	{
		FULLNAME, EMAILPASSWORD, SITEURL, SELLING, WELCOME, AUTOUPLOAD_EDUCATION, AUTOUPLOAD, AUTOUPLOAD_COMPLETE
	}
	/**
	 * Static, so the value is shared by every instance of this class and outlives any one
	 * instance; onCreate shows whatever panel it holds when no saved state overrides it.
	 */
	private static DisplayPanel mDisplayedPanel = DisplayPanel.FULLNAME;

	/**
	 * Name values captured by handleSignupNext on phones or by signup on tablets; they are sent as
	 * FirstName and LastName in the signup request and fill the welcome title.
	 */
	private String mFirstName;
	private String mLastName;
	/**
	 * Full name, display name, site name, ref tag, plan and user id all come from the
	 * authenticated user that addAuthenticatedUser loads once the account exists.
	 */
	private String mFullName;
	private String mDisplayName;
	/**
	 * Raw signup response body containing oauth_token= and oauth_token_secret=;
	 * SmugAuthenticatorService.getAuthToken and getAuthSecret pull the two parts out whenever a
	 * SmugAccount is built, and the whole string is stored as the Android account's auth token.
	 */
	private String mAuthToken;
	private String mSiteName;
	private String mRefTag;
	private String mPlan;
	/**
	 * Id of the user reference added by addAuthenticatedUser; handleSiteUrl removes that reference
	 * before it adds a fresh one after a nickname change. It is restored with -1 when the key is
	 * missing.
	 */
	private int mAddedUserId;
	/**
	 * While this is NO_CHOICE, evaluateSellingChoice keeps the selling continue button disabled
	 * until one of the three answers is tapped.
	 */
	private SmugUserOperations.IntentToSell mIntentToSellChoice = SmugUserOperations.IntentToSell.NO_CHOICE;
	/**
	 * Set once the server accepts a reCAPTCHA token, so calling handleSignup again after a failed
	 * account creation goes straight to signup without a second challenge. It is not written to
	 * the saved instance state.
	 */
	private boolean reCaptchaPassed = false;
	
	/**
	 * Read once per instance; it picks between the single-page tablet layout and the two-step
	 * phone layout in every method below.
	 */
	final boolean TABLET = SmugSystemUtils.isTablet();
	
	/**
	 * Binds every view, wires the listeners and then restores saved fields; evaluateSellingChoice
	 * and displayPanel run last because they use buttons and layouts looked up earlier in this
	 * method.
	 */
	public void onCreate(final SmugAuthenticatorActivity activity, Bundle savedInstanceState)
	{
		mActionBar = activity.findViewById(R.id.signup_actionbar);
		mActionBar.setNavigationIcon(R.drawable.icon_30_arrowback);
		mActionBar.setNavigationContentDescription(R.string.toolbar_back);
		mActionBar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				activity.appBarNavigationPressed();
			}
		});

		TextView terms = activity.findViewById(R.id.signup_emailpassword_terms);
		TextView termstablet = activity.findViewById(R.id.signup_emailpassword_terms_tablet);
		// Tablets start on the combined EMAILPASSWORD panel, and only the tablet terms text gets
		// clickable links; phones link both the name-panel terms and the email-panel terms.
		if (TABLET)
		{
			mDisplayedPanel = DisplayPanel.EMAILPASSWORD;
			TextView subtitle = activity.findViewById(R.id.signup_emailpassword_subtitle);
			subtitle.setText(R.string.signup_subtitle_singlepage);
			setupLinks(termstablet);
			termstablet.setVisibility(View.VISIBLE);
			terms.setVisibility(View.GONE);
		}
		else
		{
			TextView fullnameTerms = activity.findViewById(R.id.signup_fullname_terms);
			setupLinks(fullnameTerms);
			setupLinks(terms);
			terms.setVisibility(View.VISIBLE);
			termstablet.setVisibility(View.GONE);
		}

		mNextButton = activity.findViewById(R.id.signup_fullname_next);
		mCreateAccountButton = activity.findViewById(R.id.signup_createaccount);
		mSiteUrlButton = activity.findViewById(R.id.signup_siteurl_button);
		
		mFullNameLayout = activity.findViewById(R.id.signup_fullname_layout);
		mEmailPasswordLayout = activity.findViewById(R.id.signup_emailpassword_layout);
		mSiteUrlLayout = activity.findViewById(R.id.signup_siteurl_layout);
		mSellingLayout = activity.findViewById(R.id.signup_selling_layout);
		mWelcomeLayout = activity.findViewById(R.id.signup_welcome_layout);

		mAutoUploadEducationLayout = activity.findViewById(R.id.signup_autoupload_education_layout);
		mAutoUploadLayout = activity.findViewById(R.id.signup_autoupload_layout);
		mAutoUploadCompleteLayout = activity.findViewById(R.id.signup_autoupload_complete_layout);

		mFirstNameLayout = activity.findViewById(R.id.signup_firstname_parentLayout);
		mLastNameLayout = activity.findViewById(R.id.signup_lastname_parentLayout);
		
		mFirstNameEditText = activity.findViewById(R.id.signup_firstname_editText);
		mLastNameEditText = activity.findViewById(R.id.signup_lastname_editText);

		
		// On TV the selling logo is hidden and focus moves to the toolbar, so D-pad navigation
		// starts there.
		if (SmugSystemUtils.isTV())
		{
			View signupHeader = activity.findViewById(R.id.signup_selling_logo);
			signupHeader.setVisibility(View.GONE);
			mActionBar.requestFocus();
		}
		// Shared by both name fields: when a field loses focus, an empty or whitespace-only value
		// puts an "enter name" error on the matching layout, and any other value clears it.
		View.OnFocusChangeListener fullnameFocusListener = new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					EditText et = (EditText) v;
					if (et.getText().toString().trim().isEmpty())
					{
						if (et == mFirstNameEditText)
							mFirstNameLayout.setError(activity.getResources().getString(R.string.signup_enter_firstname));
						else
							mLastNameLayout.setError(activity.getResources().getString(R.string.signup_enter_lastname));
					}
					else
					{
						if (et == mFirstNameEditText)
							mFirstNameLayout.setError(null);
						else
							mLastNameLayout.setError(null);
					}
				}
			}
		};

		// Each watcher is told which field it watches, so afterTextChanged knows which layout's
		// error to clear.
		mFirstNameEditText.addTextChangedListener(new FullNameTextWatcher(mFirstNameEditText, activity));
		mFirstNameEditText.setOnFocusChangeListener(fullnameFocusListener);
		mLastNameEditText.addTextChangedListener(new FullNameTextWatcher(mLastNameEditText, activity));
		mLastNameEditText.setOnFocusChangeListener(fullnameFocusListener);
		// On phones, Done on the last name acts like tapping Next, but only while Next is enabled;
		// returning false lets the keyboard handle the action in every other case.
		mLastNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (!TABLET && actionId == EditorInfo.IME_ACTION_DONE)
				{
					View nextButton = activity.findViewById(R.id.signup_fullname_next);
					if (nextButton.isEnabled())
					{
						nextButton.callOnClick();
						return true;
					}
				}
				return false;
			}
		});

		
		mEmailLayout = activity.findViewById(R.id.signup_email_parentLayout);
		mPasswordLayout = activity.findViewById(R.id.signup_password_parentLayout);
		// The hint text includes the current minimum password length from the feature flag, so it
		// matches the limit that evaluatePassword and evaluateCreateAccountButton use.
		mPasswordLayout.setHint(activity.getString(R.string.signup_password_field_hint, getMinPasswordLength()));
		mEmailEditText = activity.findViewById(R.id.signup_email_editText);
		mEmailEditText.addTextChangedListener(new EmailTextWatcher(activity));
		// Email errors appear on focus loss; while typing, EmailTextWatcher re-checks only when an
		// error is already shown, so errors do not show before the user leaves the field.
		mEmailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
					evaluateEmail(activity);
			}
		});
		// Password uses the same pattern: errors on focus loss, and rechecks while typing only
		// after an error has appeared.
		mPasswordEditText = activity.findViewById(R.id.signup_password_editText);
		mPasswordEditText.addTextChangedListener(new PasswordTextWatcher(activity));
		mPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
					evaluatePassword(activity);
			}
		});
		// Done on the password field presses create-account when it is enabled, on phones and on
		// tablets.
		mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					View createButton = activity.findViewById(R.id.signup_createaccount);
					if (createButton.isEnabled())
					{
						createButton.callOnClick();
						return true;
					}
				}
				return false;
			}
		});

		
		// Only empty or blank nicknames get an error on focus loss; the length and character
		// checks happen in NicknameTextWatcher as the user types.
		View.OnFocusChangeListener nicknameFocusListener = new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					EditText et = (EditText) v;
					if (et.getText().toString().trim().isEmpty())
						mNicknameLayout.setError(activity.getResources().getString(R.string.signup_enter_siteurl));
					else
						mNicknameLayout.setError(null);
				}
			}
		};
		mNicknameLayout = activity.findViewById(R.id.signup_siteurl_nickname_layout);
		mNicknameEditText = activity.findViewById(R.id.signup_siteurl_nickname);
		mNicknameEditText.addTextChangedListener(new NicknameTextWatcher(activity));
		mNicknameEditText.setOnFocusChangeListener(nicknameFocusListener);
		mNicknameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (!TABLET && actionId == EditorInfo.IME_ACTION_DONE)
				{
					View siteUrlButton = activity.findViewById(R.id.signup_siteurl_button);
					if (siteUrlButton.isEnabled())
					{
						siteUrlButton.callOnClick();
						return true;
					}
				}
				return false;
			}
		});

		mSellingButton = activity.findViewById(R.id.signup_selling_button);
		mSellingYes = activity.findViewById(R.id.signup_selling_yes);
		mSellingNo = activity.findViewById(R.id.signup_selling_no);
		mSellingNotSure = activity.findViewById(R.id.signup_selling_notsure);
		
		mWelcomeTitle = activity.findViewById(R.id.signup_welcome_title);
		// Hides the auto-upload choice on the welcome panel when the device does not support
		// auto-upload.
		if (!SmugSystemUtils.supportsAutoUpload(activity))
		{
			final View welcomeAutoUpload = activity.findViewById(R.id.welcome_auto_upload);
			welcomeAutoUpload.setVisibility(View.GONE);
		}

		final View autoUploadLayout = activity.findViewById(R.id.settings_autoupload_layout);
		SwitchCompat switchButton = activity.findViewById(R.id.settings_autoupload_toggle_switch);

		// The master auto-upload toggle passes its state to
		// SmugAutoUploadSettingsActivity.onMasterToggle and shows the Continue button only while
		// it is on.
		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton button, boolean b)
			{
				SmugAutoUploadSettingsActivity.onMasterToggle(autoUploadLayout, b);
				if (b)
				{
					final View autoUploadContinue = activity.findViewById(R.id.signup_autoupload_continue);
					autoUploadContinue.setVisibility(View.VISIBLE);
				}
				else
				{
					final View autoUploadContinue = activity.findViewById(R.id.signup_autoupload_continue);
					autoUploadContinue.setVisibility(View.GONE);
				}
			}
		});
		// Called after the listener is attached, so if the layout left the switch off, the change
		// callback runs and Continue becomes visible.
		switchButton.setChecked(true);

		// This switch allows cellular uploads, so wifi-only is its inverse. When the user turns it
		// on, the tag is set and the switch is flipped back off; that inner callback sees the tag,
		// skips its logic and clears the tag. The outer call then shows the DIALOG_WIFI
		// confirmation. Turning it off writes wifi-only true.
		final SwitchCompat cellularSwitchButton = activity.findViewById(R.id.settings_autoupload_wifi_switch);
		cellularSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton button, boolean b)
			{
				if (cellularSwitchButton.getTag() == null)
				{
					if (b)
					{
						cellularSwitchButton.setTag(TOGGLE);
						cellularSwitchButton.setChecked(false);
						String title = activity.getResources().getString(R.string.settings_autoupload_wifi);
						String message = activity.getResources().getString(R.string.settings_autoupload_wifi_confirm);
						String cancel = activity.getResources().getString(R.string.cancel);
						String enable = activity.getResources().getString(R.string.enable);
						activity.showYesNoDialog(SmugAuthenticatorActivity.DIALOG_WIFI, title, message, cancel, enable);
					}
					else
					{
						SmugPreferences.edit("sync.autoupload.wifi.only", true);
					}
				}
				// Cleared at the end of every callback so the next change made by the user goes
				// through the checks again.
				cellularSwitchButton.setTag(null);
			}
		});
		// Gallery selection settings are hidden during onboarding.
		final View autoUploadGallery = activity.findViewById(R.id.settings_autoupload_gallery_layout);
		autoUploadGallery.setVisibility(View.GONE);
		mAutoUploadCompleteSubtitle = activity.findViewById(R.id.signup_autoupload_complete_subtitle);
		mAutoUploadCompleteImage = activity.findViewById(R.id.signup_autoupload_complete_image);

		// Restore path for recreation. A saved FULLNAME panel that is restored on a tablet becomes
		// EMAILPASSWORD, and a saved EMAILPASSWORD from a tablet restored on a phone becomes
		// FULLNAME. The getBoolean default is TABLET, so a bundle without the flag never causes
		// either switch.
		if (savedInstanceState != null)
		{
			String displayPanelName = savedInstanceState.getString(PROPERTY_DISPLAY_PANEL);
			if (displayPanelName != null)
			{
				mDisplayedPanel = DisplayPanel.valueOf(displayPanelName);
				if (mDisplayedPanel == DisplayPanel.FULLNAME && TABLET && !savedInstanceState.getBoolean(PROPERTY_ISTABLET, TABLET))
					mDisplayedPanel = DisplayPanel.EMAILPASSWORD;
				else if (mDisplayedPanel == DisplayPanel.EMAILPASSWORD && !TABLET && savedInstanceState.getBoolean(PROPERTY_ISTABLET, TABLET))
					mDisplayedPanel = DisplayPanel.FULLNAME;
			}
			mSiteName = savedInstanceState.getString(PROPERTY_SITENAME);
			mAuthToken = savedInstanceState.getString(PROPERTY_AUTHTOKEN);
			mFullName = savedInstanceState.getString(PROPERTY_FULLNAME);
			mFirstName = savedInstanceState.getString(PROPERTY_FIRSTNAME);
			mLastName = savedInstanceState.getString(PROPERTY_LASTNAME);
			mDisplayName = savedInstanceState.getString(PROPERTY_DISPLAYNAME);
			mPlan = savedInstanceState.getString(PROPERTY_PLAN);
			mAddedUserId = savedInstanceState.getInt(PROPERTY_ADDED_USER, -1);
			// The default is the current choice's name, so a missing key keeps NO_CHOICE instead
			// of making valueOf fail on null.
			mIntentToSellChoice = SmugUserOperations.IntentToSell.valueOf(savedInstanceState.getString(PROPERTY_SELLING, mIntentToSellChoice.name()));
		}
		// Redraws the selling buttons from the restored choice before the panel is shown.
		evaluateSellingChoice();
		displayPanel(mDisplayedPanel);
	}
	
	/**
	 * Writes every key that onCreate reads, including TABLET, so the restore can tell when the
	 * layout changed between tablet and phone.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		savedInstanceState.putString(PROPERTY_DISPLAY_PANEL, mDisplayedPanel.name());
		savedInstanceState.putString(PROPERTY_SITENAME, mSiteName);
		savedInstanceState.putString(PROPERTY_AUTHTOKEN, mAuthToken);
		savedInstanceState.putString(PROPERTY_FULLNAME, mFullName);
		savedInstanceState.putString(PROPERTY_FIRSTNAME, mFirstName);
		savedInstanceState.putString(PROPERTY_LASTNAME, mLastName);
		savedInstanceState.putString(PROPERTY_DISPLAYNAME, mDisplayName);
		savedInstanceState.putString(PROPERTY_PLAN, mPlan);
		savedInstanceState.putInt(PROPERTY_ADDED_USER, mAddedUserId);
		savedInstanceState.putString(PROPERTY_SELLING, mIntentToSellChoice.name());
		savedInstanceState.putBoolean(PROPERTY_ISTABLET, TABLET);
	}
	/**
	 * Turns the cellular switch on and writes wifi-only false; the TOGGLE tag makes the switch
	 * listener skip its confirmation dialog for this setChecked and then clear the tag.
	 */
	public void enableCellSwitch(Activity activity)
	{
		SwitchCompat cellularSwitchButton = activity.findViewById(R.id.settings_autoupload_wifi_switch);
		SmugPreferences.edit("sync.autoupload.wifi.only", false);
		cellularSwitchButton.setTag(TOGGLE);
		cellularSwitchButton.setChecked(true);
	}
	/**
	 * Returns true when the activity should handle back itself and false when this method used it
	 * to change panels. FULLNAME and SITEURL fall through to true, as does EMAILPASSWORD on
	 * tablets, where it is the first panel. isAppBarNavigation only changes the analytics label on
	 * the education panel.
	 */
	public boolean allowBack(SmugAuthenticatorActivity activity, boolean isAppBarNavigation)
	{
		if (mDisplayedPanel == DisplayPanel.EMAILPASSWORD)
		{
			if (TABLET)
				return true;
			displayPanel(DisplayPanel.FULLNAME);
			return false;
		}
		else if (mDisplayedPanel == DisplayPanel.SELLING)
		{
			displayPanel(DisplayPanel.SITEURL);
			return false;
		}
		else if (mDisplayedPanel == DisplayPanel.WELCOME)
		{
			handleWelcomeLater(activity);
			return false;
		}
		else if (mDisplayedPanel == DisplayPanel.AUTOUPLOAD_EDUCATION)
		{
			displayPanel(DisplayPanel.WELCOME);
			// The education panel set a close icon on the toolbar; the back arrow is put back when
			// leaving it.
			mActionBar.setNavigationIcon(R.drawable.icon_30_arrowback);
			mActionBar.setNavigationContentDescription(R.string.toolbar_back);
			String step = isAppBarNavigation ? "Close" : "Back Button";
			SmugAnalyticsUtil.onboardingCardButtonTap(getSmugAccountForAnalytics(), "Auto Backup", step);
			return false;
		}
		else if (mDisplayedPanel == DisplayPanel.AUTOUPLOAD)
		{
			SmugAnalyticsUtil.cancelOnboardingAutoUpload(getSmugAccountForAnalytics());
			displayPanel(DisplayPanel.AUTOUPLOAD_EDUCATION);
			// Rebuilds the options menu now that the panel has left AUTOUPLOAD, the only panel for
			// which shouldShowAutoUploadInfo returns true.
			activity.invalidateOptionsMenu();
			return false;
		}
		else if (mDisplayedPanel == DisplayPanel.AUTOUPLOAD_COMPLETE)
		{
			handleWelcomeLater(activity);
			return false;
		}
		return true;
	}
	
	/**
	 * Sends the current panel's screen name to rotationChangeEvent; on tablets EMAILPASSWORD
	 * reports NAME because that page also holds the name fields.
	 */
	public void onPause(SmugAuthenticatorActivity activity)
	{
		if (mDisplayedPanel == DisplayPanel.FULLNAME)
			SmugAnalyticsUtil.rotationChangeEvent(activity, null, SmugAnalyticsUtil.ScreenName.NAME, null);
		else if (mDisplayedPanel == DisplayPanel.EMAILPASSWORD)
		{
			if (TABLET)
				SmugAnalyticsUtil.rotationChangeEvent(activity, null, SmugAnalyticsUtil.ScreenName.NAME, null);
			else
				SmugAnalyticsUtil.rotationChangeEvent(activity, null, SmugAnalyticsUtil.ScreenName.EMAIL_PASSWORD, null);
		}
		else if (mDisplayedPanel == DisplayPanel.SITEURL)
			SmugAnalyticsUtil.rotationChangeEvent(activity, null, SmugAnalyticsUtil.ScreenName.SITE_URL, null);
		else if (mDisplayedPanel == DisplayPanel.SELLING)
			SmugAnalyticsUtil.rotationChangeEvent(activity, null, SmugAnalyticsUtil.ScreenName.INTENT_TO_SELL, null);
		else if (mDisplayedPanel == DisplayPanel.WELCOME)
			SmugAnalyticsUtil.rotationChangeEvent(activity, null, SmugAnalyticsUtil.ScreenName.SIGNUP_WELCOME, null);
		else if (mDisplayedPanel == DisplayPanel.AUTOUPLOAD_EDUCATION)
			SmugAnalyticsUtil.rotationChangeEvent(activity, null, SmugAnalyticsUtil.ScreenName.SIGNUP_AUTOUPLOAD_EDUCATION, null);
		else if (mDisplayedPanel == DisplayPanel.AUTOUPLOAD)
			SmugAnalyticsUtil.rotationChangeEvent(activity, null, SmugAnalyticsUtil.ScreenName.SIGNUP_AUTOUPLOAD, null);
		else if (mDisplayedPanel == DisplayPanel.AUTOUPLOAD_COMPLETE)
			SmugAnalyticsUtil.rotationChangeEvent(activity, null, SmugAnalyticsUtil.ScreenName.SIGNUP_AUTOUPLOAD_CONFIRMATION, null);
	}
	
	/**
	 * True only on the AUTOUPLOAD panel; the auto-upload handlers call invalidateOptionsMenu after
	 * each change to or from that panel.
	 */
	public boolean shouldShowAutoUploadInfo()
	{
		return mDisplayedPanel == DisplayPanel.AUTOUPLOAD;
	}
	
	/**
	 * Enabled state and background change together, green when enabled and gray when disabled, so
	 * the look always matches whether the button responds.
	 */
	private static void enableButton(Button button)
	{
		button.setEnabled(true);
		button.setBackgroundResource(R.drawable.button_green_background);
	}
	
	private static void disableButton(Button button)
	{
		button.setEnabled(false);
		button.setBackgroundResource(R.drawable.button_gray_background);
	}
	
	/**
	 * Enables Next once both name fields hold at least one character; whitespace counts here
	 * because raw length is checked.
	 */
	private void evaluateNextButton(SmugAuthenticatorActivity activity)
	{
		if (mFirstNameEditText.getText().length() > 0 && mLastNameEditText.getText().length() > 0)
			enableButton(mNextButton);
		else
			disableButton(mNextButton);
	}
	
	private void evaluateCreateAccountButton(SmugAuthenticatorActivity activity)
	{
		boolean emailGood = isValidEmail(mEmailEditText.getText().toString());
		boolean validPassword = mPasswordEditText.getText().length() >= getMinPasswordLength();
		boolean validFullname = mFirstNameEditText.getText().length() > 0 && mLastNameEditText.getText().length() > 0;
		
		if (TABLET && validFullname && emailGood && validPassword)
			enableButton(mCreateAccountButton);
		else if (!TABLET && emailGood && validPassword)
			enableButton(mCreateAccountButton);
		else
			disableButton(mCreateAccountButton);
	}
	
	/**
	 * Chooses between three states: blank shows the "enter email" message, malformed shows the
	 * invalid message, and a valid address clears the error.
	 */
	private void evaluateEmail(SmugAuthenticatorActivity activity)
	{
		String email = mEmailEditText.getText().toString();
		if (email.trim().isEmpty())
			mEmailLayout.setError(activity.getResources().getString(R.string.signup_enter_email));
		else if (!isValidEmail(email))
			mEmailLayout.setError(activity.getResources().getString(R.string.signup_enter_email_invalid));
		else
			mEmailLayout.setError(null);
	}
	
	/**
	 * Blank, too short and valid are told apart the same way; the length message is formatted with
	 * the current minimum.
	 */
	private void evaluatePassword(SmugAuthenticatorActivity activity)
	{
		String password = mPasswordEditText.getText().toString();
		if (password.trim().isEmpty())
			mPasswordLayout.setError(activity.getResources().getString(R.string.signup_enter_password));
		else if (password.length() < getMinPasswordLength())
			mPasswordLayout.setError(activity.getResources().getString(R.string.signup_enter_password_length, getMinPasswordLength()));
		else
			mPasswordLayout.setError(null);
	}
	
	/**
	 * Syncs the continue button and the highlight of the three answer buttons with
	 * mIntentToSellChoice, with exactly one answer selected once a choice exists.
	 */
	private void evaluateSellingChoice()
	{
		if (mIntentToSellChoice == SmugUserOperations.IntentToSell.NO_CHOICE)
			disableButton(mSellingButton);
		else
		{
			enableButton(mSellingButton);
			if (mIntentToSellChoice == SmugUserOperations.IntentToSell.YES)
			{
				mSellingYes.setSelected(true);
				mSellingNo.setSelected(false);
				mSellingNotSure.setSelected(false);
			}
			else if (mIntentToSellChoice == SmugUserOperations.IntentToSell.NO)
			{
				mSellingYes.setSelected(false);
				mSellingNo.setSelected(true);
				mSellingNotSure.setSelected(false);
			}
			else if (mIntentToSellChoice == SmugUserOperations.IntentToSell.NOTSURE)
			{
				mSellingYes.setSelected(false);
				mSellingNo.setSelected(false);
				mSellingNotSure.setSelected(true);
			}
		}
	}
	
	/**
	 * Parses the minimum length from the feature-flag string; if reading or parsing throws, the
	 * error is logged and the default constant is parsed instead.
	 */
	public static int getMinPasswordLength()
	{
		try
		{
			return Integer.parseInt(SmugFeatureFlags.getInstance().get(SmugFeatureFlags.FEATURE_MIN_PASSWORD_LENGTH, SmugFeatureFlags.FEATURE_MIN_PASSWORD_LENGTH_DEAFULT));
		}
		catch (Throwable t)
		{
			SmugLog.log(t);
		}
		return Integer.parseInt(SmugFeatureFlags.FEATURE_MIN_PASSWORD_LENGTH_DEAFULT);
	}
	
	private boolean isValidEmail(String email)
	{
		// Very simple check.
		// Checks that there is an @ that is not the first character,
		// a "." after the @, and at least one character after the ".".
		int at = email.lastIndexOf('@');
		int dot = email.lastIndexOf('.');
		return at > 0 && at < dot && dot < email.length() - 1;
	}

	/**
	 * Letters and digits are always allowed, and a hyphen only after the first letter or digit.
	 * "ab-cd" and "abc-" pass, "-abc" and "ab_c" fail. An empty string passes because the loop
	 * never runs, so the watcher handles empty input on its own. Character.isLetterOrDigit also
	 * accepts non-ASCII letters.
	 */
	private boolean isValidNickname(String nickname)
	{
		boolean valid = true;
		boolean firstCharacter = true;
		
		// Only allow alphanumeric and the "-" character, and no "-" before the first alphanumeric character
		for (char c : nickname.toCharArray())
		{
			if (!Character.isLetterOrDigit(c))
			{
				if (firstCharacter || c != '-')
				{
					valid = false;
					break;
				}
			}
			else
				firstCharacter = false;
		}
		return valid;
	}
	/**
	 * Shows the first panel for this layout; field contents and stored fields are left unchanged.
	 */
	public void reset()
	{
		if (TABLET)
			displayPanel(DisplayPanel.EMAILPASSWORD);
		else
			displayPanel(DisplayPanel.FULLNAME);
	}
	/**
	 * The null check on mFullNameLayout appears in every branch except FULLNAME. The toolbar is
	 * hidden on WELCOME and AUTOUPLOAD_COMPLETE and made visible again only by the
	 * AUTOUPLOAD_EDUCATION and AUTOUPLOAD branches.
	 */
	private void displayPanel(DisplayPanel panel)
	{
		if (panel == DisplayPanel.FULLNAME)
		{
			mFullNameLayout.setVisibility(View.VISIBLE);
			mEmailPasswordLayout.setVisibility(View.GONE);
			mSiteUrlLayout.setVisibility(View.GONE);
			mSellingLayout.setVisibility(View.GONE);
			mWelcomeLayout.setVisibility(View.GONE);

			mAutoUploadEducationLayout.setVisibility(View.GONE);
			mAutoUploadLayout.setVisibility(View.GONE);
			mAutoUploadCompleteLayout.setVisibility(View.GONE);

			mActionBar.setTitle(R.string.signup_title_fullname);
		}
		else if (panel == DisplayPanel.EMAILPASSWORD)
		{
			if (mFullNameLayout != null)
				mFullNameLayout.setVisibility(View.GONE);

			mEmailPasswordLayout.setVisibility(View.VISIBLE);
			mSiteUrlLayout.setVisibility(View.GONE);
			mSellingLayout.setVisibility(View.GONE);
			mWelcomeLayout.setVisibility(View.GONE);

			mAutoUploadEducationLayout.setVisibility(View.GONE);
			mAutoUploadLayout.setVisibility(View.GONE);
			mAutoUploadCompleteLayout.setVisibility(View.GONE);

			if (TABLET)
				mActionBar.setTitle(R.string.signup_title_singlepage);
			else
				mActionBar.setTitle(R.string.signup_title_emailpassword);
		}
		else if (panel == DisplayPanel.SITEURL)
		{
			if (mFullNameLayout != null)
				mFullNameLayout.setVisibility(View.GONE);

			mEmailPasswordLayout.setVisibility(View.GONE);
			mSiteUrlLayout.setVisibility(View.VISIBLE);
			mSellingLayout.setVisibility(View.GONE);
			mWelcomeLayout.setVisibility(View.GONE);

			mAutoUploadEducationLayout.setVisibility(View.GONE);
			mAutoUploadLayout.setVisibility(View.GONE);
			mAutoUploadCompleteLayout.setVisibility(View.GONE);

			mActionBar.setTitle("");
		}
		else if (panel == DisplayPanel.SELLING)
		{
			if (mFullNameLayout != null)
				mFullNameLayout.setVisibility(View.GONE);

			mEmailPasswordLayout.setVisibility(View.GONE);
			mSiteUrlLayout.setVisibility(View.GONE);
			mSellingLayout.setVisibility(View.VISIBLE);
			mWelcomeLayout.setVisibility(View.GONE);

			mAutoUploadEducationLayout.setVisibility(View.GONE);
			mAutoUploadLayout.setVisibility(View.GONE);
			mAutoUploadCompleteLayout.setVisibility(View.GONE);

			mActionBar.setTitle("");
		}
		else if (panel == DisplayPanel.WELCOME)
		{
			if (mFullNameLayout != null)
				mFullNameLayout.setVisibility(View.GONE);

			mEmailPasswordLayout.setVisibility(View.GONE);
			mSiteUrlLayout.setVisibility(View.GONE);
			mSellingLayout.setVisibility(View.GONE);
			mWelcomeLayout.setVisibility(View.VISIBLE);

			mAutoUploadEducationLayout.setVisibility(View.GONE);
			mAutoUploadLayout.setVisibility(View.GONE);
			mAutoUploadCompleteLayout.setVisibility(View.GONE);

			mActionBar.setVisibility(View.GONE);
			// Formats the title with mFirstName, which handleSignupNext sets on phones, signup
			// sets on tablets, and saved state restores.
			mWelcomeTitle.setText(SmugApplication.getStaticContext().getString(R.string.signup_welcome_title, mFirstName));
		}
		else if (panel == DisplayPanel.AUTOUPLOAD_EDUCATION)
		{
			if (mFullNameLayout != null)
				mFullNameLayout.setVisibility(View.GONE);

			mEmailPasswordLayout.setVisibility(View.GONE);
			mSiteUrlLayout.setVisibility(View.GONE);
			mSellingLayout.setVisibility(View.GONE);
			mWelcomeLayout.setVisibility(View.GONE);

			mAutoUploadEducationLayout.setVisibility(View.VISIBLE);
			mAutoUploadLayout.setVisibility(View.GONE);
			mAutoUploadCompleteLayout.setVisibility(View.GONE);

			mActionBar.setVisibility(View.VISIBLE);
			mActionBar.setTitle("");
			// The education panel sets its own toolbar background and a close icon; allowBack puts
			// the back arrow back when leaving it.
			mActionBar.setBackgroundColor(SmugApplication.getStaticContext().getResources().getColor(R.color.toolbar_background));
			mActionBar.setNavigationIcon(R.drawable.icon_30_close);
			mActionBar.setNavigationContentDescription(R.string.close);
		}
		else if (panel == DisplayPanel.AUTOUPLOAD)
		{
			if (mFullNameLayout != null)
				mFullNameLayout.setVisibility(View.GONE);

			mEmailPasswordLayout.setVisibility(View.GONE);
			mSiteUrlLayout.setVisibility(View.GONE);
			mSellingLayout.setVisibility(View.GONE);
			mWelcomeLayout.setVisibility(View.GONE);

			mAutoUploadEducationLayout.setVisibility(View.GONE);
			mAutoUploadLayout.setVisibility(View.VISIBLE);
			mAutoUploadCompleteLayout.setVisibility(View.GONE);

			mActionBar.setVisibility(View.VISIBLE);
			mActionBar.setTitle(R.string.settings_autoupload_title);
			mActionBar.setNavigationIcon(R.drawable.icon_30_arrowback);
			mActionBar.setNavigationContentDescription(R.string.toolbar_back);
		}
		else if (panel == DisplayPanel.AUTOUPLOAD_COMPLETE)
		{
			if (mFullNameLayout != null)
				mFullNameLayout.setVisibility(View.GONE);

			mEmailPasswordLayout.setVisibility(View.GONE);
			mSiteUrlLayout.setVisibility(View.GONE);
			mSellingLayout.setVisibility(View.GONE);
			mWelcomeLayout.setVisibility(View.GONE);

			mAutoUploadEducationLayout.setVisibility(View.GONE);
			mAutoUploadLayout.setVisibility(View.GONE);
			mAutoUploadCompleteLayout.setVisibility(View.VISIBLE);
			// Summary text and image come from SmugAutoUploadCompleteActivity and are worked out
			// again each time this panel is shown.
			mAutoUploadCompleteSubtitle.setText(SmugAutoUploadCompleteActivity.calculateAutoUploadSummary(null));
			mAutoUploadCompleteImage.setImageResource(SmugAutoUploadCompleteActivity.calculateAutoUploadImage());

			mActionBar.setVisibility(View.GONE);
		}
		// Recorded after the views change so that onPause, allowBack, link clicks and
		// onSaveInstanceState see the new panel.
		mDisplayedPanel = panel;
	}
	
	/**
	 * Shows or hides the whole sign-up root; the panel inside keeps whatever displayPanel last
	 * chose.
	 */
	public void display(SmugAuthenticatorActivity activity)
	{
		View signupRoot = activity.findViewById(R.id.signup_layout);
		signupRoot.setVisibility(View.VISIBLE);
	}

	public void hide(SmugAuthenticatorActivity activity)
	{
		View signupRoot = activity.findViewById(R.id.signup_layout);
		signupRoot.setVisibility(View.GONE);
	}
	
	/**
	 * Each select method finds its field by id and asks the activity to focus it and show the
	 * keyboard.
	 */
	public void selectFirstnameField(SmugAuthenticatorActivity activity)
	{
		EditText firstName = activity.findViewById(R.id.signup_firstname_editText);
		activity.showKeyboard(firstName);
	}
	
	public void selectLastnameField(SmugAuthenticatorActivity activity)
	{
		EditText lastName = activity.findViewById(R.id.signup_lastname_editText);
		activity.showKeyboard(lastName);
	}
	
	public void selectEmailField(SmugAuthenticatorActivity activity)
	{
		EditText email = activity.findViewById(R.id.signup_email_editText);
		activity.showKeyboard(email);
	}
	public void selectSignupPasswordField(SmugAuthenticatorActivity activity)
	{
		EditText password = activity.findViewById(R.id.signup_password_editText);
		activity.showKeyboard(password);
	}
	/**
	 * Phone-only step: stores the names that signup will send, then moves to the email/password
	 * panel.
	 */
	public void handleSignupNext(SmugAuthenticatorActivity activity)
	{
		activity.hideKeyboard();
		
		SmugAnalyticsUtil.signupName();
		mFirstName = mFirstNameEditText.getText().toString();
		mLastName = mLastNameEditText.getText().toString();
		displayPanel(DisplayPanel.EMAILPASSWORD);
		SmugAnalyticsUtil.screenView(null, SmugAnalyticsUtil.ScreenName.EMAIL_PASSWORD);

	}
	/**
	 * Stops with the offline dialog when not connected. Otherwise, if reCAPTCHA already passed, it
	 * signs up directly. If not, it sends a GET to /api/v2!recaptcha: a 200 means no challenge is
	 * needed and signup runs; any other status or an exception leaves showReCaptcha true, so
	 * errors lead to the challenge.
	 */
	public void handleSignup(final SmugAuthenticatorActivity activity)
	{
		activity.hideKeyboard();
		if (!checkOnline(activity))
			return;

		if (reCaptchaPassed)
			signup(activity); // reCAPTCHA was already verified
    	else
		{
			// Locks orientation while the check runs; the paths that end the flow set
			// SCREEN_ORIENTATION_UNSPECIFIED again.
			activity.setRequestedOrientation(SmugDisplayUtils.getActivityLockOrientation());
            View pl = activity.findViewById(R.id.progressLayout);
            pl.setVisibility(View.VISIBLE);
			new AsyncTask<Object, Object, Boolean>()
			{
				@Override
				protected Boolean doInBackground(Object... params)
				{
					boolean showReCaptcha = true;
					try
					{
						Config config = new Config(SmugConstants.GARNOLIN_APIKEY, SmugConstants.GARNOLIN_APISECRET)
								.setUseHttps(true)
								.setUserAgent(SmugConstants.USERAGENT);

						APIResponse response = new APIRequest.BuilderWithUri("/api/v2!recaptcha", true /* secureRequest */)
								.setConfig(config)
								.setMethod(APIRequest.APIRequestMethod.GET)
								.addHeader("Content-Type", "application/x-www-form-urlencoded")
								.build().execute();

						String json = response.getBodyString();
						if (response.succeeded())
							showReCaptcha = false; // If the above returns a 200 it means reCAPTCHA is not enabled.
						else
							SmugLog.log("reCAPTCHA response other than 200. Showing reCAPTCHA. " + response.getStatus() + "\n" + json);
					}
					catch (Throwable t)
					{
						SmugLog.log(t);
					}
					return showReCaptcha;
				}

				@Override
				protected void onPostExecute(Boolean showReCaptcha)
				{
					if (showReCaptcha)
						showReCaptcha(activity);
					else
						signup(activity);
				}
			}.execute();
		}
	}

	/**
	 * Asks SafetyNet for a reCAPTCHA token. Both listeners run on the main executor because they
	 * change views. A non-empty token is posted back to /api/v2!recaptcha as "Response"; if the
	 * server accepts it, reCaptchaPassed is set and signup runs. A rejected token only hides the
	 * progress and unlocks orientation, with no message.
	 */
	private void showReCaptcha(final SmugAuthenticatorActivity activity)
	{
    	activity.setRequestedOrientation(SmugDisplayUtils.getActivityLockOrientation());
		SmugAnalyticsUtil.signupReCaptchaShown();
		SafetyNet.getClient(activity).verifyWithRecaptcha(SmugConstants.GARNOLIN_RECAPTCHA_API_SITE_KEY)
				.addOnSuccessListener(ContextCompat.getMainExecutor(activity),
						(response) ->
						{
							// Indicates communication with reCAPTCHA service was
							// successful.
							String userResponseToken = response.getTokenResult();
							// A null or empty token and a SafetyNet failure are handled the same
							// way: an error_data toast, the progress hidden, and orientation
							// unlocked.
							if (userResponseToken != null && !userResponseToken.isEmpty())
							{
								// Validate the user response token with the server.
								SmugLog.log("Got reCAPTCHA token");
								final View pl = activity.findViewById(R.id.progressLayout);
								pl.setVisibility(View.VISIBLE);
								new AsyncTask<Object, Object, Boolean>()
								{
									@Override
									protected Boolean doInBackground(Object... params)
									{
										boolean responseSuccess = false;
										try
										{
											Config config = new Config(SmugConstants.GARNOLIN_APIKEY, SmugConstants.GARNOLIN_APISECRET)
													.setUseHttps(true)
													.setUserAgent(SmugConstants.USERAGENT);

											JSONObject json = new JSONObject();
											json.put("Response", userResponseToken);

											APIResponse response = new APIRequest.BuilderWithUri("/api/v2!recaptcha", true /* secureRequest */)
													.setConfig(config)
													.setMethod(APIRequest.APIRequestMethod.POST)
													.addHeader("Content-Type", "application/x-www-form-urlencoded")
													.setPayload(json)
													.build().execute();

											String jsonResponse = response.getBodyString();
											if (response.succeeded())
												responseSuccess = true;
											else
												SmugLog.log("reCAPTCHA response failed: " + response.getStatus() + "\n" + jsonResponse);
										}
										catch (Throwable t)
										{
											SmugLog.log(t);
										}
										return responseSuccess;
									}

									@Override
									protected void onPostExecute(Boolean success)
									{
										pl.setVisibility(View.GONE);
										if (success)
										{
											reCaptchaPassed = true;
											SmugAnalyticsUtil.signupReCaptchaSuccess();
											signup(activity);
										}
										else
										{
											activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
										}
									}
								}.execute();
							}
							else
							{
								// Token is empty/null on client side.
								SmugLog.log("reCAPTCHA failed to get response token");
								Toast toast = Toast.makeText(activity, R.string.error_data, Toast.LENGTH_SHORT);
								toast.show();
								final View pl = activity.findViewById(R.id.progressLayout);
								pl.setVisibility(View.GONE);
								activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
							}
						})
				.addOnFailureListener(ContextCompat.getMainExecutor(activity), (e) ->
				{
					SmugLog.log("reCAPTCHA Error: " + e.getMessage());
					Toast toast = Toast.makeText(activity, R.string.error_data, Toast.LENGTH_SHORT);
					toast.show();
					// Some error occurred.
					final View pl = activity.findViewById(R.id.progressLayout);
					pl.setVisibility(View.GONE);
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				});
	}

	/**
	 * Swaps the reCAPTCHA overlay for the signup progress showing the "creating" text, and reads
	 * the field values on the main thread before the task starts.
	 */
	private void signup(final SmugAuthenticatorActivity activity)
	{
		View progressLayout = activity.findViewById(R.id.progressLayout);
		progressLayout.setVisibility(View.GONE);
		TextView progressText = activity.findViewById(R.id.signup_progress_text);
		progressText.setText(R.string.signup_creating);
		final View progress = activity.findViewById(R.id.signup_progress_layout);
		progress.setVisibility(View.VISIBLE);

		String firstName =  mFirstNameEditText.getText().toString();
		String lastName =  mLastNameEditText.getText().toString();
		final String email = mEmailEditText.getText().toString();
		final String password = mPasswordEditText.getText().toString();
		// On tablets handleSignupNext never runs, so the names are copied here for the request and
		// the welcome title.
		if (TABLET)
		{
			mFirstName = firstName;
			mLastName = lastName;
		}
		// Old server errors are cleared before the new attempt, so only this attempt's errors are
		// shown.
		mEmailLayout.setError(null);
		mPasswordLayout.setError(null);
		
		activity.setRequestedOrientation(SmugDisplayUtils.getActivityLockOrientation());
		// The task's flags record which known server error was found, so onPostExecute on the main
		// thread can pick the matching field message.
		new AsyncTask<Object, Object, String>()
		{
			boolean mEmailInvalid = false;
			boolean mEmailInUse = false;
			boolean mPasswordInvalid = false;
			boolean mPasswordCompromised = false;
			
			@Override
			protected String doInBackground(Object... params)
			{
				String token = null;
				// When SmugIntro.FAKE_SIGNUP is set, no request is sent: the task sleeps 4 s,
				// resets the intro preferences and returns a null token. onPostExecute then
				// branches on the flag, not the token.
				if (SmugIntro.FAKE_SIGNUP)
				{
					try
					{
						Thread.sleep(4000); // so spinner shows in emulator
					} catch (Throwable t)
					{
					}
					SmugPreferences.edit("gallery.intro.completed", false);
					SmugPreferences.edit("folder.intro.completed", false);
				}
				else
				{
					try
					{
						// Gets an OAuth request token with an unsigned config, then posts the
						// sign-up form signed in the Authorization header with that token, asking
						// for Full access and Modify permissions.
						SmugMugApi garnoLinApi = SmugLogin.getApiInstance();
						Config config = new Config(SmugConstants.GARNOLIN_APIKEY, SmugConstants.GARNOLIN_APISECRET)
								.getUnsignedCopy()
								.setGarnoLinApiInstance(garnoLinApi)
								.setUseHttps(SmugConstants.GARNOLIN_USE_HTTPS)
								.setUserAgent(SmugConstants.USERAGENT);

						Token requestToken = config.getService(garnoLinApi).getRequestToken();

						ArrayList<APIRequestParam> parameters = new ArrayList<APIRequestParam>();
						parameters.add(new APIRequestParam("FirstName", mFirstName));
						parameters.add(new APIRequestParam("LastName", mLastName));
						parameters.add(new APIRequestParam("EmailAddress", email));
						parameters.add(new APIRequestParam("Password", password));
						parameters.add(new APIRequestParam("Access", "Full"));
						parameters.add(new APIRequestParam("Permissions", "Modify"));
						parameters.add(new APIRequestParam("DefaultGallery", "0"));

						APIResponse response = new APIRequest.BuilderWithUri("/services/oauth/1.0a/signup", true /* secureRequest */)
								.setConfig(new Config(SmugConstants.GARNOLIN_APIKEY, SmugConstants.GARNOLIN_APISECRET)
										.setOAuthAccessToken(requestToken.getToken(), requestToken.getSecret())
										.setPermissions(SmugMugApi.Permissions.MODIFY)
										.setAccessLevel(SmugMugApi.AccessLevel.FULL)
										.setUseHttps(true)
										.setSignatureType(SignatureType.Header)
										.setUserAgent(SmugConstants.USERAGENT))
								.setMethod(APIRequest.APIRequestMethod.POST)
								.addHeader("Content-Type", "application/x-www-form-urlencoded")
								.addParameters(parameters)
								.build().execute();

						String body = response.getBodyString();
						// A successful response must contain both oauth_token= and
						// oauth_token_secret=. The body is stored in mAuthToken before
						// addAuthenticatedUser runs because that method builds its account from
						// it. If addAuthenticatedUser throws, the outer catch logs it and the
						// token stays null.
						if (response.succeeded())
						{
							int tokenIndex = body.indexOf("oauth_token=");
							int secretIndex = body.indexOf("oauth_token_secret=");
							if (tokenIndex != -1 && secretIndex != -1)
							{
								mAuthToken = body;
								addAuthenticatedUser();

								SmugPreferences.edit("auth.istrial", true);
								SmugPreferences.edit("auth.istrial.days", DEFAULT_TRIAL_DAYS);
								SmugPreferences.edit("gallery.intro.completed", false);
								SmugPreferences.edit("folder.intro.completed", false);
								SmugAnalyticsManager.instance().updateWithUserId(mRefTag);
								SmugAnalyticsUtil.signup(getSmugAccountForAnalytics(), null);
								token = body;
							}
							else
							{
								SmugLog.log("response body did not contain token and secret: " + body);
							}
						}
						else
						{
							SmugLog.log("signup response failed: " + response.getStatus() + "\n" + body);
							// Sorts the error by substring, and the first match wins in this
							// order. Only bodies that match none of them are sent to signupError
							// here; the known ones are reported in onPostExecute.
							if(body.contains("InvalidEmailAddress"))
								mEmailInvalid = true;
							else if(body.contains("InvalidPassword"))
								mPasswordInvalid = true;
							else if(body.contains("EmailAddressInUse"))
								mEmailInUse = true;
							else if(body.contains("PassCompromised"))
								mPasswordCompromised = true;
							else
								SmugAnalyticsUtil.signupError(body);
						}
					} catch (Throwable t)
					{
						SmugLog.log(t);
					}
				}
				return token;
			}
	
			@Override
			protected void onPostExecute(String token)
			{
				if (SmugIntro.FAKE_SIGNUP)
				{
					// The fake path makes the site name from the names joined together, so "Ann"
					// and "Lee" give "AnnLee".
					mSiteName = firstName + lastName;
					mNicknameEditText.setText(mSiteName);
					progress.setVisibility(View.GONE);
					displayPanel(DisplayPanel.SITEURL);
				}
				else
				{
					progress.setVisibility(View.GONE);
					// A null token with no flag set covers exceptions, a body without both token
					// parts, and unrecognized errors; all of them get the generic creation toast.
					// Email in use is reported under the same "Invalid Email" analytics label as a
					// malformed email.
					if (token == null)
					{
						if(mEmailInvalid)
						{
							SmugAnalyticsUtil.signupError("Invalid Email");
							mEmailLayout.setError(activity.getResources().getString(R.string.signup_enter_email_invalid));
						}
						else if(mEmailInUse)
						{
							SmugAnalyticsUtil.signupError("Invalid Email");
							mEmailLayout.setError(activity.getResources().getString(R.string.signup_enter_email_inuse));
						}
						else if(mPasswordInvalid)
						{
							SmugAnalyticsUtil.signupError("Invalid Password");
							mPasswordLayout.setError(activity.getResources().getString(R.string.signup_enter_password_length, getMinPasswordLength()));
						}
						else if (mPasswordCompromised)
						{
							SmugAnalyticsUtil.signupError("Password Compromised");
							mPasswordLayout.setError(activity.getResources().getString(R.string.signup_enter_password_compromised));
						}else
							SmugToastUtils.showSmallToast(activity, activity.getResources().getString(R.string.error_auth_problem_creation));
					}
					else
					{
						// Prefills the nickname with the name the server assigned, which
						// addAuthenticatedUser stored in mSiteName.
						mNicknameEditText.setText(mSiteName);
						displayPanel(DisplayPanel.SITEURL);
						SmugAnalyticsUtil.screenView(null, SmugAnalyticsUtil.ScreenName.SITE_URL);
						if (SmugSystemUtils.isTV())
							mNicknameEditText.requestFocus();
					}
				}
				// Both branches end with orientation unlocked.
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}.execute();
	}
	
	/**
	 * An unchanged nickname skips the network and moves on. A changed one calls changeNickname,
	 * then replaces the cached user reference. A null return means success, and a
	 * SmugErrorException's message means failure.
	 */
	public void handleSiteUrl(final SmugAuthenticatorActivity activity)
	{
		activity.hideKeyboard();
		if (SmugIntro.FAKE_SIGNUP)
		{
			mSiteName = mNicknameEditText.getText().toString();
			displayPanel(DisplayPanel.SELLING);
		}
		else
		{
			final String nickname = mNicknameEditText.getText().toString();
			if (!nickname.equals(mSiteName))
			{
				mNicknameLayout.setError(null);
				if (!checkOnline(activity))
					return;
	
				TextView progressText = activity.findViewById(R.id.signup_progress_text);
				progressText.setText(null);
				final View progress = activity.findViewById(R.id.signup_progress_layout);
				progress.setVisibility(View.VISIBLE);

				activity.setRequestedOrientation(SmugDisplayUtils.getActivityLockOrientation());
				new AsyncTask<Object, Object, String>()
				{
					@Override
					protected String doInBackground(Object... params)
					{
						String error = null;
						try
						{
							// Built with the current mSiteName, which still holds the old nickname
							// at this point.
							SmugAccount account = new SmugAccount(mSiteName, SmugAuthenticatorService.getAuthToken(mAuthToken), SmugAuthenticatorService.getAuthSecret(mAuthToken));
							SmugUserOperations.changeNickname(account, nickname);
							
							// remove associated userRef and resource
							// if there was an error in getting resource, we will handle it on callback
							final SmugResourceReference userRef = UserDataMediator.getUserRef(mAddedUserId);
							UserDataMediator.removeUserByRef(userRef);
							// addAuthenticatedUser reloads the user and overwrites mSiteName,
							// mAddedUserId and the profile fields; onPostExecute then sets
							// mSiteName to the nickname that was typed.
							addAuthenticatedUser();
						}
						catch (SmugErrorException e)
						{
							SmugLog.log(e);
							error = e.getError().getMessage();
						}
						return error;
					}
		
					@Override
					protected void onPostExecute(String v)
					{
						progress.setVisibility(View.GONE);
						
						SmugAccount account = getSmugAccountForAnalytics();
						if (v == null)
						{
							SmugAnalyticsUtil.changedSiteUrl(account, "Success");
							SmugAnalyticsUtil.confirmSiteUrl(account);
							
							mSiteName = nickname;
							displayPanel(DisplayPanel.SELLING);
							SmugAnalyticsUtil.screenView(null, SmugAnalyticsUtil.ScreenName.INTENT_TO_SELL);
							
						}
						else
						{
							SmugAnalyticsUtil.signupError("Invalid Site URL");
							SmugAnalyticsUtil.changedSiteUrl(account, "Error");
							String siteInUse = activity.getResources().getString(R.string.signup_enter_siteurl_conflict);
							// The server message is compared with the localized conflict string:
							// if they are equal it becomes an inline field error, and any other
							// message is shown as a toast.
							if (siteInUse.equals(v))
								mNicknameLayout.setError(siteInUse);
							else
								SmugToastUtils.showSmallToast(activity, v);
						}
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					}
				}.execute();
			}
			else
			{
				displayPanel(DisplayPanel.SELLING);
				SmugAnalyticsUtil.confirmSiteUrl(getSmugAccountForAnalytics());
				SmugAnalyticsUtil.screenView(null, SmugAnalyticsUtil.ScreenName.INTENT_TO_SELL);

			}
		}
	}
	
	/**
	 * Each answer only records the choice and redraws the buttons; nothing is sent until
	 * handleSelling.
	 */
	public void handleSellingYes(final SmugAuthenticatorActivity activity)
	{
		mIntentToSellChoice = SmugUserOperations.IntentToSell.YES;
		evaluateSellingChoice();
	}
	
	public void handleSellingNo(final SmugAuthenticatorActivity activity)
	{
		mIntentToSellChoice = SmugUserOperations.IntentToSell.NO;
		evaluateSellingChoice();
	}
	
	public void handleSellingNotSure(final SmugAuthenticatorActivity activity)
	{
		mIntentToSellChoice = SmugUserOperations.IntentToSell.NOTSURE;
		evaluateSellingChoice();
	}

	/**
	 * Sends an analytics label and the choice to the server. YES maps to "Plan To Sell", NO to "No
	 * Plan To Sell", and any other value, NOTSURE included, to "Unsure About Selling".
	 * onPostExecute does not read the returned error: it marks the intro completed and moves on in
	 * either case. On TV it finishes instead of showing the welcome panel.
	 */
	public void handleSelling(final SmugAuthenticatorActivity activity)
	{
		if (!checkOnline(activity))
			return;

		if (SmugIntro.FAKE_SIGNUP)
		{
			SmugPreferences.edit("signup.intro.completed", true);
			if (SmugSystemUtils.isTV())
				finish(activity);
			else
				displayPanel(DisplayPanel.WELCOME);
		}
		else
		{
			TextView progressText = activity.findViewById(R.id.signup_progress_text);
			progressText.setText(null);
			final View progress = activity.findViewById(R.id.signup_progress_layout);
			progress.setVisibility(View.VISIBLE);

			activity.setRequestedOrientation(SmugDisplayUtils.getActivityLockOrientation());
			new AsyncTask<Object, Object, String>()
			{
				@Override
				protected String doInBackground(Object... params)
				{
					String error = null;
					try
					{
						SmugAccount account = new SmugAccount(mSiteName, SmugAuthenticatorService.getAuthToken(mAuthToken), SmugAuthenticatorService.getAuthSecret(mAuthToken));
						String intentToSell = "Unsure About Selling";
						if(mIntentToSellChoice == SmugUserOperations.IntentToSell.YES)
							intentToSell = "Plan To Sell";
						else if(mIntentToSellChoice == SmugUserOperations.IntentToSell.NO)
							intentToSell = "No Plan To Sell";
						SmugAnalyticsUtil.signupIntentToSell(account, intentToSell, null);
						SmugUserOperations.changeIntentToSell(account, mIntentToSellChoice);
					}
					catch (SmugErrorException e)
					{
						SmugLog.log(e);
						error = e.getError().getMessage();
					}
					return error;
				}

				@Override
				protected void onPostExecute(String v)
				{
					progress.setVisibility(View.GONE);
					SmugPreferences.edit("signup.intro.completed", true);
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					if (SmugSystemUtils.isTV())
						finish(activity);
					else
					{
						displayPanel(DisplayPanel.WELCOME);
						SmugAnalyticsUtil.screenView(null, SmugAnalyticsUtil.ScreenName.SIGNUP_WELCOME);
						SmugAnalyticsUtil.showOnboardingEducationCard(getSmugAccountForAnalytics(), "Gallery Education", "Onboarding");
					}
				}
			}.execute();
		}
	}

	/**
	 * Marks the gallery intro as done and finishes with LOGIN_CREATE; finish adds the Android
	 * account for this result.
	 */
	public void handleWelcomeCreate(final SmugAuthenticatorActivity activity)
	{
		SmugAnalyticsUtil.signupFirstAction(getSmugAccountForAnalytics(), "Upload");
		SmugPreferences.edit("gallery.intro.completed", true);
		finish(activity, SmugAuthenticatorService.LOGIN_CREATE);
	}

	/**
	 * Only changes panels and sends analytics, so no activity is needed; the fake path skips the
	 * analytics.
	 */
	public void handleWelcomeAutoUpload()
	{
		if (SmugIntro.FAKE_SIGNUP)
			displayPanel(DisplayPanel.AUTOUPLOAD_EDUCATION);
		else
		{
			SmugAccount account = getSmugAccountForAnalytics();
			SmugAnalyticsUtil.signupFirstAction(account, "Auto-Upload");
			displayPanel(DisplayPanel.AUTOUPLOAD_EDUCATION);

			SmugAnalyticsUtil.screenView(null, SmugAnalyticsUtil.ScreenName.SIGNUP_AUTOUPLOAD_EDUCATION);
			SmugAnalyticsUtil.showOnboardingEducationCard(account, "Auto Backup", "Onboarding");
		}
	}
	
	/**
	 * The fake path closes the activity without adding an account; the real path finishes with
	 * LOGIN_OK, which adds it.
	 */
	public void handleWelcomeLater(final SmugAuthenticatorActivity activity)
	{
		if (SmugIntro.FAKE_SIGNUP)
		{
			SmugPreferences.edit("signup.intro.completed", true);
			activity.finish();
		}
		else
		{
			SmugAnalyticsUtil.signupFirstAction(getSmugAccountForAnalytics(), "Skip");
			finish(activity);
		}
	}

	/**
	 * Both paths show the settings panel and rebuild the menu for shouldShowAutoUploadInfo; only
	 * the real path sends analytics.
	 */
	public void handleAutoUploadSetUp(final SmugAuthenticatorActivity activity)
	{
		if (SmugIntro.FAKE_SIGNUP)
		{
			displayPanel(DisplayPanel.AUTOUPLOAD);
			activity.invalidateOptionsMenu();
		}
		else
		{
			displayPanel(DisplayPanel.AUTOUPLOAD);
			activity.invalidateOptionsMenu();
			SmugAnalyticsUtil.onboardingCardButtonTap(getSmugAccountForAnalytics(), "Auto Backup", "Set up");
			SmugAnalyticsUtil.screenView(null, SmugAnalyticsUtil.ScreenName.SIGNUP_AUTOUPLOAD);
		}
	}

	/**
	 * Stores the "later" choice through SmugUploadUtils, then finishes with LOGIN_OK, which adds
	 * the account.
	 */
	public void handleAutoUploadMaybeLater(final SmugAuthenticatorActivity activity)
	{
		SmugUploadUtils.setAutoUploadDiscoverabilityLaterPrefs();
		SmugAnalyticsUtil.onboardingCardButtonTap(getSmugAccountForAnalytics(), "Auto Backup", "Maybe Later");
		finish(activity);
	}

	/**
	 * Switch states are read before branching; wifiOnly is the inverse of the cellular switch. On
	 * the real path the Android account is added here, with the LOGIN_AUTOUPLOAD result, before
	 * the settings are applied, and finish skips addAccount for that result so the account is not
	 * added a second time.
	 */
	public void handleAutoUploadContinue(final SmugAuthenticatorActivity activity)
	{
		SwitchCompat wifiSwitch = activity.findViewById(R.id.settings_autoupload_wifi_switch);
		SwitchCompat chargingSwitch = activity.findViewById(R.id.settings_autoupload_charging_switch);
		SwitchCompat videoSwitch = activity.findViewById(R.id.settings_autoupload_video_switch);
		final boolean wifiOnly =  !wifiSwitch.isChecked();
		final boolean charging =  chargingSwitch.isChecked();
		final boolean video =  videoSwitch.isChecked();
		if (SmugIntro.FAKE_SIGNUP)
		{
			SmugUploadUtils.setAutoUploadDiscoverabilityShownPrefs();
			displayPanel(DisplayPanel.AUTOUPLOAD_COMPLETE);
			activity.invalidateOptionsMenu();
		}
		else
		{
	    	TextView progressText = activity.findViewById(R.id.signup_progress_text);
	    	progressText.setText(null);
	    	final View progress = activity.findViewById(R.id.signup_progress_layout);
			progress.setVisibility(View.VISIBLE);

	    	activity.setRequestedOrientation(SmugDisplayUtils.getActivityLockOrientation());
			addAccount(activity, getAddAccountIntent(SmugAuthenticatorService.LOGIN_AUTOUPLOAD));
			final SmugAccount account = new SmugAccount(mSiteName, SmugAuthenticatorService.getAuthToken(mAuthToken), SmugAuthenticatorService.getAuthSecret(mAuthToken));
			new AsyncTask<Object, Object, SmugResourceReference>()
			{
				private String mError = null;
				@Override
				protected SmugResourceReference doInBackground(Object... params)
				{
					try
					{
						// Only a SmugErrorException is caught, and onPostExecute decides success
						// by mError alone.
						return SmugAutoUploadSettingsActivity.applyAutoUploadSettings(account, wifiOnly, charging, video, true);
					}
					catch (SmugErrorException e)
					{
						mError = e.getMessage();
						SmugLog.log(e);
						return null;
					}
				}
	
				@Override
				protected void onPostExecute(SmugResourceReference v)
				{
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					progress.setVisibility(View.GONE);
					if (mError != null)
					{
						SmugToastUtils.showSmallToast(activity, mError);
					}
					else 
					{
						// Analytics read wifi-only and charging back from preferences, with
						// defaults true and false, while video uses the switch value captured
						// before the task.
						boolean wifiOnly = SmugPreferences.getBoolean("sync.autoupload.wifi.only", true);
						boolean charging = SmugPreferences.getBoolean("sync.autoupload.charging", false);
						SmugAnalyticsUtil.showOnboardingAutoUploadConfirmation(account, wifiOnly, charging);
						SmugAnalyticsUtil.toggleAutoUpload(account.getNickName(), true, "Onboarding");
						SmugAnalyticsUtil.toggleSyncOverWifi(account.getNickName(), "Auto-Upload", "Onboarding", wifiOnly);
						SmugAnalyticsUtil.toggleOnlyWhenCharging(account.getNickName(), "Onboarding", charging);
						SmugAnalyticsUtil.toggleIncludeVideos(account.getNickName(), "Onboarding", video);
						SmugAnalyticsUtil.screenView(null, SmugAnalyticsUtil.ScreenName.SIGNUP_AUTOUPLOAD_CONFIRMATION);
						SmugUploadUtils.setAutoUploadDiscoverabilityShownPrefs();
						displayPanel(DisplayPanel.AUTOUPLOAD_COMPLETE);
						activity.invalidateOptionsMenu();
					}
				}
			}.execute();
		}
	}

	/**
	 * Finishes with LOGIN_AUTOUPLOAD because handleAutoUploadContinue already added the account.
	 */
	public void handleAutoUploadComplete(final SmugAuthenticatorActivity activity)
	{
		finish(activity, SmugAuthenticatorService.LOGIN_AUTOUPLOAD);
	}
	
	/**
	 * Needs mAuthToken to be set first. It builds an account without a nickname and loads the
	 * authenticated user; a null result throws SmugErrorException with error_data. Otherwise it
	 * reads NickName, Name and RefTag, registers a user reference keyed by the nickname, and reads
	 * the display name, plan and id back from that reference.
	 */
	private void addAuthenticatedUser() throws SmugErrorException
	{
		SmugAccount account = new SmugAccount(null, SmugAuthenticatorService.getAuthToken(mAuthToken), SmugAuthenticatorService.getAuthSecret(mAuthToken));
		Resource authUser = SmugUserOperations.getAuthenticatedUser(account);
		if (authUser == null)
		{
			throw new SmugErrorException(new SmugError(R.string.error_data), new Throwable());
		}
		else
		{
			mSiteName = authUser.get("NickName");
			mFullName = authUser.get("Name");
			mRefTag = authUser.get("RefTag");
			SmugResourceReference ref = UserDataMediator.addReferenceFromResource(mSiteName, authUser);
			mDisplayName = ref.getString("UserProfileDisplayName");
			mPlan = ref.getString("Plan");
			mAddedUserId = ref.getId();
		}
	}
	
	/**
	 * Writes the profile preferences, then tries addAccountExplicitly under the fixed name "main",
	 * which returns false if that account already exists. An exception is logged and treated like
	 * false. If no account of the type exists after that, the token goes to preferences with a
	 * failure flag instead of to setAuthToken.
	 */
	private void addAccount(final SmugAuthenticatorActivity activity, final Intent intent)
	{
		SmugPreferences.edit("auth.nickname", mSiteName);
		SmugPreferences.edit("auth.fullname", mFullName);
		SmugPreferences.edit("auth.displayname", mDisplayName);
		SmugPreferences.edit("auth.isguest", SmugAccount.isGuestByPlan(mPlan));
		
		boolean androidAccountExists = false;
		AccountManager accountManager;
		String name = "main";
		Account account = new Account(name, "com.snapwood.smugfolio");
		accountManager = AccountManager.get(activity);
		try
		{
			androidAccountExists = accountManager.addAccountExplicitly(account, null, intent.getExtras());
		}
		catch (Throwable t)
		{
			SmugLog.log(t);
		}

		if(!androidAccountExists)
		{
			Account[] accounts = accountManager.getAccountsByType("com.snapwood.smugfolio");
			androidAccountExists = accounts != null && accounts.length > 0;
		}
		SmugLog.log("Activity storing credentials. Does android account exist? " + androidAccountExists);
		if (androidAccountExists)
		{
			accountManager.setAuthToken(account, "main", mAuthToken);
		}
		else
		{
			SmugPreferences.edit("account.storage.failed", true);
			SmugPreferences.edit("account.token", mAuthToken);
		}
		
		// Marks the current what's-new version as shown and registers the signed-in account for
		// messaging.
		SmugPreferences.edit("last.whats.new.displayed", SmugConstants.WHATS_NEW_VERSION_CODE);
		SmugMessagingUtils.registerUser(SmugAccount.getInstance());
	}
	
	/**
	 * The extras carry the result code, the account name and type, and the raw token; the same
	 * bundle becomes the activity result, the authenticator result and the broadcast payload.
	 */
	private Intent getAddAccountIntent(int result)
	{
		Intent addAccountIntent = new Intent();
		addAccountIntent.putExtra(SmugAuthenticatorService.LOGIN_RESULT, result);

		addAccountIntent.putExtra(AccountManager.KEY_ACCOUNT_NAME, "main");
		addAccountIntent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.snapwood.smugfolio");
		addAccountIntent.putExtra(AccountManager.KEY_AUTHTOKEN, mAuthToken);

		return addAccountIntent;
	}
	
	private void finish(final SmugAuthenticatorActivity activity)
	{
		finish(activity, SmugAuthenticatorService.LOGIN_OK);
	}
	
	/**
	 * Order: add the account unless the result is LOGIN_AUTOUPLOAD, give the extras to the
	 * authenticator response, set RESULT_OK, finish, then send the local AUTH_ACTIVITY_COMPLETE
	 * broadcast with the same extras.
	 */
	private void finish(final SmugAuthenticatorActivity activity, int result)
	{
		Intent addAccountIntent = getAddAccountIntent(result);

		if (result != SmugAuthenticatorService.LOGIN_AUTOUPLOAD)
			addAccount(activity, addAccountIntent);

		activity.setAccountAuthenticatorResult(addAccountIntent.getExtras());
		activity.setResult(Activity.RESULT_OK, addAccountIntent);
		activity.finish();

		Intent intent = new Intent("SmugAuthenticatorActivity.AUTH_ACTIVITY_COMPLETE");
		intent.putExtras(addAccountIntent.getExtras());
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}
	
	/**
	 * When offline, locks orientation and shows a dialog that cannot be cancelled; closing it
	 * unlocks orientation. It returns false so callers stop before any request.
	 */
	private boolean checkOnline(final Activity activity)
	{
		if (!SmugSystemUtils.isConnected())
		{
			activity.setRequestedOrientation(SmugDisplayUtils.getActivityLockOrientation());
			SmugDialogUtils.Companion.SmugBuilder(activity)
					.title(R.string.app_name)
					.content(R.string.signup_offline)
					.positiveText(R.string.ok)
					.cancelable(false)
					.dismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
						}
					})
					.show();
			return false;
		}
		return true;
	}
	
	/**
	 * Any Throwable while building the account is logged and null is returned, so analytics calls
	 * can receive null.
	 */
	private SmugAccount getSmugAccountForAnalytics()
	{
		try
		{
			return new SmugAccount(mSiteName, SmugAuthenticatorService.getAuthToken(mAuthToken), SmugAuthenticatorService.getAuthSecret(mAuthToken));
		}
		catch (Throwable t)
		{
			SmugLog.log(t);
			return null;
		}
	}

	/**
	 * Makes two copies of the text: one keeps the original URLSpans so their positions can be
	 * read, and the other has its spans cleared and gets the replacement spans at the same ranges.
	 * LinkMovementMethod makes the links respond to taps.
	 */
	private static void setupLinks(TextView tv)
	{
		CharSequence text = tv.getText();
		SpannableStringBuilder strBuilderTest = new SpannableStringBuilder(text);
		SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);
		strBuilder.clearSpans();
		URLSpan[] currentSpans = strBuilderTest.getSpans(0, text.length(), URLSpan.class);
		for (final URLSpan span : currentSpans)
			makeLinkClickable(strBuilderTest, strBuilder, span);
		tv.setText(strBuilder);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * The replacement span records the tap before opening the link: the screen is NAME only while
	 * on FULLNAME, otherwise EMAIL_PASSWORD, and a URL containing "privacy" is labeled Privacy
	 * Policy while any other URL is Terms of Service. updateDrawState removes the underline.
	 */
	private static void makeLinkClickable(SpannableStringBuilder strBuilderTest, SpannableStringBuilder strBuilder, final URLSpan span)
	{
		int start = strBuilderTest.getSpanStart(span);
		int end = strBuilderTest.getSpanEnd(span);
		int flags = strBuilderTest.getSpanFlags(span);
		URLSpan clickable = new URLSpan(span.getURL())
		{
			@Override
			public void onClick(View view)
			{
				SmugAnalyticsUtil.ScreenName screen = SmugAnalyticsUtil.ScreenName.EMAIL_PASSWORD;
				if (mDisplayedPanel == DisplayPanel.FULLNAME)
					screen = SmugAnalyticsUtil.ScreenName.NAME;
				if (span.getURL().contains("privacy"))
					SmugAnalyticsUtil.signupExternalLink(screen, "Privacy Policy");
				else
					SmugAnalyticsUtil.signupExternalLink(screen, "Terms of Service");
				super.onClick(view);
			}
			@Override
			public void updateDrawState(TextPaint ds)
			{
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
			}
		};
		strBuilder.setSpan(clickable, start, end, flags);
	}
	
	/**
	 * Re-checks the button that depends on the names: create-account on tablets, Next on phones.
	 * It clears the field's error once the text is non-empty but never sets one; only losing focus
	 * does that.
	 */
	private class FullNameTextWatcher implements TextWatcher
	{
		final EditText mEditText;
		final SmugAuthenticatorActivity mActivity;
		public FullNameTextWatcher(EditText editText, SmugAuthenticatorActivity activity)
		{
			mEditText = editText;
			mActivity = activity;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			SmugAuthenticatorActivity activity = mActivity;
			if (TABLET)
				evaluateCreateAccountButton(activity);
			else
				evaluateNextButton(activity);
			
			if(!s.toString().isEmpty())
			{
				if (mEditText == mFirstNameEditText)
					mFirstNameLayout.setError(null);
				else
					mLastNameLayout.setError(null);
			}
		}
	}
	/**
	 * Re-checks create-account on every edit; the error text is re-checked only while one is
	 * already shown, so it clears as soon as the address becomes valid.
	 */
	private class EmailTextWatcher implements TextWatcher
	{
		final SmugAuthenticatorActivity mActivity;
		public EmailTextWatcher(SmugAuthenticatorActivity activity)
		{
			mActivity = activity;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			SmugAuthenticatorActivity activity = mActivity;
			evaluateCreateAccountButton(activity);
			if(mEmailLayout.getError() != null)
				evaluateEmail(activity);
		}
	}
	
	/**
	 * Same pattern as the email watcher, so a short-password error goes away as soon as the length
	 * reaches the minimum.
	 */
	private class PasswordTextWatcher implements TextWatcher
	{
		final SmugAuthenticatorActivity mActivity;
		public PasswordTextWatcher(SmugAuthenticatorActivity activity)
		{
			mActivity = activity;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			SmugAuthenticatorActivity activity = mActivity;
			evaluateCreateAccountButton(activity);
			if(mPasswordLayout.getError() != null)
				evaluatePassword(activity);
		}
	}
	
	/**
	 * Checks run in order: empty clears the error and disables the button; more than 35 characters
	 * shows the length error; bad characters show the characters error; anything else enables the
	 * button. For example "my-site" enables it, and "-site" shows the characters error.
	 */
	private class NicknameTextWatcher implements TextWatcher
	{
		final SmugAuthenticatorActivity mActivity;
		public NicknameTextWatcher(SmugAuthenticatorActivity activity)
		{
			mActivity = activity;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			SmugAuthenticatorActivity activity = mActivity;
			String nickname = s.toString();
			if (!nickname.isEmpty())
			{
				if (nickname.length() > MAX_SITE_URL_LENGTH)
				{
					mNicknameLayout.setError(activity.getResources().getString(R.string.signup_enter_siteurl_length));
					disableButton(mSiteUrlButton);
				}
				else if (!isValidNickname(nickname))
				{
					mNicknameLayout.setError(activity.getResources().getString(R.string.signup_enter_siteurl_chars));
					disableButton(mSiteUrlButton);
				}
				else
				{
					mNicknameLayout.setError(null);
					enableButton(mSiteUrlButton);
				}
			}
			else
			{
				mNicknameLayout.setError(null);
				disableButton(mSiteUrlButton);
			}
		}
	}
}
