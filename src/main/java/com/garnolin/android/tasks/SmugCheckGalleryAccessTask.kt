/*
 * Runs off the main thread and gives a Boolean result that says whether the gallery can be opened.
 * A gallery behind a password is first tried with its stored password. The gallery is then read
 * with the account, and any service failure becomes false. Only a missing network is passed on
 * through error, so callers can tell being offline apart from being refused.
 */
package com.garnolin.android.tasks

import com.garnolin.android.R
import com.garnolin.android.api.SmugAPIHelper
import com.garnolin.android.api.SmugNodeOperations
import com.garnolin.android.data.AlbumDataMediator
import com.garnolin.android.data.SmugAccount
import com.garnolin.android.data.SmugErrorException
import com.garnolin.android.data.SmugResourceReference
import com.garnolin.android.utils.SmugLog
import com.garnolin.api.APIUri

/**
 * Checks, before another user's gallery opens, that the service lets the account see it. The
 * result is true when the gallery could be read; false when the service refused it or it is gone.
 * Without a network connection that is the task's error instead.
 */
class SmugCheckGalleryAccessTask(
    private val account: SmugAccount?,
    /** The gallery to open. */
    val gallery: SmugResourceReference,
    /** The nickname of the gallery's owner. */
    val nickname: String?
) : SmugBaseTask<Void, Void, Boolean>() {

    override fun doInBackground(vararg params: Void?): Boolean {
        return try {
            // Behind a password, the gallery is unlocked with the stored one first; one that no
            // longer unlocks it is dropped, so the next tap asks for it again.
            if (!SmugNodeOperations.unlock(gallery)) {
                AlbumDataMediator.updatePassword(gallery, null)
                return false
            }
            // The gallery's stored "Uri" is parsed with the account's config, so the read is made
            // as that account; a null resource from getAlbum counts as no access.
            val uri = APIUri.fromString(SmugAPIHelper.configInstance(account), gallery.getString("Uri"))
            SmugNodeOperations.getAlbum(account, uri) != null
        } catch (e: SmugErrorException) {
            SmugLog.log(e)
            // Other errors leave error unset, so a refused gallery and a missing one both reach
            // the caller as a plain false.
            if (e.error?.messageId == R.string.error_nonetwork) {
                error = e.error
            }
            false
        }
    }

    companion object {
        val FRAGMENT_TAG: String = SmugCheckGalleryAccessTask::class.java.name
    }
}
