/*
 * Plays one video streamed from the VideoUrl of a SmugResourceReference passed in the intent. The
 * static startActivity packs the account, the video reference and a from-slideshow flag into
 * intent extras. onCreate reads them back, builds a VideoView with a MediaController inside the
 * layout's content frame and starts playback. The playback position is the only state kept across
 * recreation: onSaveInstanceState stores it and onCreate seeks to it before starting. mVideoView
 * stays null when the reference has no URL, and every later callback checks for that.
 */
package com.garnolin.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.garnolin.android.R;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.databinding.VideoBinding;
import com.garnolin.android.utils.SmugLog;

/**
 * Plays a video of a gallery full screen, streamed from its VideoUrl, with the system's play,
 * pause and seek controls. Started from a running slideshow, the screen closes when the video
 * ends so the slideshow goes on.
 */
public class SmugVideoActivity extends SmugBaseActivity {

    /**
     * Extra keys read back in onCreate; the account travels under INTENT_ACCOUNT.
     */
    public static final String INTENT_VIDEO = "intent.video";
    public static final String INTENT_FROM_SLIDESHOW = "intent.from.slideshow";

    /**
     * Bundle key of the playback position in milliseconds, as getCurrentPosition reports it.
     */
    private static final String STATE_POSITION = "state.position";

    /**
     * Null until onCreate finds a URL, so onSaveInstanceState and onPause check it first.
     */
    private VideoView mVideoView;

    /**
     * Plays the video.
     *
     * @param account the account the video is seen as
     * @param video the video's reference (with its VideoUrl)
     * @param fromSlideshow true when a slideshow plays it: the screen closes at the end
     */
    public static void startActivity(Activity parent, com.garnolin.android.data.SmugAccount account,
            SmugResourceReference video, boolean fromSlideshow) {
        // A null parent or video starts nothing, but a null account is still put in the intent.
        if (parent == null || video == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(parent, SmugVideoActivity.class);
        intent.putExtra(INTENT_ACCOUNT, account);
        intent.putExtra(INTENT_VIDEO, video);
        intent.putExtra(INTENT_FROM_SLIDESHOW, fromSlideshow);
        parent.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag lasts while the window is shown, so the screen does not time out during a long
        // video.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        VideoBinding binding = VideoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        SmugResourceReference video = (SmugResourceReference) getIntent().getSerializableExtra(INTENT_VIDEO);
        // A missing reference, or one without VideoUrl, ends setup here with an error shown and
        // leaves mVideoView null.
        String url = video != null ? video.getString("VideoUrl") : null;
        if (url == null) {
            showErrorFragment(new SmugError(R.string.error_data, 1));
            return;
        }

        mVideoView = new VideoView(this);
        binding.contentFrame.addView(mVideoView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        MediaController controller = new MediaController(this);
        controller.setAnchorView(mVideoView);
        mVideoView.setMediaController(controller);
        // Read once and captured by the completion listener; without the flag, the screen stays
        // open when playback ends.
        final boolean fromSlideshow = getIntent().getBooleanExtra(INTENT_FROM_SLIDESHOW, false);
        mVideoView.setOnCompletionListener(mp -> {
            if (fromSlideshow) {
                finish();
            }
        });
        mVideoView.setOnErrorListener((mp, what, extra) -> {
            SmugLog.log("Video playback failed (" + what + ", " + extra + "): " + url);
            showErrorFragment(new SmugError(R.string.error_download_failed, 1));
            // Returning true marks the error as handled, so VideoView shows no dialog of its own.
            return true;
        });
        mVideoView.setVideoURI(Uri.parse(url));
        // A recreated activity resumes at the saved position; VideoView keeps a seek requested
        // before preparation and applies it once the media is prepared.
        if (savedInstanceState != null) {
            mVideoView.seekTo(savedInstanceState.getInt(STATE_POSITION, 0));
        }
        mVideoView.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mVideoView != null) {
            outState.putInt(STATE_POSITION, mVideoView.getCurrentPosition());
        }
    }

    @Override
    protected void onPause() {
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        super.onPause();
    }
}
