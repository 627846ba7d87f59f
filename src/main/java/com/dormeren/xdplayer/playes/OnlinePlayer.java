/*
 * Plays one network video, whose address comes from the "Url" intent extra, through an ExoPlayer
 * built in onCreate and attached to the PlayerView. onCreate also wires every on-screen control:
 * lock, fit or fill, captions, repeat, the speed sheet, a volume bar tied to the music stream,
 * 10-second seeks, the track selection dialog and picture-in-picture. Boolean fields hold each
 * toggle's current state, and every click handler flips its flag together with the view it
 * changes. The lifecycle callbacks pause on onPause and resume on onRestart, while onStop releases
 * the player and closes the activity. The static MainActivity.isPIP flag is set and cleared here
 * to report picture-in-picture state to the rest of the app.
 */
package com.dormeren.xdplayer.playes;

import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Rational;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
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
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dormeren.xdplayer.MainActivity;
import com.dormeren.xdplayer.R;
import com.dormeren.xdplayer.track_selection_dialog.TrackSelectionDialog;

public class OnlinePlayer extends AppCompatActivity {

    ProgressBar progressBar;
    PlayerView playerView;
    String url;
    ImageView btfullScreen;
    CardView selectTracksButton;
    SubtitleView exo_subtitles;

    /**
     * Starts false because onCreate requests sensor landscape. The fullscreen button uses it to
     * switch between fixed landscape and fixed portrait.
     */
    boolean isPortrait = false;

    /**
     * Shared by the player builder, the track selection dialog and PlayerEventListener, so a
     * choice made in the dialog applies to the running player.
     */
    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackSelectorParameters;

    SimpleExoPlayer simpleExoPlayer;

    private View decorView;

    ImageView btlock, btunlock, back, next_vid, per_vid, playlist, bt_fit, btsettings,exo_s;
    private ImageView exo_ffwd, exo_rew;
    CardView controller, background;
    TextView titleC, soundV;
    SeekBar volume;
    ImageView speed, bt_cc;
    CardView speed_bar, equlizer;
    private ImageView close_speed_sheet;
    private BottomSheetDialog speedsheet;
    TextView zero5, zero75, normal, one25, one5;

    AudioManager audioManager;

    /**
     * Compared by reference in onTracksChanged, so the mapped track info is looked up only when
     * the player reports a different track group object.
     */
    private TrackGroupArray lastSeenTrackGroupArray;
    /**
     * Set before the track dialog is shown and cleared by its dismiss listener, so repeated taps
     * cannot stack a second dialog.
     */
    private boolean isShowingTrackSelectionDialog;
    private static final String TAG = "MainActivity";
    int smin = 0;
    int smax = 1000;
    int scurrent = 50;
    /**
     * The initial values match the initial layout: the settings panel is GONE, the video is
     * letterboxed, subtitles are visible and repeat is off.
     */
    boolean isSettingsHidden = true, isFit = true, speedWork = true, cc = true, isLoopOff = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_player);
        progressBar = findViewById(R.id.progress_bar);
        playerView = findViewById(R.id.player_view);
        btfullScreen = findViewById(R.id.bt_fullscreen);
        exo_ffwd = findViewById(R.id.exo_ffwd);
        background=findViewById(R.id.background);
        exo_rew=findViewById(R.id.exo_rew);

        // The fullscreen button stays visible. The background card is removed from the layout.
        btfullScreen.setVisibility(View.VISIBLE);
        background.setVisibility(View.GONE);


        // Playback opens in landscape, following the sensor, which is why isPortrait starts false.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        btlock = findViewById(R.id.bt_lock);
        playlist = findViewById(R.id.playlist);
        bt_fit = findViewById(R.id.bt_fit);
        per_vid = findViewById(R.id.per_vid);
        next_vid = findViewById(R.id.next_vid);
        back = findViewById(R.id.back);

        // The unlock button stays hidden until the lock button is pressed.
        btlock.setVisibility(View.VISIBLE);
        btunlock = findViewById(R.id.bt_unlock);
        btunlock.setVisibility(View.GONE);
        // Previous and next have nothing to act on for a single URL. INVISIBLE keeps their space
        // in the layout, where GONE would let other views shift.
        per_vid.setVisibility(View.INVISIBLE);
        next_vid.setVisibility(View.INVISIBLE);
        btsettings = findViewById(R.id.bt_settings);
        controller = findViewById(R.id.controller);
        speed_bar = findViewById(R.id.speed_bar);
        titleC =findViewById(R.id.titleC);
        soundV = findViewById(R.id.sound_value);
        // The settings panel and the speed bar both start hidden. The settings toggle relies on
        // isSettingsHidden being true at this point.
        controller.setVisibility(View.GONE);
        speed_bar.setVisibility(View.GONE);
        volume = findViewById(R.id.volume);
        speed=findViewById(R.id.speed);
        bt_cc=findViewById(R.id.bt_cc);
        exo_s=findViewById(R.id.exo_s);
        equlizer=findViewById(R.id.equlizer);
        exo_subtitles=findViewById(R.id.exo_subtitles);
        selectTracksButton=findViewById(R.id.selectTracksButton);


        titleC.setText("Online Player");


        btlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning off the PlayerView's own controller means taps no longer bring up the
                // playback controls. The unlock button becomes the only way to bring them back.
                playerView.setUseController(false);
                btunlock.setVisibility(View.VISIBLE);
            }
        });
        btunlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gives control handling back to the PlayerView and hides the unlock button again.
                playerView.setUseController(true);
                btunlock.setVisibility(View.GONE);

            }
        });
        playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(OnlinePlayer.this, "No Playlist Here", Toast.LENGTH_SHORT).show();

            }
        });

        // The bar covers 0 to the music stream's maximum and starts at the current level. For
        // example, with a maximum of 15 and a current level of 7, the bar sits at 7 of 15 and the
        // label reads "7".
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        soundV.setText(currentVolume + "");
        volume.setMax(maxVolume);
        volume.setProgress(currentVolume);


        // The listener is attached after setProgress, so seeding the bar does not write the same
        // volume back to the stream.
        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Flag 0 sets the volume without showing the system volume panel. The label keeps
                // the same number as the stream.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                soundV.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The settings panel closes when the user lets go of the volume bar, so the next
                // settings tap opens it again.
                controller.setVisibility(View.GONE);
                isSettingsHidden = true;
            }
        });

        // The activity needs the "Url" extra, because Uri.parse rejects a null string with a
        // NullPointerException.
        url=getIntent().getStringExtra("Url");
        Uri uri = Uri.parse(url);

        LoadControl loadControl = new DefaultLoadControl();
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();

        // The selector starts with default parameters. It is handed to the builder so that the
        // player and the dialog work on the same object.
        trackSelector = new DefaultTrackSelector();
        trackSelector.setParameters(trackSelectorParameters);
        simpleExoPlayer = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter).build();
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // The default source factory works out the source type from the URI. The extractors
        // factory is used for plain progressive files.
        MediaSource mediaSource = new DefaultMediaSourceFactory(this, extractorsFactory).createMediaSource(MediaItem.fromUri(uri));
        // The player is attached to the view before the source is set and prepared. With
        // playWhenReady true, playback starts as soon as enough data is buffered.
        playerView.setPlayer(simpleExoPlayer);
        playerView.setKeepScreenOn(true);
        simpleExoPlayer.setMediaSource(mediaSource);
        simpleExoPlayer.prepare();
        simpleExoPlayer.setPlayWhenReady(true);

        // Of this listener's callbacks, only the state change does any work. It drives the loading
        // spinner.
        simpleExoPlayer.addListener(new Player.Listener() {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }
            @Override
            public void onLoadingChanged(boolean isLoading) {

            }
            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }
            @Override
            public void onSeekProcessed() {

            }
            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Buffering shows the spinner and READY hides it. IDLE and ENDED leave the spinner
                // as it was.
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
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }
            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }
            @Override
            public void onPositionDiscontinuity(int reason) {

            }
        });

        // Each tap switches between fixed landscape and fixed portrait. Unlike the startup
        // request, neither choice follows the sensor.
        btfullScreen.setOnClickListener(view -> {
            if (isPortrait) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                isPortrait = false;
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isPortrait = true;
            }


        });

        speed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the speed panel. The panel's own buttons are bound in speedSheet below and
                // hide it again.
                speed_bar.setVisibility(View.VISIBLE);
            }
        });
        speedSheet();


        // codes for video buttons

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        selectTracksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // willHaveContent checks whether the selector has tracks to offer, so no dialog
                // opens when there is nothing to list.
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
                // Fit mode is letterboxed, with the whole frame visible. A tap switches to fill
                // with cropping, and the icon shows the mode now active.
                if (isFit) {
                    // Fill stretches the view frame to the layout, and the scaling mode crops the
                    // video to cover that frame.
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    simpleExoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                    bt_fit.setImageResource(R.drawable.ic_baseline_crop_work);
                    isFit = false;
                } else {
                    // Back to letterboxing, with the whole frame visible.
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
                // Each tap shows or hides the settings panel.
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
                // Only the SubtitleView is hidden or shown. The text track stays selected, so
                // captions reappear at once when toggled back on.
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
               // Seeks forward by 10000 ms from the current position, for example from 65000 to
               // 75000.
               simpleExoPlayer.seekTo(simpleExoPlayer.getCurrentPosition()+10000);
            }
        });
        exo_rew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Seeks back by 10000 ms, for example from 75000 to 65000.
                simpleExoPlayer.seekTo(simpleExoPlayer.getCurrentPosition()-10000);
            }
        });

        // Picture-in-picture parameters need API 26. Older devices get a toast instead.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            exo_s.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The window ratio is taken from the player view's current size, so a 1920 by
                    // 1080 view requests 1920:1080.
                    PictureInPictureParams params = new PictureInPictureParams.Builder().setAspectRatio(new Rational(playerView.getWidth(), playerView.getHeight())).build();
                    enterPictureInPictureMode(params);
                    MainActivity.isPIP=true;
                }
            });
        }else{
            exo_s.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(OnlinePlayer.this, "Your Device Dose Not Support PIP Mode", Toast.LENGTH_SHORT).show();
                }
            });
        }

        equlizer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // While repeat is off, a tap loops the current item and tints the
                // button to show it.
                if(isLoopOff){
                    // REPEAT_MODE_ONE loops the single item, and the tint marks the button as
                    // active.
                    simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
                    equlizer.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#7C2196F3")));
                    isLoopOff =false;
                }else{
                    // Repeat is turned off and the button goes back to its plain tint.
                    simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
                    equlizer.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#37000000")));
                    isLoopOff =true;
                }
            }
        });

        // A second listener, kept separate from the spinner listener above, tracks changes to the
        // available tracks.
        simpleExoPlayer.addListener(new PlayerEventListener());
        // Ties the system bars to the controller: when the controls are visible the bars show, and
        // when they hide the bars hide too.
        playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                if (visibility == View.VISIBLE) {
                    showSystemUI();
                } else {
                    hideSystemBars();
                }
            }
        });

    }
    // listener for status bar

    private void showSystemUI() {
        // Only the layout flags are set, which clears the hide flags, so the bars appear while the
        // content stays laid out behind them.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }


    /**
     * Each hide flag is flipped with XOR against the current visibility. Starting from the three
     * layout flags set by showSystemUI, this adds hide navigation, fullscreen and sticky
     * immersive.
     */
    private void hideSystemBars() {
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            uiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * Binds the five preset speed buttons and the close button on the speed panel. It runs from
     * onCreate after speed_bar is found.
     */
    private void speedSheet() {
        speed_bar = findViewById(R.id.speed_bar);
        close_speed_sheet = findViewById(R.id.close_speed_sheet);
        zero5 = findViewById(R.id.zero5);
        zero75 =findViewById(R.id.zero75);
        normal = findViewById(R.id.normal);
        one25 = findViewById(R.id.one25);
        one5 = findViewById(R.id.one5);

        zero5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The single-argument PlaybackParameters changes speed only, here to half speed.
                // Every preset closes the panel after it is applied.
                simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(0.5f));
                speed_bar.setVisibility(View.GONE);
            }
        });
        zero75.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(0.75f));
                speed_bar.setVisibility(View.GONE);
            }
        });
        normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(1f));
                speed_bar.setVisibility(View.GONE);
            }
        });
        one25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(1.25f));
                speed_bar.setVisibility(View.GONE);
            }
        });
        one5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(1.5f));
                speed_bar.setVisibility(View.GONE);
            }
        });

        close_speed_sheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speed_bar.setVisibility(View.GONE);
            }
        });

    }
    /**
     * Returns true only on API 23 and above when the app may write system settings. Otherwise it
     * opens the permission screen and returns false, and it also returns false below API 23
     * without opening anything.
     */
    private boolean checkSystemWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                return true ;
            } else  {
                openAndroidPermissionsMenu();
                return false ;
            }
        }
        return false;
    }

    private void openAndroidPermissionsMenu() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // The package: URI opens the write-settings screen for this app directly.
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback while the activity is paused but keeps the player and its position.
        simpleExoPlayer.setPlayWhenReady(false);
        simpleExoPlayer.getPlaybackState();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        // The small window has no room for controls, so the controller is turned off and playback
        // continues. The shared flag is set.
        if (isInPictureInPictureMode) {
            playerView.setUseController(false);
            simpleExoPlayer.setPlayWhenReady(true);
            MainActivity.isPIP=true;
        } else {
            // Back at full size the controls return and playback continues.
            playerView.setUseController(true);
            simpleExoPlayer.setPlayWhenReady(true);
            MainActivity.isPIP=false;
        }
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is released, so this activity cannot resume playback after stop.
        simpleExoPlayer.release();
        MainActivity.isPIP=false;
        // On API 24 and above, with picture-in-picture supported, the whole task is removed, so
        // the picture-in-picture window does not stay in recents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE))
            finishAndRemoveTask();
        else
            finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resumes playback when the user comes back from another app.
        simpleExoPlayer.setPlayWhenReady(true);
        simpleExoPlayer.getPlaybackState();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Makes sure the activity is closed after the default back handling.
        finish();
    }

    /**
     * Listens only for track changes and looks up mapped track info from the shared selector.
     */
    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onTracksChanged(
                TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // The reference check skips repeat callbacks that carry the same track group object.
            if (trackGroups != lastSeenTrackGroupArray) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
                        trackSelector.getCurrentMappedTrackInfo();
                // The selector has no mapped info before tracks are first selected, so it can be
                // null here.
                if (mappedTrackInfo != null) {
                    mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO);
                    mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO);
                }
                // Stores the new group object so the next callback can be compared against it.
                lastSeenTrackGroupArray = trackGroups;
            }
        }

    }
}
