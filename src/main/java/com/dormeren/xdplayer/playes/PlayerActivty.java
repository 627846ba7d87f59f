/*
 * Plays a local video file full screen with ExoPlayer and steps through the list it was opened
 * from. onCreate binds the views, builds the player around a DefaultTrackSelector, and starts the
 * video named by the extras through playVideo. playVideo sets the media, resumes a stored position
 * and records the file in the history database. Next, previous and the playlist sheet move the
 * shared index p through videoList(), while the track, speed, fit, caption, loop and
 * picture-in-picture controls act on the static player. onStop stores the position, releases the
 * player and finishes the activity.
 */
package com.dormeren.xdplayer.playes;

import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Rational;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dormeren.xdplayer.MainActivity;
import com.dormeren.xdplayer.R;
import com.dormeren.xdplayer.adpters.VideoAdapterSmall;
import com.dormeren.xdplayer.firegment.folders.FolderVideosFragment;
import com.dormeren.xdplayer.firegment.settings.HistoryDB;
import com.dormeren.xdplayer.firegment.settings.SettingFragment;
import com.dormeren.xdplayer.models.VideoFile;
import com.dormeren.xdplayer.preference.PreferenceHelper;
import com.dormeren.xdplayer.track_selection_dialog.TrackSelectionDialog;

import java.util.ArrayList;

/**
 * Full-screen player for a local video. The extras name the file and the list it came from:
 * type "v" All Videos, "fv" the open folder, "h" the history, and p its index there. The statics
 * are shared with VideoAdapterSmall, which switches video in place from the playlist.
 */
public class PlayerActivty extends AppCompatActivity {

    /**
     * Every listener here reads this field when it runs, not when it was set up. So after
     * VideoAdapterSmall replaces the player, the buttons act on the new one.
     */
    public static SimpleExoPlayer simpleExoPlayer;
    public static TextView titleC;
    /**
     * Created in onCreate before the player is built; the track dialog reads and writes this
     * selector's parameters.
     */
    public static DefaultTrackSelector trackSelector;
    public static DefaultTrackSelector.Parameters trackSelectorParameters;
    /**
     * Last track groups seen by onTracksChanged; it is compared by reference, so only a new array
     * counts as a change.
     */
    public static TrackGroupArray lastSeenTrackGroupArray;
    public static PlayerView playerView;
    /**
     * Index of the playing video in videoList(). It starts from the "p" extra, or 0 when that
     * extra is absent, and is moved by next, previous and the playlist.
     */
    public static int p;

    ProgressBar progressBar;
    ImageView btfullScreen;
    CardView selectTracksButton;
    SubtitleView exo_subtitles;
    /**
     * Starts false because onCreate forces landscape; the fullscreen button flips it together with
     * the requested orientation.
     */
    boolean isPortrait = false;
    String type;
    HistoryDB historyDB;
    PlayerEventListener playerEventListener = new PlayerEventListener();

    ImageView btlock, btunlock, back, next_vid, per_vid, playlist, bt_fit, btsettings, exo_s;
    private ImageView exo_ffwd, exo_rew;
    CardView controller, background;
    TextView soundV;
    SeekBar volume;
    ImageView speed, bt_cc;
    CardView speed_bar, equlizer;
    private ImageView close_speed_sheet;
    TextView zero5, zero75, normal, one25, one5;

    AudioManager audioManager;

    /**
     * Set while the track dialog is open so that a second tap cannot show another one; the
     * dialog's dismiss listener clears it.
     */
    private boolean isShowingTrackSelectionDialog;
    /**
     * isSettingsHidden mirrors the controller panel, isFit the resize mode, cc the subtitle view
     * and isLoopOff the repeat mode. Each toggle reads its flag to pick the next state, so a flag
     * out of step makes its next tap do nothing visible.
     */
    boolean isSettingsHidden = true, isFit = true, cc = true, isLoopOff = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_player);
        progressBar = findViewById(R.id.progress_bar);
        playerView = findViewById(R.id.player_view);
        btfullScreen = findViewById(R.id.bt_fullscreen);
        exo_ffwd = findViewById(R.id.exo_ffwd);
        background = findViewById(R.id.background);
        exo_rew = findViewById(R.id.exo_rew);

        btfullScreen.setVisibility(View.VISIBLE);
        background.setVisibility(View.GONE);

        // Opens in landscape that follows the sensor; the fullscreen button later switches between
        // fixed landscape and portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        btlock = findViewById(R.id.bt_lock);
        playlist = findViewById(R.id.playlist);
        bt_fit = findViewById(R.id.bt_fit);
        per_vid = findViewById(R.id.per_vid);
        next_vid = findViewById(R.id.next_vid);
        back = findViewById(R.id.back);

        btlock.setVisibility(View.VISIBLE);
        btunlock = findViewById(R.id.bt_unlock);
        btunlock.setVisibility(View.GONE);
        btsettings = findViewById(R.id.bt_settings);
        controller = findViewById(R.id.controller);
        speed_bar = findViewById(R.id.speed_bar);
        titleC = findViewById(R.id.titleC);
        soundV = findViewById(R.id.sound_value);
        // The controller and speed panels start hidden, which matches isSettingsHidden starting as
        // true.
        controller.setVisibility(View.GONE);
        speed_bar.setVisibility(View.GONE);
        volume = findViewById(R.id.volume);
        speed = findViewById(R.id.speed);
        bt_cc = findViewById(R.id.bt_cc);
        exo_s = findViewById(R.id.exo_s);
        equlizer = findViewById(R.id.equlizer);
        exo_subtitles = findViewById(R.id.exo_subtitles);
        selectTracksButton = findViewById(R.id.selectTracksButton);
        // speedSheet only binds views and reads simpleExoPlayer when a rate is tapped, so it can
        // run before the player exists.
        speedSheet();

        // This activity's own database handle, closed in onDestroy.
        historyDB = new HistoryDB(this);
        // type selects the list videoList() returns; any value other than "fv" or "h", absence
        // included, falls back to the All Videos list.
        type = getIntent().getStringExtra("type");
        p = getIntent().getIntExtra("p", 0);

        btlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Locking turns off the player view's controls and shows the unlock button, which
                // turns them back on and hides itself.
                playerView.setUseController(false);
                btunlock.setVisibility(View.VISIBLE);
            }
        });
        btunlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playerView.setUseController(true);
                btunlock.setVisibility(View.GONE);
            }
        });
        playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomSheetDialog playlistSheet = new BottomSheetDialog(PlayerActivty.this);
                RecyclerView RVPlaylist = new RecyclerView(PlayerActivty.this);
                RVPlaylist.setBackgroundColor(getResources().getColor(R.color.background));
                RVPlaylist.setLayoutManager(new LinearLayoutManager(PlayerActivty.this));
                // The sheet lists the same list that next and previous step through, so a tap
                // there and the arrows agree on p.
                VideoAdapterSmall videoAdapterSmall = new VideoAdapterSmall(PlayerActivty.this, getContentResolver(), videoList());
                // A tap there builds a new player and then calls notifyDataSetChanged: the new
                // player gets this activity's listener and its video enters the history.
                videoAdapterSmall.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        simpleExoPlayer.addListener(playerEventListener);
                        historyDB.addVideo(videoList().get(p));
                    }
                });
                RVPlaylist.setAdapter(videoAdapterSmall);
                playlistSheet.setContentView(RVPlaylist);
                playlistSheet.show();
            }
        });
        next_vid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bounds check against the list as it is now: with 3 videos and p at 2, next shows
                // a toast and p stays 2.
                if (p + 1 < videoList().size()) {
                    p++;
                    playVideo(videoList().get(p));
                } else {
                    Toast.makeText(PlayerActivty.this, "No Next Video", Toast.LENGTH_SHORT).show();
                }
            }
        });
        per_vid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At p = 0 there is no earlier video, so previous shows a toast and p stays 0.
                if (p > 0) {
                    p--;
                    playVideo(videoList().get(p));
                } else {
                    Toast.makeText(PlayerActivty.this, "No Previous Video", Toast.LENGTH_SHORT).show();
                }
            }
        });

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The seek bar spans the music stream's own range, from 0 to its maximum, so each progress
        // value is a volume step that can be written straight to the stream.
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        soundV.setText(currentVolume + "");
        volume.setMax(maxVolume);
        volume.setProgress(currentVolume);

        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Flags 0 changes the volume without showing the system volume panel; the label
                // follows the same value.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                soundV.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Closes the settings panel after a drag and keeps isSettingsHidden in step, so
                // the next settings tap opens the panel again.
                controller.setVisibility(View.GONE);
                isSettingsHidden = true;
            }
        });

        // The player is built with the selector and the default load control. The listener is
        // attached before the first playVideo, so the buffering spinner reacts to the first load.
        LoadControl loadControl = new DefaultLoadControl();
        trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
        trackSelector = new DefaultTrackSelector();
        trackSelector.setParameters(trackSelectorParameters);
        simpleExoPlayer = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
        playerView.setPlayer(simpleExoPlayer);
        // Keeps the screen from turning off while the player view is shown.
        playerView.setKeepScreenOn(true);
        simpleExoPlayer.addListener(playerEventListener);
        // The first video's id, title and path come from the extras, but its duration comes from
        // the list entry at p. So p must be a valid index in videoList(), and the extras are
        // expected to describe that same entry.
        playVideo(new VideoFile(getIntent().getStringExtra("id"), getIntent().getStringExtra("title"),
                getIntent().getStringExtra("path"), videoList().get(p).getDuration()));

        btfullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap requests the other fixed orientation and records it in isPortrait.
                if (isPortrait) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    isPortrait = false;
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    isPortrait = true;
                }
            }
        });
        speed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speed_bar.setVisibility(View.VISIBLE);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        selectTracksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the dialog only when none is open and the player has video, audio or text
                // tracks to list.
                if (!isShowingTrackSelectionDialog
                        && TrackSelectionDialog.willHaveContent(trackSelector)) {
                    isShowingTrackSelectionDialog = true;
                    TrackSelectionDialog trackSelectionDialog =
                            TrackSelectionDialog.createForTrackSelector(
                                    trackSelector,
                                    /* onDismissListener= */ dismissedDialog ->
                                            isShowingTrackSelectionDialog = false);
                    trackSelectionDialog.show(getSupportFragmentManager(), /* tag= */ null);
                }
            }
        });
        bt_fit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFit) {
                    // Switches between filling the view with crop scaling and fitting the whole
                    // frame; bt_fit's icon shows which mode is active.
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    simpleExoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                    bt_fit.setImageResource(R.drawable.ic_baseline_crop_work);
                    isFit = false;
                } else {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    simpleExoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                    bt_fit.setImageResource(R.drawable.ic_baseline_crop_24);
                    isFit = true;
                }
            }
        });
        btsettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSettingsHidden) {
                    controller.setVisibility(View.VISIBLE);
                    isSettingsHidden = false;
                } else {
                    controller.setVisibility(View.GONE);
                    isSettingsHidden = true;
                }
            }
        });
        bt_cc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cc) {
                    bt_cc.setImageResource(R.drawable.ic_baseline_off_caption);
                    exo_subtitles.setVisibility(View.GONE);
                    cc = false;
                } else {
                    bt_cc.setImageResource(R.drawable.ic_baseline_on_caption_24);
                    exo_subtitles.setVisibility(View.VISIBLE);
                    cc = true;
                }
            }
        });
        exo_ffwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps 10000 ms ahead of the current position, for example from 65000 to 75000.
                simpleExoPlayer.seekTo(simpleExoPlayer.getCurrentPosition() + 10000);
            }
        });
        exo_rew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps 10000 ms back, for example from 65000 to 55000.
                simpleExoPlayer.seekTo(simpleExoPlayer.getCurrentPosition() - 10000);
            }
        });
        // PictureInPictureParams needs API 26, so older devices get a listener that only shows a
        // toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            exo_s.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The window's aspect ratio is taken from the player view's size in pixels; a
                    // 1920 by 1080 view gives 1920/1080.
                    PictureInPictureParams params = new PictureInPictureParams.Builder().setAspectRatio(new Rational(playerView.getWidth(), playerView.getHeight())).build();
                    enterPictureInPictureMode(params);
                    // Sets MainActivity's shared flag; it is cleared again when the mode ends or
                    // the activity stops.
                    MainActivity.isPIP = true;
                }
            });
        } else {
            exo_s.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(PlayerActivty.this, "Your Device Dose Not Support PIP Mode", Toast.LENGTH_SHORT).show();
                }
            });
        }
        equlizer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLoopOff) {
                    // REPEAT_MODE_ONE replays the current video each time it ends; the tint on the
                    // button shows that looping is on.
                    simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
                    equlizer.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#7C2196F3")));
                    isLoopOff = false;
                } else {
                    simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
                    equlizer.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#37000000")));
                    isLoopOff = true;
                }
            }
        });
        playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                // The system bars appear together with the player controls and are hidden again
                // when the controls hide.
                if (visibility == View.VISIBLE) {
                    showSystemUI();
                } else {
                    hideSystemBars();
                }
            }
        });
    }

    /**
     * The list the video came from, read anew each time because the folder list may be replaced.
     */
    private ArrayList<VideoFile> videoList() {
        if ("fv".equals(type)) {
            return FolderVideosFragment.videoFileArrayList;
        } else if ("h".equals(type)) {
            return SettingFragment.historyList;
        }
        return MainActivity.videoFiles;
    }

    /**
     * Plays videoFile in this player, as VideoAdapterSmall does in a new one: the stored time is
     * resumed only for the stored id, else this id is stored. The video enters the history.
     */
    private void playVideo(VideoFile videoFile) {
        String vTitle = videoFile.getTitle();
        // Titles over 55 characters are cut to their first 55, so a 70-character title shows
        // characters 0 to 54.
        titleC.setText(vTitle.length() > 55 ? vTitle.substring(0, 55) : vTitle);
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        MediaSource mediaSource = new DefaultMediaSourceFactory(this, extractorsFactory).createMediaSource(MediaItem.fromUri(Uri.parse(videoFile.getPath())));
        // setMediaSource replaces whatever the player held, so next and previous reuse one player.
        // prepare starts loading, and playback begins once the player is ready.
        simpleExoPlayer.setMediaSource(mediaSource);
        simpleExoPlayer.prepare();
        simpleExoPlayer.setPlayWhenReady(true);

        PreferenceHelper preferenceHelper = new PreferenceHelper(this);
        // Example: with stored id "42" and stored time "90000", opening id "42" starts at 90
        // seconds. Any other id is stored as the new id, and the video starts from the beginning.
        if (preferenceHelper.getVideoId().equals(videoFile.getId())) {
            simpleExoPlayer.seekTo(Long.parseLong(preferenceHelper.getVideoTime()));
        } else {
            preferenceHelper.putVideoId(videoFile.getId());
        }
        // Recorded on every start, so next, previous and the first open each move that file to the
        // top of the history.
        historyDB.addVideo(videoFile);
    }

    private void showSystemUI() {
        // Sets only layout flags: content is laid out behind the bars while the bars themselves
        // stay visible.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    private void hideSystemBars() {
        // Each ^= flips a flag from its current value, so a flag that is already set in the decor
        // view is cleared instead of set.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        uiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * Binds the speed bar buttons. Each one sets a fixed rate and closes the bar.
     */
    private void speedSheet() {
        close_speed_sheet = findViewById(R.id.close_speed_sheet);
        zero5 = findViewById(R.id.zero5);
        zero75 = findViewById(R.id.zero75);
        normal = findViewById(R.id.normal);
        one25 = findViewById(R.id.one25);
        one5 = findViewById(R.id.one5);
        // Rates are speed multipliers; at 0.5f a 60-second clip takes 120 seconds to play.
        bindSpeed(zero5, 0.5f);
        bindSpeed(zero75, 0.75f);
        bindSpeed(normal, 1f);
        bindSpeed(one25, 1.25f);
        bindSpeed(one5, 1.5f);
        close_speed_sheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speed_bar.setVisibility(View.GONE);
            }
        });
    }

    private void bindSpeed(TextView button, final float rate) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The one-argument PlaybackParameters changes speed and leaves pitch at 1.
                simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(rate));
                speed_bar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses without releasing the player, so the position is kept for when playback resumes.
        simpleExoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        // In the small window the controls are turned off and are restored when the window closes.
        // Playback continues in both cases, and isPIP follows the mode.
        if (isInPictureInPictureMode) {
            playerView.setUseController(false);
            simpleExoPlayer.setPlayWhenReady(true);
            MainActivity.isPIP = true;
        } else {
            playerView.setUseController(true);
            simpleExoPlayer.setPlayWhenReady(true);
            MainActivity.isPIP = false;
        }
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the player stores where the current video stopped, for the next open of its id.
        new PreferenceHelper(this).putVideoTime(String.valueOf(simpleExoPlayer.getCurrentPosition()));
        // The position must be read before release, because the player can't be used after it is
        // released.
        simpleExoPlayer.release();
        MainActivity.isPIP = false;
        // On API 24 and later with picture-in-picture present, finishAndRemoveTask also drops the
        // task from the recents list; other devices get a plain finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE))
            finishAndRemoveTask();
        else
            finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resumes playback when the activity comes back from the stopped state.
        simpleExoPlayer.setPlayWhenReady(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the handle opened in onCreate; the history rows are already written by then.
        historyDB.close();
    }

    @Override
    public void onBackPressed() {
        // Back ends the activity, and onStop then stores the position and releases the player.
        super.onBackPressed();
        finish();
    }

    private class PlayerEventListener implements Player.Listener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The spinner shows while buffering and hides once the player is ready; the idle and
            // ended states leave it as it is.
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case Player.STATE_READY:
                    progressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // A new array counts as a change and is remembered in the static field; the same array
            // seen again is ignored.
            if (trackGroups != lastSeenTrackGroupArray) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
                        trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO);
                    mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO);
                }
                lastSeenTrackGroupArray = trackGroups;
            }
        }
    }
}
