/*
 * Shows account settings for the user whose nickname arrives in the host activity's intent: it
 * fills in the name and plan summaries, confirms and performs logout, and changes or removes the
 * profile image. onCreate starts getUserJob, which resolves `user` on the IO dispatcher.
 * updateProfileImage joins that job before building its change task, so the task never runs before
 * the lookup has finished. Image changes start from bottom sheet items or from public result
 * callbacks, and all of them run through the activity's shared progress layout, which onTaskResult
 * hides again. Between onAttach and onDetach the fragment listens for reference changes, so a
 * modified User replaces `user` and redraws the image.
 */
package com.garnolin.android.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import com.google.android.material.snackbar.Snackbar
import com.garnolin.android.R
import com.garnolin.android.SmugConstants
import com.garnolin.android.activities.SmugBaseActivity
import com.garnolin.android.activities.SmugChooserActivity
import com.garnolin.android.activities.SmugLocalChooserActivity
import com.garnolin.android.activities.SmugMainActivity
import com.garnolin.android.activities.SmugProgressActivity
import com.garnolin.android.analytics.SmugAnalyticsUtil
import com.garnolin.android.authenticator.SmugLogin
import com.garnolin.android.data.SMDataMediator
import com.garnolin.android.data.SmugAccount
import com.garnolin.android.data.SmugBottomSheet
import com.garnolin.android.data.SmugChooserData
import com.garnolin.android.data.SmugError
import com.garnolin.android.data.SmugPreferences
import com.garnolin.android.data.SmugResourceReference
import com.garnolin.android.data.SmugUploadDataProvider
import com.garnolin.android.data.UserDataMediator
import com.garnolin.android.storage.SmugImageUrlSize
import com.garnolin.android.storage.SmugMemoryCache
import com.garnolin.android.tasks.SmugBaseTask
import com.garnolin.android.tasks.SmugChangeUserImagesTask
import com.garnolin.android.tasks.SmugLoadImageViewHelper
import com.garnolin.android.utils.SmugLog
import com.garnolin.android.utils.SmugPermissionUtils
import com.garnolin.android.utils.SmugSnackbarUtils
import com.garnolin.android.utils.SmugUploadUtils
import com.garnolin.api.resource.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as its own listener for the logout dialog, the profile image bottom sheet and the data
 * mediator's reference changes.
 */
class SmugAccountSettingsFragment : PreferenceFragmentCompat(),
    SmugYesNoDialogFragment.Listener, SmugBottomSheet.SheetListener,
    SMDataMediator.ReferenceListener {

    /**
     * Stays null until getUserJob finishes its lookup, and onReferencesChanged may later replace
     * it with a newer reference.
     */
    private var user: SmugResourceReference? = null
    /**
     * Kept so that updateProfileImage can wait for the user lookup to finish before it uses
     * `user`.
     */
    private var getUserJob: Job? = null
    private var profileImage: ImageView? = null
    /**
     * Belongs to the activity's layout, not to the preference list, and is looked up in
     * onViewCreated.
     */
    private var progressLayout: FrameLayout? = null
    /**
     * Kept so that onPause can dismiss a snackbar that is still showing along with its undo
     * action.
     */
    private var snackbar: Snackbar? = null

    companion object {
        /**
         * Sent to the dialog as "state.id" and compared in onDialogYes to recognise the logout
         * confirmation.
         */
        private const val ID_LOGOUT = 0
        private const val PREFERENCE_ACCOUNT_NAME = "accountName"
        private const val PREFERENCE_ACCOUNT_PLAN = "accountPlan"
        private const val PREFERENCE_LOGOUT = "logout"
        private const val PREFERENCE_CATEGORY_ACCOUNT = "accountCategory"
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings_account, rootKey)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        SMDataMediator.addReferenceListener(this)
    }

    override fun onDetach() {
        super.onDetach()
        SMDataMediator.removeReferenceListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = activity?.intent
        // When this extra is missing, the coroutine below skips the lookup, `user` stays null and
        // the activity is finished.
        val nick = intent?.getStringExtra("user.nickname")

        val accountName = findPreference<Preference>(PREFERENCE_ACCOUNT_NAME)
        val accountPlan = findPreference<Preference>(PREFERENCE_ACCOUNT_PLAN)

        //Set profile image
        profileImage = activity?.findViewById(R.id.profile_image)
        profileImage?.setOnClickListener { showOverflowBottomSheet() }

        // The coroutine suspends in getUserReference while the IO work runs, then resumes on the
        // main thread to update preferences and views.
        getUserJob = lifecycleScope.launch {
            // The lookup runs only when no user is set yet and a nickname was given.
            if (user == null && nick != null) {
                user = getUserReference(nick)
            }

            user?.let {
                val name = UserDataMediator.getUserName(user)
                accountName!!.summary = name

                accountPlan!!.summary = user?.getString("Plan")
                // The plan summary is set first, then the whole preference is removed from the
                // category when plan descriptions are disabled.
                if (!SmugConstants.ENABLE_PLAN_DESCRIPTION) {
                    val category = findPreference<PreferenceScreen>(PREFERENCE_CATEGORY_ACCOUNT)
                    category!!.removePreference(accountPlan)
                }
                val acct = SmugAccount.getInstance()
                // The activity title becomes the user's name only for a guest account.
                if (null != acct && acct.isGuestAccount) {
                    activity?.setTitle(name)
                }
                setProfileImage()
            } ?: run {
                // With no user there is nothing to show, so the failure is logged and the screen
                // closes.
                SmugLog.logFatal("User was not found for $nick")
                activity?.finish()
            }
        }

        val logout = findPreference<Preference>(PREFERENCE_LOGOUT)
        // The confirmation text changes when any upload is still queued, and the ID_LOGOUT id
        // sends the yes answer to onDialogYes.
        logout!!.onPreferenceClickListener =
            Preference.OnPreferenceClickListener {
                val dialog = SmugNativeYesNoDialogFragment()
                val args =
                    Bundle()
                args.putInt("state.id", ID_LOGOUT)

                val message: String = if (checkIfUploadsInProgress()) {
                    resources.getString(R.string.settings_account_logout_confirm_with_uploads)
                } else {
                    resources.getString(R.string.settings_account_logout_confirm)
                }

                args.putString(
                    "state.title",
                    getString(R.string.settings_account_logout_confirm_title)
                )
                args.putString(
                    "state.label",
                    message
                )
                dialog.arguments = args
                val fht = parentFragmentManager.beginTransaction()
                // Because the transaction is on the back stack, pressing back removes the dialog
                // the same way a normal back press would.
                fht.addToBackStack(SmugNativeYesNoDialogFragment::class.java.name)
                dialog.show(fht, SmugNativeYesNoDialogFragment::class.java.name)
                // Returning true marks the click as handled.
                true
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressLayout = activity?.findViewById<View>(R.id.progressLayout) as FrameLayout
    }

    /**
     * Logs the analytics screen event with the same nickname extra and dismisses any snackbar
     * before the fragment pauses.
     */
    override fun onPause() {
        val activity = activity
        SmugAnalyticsUtil.rotationChangeEvent(
            activity,
            null,
            SmugAnalyticsUtil.ScreenName.SETTINGS_ACCOUNT,
            activity?.intent?.getStringExtra(
                "user.nickname"
            )
        )
        snackbar?.dismiss()
        super.onPause()
    }

    override fun onDialogYes(id: Int): Boolean {
        when (id) {
            ID_LOGOUT -> {
                showProgress()
                // Analytics, handleLogout and the followed-users fetch run in doInBackground;
                // onPostExecute then runs on the main thread and closes the screen.
                object : AsyncTask<Any?, Any?, List<SmugResourceReference>>() {
                    override fun doInBackground(vararg params: Any?): List<SmugResourceReference> {
                        SmugAnalyticsUtil.logout(SmugAnalyticsUtil.ScreenName.SETTINGS_ACCOUNT)
                        SmugLogin.handleLogout(activity)
                        return UserDataMediator.getFollowedUserRefs()
                    }

                    override fun onPostExecute(users: List<SmugResourceReference>) {
                        SmugMainActivity.resetNavigationStatesToDefault()
                        SmugPreferences.remove("navigation.tab")
                        // The activity finishes with RESULT_FIRST_USER after the navigation state
                        // and the saved "navigation.tab" preference have been reset.
                        activity?.setResult(Activity.RESULT_FIRST_USER)
                        activity?.finish()
                    }
                }.execute()
                return true
            }
        }
        // Any other dialog id is not handled here.
        return false
    }

    override fun onDialogNo(id: Int): Boolean {
        return false
    }

    /**
     * Returns true only for the three profile image items; the remove item sends an empty image
     * string to updateProfileImage.
     */
    override fun onSheetItemClick(bottomSheetItemType: SmugBottomSheet.ItemType?): Boolean {
        when (bottomSheetItemType) {
            SmugBottomSheet.ItemType.USER_PROFILE_IMAGE_GARNOLIN -> {
                SmugChooserActivity.startChooserActivity(
                    activity,
                    SmugChooserData(
                        SmugChooserData.IMAGE_SELECT_TYPE.USER_PROFILE_PHOTO,
                        getString(R.string.select),
                        true,
                        true
                    ), "Account Settings", -1, null, true
                )
                return true
            }
            SmugBottomSheet.ItemType.USER_PROFILE_IMAGE_DEVICE -> {
                pickProfileImageFromPhone()
                return true
            }
            SmugBottomSheet.ItemType.USER_PROFILE_REMOVE_IMAGE -> {
                SmugAnalyticsUtil.settingsRemoveProfilePhoto()
                updateProfileImage("")
                return true
            }
            else -> {}
        }
        return false
    }

    fun onPermissionsResult(requestCode: Int, grantResults: IntArray) {
        // Request code 3 matches the one passed in pickProfileImageFromPhone, so the picker opens
        // again only after the first permission is granted.
        if (requestCode == 3 && grantResults.isNotEmpty()
            && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            pickProfileImageFromPhone()
        }
    }

    private fun pickProfileImageFromPhone() {
        // The local chooser opens only when media permissions are granted and uploads are not
        // paused for the media location prompt; in every other case permissions are requested
        // again.
        if (SmugPermissionUtils.areMediaStoragePermissionsGranted() && !SmugUploadUtils.shouldPauseUploadsForMediaLocationPrompt()) {
            SmugLocalChooserActivity.startActivity(
                activity,
                SmugAccount.getInstance(),
                "Account Settings",
                -1,
                null,
                true
            )
        } else {
            activity?.let {
                SmugPermissionUtils.requestMediaStoragePermissions(it, 3)
            }
        }
    }

    /**
     * Back presses are ignored while the progress layout is visible; a missing layout counts as
     * not visible.
     */
    fun onBackPressed() {
        val progressLayout = activity?.findViewById<View>(R.id.progressLayout)
        if (progressLayout == null || progressLayout.visibility != View.VISIBLE) {
            activity?.onBackPressed()
        }
    }

    /**
     * A user with a "HighlightImage" value gets a thumbnail loaded through the helper, which needs
     * both the view and an account; without that value the default profile drawable is shown.
     */
    private fun setProfileImage() {
        if (user?.getString("HighlightImage")
                        != null) {
            val acct = SmugAccount.getInstance()
            if (null != profileImage && null != acct) {
                SmugLoadImageViewHelper.getInstance().loadImageIntoView(
                    acct,
                    user,
                    profileImage,
                    SmugImageUrlSize.THUMBNAIL
                )
            }
        } else {
            profileImage?.setImageResource(R.drawable.ic_profile)
        }
    }

    /**
     * Returns true at the first queued upload; a null upload list counts as no uploads.
     */
    private fun checkIfUploadsInProgress(): Boolean {
        val uploads = SmugUploadDataProvider.getUploads(SmugAccount.getInstance())
        if (null != uploads) {
            for (smugUpload in uploads) {
                if (smugUpload.isInQueuedStatus) {
                    return true
                }
            }
        }
        return false
    }

    private fun showOverflowBottomSheet() {
        //If there is already a bottom sheet created, dismiss it to prevent a duplicate sheet
        val existingSheet = requireActivity().supportFragmentManager.findFragmentByTag(SmugBottomSheetDialogFragment.TAG) as SmugBottomSheetDialogFragment?
        if (existingSheet != null) {
            existingSheet.dismiss()
        }

        val sheet = SmugBottomSheetDialogFragment()
        val bundle = Bundle()
        bundle.putString(
            "bottom.sheet.location",
            "Account Settings"
        )
        bundle.putSerializable(
            "bottom.sheet.resource",
            user
        )
        sheet.arguments = bundle

        // This flag is passed to the remove item, so "remove image" depends on whether a highlight
        // image exists, while the other two items always get true.
        val hasProfileImage = user?.getString("HighlightImage") != null

        val bottomSheet = SmugBottomSheet()
            .setTitle(getString(R.string.user_profile_image))
            .setNodeType(Resource.Type.UserProfile)
            .setListener(this)
            .setAccountOwner(true)

        bottomSheet.addItem(SmugBottomSheet.ItemType.USER_PROFILE_REMOVE_IMAGE, hasProfileImage, false, false, true)
        bottomSheet.addItem(SmugBottomSheet.ItemType.USER_PROFILE_IMAGE_DEVICE, true, false, false, true)
        bottomSheet.addItem(SmugBottomSheet.ItemType.USER_PROFILE_IMAGE_GARNOLIN, true, false, false, true)

        sheet.bottomSheet = bottomSheet
        sheet.show(requireActivity().supportFragmentManager, SmugBottomSheetDialogFragment.TAG)
    }

    @Suppress("unused")
    fun onGarnoLinChooserResult(chooserData: SmugChooserData) {
        // Acts only on a SELECT action for the profile photo type; the chosen image's "ImageUri"
        // becomes the new profile image.
        if (activity != null && chooserData.mAction === SmugChooserData.ACTION.SELECT && chooserData.mImageSelectType === SmugChooserData.IMAGE_SELECT_TYPE.USER_PROFILE_PHOTO) {
            SmugAnalyticsUtil.settingsChangeProfilePhoto("Site")
            val uri = chooserData.mSelection.getString("ImageUri")
            updateProfileImage(uri)
        }
    }

    @Suppress("unused")
    fun onLocalChooserResult(data: Intent?) {
        // Only the first entry of "upload.uris" is used; a null intent or a missing extra leads to
        // the error fragment.
        val uris = data?.getStringArrayListExtra("upload.uris")
        val imageUri = uris?.get(0)
        if (imageUri == null) {
            val progressActivity = activity as SmugBaseActivity?
            progressActivity?.showErrorFragment(
                SmugError(
                    R.string.error_data,
                    Activity.RESULT_FIRST_USER
                )
            )
        } else {
            SmugAnalyticsUtil.settingsChangeProfilePhoto("Local")
            // A local image is handed to the progress activity for upload instead of going through
            // SmugChangeUserImagesTask.
            SmugProgressActivity.startProfileImageUploadProgressActivity(
                requireActivity(),
                imageUri
            )
        }
    }

    fun updateProfileImage(profileImage: String) {
        // The progress layout stays visible until onTaskResult hides it.
        showProgress()
        lifecycleScope.launch {
            // Waits for the user lookup so the task is built with the resolved `user` rather than
            // a reference that is still null.
            getUserJob?.join()
            val task: SmugChangeUserImagesTask = SmugChangeUserImagesTask(SmugAccount.getInstance(), user, profileImage, null)
            val baseActivity = activity as SmugBaseActivity?
            baseActivity?.launchTask(task, SmugChangeUserImagesTask.FRAGMENT_TAG)
        }
    }

    /**
     * A null task is ignored. An error hides progress and shows the error, while a change task
     * that succeeds hides progress and offers undo; any other task type without an error leaves
     * progress visible.
     */
    fun onTaskResult(task: SmugBaseTask<*, *, *>?) {
        if (task != null) {
            if (task.error != null) {
                hideProgress()
                val baseActivity = activity as SmugBaseActivity?
                baseActivity?.showErrorFragment(task.error)
            } else if (task is SmugChangeUserImagesTask) {
                // The profile update analytics event is logged only when the task reports a
                // profile image.
                if (task.mUserProfileImage != null) {
                    SmugAnalyticsUtil.updateUserProfile("Update Profile Photo", user)
                }

                hideProgress()

                SmugAnalyticsUtil.showSnackBar(
                    SmugAnalyticsUtil.ScreenName.SETTINGS_ACCOUNT,
                    user,
                    "Update Profile Photo"
                )
                val accountSettingsLayout = activity?.findViewById<View>(R.id.account_settings_layout)
                if (accountSettingsLayout != null) {
                    val message = resources.getString(R.string.cover_photo_success)
                    // The snackbar's undo action launches task.getUndoTask(user) under the same
                    // fragment tag, so its result also comes back through this method.
                    snackbar = SmugSnackbarUtils.show(accountSettingsLayout,
                        message,
                        {
                            SmugAnalyticsUtil.snackBarUndo(
                                SmugAnalyticsUtil.ScreenName.SETTINGS_ACCOUNT,
                                user,
                                "Update Profile Photo"
                            )
                            showProgress()
                            val baseActivity = activity as SmugBaseActivity?
                            baseActivity?.launchTask(task.getUndoTask(user), SmugChangeUserImagesTask.FRAGMENT_TAG)
                        },
                        true
                    )
                }
            }
        }
    }

    override fun onReferencesChanged(type: Resource.Type?, parent: Int, removed: List<SmugResourceReference>?, modified: List<SmugResourceReference>?, inserted: List<SmugResourceReference>?) {
        // The old "HighlightImage" is read before `user` is replaced so the two values can be
        // compared.
        val imageUri = user?.getString("HighlightImage")
        modified?.let {
            for (modifiedReference in modified) {
                // Only the first modified reference of type User is used, thanks to the break
                // below.
                if (modifiedReference.type === Resource.Type.User) {
                    user = modifiedReference
                    // When the image changed, for example from a value to null, the cached
                    // thumbnail keyed by the user's "Uri" and THUMBNAIL is evicted so the next
                    // load does not reuse the old bitmap.
                    if (imageUri != modifiedReference.getString("HighlightImage") && user != null) {
                        val oldKey = SmugMemoryCache.Key(
                            user?.getString("Uri"), SmugImageUrlSize.THUMBNAIL)
                        SmugLoadImageViewHelper.getInstance().memoryCache.remove(oldKey)
                    }

                    // Redraws the image in lifecycleScope, whose dispatcher is the main thread, so
                    // the view is updated on the UI thread.
                    lifecycleScope.launch {
                        setProfileImage()
                    }
                    break
                }
            }
        }
    }

    /**
     * Passes the change on to the current account, if there is one.
     */
    override fun onAuthUserChanged() {
        SmugAccount.getInstance()?.onAuthUserChanged()
    }

    private fun showProgress() {
        progressLayout?.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        progressLayout?.visibility = View.GONE
    }

    /**
     * The mediator lookup runs on the IO dispatcher so it stays off the main thread, and it
     * returns null when no reference is found.
     */
    private suspend fun getUserReference(nickname: String): SmugResourceReference? = withContext(Dispatchers.IO) {
        UserDataMediator.getUserRef(nickname)
    }
}
