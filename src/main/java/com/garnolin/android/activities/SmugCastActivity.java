/*
 * Shared base activity that connects screens to a Cast receiver. onCreate obtains the process-wide
 * CastContext and current CastSession; the class then loads photos or videos onto the receiver and
 * relays play, pause, seek, volume keys and stream position. Cast state lives in static fields
 * shared by every subclass instance, and mActiveActivity, set in onCreate and onResume, decides
 * which instance handles status updates and connect or disconnect events. A single static
 * CastStateListener starts the notification service on connect and resets state through
 * destroyCast on disconnect. The per-instance RemoteMediaClient callback, attached when a video is
 * cast, maps receiver player states onto PlaybackState and forwards them to the notification
 * listener.
 */
package com.garnolin.android.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.WebImage;
import com.garnolin.android.R;
import com.garnolin.android.SmugConstants;
import com.garnolin.android.analytics.SmugAnalyticsUtil;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.UserDataMediator;
import com.garnolin.android.fragments.SmugBaseFragment;
import com.garnolin.android.services.SmugCastNotificationService;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugSystemUtils;

/**
 * Base Activity to handle Cast interfaces. Support Cast for images and video
 */
public abstract class SmugCastActivity extends SmugBaseToolbarActivity {

      /**
       * Per-instance handler created in onCreate, so it runs on the thread that created the
       * activity; castImage uses it to post the delayed castImageLoaded call.
       */
      private Handler mHandler;

      /** The Cast Context required by GCast */
      private static CastContext mCastContext;
      /** The Current Cast Session */
      private static CastSession mCastSession;

      /**
       * Static so the status callback and the static play, pause and seek helpers can keep it on
       * screen with show(Integer.MAX_VALUE); castVideo sets it, while castImage, a finishing
       * onPause and destroyCast clear it.
       */
      protected static MediaController mMediaController;

      /**
       * Single listener slot filled by addCastListener and emptied by removeCastListener; adding
       * again replaces the previous listener instead of keeping both.
       */
      private static SmugCastNotificationService.Listener mListener;

      public enum PlaybackState {
           PLAYING, PAUSED, BUFFERING, IDLE
      }

      /**
       * Local view of the receiver's playback, updated from status callbacks; LOADING is folded
       * into BUFFERING, and it returns to IDLE on connect, in destroyCast, or when a playing or
       * paused item finishes.
       */
      private static PlaybackState mPlayState = PlaybackState.IDLE;
      /**
       * Stream duration as last reported in the receiver's MediaInfo; castVideo resets it to 0
       * until the next status update supplies the real length.
       */
      private static long mDuration = 0;

      /**
       * Image last sent by castImage, used to skip sending the same image again; cleared when a
       * video is cast, when playback finishes and in destroyCast.
       */
      public static SmugResourceReference mActiveCastImage;

      /**
       * Instance that handles cast callbacks; set in onCreate and onResume and not cleared on
       * pause, so it keeps pointing at the last created or resumed activity.
       */
      private static SmugCastActivity mActiveActivity;
      /**
       * Foreground cast activity; unlike mActiveActivity it is set in onResume and cleared in
       * onPause.
       */
      public static SmugCastActivity mActiveCastActivity;

      /**
       * Stays null when onCreate stops at the device check; castVideo unregisters it before
       * registering it, so repeated video casts never attach it twice to the client.
       */
      protected RemoteMediaClient.Callback mCallback;

      /**
       * Created and added once per process on the first onCreate that gets past the device check,
       * then reused by every later activity.
       */
      private static CastStateListener mCastStateListener;

      @Override
      public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Set before the device check, so this instance becomes the callback target even where
            // Cast setup is skipped.
            mActiveActivity = this;

            mHandler = new Handler();

            // Setup stops when the AMAZON_DEVICE flag is set, Google Play services is missing, or
            // the app runs on TV; mCallback then stays null and no CastContext is fetched here.
            if (SmugConstants.AMAZON_DEVICE || !SmugSystemUtils.isGooglePlayServicesInstalled(this) || SmugSystemUtils.isTV()) {
                  return;
            }

            // If it is not android TV, it is supported
            mCallback = new RemoteMediaClient.Callback() {
                  @Override
                  public void onStatusUpdated() {

                        // Each activity that passes the support check registers its own callback,
                        // but only the most recently created or resumed activity acts on status updates.
                        // Updates reaching any other instance are dropped here.
                        if (SmugCastActivity.this != mActiveActivity) {
                              return;
                        }

                        MediaStatus mediaStatus = mCastSession.getRemoteMediaClient().getMediaStatus();
                        if (mediaStatus != null) {
                              int playerState = mediaStatus.getPlayerState();
                              String playerString = "";

                              // Builds a readable label for the log line only; a player state not
                              // listed leaves the label empty.
                              switch (playerState) {
                                    case MediaStatus.PLAYER_STATE_BUFFERING:
                                          playerString = "Buffering";
                                          break;
                                    case MediaStatus.PLAYER_STATE_IDLE:
                                          playerString = "Idle";
                                          break;
                                    case MediaStatus.PLAYER_STATE_LOADING:
                                          playerString = "Loading";
                                          break;
                                    case MediaStatus.PLAYER_STATE_PAUSED:
                                          playerString = "Paused";
                                          break;
                                    case MediaStatus.PLAYER_STATE_PLAYING:
                                          playerString = "Playing";
                                          break;
                                    case MediaStatus.PLAYER_STATE_UNKNOWN:
                                          playerString = "Unknown";
                                          break;
                              }
                              SmugLog.log("SmugCastActivity - RemoteMediaPlayer.onStatusUpdated: " + playerString);
                        } else {
                              SmugLog.log("SmugCastActivity - RemoteMediaPlayer.onStatusUpdate has null status!");
                        }

                        if (mediaStatus != null){

                              if (mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
                                    mPlayState = PlaybackState.PLAYING;

                              } else if (mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED) {
                                    mPlayState = PlaybackState.PAUSED;

                              } else if (mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_BUFFERING) {
                                    mPlayState = PlaybackState.BUFFERING;

                              } else if (mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_LOADING) {
                                    mPlayState = PlaybackState.BUFFERING;

                              } else if (mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE) {
                                    // Idle counts as finished only when the item was playing,
                                    // paused or buffering and the receiver reports
                                    // IDLE_REASON_FINISHED; any other idle reason leaves
                                    // mPlayState and mActiveCastImage unchanged.
                                    if ((isPlaying() || isPaused()) && (mediaStatus.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED)) {
                                          mPlayState = PlaybackState.IDLE;
                                          mActiveCastImage = null;
                                          // The guard at the top of the callback means
                                          // mActiveActivity is this instance, so the subclass hook
                                          // runs on the activity that owns the callback.
                                          mActiveActivity.castVideoStopped();
                                    }
                              }
                        }

                        // Refreshed on every status update that carries media info, which replaces
                        // the 0 set in castVideo with the stream's length.
                        MediaInfo mediaInfo = mCastSession.getRemoteMediaClient().getMediaInfo();

                        if (mediaInfo != null) {
                              mDuration = mediaInfo.getStreamDuration();
                        }

                        // Keeps the video controller showing without timeout while anything is
                        // playing, paused or buffering.
                        if (mMediaController != null && mPlayState != PlaybackState.IDLE) {
                              mMediaController.show(Integer.MAX_VALUE);
                        }

                        // The notification listener receives the active activity only when it is a
                        // lightbox screen; for every other screen it receives null.
                        if (mListener != null) {
                              if (mActiveActivity instanceof SmugLightboxActivity) {
                                    mListener.onRemoteMediaPlayerStatusUpdated((SmugLightboxActivity) mActiveActivity);
                              } else {
                                    mListener.onRemoteMediaPlayerStatusUpdated(null);
                              }
                        }

                  }
            };

            try {

                  // getSharedInstance can throw when Cast cannot be initialised; the failure is
                  // logged and setup stops before the session or state listener is touched.
                  mCastContext = CastContext.getSharedInstance(this);

            } catch (Exception e) {
                  SmugLog.logFatal(e);
                  return;
            }

            // Picks up a session that is already running, for example one started from an earlier
            // screen, so isCasting is correct from the start.
            mCastSession = mCastContext.getSessionManager().getCurrentCastSession();

            // One listener for the process; it forwards through mActiveActivity rather than this
            // instance, so whichever activity was created or resumed last handles connect and disconnect.
            if (mCastStateListener == null) {
                  mCastStateListener = createCastStateListener();
                  mCastContext.addCastStateListener(mCastStateListener);
            }
      }

      /**
       * Static so it holds no reference to the instance that created it; each event goes to
       * whatever mActiveActivity is when the event arrives.
       */
      private static CastStateListener createCastStateListener() {
            return new CastStateListener() {
                  @Override
                  public void onCastStateChanged(int state) {
                        // On disconnect the listener is told first, then the active activity ends
                        // its video UI and resets shared state, passing false since there is no
                        // connected session left to end.
                        if(state == CastState.NOT_CONNECTED) {
                              if (mListener != null) {
                                    mListener.onApplicationDisconnected(0);
                              }
                              mActiveActivity.castVideoStopped();
                              mActiveActivity.destroyCast(mActiveActivity.getApplicationContext(), false);
                        } else if(state == CastState.CONNECTED) {
                              // Start new service and let it start the notification
                              mPlayState = PlaybackState.IDLE;
                              startNotificationService(mActiveActivity.getApplicationContext());
                              try {
                                    mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
                                    mActiveActivity.castStarted();
                              } catch (Throwable t) {
                                    SmugLog.log(t);
                              }
                        }
                  }
            };
      }

      @Override
      protected void onPause() {

            // The controller is released only when the activity is finishing, so a paused but
            // still living screen keeps its controls; while casting, the listener then gets a
            // status update with null.
            if ((isFinishing()) && mMediaController != null) {
                  SmugLog.log("SmugCastActivity - onPause: mediaController: " + mMediaController.hashCode());
                  mMediaController.hide();
                  mMediaController = null;

                  if (isCasting()) {
                        if (mListener != null) {
                              mListener.onRemoteMediaPlayerStatusUpdated(null);
                        }
                  }
            }

            mActiveCastActivity = null;
            super.onPause();
      }

      @Override
      protected void onResume() {
            super.onResume();

            // Resuming makes this instance both the target for cast callbacks and the foreground
            // cast activity.
            mActiveActivity = this;
            mActiveCastActivity = this;
      }

      /**
       * Resets the cast state, optionally ending the current session.
       * @param context    Typically the hosting Activity
       * @param stopSession Should we elect to stop the session
       */
      public void destroyCast(Context context, boolean stopSession ) {

            SmugLog.log("SmugCastActivity - destroyCast()");

            // The session ends only when asked; endCurrentSession(true) also stops the media on
            // the receiver.
            if (mCastContext != null && stopSession) {
                  if (mCastContext.getSessionManager().getCurrentSession() != null) {
                        mCastContext.getSessionManager().endCurrentSession(true);
                  }
            }

            // Local state is reset in every case, so a later castImage of the same image is not
            // skipped.
            mMediaController = null;
            mActiveCastImage = null;
            mPlayState = PlaybackState.IDLE;

      }

      public static void addCastListener(SmugCastNotificationService.Listener listener) {
            mListener = listener;
      }

      public static void removeCastListener() {
            mListener = null;
      }

      /*
       * Start the notification service
       */
      private static boolean startNotificationService(Context context) {
            SmugLog.log("SmugCastActivity - start notification service");
            Intent startIntent = new Intent(context, SmugCastNotificationService.class);
            startIntent.setPackage(context.getPackageName());
            // startService returns the component name when the service is found and null
            // otherwise, so the boolean reports whether the service could be started.
            return context.startService(startIntent) != null;
      }

      public static MediaInfo getRemoteMediaInformation() {
            // Null with no session; otherwise whatever media the client currently holds, which may
            // itself be null.
            if (mCastSession != null) {
                  return mCastSession.getRemoteMediaClient().getMediaInfo();
            } else {
                  return null;
            }
      }

      /**
       * Cast the image based on the Cast state
       * Note: images marked as hidden are not cast; an error is shown instead.
       */
      public void castImage(SmugBaseFragment fragment, SmugResourceReference user,
                            SmugResourceReference album, SmugResourceReference image) {

            // Casting a photo hides and drops any controller left from an earlier video cast.
            if (mMediaController != null) {
                  mMediaController.hide();
                  mMediaController = null;
            }

            if (mCastContext != null && mCastSession != null) {

                  if (mCastSession.isConnected()) {

                        // Skips a repeat request for the image already on the receiver, using
                        // SmugResourceReference.equals to compare.
                        if (mActiveCastImage != null && mActiveCastImage.equals(image)) {
                              SmugLog.log("SmugCastActivity cast image is already casting: " + mActiveCastImage.getString("Uri"));
                              return;
                        }

                        // Hidden images are refused with an error, and castImageLoaded still runs
                        // so the subclass hook fires on this path as after a load.
                        Boolean hidden = image.getBoolean("Hidden");
                        if (hidden != null && hidden) {
                              fragment.showErrorFragment(new SmugError(R.string.error_cast_hidden));
                              castImageLoaded();
                              return;
                        }

                        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_PHOTO);
                        String title = (String) image.get("Title");
                        String caption = (String) image.get("Caption");

                        // The title falls back to the caption when missing or blank; if both are
                        // blank, a photo is sent with no title or subtitle.
                        if (title == null || (title.trim().equals(""))) {
                              title = caption;
                        }

                        if (title != null && !(title.trim().equals(""))) {
                              try {
                                    // Newlines become <br/> so they survive the HTML conversion as
                                    // line breaks, and U+FFFC, which fromHtml leaves for embedded
                                    // objects such as images, becomes a space; for example
                                    // "Beach\n<b>Day</b>" turns into "Beach", a line break, "Day".
                                    mediaMetadata.putString(MediaMetadata.KEY_TITLE,
                                        Html.fromHtml(title.replaceAll("\n", "<br/>")).toString()
                                            .replace((char) 0xFFFC, ' '));
                                    if (user != null) {
                                          mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, UserDataMediator.getUserName(user));
                                    }
                              } catch (Throwable t){
                                    SmugLog.log(t);
                              }
                        }

                        String url = image.getString("ImageUrlCast");
                        url = fixCastUrl(url, false);

                        String thumbUrl = image.getString("ImageUrlThumbnail");
                        thumbUrl = fixCastUrl(thumbUrl, false);

                        // The thumbnail is sent as metadata artwork, and the photo is declared
                        // JPEG with STREAM_TYPE_NONE since it is a still image, not a stream.
                        mediaMetadata.addImage(new WebImage(Uri.parse(thumbUrl)));
                        MediaInfo mediaInfo = new MediaInfo.Builder(url).setContentType("image/jpeg").setStreamType(MediaInfo.STREAM_TYPE_NONE).setMetadata(
                            mediaMetadata).build();

                        try {
                              SmugLog.log("SmugCastActivity - casting photo: " + url);
                              // Autoplay makes the receiver show the photo as soon as it loads.
                              mCastSession.getRemoteMediaClient().load(new MediaLoadRequestData.Builder().setMediaInfo(mediaInfo).setAutoplay(true).build());

                              // castImageLoaded runs on a fixed one second timer, independent of
                              // the load request's outcome.
                              mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                          castImageLoaded();
                                    }
                              }, 1000);

                              // Recorded only after load returns without throwing, so a call that
                              // throws does not block a retry of the same image.
                              mActiveCastImage = image;

                        } catch (Throwable t) {

                              SmugLog.log("SmugCastActivity - Problem casting image", t);
                        }
                        // Returns whether or not loading threw, so the log below is reached only
                        // with no CastContext, no session, or a disconnected session.
                        return;
                  }
            }

            SmugLog.log("SmugCastActivity - did not cast image since not connected: " + mCastSession);
      }

      /**
       * Cast the video
       */
      public void castVideo(MediaController mediaController, SmugResourceReference user,
                            SmugResourceReference album, SmugResourceReference image, String streamUrl, long currentStreamPosition) {

            if (mMediaController != null) {
                  mMediaController.hide();
            }

            // Unlike castImage, the new controller is stored even when nothing is connected, so
            // the play, pause and seek helpers can show it.
            mMediaController = mediaController;

            if (mCastContext != null && mCastSession != null) {

                  if (mCastSession.isConnected()) {

                        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

                        String title = (String) image.get("Title");
                        String caption = (String) image.get("Caption");

                        if (title == null || (title.trim().equals(""))) {
                              title = caption;
                        }

                        if (title != null && !(title.trim().equals(""))) {
                              mediaMetadata.putString(MediaMetadata.KEY_TITLE, Html.fromHtml(title.replaceAll("\n", "<br/>")).toString().replace((char) 0xFFFC, ' '));
                              if (user != null) {
                                    mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, UserDataMediator.getUserName(user));
                              }
                        } else {
                              // A video always carries a title; a single space is used when both
                              // title and caption are blank.
                              mediaMetadata.putString(MediaMetadata.KEY_TITLE, " ");
                        }

                        String thumbUrl = image.getString("ImageUrlThumbnail");
                        thumbUrl = fixCastUrl(thumbUrl, false);
                        mediaMetadata.addImage(new WebImage(Uri.parse(thumbUrl)));

                        // Video duration is updated in the RemoteMediaClient onStatusUpdated call
                        mDuration = 0;

                        // Videos are sent as buffered MP4 streams, unlike photos which are sent
                        // with no stream type.
                        streamUrl = fixCastUrl(streamUrl, true);
                        MediaInfo mediaInfo = new MediaInfo.Builder(streamUrl).setContentType("video/mp4").setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setMetadata(
                            mediaMetadata).build();

                        try {

                              SmugLog.log("SmugCastActivity - casting video: " + streamUrl);
                              // Unregistering first keeps repeated video casts from stacking the
                              // same callback; this is the one place in the class where the status
                              // callback is attached.
                              mCastSession.getRemoteMediaClient().unregisterCallback(mCallback);
                              mCastSession.getRemoteMediaClient().registerCallback(mCallback);

                              // Loads with autoplay starting at currentStreamPosition, in
                              // milliseconds; a failed load is logged and nothing else changes.
                              mCastSession.getRemoteMediaClient().load(mediaInfo, true, currentStreamPosition).setResultCallback(
                                  new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                                        @Override
                                        public void onResult(RemoteMediaClient.MediaChannelResult result) {
                                              if (!result.getStatus().isSuccess()) {
                                                    SmugLog.log("SmugCastActivity - Unable to load video " + result.getStatus());
                                              }
                                        }
                                  });

                              // A video replaces any photo on the receiver, so clearing the marker
                              // lets that photo be cast again without being skipped.
                              mActiveCastImage = null;

                        } catch (Throwable t) {

                              SmugLog.log("SmugCastActivity - Problem casting video", t);
                        }
                        return;
                  }
            }

            SmugLog.log("SmugCastActivity - did not cast video since not connected: " + mCastSession);
      }

      public static String getDeviceName() {
            // Returns an empty string when there is no session.
            if (mCastSession != null) {
                  return  mCastSession.getCastDevice().getFriendlyName();
            } else {
                  return "";
            }
      }

      public static boolean isPlaying() {
            // Buffering counts as playing, so a LOADING status, mapped to BUFFERING, also reports
            // true.
            return mPlayState == PlaybackState.BUFFERING || mPlayState == PlaybackState.PLAYING;
      }

      public static boolean isPaused() {
            return mPlayState == PlaybackState.PAUSED;
      }

      public static void castPlay() {
            // Play, pause and seek each send their command only when a session exists, log any
            // exception, and then show the controller with no timeout so it stays visible.
            try {
                  if (mCastSession != null) {
                        mCastSession.getRemoteMediaClient().play();
                  }
            } catch (Throwable t) {
                  SmugLog.log("SmugCastActivity - Play error", t);
            }
            if (mMediaController != null) {
                  mMediaController.show(Integer.MAX_VALUE);
            }
      }

      public static void castPause() {
            try {
                  if (mCastSession != null){
                        mCastSession.getRemoteMediaClient().pause();
                  }
            } catch (Throwable t) {
                  SmugLog.log("SmugCastActivity - Pause error", t);
            }
            if (mMediaController != null) {
                  mMediaController.show(Integer.MAX_VALUE);
            }
      }

      public static void seek(long pos) {
            try {
                  if (mCastSession != null){
                        mCastSession.getRemoteMediaClient().seek(pos);
                  }
            } catch (Throwable t) {
                  SmugLog.log("SmugCastActivity - seek error", t);
            }
            if (mMediaController != null) {
                  mMediaController.show(Integer.MAX_VALUE);
            }
      }

      public static long getDuration() {
            return mDuration;
      }

      public static long getStreamPosition() {
            // The client's estimate of the current position; 0 both when there is no session and
            // when the call throws.
            try {
                  if (mCastSession != null){
                        return mCastSession.getRemoteMediaClient().getApproximateStreamPosition();
                  }
            } catch (Throwable t) {
                  SmugLog.log("SmugCastActivity - getStreamPosition Error", t);
            }

            return 0;
      }

      /**
       * createCastButton
       * @param menu
       *
       * Set up the Cast button and log its clicks
       */
      public void createCastButton(final Menu menu, final String mediaType, final SmugAnalyticsUtil.ScreenName screenName, final SmugResourceReference ref)
      {

            // No button is set up when no CastContext was obtained, leaving the menu item as
            // inflated.
            if (mCastContext == null) {
                  return;
            }

            // Setup the MediaRouteButton
            MenuItem mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.menu_chromecast);
            View view = mediaRouteMenuItem.getActionView();

            // Log analytics on Cast button click
            if (view != null) {
                  // The click listener is added only when the configured item has an action view,
                  // and it records an analytics event with the caller's media type, screen and
                  // reference.
                  view.setOnClickListener(v -> SmugAnalyticsUtil.actionBarButtonClick(mediaType, screenName, "Chromecast", ref));
            }
      }

      /**
       * prepareCastButton
       *
       * @param menu
       *
       * Enable or disable the Cast button
       */
      public void prepareCastButton(Menu menu) {
            MenuItem mediaRouteMenuItem = menu.findItem(R.id.menu_chromecast);
            // Visibility follows showChromeCast; menus without the cast item are left untouched.
            if (mediaRouteMenuItem != null) {
                  if (showChromeCast()) {
                        mediaRouteMenuItem.setVisible(true);
                  } else {
                        mediaRouteMenuItem.setVisible(false);
                  }
            }
      }

      /**
       * Called by the shared state listener on the active activity each time a cast session
       * connects.
       */
      abstract public void castStarted();

      /**
       * Hook run one second after a photo load is sent, or at once when a hidden image is refused;
       * empty by default.
       */
      public void castImageLoaded() {
      }

      /**
       * Hook run when a playing or paused video finishes on the receiver or the cast disconnects;
       * empty by default.
       */
      public void castVideoStopped() {
      }

      public static boolean isCasting() {
            if (mCastSession!= null && mCastSession.isConnected()) {
                  return true;
            }
            return false;
      }

      // Whether the Cast button is shown; subclasses may override
      public boolean showChromeCast() {
            return true;
      }

      @Override
      public boolean onKeyDown(int keyCode, KeyEvent event) {

            // While casting, the volume keys move the receiver's volume in steps of 0.05 clamped
            // to 0..1; for example 0.98 plus 0.05 becomes 1.0. Up and down are consumed here,
            // while mute sets volume to 0 and still passes the key to super, as every key does
            // when not casting.
            if (isCasting()){
                  try {
                        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                              double volume = mCastSession.getVolume() + .05;
                              if (volume > 1) volume = 1.0;
                              mCastSession.setVolume(volume);
                              return true;
                        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                              double volume = mCastSession.getVolume() - .05;
                              if (volume < 0) volume = 0;
                              mCastSession.setVolume(volume);
                              return true;
                        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
                              mCastSession.setVolume(0);
                        }
                  } catch (Throwable t) {
                        SmugLog.log("SmugCastActivity - Problem setting volume", t);
                  }
            }

            return super.onKeyDown(keyCode, event);
      }

      /**
       * Determine if we should allow casting an album
       * <p/>
       * Return false if casting is unavailable, or if casting and the album is Private
       *
       * @param album
       * @return
       */
      public static boolean checkCastAlbum(SmugBaseFragment fragment, SmugResourceReference album) {

            // Returns false with no message when the AMAZON_DEVICE flag is set or Google Play
            // services is not reported available.
            if (SmugConstants.AMAZON_DEVICE || GooglePlayServicesUtil.isGooglePlayServicesAvailable(fragment.getBaseActivity()) != ConnectionResult.SUCCESS) {
                  return false;
            }

            // Privacy is checked only while connected; when not casting, any album is allowed.
            if (isCasting()) {

                  Boolean isPrivate = AlbumDataMediator.isPrivate(album);

                  if (isPrivate) {
                        fragment.showErrorFragment(new SmugError(R.string.error_cast_private, 0));
                        return false;

                  }
            }

            return true;
      }

      /**
       * fixCastUrl
       *
       * Returns the URL to cast; currently unchanged.
       *
       * @param url
       *
       * @return
       */
      private static final String fixCastUrl(String url, boolean video) {
            // The video flag does not change the result.
            return url;
      }
}
