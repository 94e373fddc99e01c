/*
 * Fetches a zip archive from a link passed in the intent, unpacks each file entry into a folder
 * named after the archive under the shared Pictures directory, then asks the media scanner to
 * index the written files. onCreate only sets up the start button. download launches one coroutine
 * in lifecycleScope that runs downloadAndUnzip on the IO dispatcher, and showProgress hops back to
 * the main thread for each buffer written. The job field blocks a second download while one runs
 * and is cancelled in onDestroy, which the read loop notices between buffers. The outcome switches
 * the button's text and action to retry or close.
 */
package com.garnolin.android.activities

import android.app.Activity
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.garnolin.android.R
import com.garnolin.android.databinding.ActivityUnzipLayoutBinding
import com.garnolin.android.utils.SmugLog
import com.garnolin.api.Config
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.ZipInputStream

/**
 * Downloads a zip archive of photos from a download link and unpacks its photos into a folder of
 * the device's Pictures, where the gallery apps find them. The download shows its progress; the
 * close button stops it.
 */
class SmugZipDownloadActivity : SmugBaseActivity() {

    private lateinit var binding: ActivityUnzipLayoutBinding
    /**
     * Holds the running download so it cannot start twice and can be cancelled along with the
     * screen.
     */
    private var job: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUnzipLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val link = intent.getStringExtra(ZIP_LINK)
        if (link == null) {
            finish()
            return
        }
        // All progress views start hidden until the button is pressed.
        binding.progressLayout.visibility = View.GONE
        binding.zipTitle.setText(R.string.zip_download_title)
        binding.zipText.setText(R.string.zip_download_message)
        binding.zipProgressDeterminate.visibility = View.GONE
        binding.zipProgressIndeterminate.visibility = View.GONE
        binding.zipProgressText.visibility = View.GONE
        binding.zipCloseButton.setOnClickListener { finish() }
        binding.zipDownloadCta.setText(R.string.zip_download_start)
        binding.zipDownloadCta.setOnClickListener { download(link) }
    }

    override fun onDestroy() {
        job?.cancel()
        super.onDestroy()
    }

    private fun download(link: String) {
        // A tap while a download runs does nothing; once the job has finished, the button can
        // start a new one.
        if (job?.isActive == true) {
            return
        }
        binding.zipDownloadCta.visibility = View.GONE
        binding.zipProgressIndeterminate.visibility = View.VISIBLE
        binding.zipProgressText.visibility = View.VISIBLE
        binding.zipProgressText.setText(R.string.zip_download_progress_starting)
        job = lifecycleScope.launch {
            // Any failure, including an HTTP error status, is logged and becomes null, which the
            // code below turns into the retry state.
            val saved: List<File>? = withContext(Dispatchers.IO) {
                try {
                    downloadAndUnzip(link)
                } catch (t: Throwable) {
                    SmugLog.log("Zip download failed: $link", t)
                    null
                }
            }
            // Back on the main thread, all progress views are hidden and the button reappears,
            // whatever the outcome.
            binding.zipProgressDeterminate.visibility = View.GONE
            binding.zipProgressIndeterminate.visibility = View.GONE
            binding.zipProgressText.visibility = View.GONE
            binding.zipDownloadCta.visibility = View.VISIBLE
            if (saved == null) {
                binding.zipText.setText(R.string.error_download_failed)
                binding.zipDownloadCta.setText(R.string.zip_download_retry)
                binding.zipDownloadCta.setOnClickListener { download(link) }
            } else {
                // Scanning the paths lets media queries find the new photos; no completion
                // callback is passed.
                MediaScannerConnection.scanFile(applicationContext, saved.map { it.absolutePath }.toTypedArray(), null, null)
                // The plural form follows the number of files; for example, 12 files picks the
                // form for many and inserts 12.
                binding.zipText.text = resources.getQuantityString(R.plurals.zip_download_complete, saved.size, saved.size)
                binding.zipDownloadCta.setText(R.string.close)
                binding.zipDownloadCta.setOnClickListener { finish() }
            }
        }
    }

    /**
     * Downloads the archive to the cache, then unpacks its files into Pictures/<archive name>.
     *
     * @return the files written
     */
    private suspend fun downloadAndUnzip(link: String): List<File> {
        // The cache name is fixed, so each download overwrites the previous archive; it is deleted
        // after unpacking.
        val archive = File(cacheDir, "download.zip")
        // The link names the service's download host; where the service's address is set, the
        // download goes to that address instead, with the link's path.
        val base = System.getProperty(Config.BASE_URL_PROPERTY)?.let { Uri.parse(it) }
        // When the property is set, the link keeps its path and query but takes the base's scheme
        // and host with port.
        val address = if (base == null) link
            else Uri.parse(link).buildUpon().scheme(base.scheme).encodedAuthority(base.encodedAuthority).build().toString()
        val connection = URL(address).openConnection() as HttpURLConnection
        try {
            // This must be set before responseCode is read, because reading it sends the request.
            connection.instanceFollowRedirects = true
            // Any status outside 200 to 299 fails the download; for example, 404 / 100 gives 4.
            if (connection.responseCode / 100 != 2) {
                throw java.io.IOException("HTTP " + connection.responseCode)
            }
            // This is -1 when the server sends no length, and showProgress then shows only the
            // megabytes read.
            val total = connection.contentLengthLong
            connection.inputStream.use { input ->
                FileOutputStream(archive).use { output ->
                    val buffer = ByteArray(64 * 1024)
                    var written = 0L
                    var read = input.read(buffer)
                    while (read != -1) {
                        // Checked between buffers, so cancelling the job from onDestroy stops a
                        // long download without reading the whole body.
                        if (!kotlin.coroutines.coroutineContext.isActive) {
                            throw java.util.concurrent.CancellationException()
                        }
                        output.write(buffer, 0, read)
                        written += read
                        // Called for every buffer, and each call switches to the main thread.
                        showProgress(written, total)
                        read = input.read(buffer)
                    }
                }
            }
        } finally {
            // Runs even when the status check or the copy throws.
            connection.disconnect()
        }

        // The folder takes the link's last path segment without .zip, so a segment Summer.zip
        // gives Summer; a link with no path gives download.
        val name = Uri.parse(link).lastPathSegment?.removeSuffix(".zip") ?: "download"
        // Characters other than letters, digits, space, dot, underscore and hyphen become
        // underscores; for example, Ski+Trip becomes Ski_Trip.
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            name.replace(Regex("[^A-Za-z0-9 ._-]"), "_"))
        // The result is not checked; if the folder cannot be made, the first file write throws and
        // the download counts as failed.
        folder.mkdirs()
        val saved = ArrayList<File>()
        try {
            ZipInputStream(archive.inputStream()).use { zip ->
                var entry = zip.nextEntry
                while (entry != null) {
                    if (!entry.isDirectory) {
                        // Only the entry's own name is kept, so nothing is written outside the folder.
                        val fileName = File(entry.name).name
                        var file = File(folder, fileName)
                        // Entries with the same name from different zip folders get numbered
                        // names: a second a.jpg becomes a (1).jpg and a third a (2).jpg. Names
                        // without an extension, or starting with a dot, get the number at the end.
                        var n = 1
                        while (saved.contains(file)) {
                            val dot = fileName.lastIndexOf('.')
                            file = if (dot > 0) File(folder, fileName.substring(0, dot) + " ($n)" + fileName.substring(dot))
                                else File(folder, "$fileName ($n)")
                            n++
                        }
                        // copyTo reads only the current entry, up to its end.
                        FileOutputStream(file).use { zip.copyTo(it) }
                        saved.add(file)
                    }
                    entry = zip.nextEntry
                }
            }
        } finally {
            // The archive is removed even when unpacking fails.
            archive.delete()
        }
        return saved
    }

    /**
     * Switches to the main thread because it touches views, while its caller runs on the IO
     * dispatcher.
     */
    private suspend fun showProgress(written: Long, total: Long) = withContext(Dispatchers.Main) {
        if (total > 0) {
            binding.zipProgressIndeterminate.visibility = View.GONE
            binding.zipProgressDeterminate.visibility = View.VISIBLE
            binding.zipProgressDeterminate.max = 100
            // Percent of the known length, computed in Long before narrowing; for example, 3 MB of
            // 12 MB gives 25.
            binding.zipProgressDeterminate.progress = (100 * written / total).toInt()
        }
        // Whole megabytes read, rounded down: 5,500,000 bytes / 1,048,576 shows 5.
        binding.zipProgressText.text = getString(R.string.zip_download_progress, written / (1024 * 1024))
    }

    companion object {
        private const val ZIP_LINK = "zip.link"

        fun startActivity(parent: Activity?, link: String?) {
            if (parent != null && link != null) {
                val intent = Intent()
                intent.setClass(parent, SmugZipDownloadActivity::class.java)
                intent.putExtra(ZIP_LINK, link)
                parent.startActivity(intent)
            }
        }
    }
}
