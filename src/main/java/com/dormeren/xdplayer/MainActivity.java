/*
 * Runs the app's main screen: a drawer menu, a bottom navigation bar over six fragments that share
 * one container, a mini audio player strip and a separate multi-select delete view. Most views,
 * lists and the media player are static fields, so fragments and adapters can reach them through
 * static methods such as openFolder, openSetting, showDeleteUI and hideDeleteUI. Each screen
 * switch hides the fragment held in active, shows another and reassigns active. Fragments are
 * added only after storage permission is granted, either at once in permission() or later in
 * onRequestPermissionsResult. The flags isSearch, Prodects.isDelete, isVideoFolder and
 * Prodects.isSetting record which sub-screen is open, and onBackPressed checks them in that order
 * before it will leave the app.
 */
package com.dormeren.xdplayer;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.onesignal.OneSignal;
import com.dormeren.xdplayer.adpters.DeleteAdapter;
import com.dormeren.xdplayer.adpters.SongsAdapter;
import com.dormeren.xdplayer.firegment.folders.FolderVideosFragment;
import com.dormeren.xdplayer.firegment.menu_bottom.FilesFragment;
import com.dormeren.xdplayer.firegment.menu_bottom.FolderFragment;
import com.dormeren.xdplayer.firegment.menu_bottom.MusiceFragment;
import com.dormeren.xdplayer.firegment.menu_bottom.OnlineFragment;
import com.dormeren.xdplayer.firegment.settings.SettingFragment;
import com.dormeren.xdplayer.models.SongModel;
import com.dormeren.xdplayer.models.VideoFile;
import com.dormeren.xdplayer.preference.PreferenceHelper;
import com.dormeren.xdplayer.utils.KillNotificationsService;
import com.dormeren.xdplayer.utils.Prodects;

import java.io.File;
import java.util.ArrayList;

/**
 * Owns the navigation state for the whole app. Because its views and lists live in static fields,
 * the static helpers below work only after onCreate has looked those views up, and a recreated
 * activity overwrites them with its own views.
 */
public class MainActivity extends AppCompatActivity
{
    /**
     * Ties the drawer to the toolbar's navigation icon; it is built and synced in onCreate.
     */
    ActionBarDrawerToggle toggle;
    DrawerLayout drawerLayout;
    NavigationView nav;
    BottomNavigationView bottomNav;
    /**
     * Static so that openSetting, colseSetting and openFolder can change the title and visibility
     * without an activity reference.
     */
    public static Toolbar toolbar ;
    /**
     * The mini player strip, looked up in onCreate and hidden there until something shows it.
     */
    public static LinearLayout mini_palyer;
    public static TextView song_title_mini, song_art_mini;
    public static ImageView img_mini, play_per, play_mini, play_next;
    public static MediaPlayer mediaPlayer;
    public static String uriP;

    /**
     * Alternative root views: showDeleteUI hides main_ui and shows delete_ui, and hideDeleteUI
     * does the reverse, so only one is visible at a time.
     */
    public static RelativeLayout main_ui, delete_ui;
    /**
     * Lists videos for multi-select deletion; it gets deleteAdapter and a vertical layout manager
     * in onCreate.
     */
    public static RecyclerView RVDelete;
    public static ImageView back_delete, delete_vid, select_vid, cancel_vid;
    public static TextView select_vid_num;
    /**
     * Created in onCreate over videoFiles; the static methods test it for null because they can be
     * called before or without it.
     */
    public static DeleteAdapter deleteAdapter;


    //Arrays of General Use
    public static ArrayList<VideoFile> videoFiles = new ArrayList<>();
    /**
     * Videos picked for deletion. It is cleared each time the delete view opens or closes, and the
     * delete button acts only while it holds at least one entry.
     */
    public static ArrayList<VideoFile> deleteVideoFiles = new ArrayList<>();
    public static ArrayList<String> folderList = new ArrayList<>();
    /**
     * Filled by getMusice once permission is granted, and rebuilt when back is pressed during a
     * search.
     */
    public static ArrayList<SongModel> allMusice = new ArrayList<>();
    public static ArrayList<SongModel> searchMusice = new ArrayList<>();

    //booleans for pip and others
    public static boolean isPIP = false;

    //Fragments
    static final Fragment fileFragment = new FilesFragment();
    static final Fragment musiceFragment = new MusiceFragment();
    static final Fragment folderFragment = new FolderFragment();
    static final Fragment onlineFragment = new OnlineFragment();
    static final Fragment folderVideosFragment = new FolderVideosFragment();
    static final Fragment settingFragment = new SettingFragment();
    /**
     * The fragment currently shown. Every switch hides whatever this names, so it must be
     * reassigned after each show for the next hide to reach the visible fragment; its first value
     * matches the only fragment permission() leaves unhidden.
     */
    static Fragment active = fileFragment;

    //sorting and search
    public static int sort = 2;
    /**
     * Set to 2 by the title-sort item and to 1 by the time-sort item in onOptionsItemSelected; the
     * value is read by FilesFragment.shortTime and the folder reload. isSearch is checked first in
     * onBackPressed.
     */
    public static boolean isSearch = false;

    //Audio
    public static boolean songNumber = true, songWhere = false;

    //videofolder
    public static boolean isVideoFolder = false;
    /**
     * "f" means the delete view was opened from a folder's video list; any other value means the
     * all-videos list. showDeleteUI sets it and hideDeleteUI reads it to decide whether to reload
     * the folder list.
     */
    public static String type ="m";

    //for back
    private long backPressTime;
    /**
     * Dialogs are fields so their own click listeners can dismiss or cancel them.
     */
    Dialog setPass, dialogBack;

    //Inappupdate part
    Task<AppUpdateInfo> appUpdateInfoTask;
    /**
     * Created in onCreate and used again in onResume, which the lifecycle always runs after
     * onCreate.
     */
    private AppUpdateManager mAppUpdateManager;
    /**
     * Request code for the update flow, matched in onActivityResult.
     */
    private static final  int RC_APP_UPDATE = 7;

    //Fragment Manager
    final FragmentManager fm = getSupportFragmentManager();
    //permission
    private static final  int REQUEST_CODE_PERMISSION = 123;
    FrameLayout frameLayout;

    //onesignal
    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

    /**
     * Builds the UI, wires the drawer, bottom bar and delete-view buttons, and starts the update
     * check. Views must be looked up before any listener fires, since the listeners and static
     * helpers use the static view fields directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Forces the light theme whatever the system night setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        mAppUpdateManager = AppUpdateManagerFactory.create(this);
        // Update info is fetched here; its success listener is attached at the end of onCreate.
        appUpdateInfoTask = mAppUpdateManager.getAppUpdateInfo();

        //onesignal
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        // The log level set just above sends verbose output to the log and shows no on-screen
        // alerts; the app id is set after the context.
        OneSignal.initWithContext(this);
        OneSignal.setAppId(ONESIGNAL_APP_ID);

        setContentView(R.layout.activity_main);
        // Must follow setContentView because it adds fragments into R.id.main_fragment. Its
        // commits are only scheduled, so the fragments build their views after the lookups below
        // have filled the static fields.
        permission();

        main_ui = findViewById(R.id.main_ui);
        delete_ui = findViewById(R.id.delete_ui);
        RVDelete = findViewById(R.id.RVDelete);
        back_delete = findViewById(R.id.back_delete);
        delete_vid = findViewById(R.id.delete_vid);
        select_vid = findViewById(R.id.select_vid);
        cancel_vid = findViewById(R.id.cancel_vid);
        select_vid_num = findViewById(R.id.select_vid_num);

        // Back and cancel in the delete view both just leave delete mode.
        back_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDeleteUI(MainActivity.this);
            }
        });
        cancel_vid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDeleteUI(MainActivity.this);
            }
        });

        toolbar= findViewById(R.id.toolbar);
        // Installing the toolbar as the action bar is what puts the sort menu from
        // onCreateOptionsMenu into it.
        setSupportActionBar(toolbar);
        toolbar.setTitleTextAppearance(this, R.style.RobotoBoldTextAppearance);

        mini_palyer = findViewById(R.id.mini_palyer);
        song_title_mini = findViewById(R.id.song_title_mini);
        song_art_mini = findViewById(R.id.song_art_mini);
        img_mini = findViewById(R.id.img_mini);
        play_per = findViewById(R.id.play_per);
        play_mini = findViewById(R.id.play_mini);
        play_next = findViewById(R.id.play_next);

        // Marking the title selected lets it scroll when its layout uses marquee ellipsizing.
        song_title_mini.setSelected(true);
        mini_palyer.setVisibility(View.GONE);

        // A single player is kept in a static field. It is released and set to null only when the
        // app is left through back, so a recreated activity keeps the one it finds.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        nav=findViewById(R.id.navigation);
        drawerLayout=findViewById(R.id.drawer);
        toggle=new ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.open,R.string.colse);
        toggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.white));
        drawerLayout.addDrawerListener(toggle);
        // syncState makes the toolbar icon match the drawer's current open or closed state.
        toggle.syncState();

        bottomNav = findViewById(R.id.bottomNavView);

        PreferenceHelper preferenceHelper = new PreferenceHelper(this);
        // The drawer menu depends on the stored password flag: when set, main_menu (with the
        // forget item) is shown; otherwise main_menu_password (with the set item). Each menu needs
        // its own listener, so addmenuClick and addmenuTwo install the matching one whenever the
        // flag flips.
        if(preferenceHelper.getIsSetPass())
        {
            nav.inflateMenu(R.menu.main_menu);
            nav.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    switch(item.getItemId())
                    {
                        // Clears the flag and swaps to the other menu; addmenuTwo must replace
                        // this listener, since this one does not handle the set-password item.
                        case R.id.menu_forget_pass:
                            preferenceHelper.putIsPassSet(false);
                            nav.getMenu().clear();
                            nav.inflateMenu(R.menu.main_menu_password);
                            addmenuTwo();
                            Toast.makeText(MainActivity.this, "Password Remove Successfully", Toast.LENGTH_SHORT).show();
                            break;
                        // Sends the store link as text through a chooser, so the user picks the
                        // receiving app.
                        case R.id.menu_share:
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dormeren.xdplayer");
                            share.putExtra(Intent.EXTRA_SUBJECT,"I am Streaming Videos on XD Player, Now Watch Unlimited Videos on XD Player without any Ads. So What are you waiting for ? Download Now for Free:");
                            startActivity(Intent.createChooser(share, "Share Using"));
                            break;
                        // Tries the store app's market scheme first and falls back to the web page
                        // when no app can handle it.
                        case R.id.menu_update:
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dormeren.xdplayer")));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.dormeren.xdplayer")));
                            }
                            break;
                        case R.id.menu_rate:
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dormeren.xdplayer")));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.dormeren.xdplayer")));
                            }
                            break;
                        case R.id.menu_privacy:
                            startActivity(new Intent(MainActivity.this, PrivacyActivity.class));
                            break;
                        case R.id.menu_more:
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789")));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789")));
                            }
                            break;
                    }
                    // Every item closes the drawer; returning true marks the item as handled so it
                    // shows as selected.
                    drawerLayout.closeDrawers();
                    return true;
                }
            });
        }
        else
        {
            // No password stored: show the menu that offers setting one.
            nav.inflateMenu(R.menu.main_menu_password);
            nav.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    switch(item.getItemId())
                    {
                        // On success the dialog swaps to main_menu and installs addmenuClick's
                        // listener.
                        case R.id.menu_set_pass:
                            showSetPassword();
                            break;
                        // Social-page items open their pages in any app that handles web links.
                        case R.id.menu_instagram:
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/sampleplayerapps")));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/sampleplayerapps")));
                            }
                            break;
                        case R.id.menu_telegram:
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://telegram.me/sampleplayerapps")));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://telegram.me/sampleplayerapps")));
                            }
                            break;
                        case R.id.menu_share:
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dormeren.xdplayer");
                            share.putExtra(Intent.EXTRA_SUBJECT,"I am Streaming Videos on XD Player, Now Watch Unlimited Videos on XD Player without any Ads. So What are you waiting for ? Download Now for Free:");
                            startActivity(Intent.createChooser(share, "Share Using"));
                            break;
                        case R.id.menu_update:
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dormeren.xdplayer")));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.dormeren.xdplayer")));
                            }
                            break;
                        case R.id.menu_rate:
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dormeren.xdplayer")));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.dormeren.xdplayer")));
                            }
                            break;
                        case R.id.menu_privacy:
                            startActivity(new Intent(MainActivity.this, PrivacyActivity.class));
                            break;
                        case R.id.menu_more:
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789")));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789")));
                            }
                            break;
                    }
                    drawerLayout.closeDrawers();
                    return true;
                }
            });
        }

        // bottem navigation
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Each tab hides active, shows its fragment and reassigns active. The folder and
                // online tabs choose between two fragments by flag, so returning to a tab reopens
                // the folder's videos or the settings screen if one was left open.
                switch (item.getItemId())
                {
                    case R.id.filelist:
                        fm.beginTransaction().hide(active).show(fileFragment).commit();
                        active = fileFragment;
                        toolbar.setTitle("All Videos");
                        toolbar.setVisibility(View.VISIBLE);
                        item.setChecked(true);
                        break;
                    case R.id.folderlist:
                        // isVideoFolder stays true after openFolder until back leaves the folder,
                        // so the tab restores the last opened folder and its stored name.
                        if (isVideoFolder) {
                            fm.beginTransaction().hide(active).show(folderVideosFragment).commit();
                            active = folderVideosFragment;
                            toolbar.setTitle(FolderVideosFragment.myFolderName);
                        }
                        else
                        {
                            fm.beginTransaction().hide(active).show(folderFragment).commit();
                            active = folderFragment;
                            toolbar.setTitle("Folders");
                        }
                        toolbar.setVisibility(View.VISIBLE);
                        item.setChecked(true);
                        break;
                    case R.id.musice:
                        fm.beginTransaction().hide(active).show(musiceFragment).commit();
                        active = musiceFragment;
                        toolbar.setTitle("All Audios");
                        // The audio tab hides the toolbar, unlike the other tabs.
                        toolbar.setVisibility(View.GONE);
                        item.setChecked(true);
                        break;
                    case R.id.online_playe:
                        // Prodects.isSetting is set by openSetting and cleared by colseSetting or
                        // back, so the online tab reopens settings while it is true.
                        if (Prodects.isSetting) {
                            fm.beginTransaction().hide(active).show(settingFragment).commit();
                            active = settingFragment;
                            toolbar.setVisibility(View.GONE);
                        }
                        else {
                            fm.beginTransaction().hide(active).show(onlineFragment).commit();
                            active = onlineFragment;
                            toolbar.setTitle("Online Player");
                            toolbar.setVisibility(View.VISIBLE);
                        }
                        item.setChecked(true);
                        break;
                }
                return true;
            }
        });
        // Starts over videoFiles; showDeleteUI later empties it and refills it from whichever list
        // is being edited.
        deleteAdapter = new DeleteAdapter(this, getContentResolver(), videoFiles);
        RVDelete.setAdapter(deleteAdapter);
        RVDelete.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        delete_vid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands off to DeleteAdapter.deleteAlert only when at least one file is selected;
                // otherwise a toast tells the user nothing is picked.
                if (deleteVideoFiles.size()>0) {
                    if (deleteAdapter!=null) {
                        DeleteAdapter.deleteAlert(MainActivity.this, getContentResolver());
                    }
                }
                else
                {
                    Toast.makeText(MainActivity.this, "No File Selected", Toast.LENGTH_SHORT).show();
                }
            }
        });


        //inappupdatepart
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            // Starts the full-screen update only when one is available and the immediate type is
            // allowed; its result returns to onActivityResult with RC_APP_UPDATE.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    mAppUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.IMMEDIATE,
                            MainActivity.this,
                            RC_APP_UPDATE
                    );
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Handles the return from the immediate update flow. Any result other than RESULT_OK, such as
     * the user cancelling, closes the activity, so the app cannot go on unless the update goes
     * through.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_APP_UPDATE) {
            if (resultCode != RESULT_OK) {
                finish();
            }
        }
    }

    /**
     * Each time the screen returns, checks for an immediate update that was started but not
     * finished and brings its flow back to the front, with the same request code as in onCreate.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                try {
                    mAppUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.IMMEDIATE,
                            MainActivity.this,
                            RC_APP_UPDATE
                    );
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks for write access to storage if it is missing; the answer arrives in
     * onRequestPermissionsResult. When access is already granted, it loads the audio list and adds
     * all six fragments, each in its own transaction, tagged "6" down to "1". All but the files
     * fragment are hidden, which matches the initial value of active.
     */
    private void permission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
        }
        else
        {
            allMusice=getMusice(this);
            // The commits run in call order, so fileFragment is added last; the tags allow lookup
            // of each fragment by tag.
            fm.beginTransaction().add(R.id.main_fragment, settingFragment, "6").hide(settingFragment).commit();
            fm.beginTransaction().add(R.id.main_fragment, folderVideosFragment, "5").hide(folderVideosFragment).commit();
            fm.beginTransaction().add(R.id.main_fragment, onlineFragment, "4").hide(onlineFragment).commit();
            fm.beginTransaction().add(R.id.main_fragment, folderFragment,"3").hide(folderFragment).commit();
            fm.beginTransaction().add(R.id.main_fragment, musiceFragment,"2").hide(musiceFragment).commit();
            fm.beginTransaction().add(R.id.main_fragment, fileFragment, "1").commit();
        }
    }

    /**
     * Receives the answer to the storage request made in permission() or below.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A request that was cancelled or interrupted has no results.
        if (requestCode == REQUEST_CODE_PERMISSION && grantResults.length > 0) {
            // Only one permission is requested, so index 0 is its result. A denial asks again at
            // once, unless the user chose not to be asked again, so the content fragments are
            // added only once access is granted.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // Repeats permission()'s granted branch; the two sequences must stay in step, or
                // the fragments would differ depending on when access was granted.
                allMusice = getMusice(this);
                fm.beginTransaction().add(R.id.main_fragment, settingFragment, "6").hide(settingFragment).commit();
                fm.beginTransaction().add(R.id.main_fragment, folderVideosFragment, "5").hide(folderVideosFragment).commit();
                fm.beginTransaction().add(R.id.main_fragment, onlineFragment, "4").hide(onlineFragment).commit();
                fm.beginTransaction().add(R.id.main_fragment, folderFragment,"3").hide(folderFragment).commit();
                fm.beginTransaction().add(R.id.main_fragment, musiceFragment,"2").hide(musiceFragment).commit();
                fm.beginTransaction().add(R.id.main_fragment, fileFragment, "1").commit();
            }
            else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // The rationale check is false once the user has chosen not to be asked again,
                // which ends the repeat requests.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
            }
        }
    }

    /**
     * Shows the settings fragment in place of the current one. The context must be a
     * FragmentActivity or the cast fails. Setting Prodects.isSetting makes the online tab and back
     * both return here, and updateHistory refreshes the history shown.
     */
    public static void openSetting(Context context) {
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().hide(active).show(settingFragment).commit();
        active = settingFragment;
        toolbar.setVisibility(View.GONE);
        Prodects.isSetting=true;
        SettingFragment.updateHistory();
    }

    /**
     * Inverse of openSetting: shows the online fragment, restores its title and toolbar, and
     * clears Prodects.isSetting so back and the online tab no longer open settings.
     */
    public static void colseSetting(Context context) {
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().hide(active).show(onlineFragment).commit();
        active = onlineFragment;
        toolbar.setTitle("Online Player");
        toolbar.setVisibility(View.VISIBLE);
        Prodects.isSetting=false;
    }

    /**
     * Shows the video list for one folder. The name is stored in FolderVideosFragment.myFolderName
     * so sorting, back, the folder tab and hideDeleteUI can reload or retitle the same folder
     * later. isVideoFolder makes back return to the folder list.
     */
    public static void openFolder(Context context, String folderName) {
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().hide(active).show(folderVideosFragment).commit();
        active = folderVideosFragment;
        toolbar.setTitle(folderName);
        // swip is used without a null check, so this must run only after that fragment has built
        // its view.
        FolderVideosFragment.swip.setRefreshing(true);
        FolderVideosFragment.myFolderName = folderName;
        toolbar.setVisibility(View.VISIBLE);
        isVideoFolder = true;
        // The list is reloaded only when the fragment's adapter exists; otherwise only the title,
        // flags and stored name change.
        if(FolderVideosFragment.videoFolderAdapter!=null)
        {
            FolderVideosFragment.videoFolderAdapter.removeVideos();
            FolderVideosFragment.videoFileArrayList.clear();
            // The old list is cleared, then replaced by a fresh list from getAllVideos, which is
            // handed to the adapter.
            FolderVideosFragment.videoFileArrayList = FolderVideosFragment.getAllVideos(context, folderName);
            FolderVideosFragment.videoFolderAdapter.addVideo(FolderVideosFragment.videoFileArrayList);
        }
    }

    /**
     * Returns every audio file in external storage known to MediaStore, sorted by title. Each row
     * becomes a SongModel, but a row is kept only if the file at its DATA path still exists on
     * disk; for example, a song deleted but still indexed is left out. Returns an empty list when
     * the query gives no cursor or no rows.
     */
    public static ArrayList<SongModel> getMusice(Context context)
    {
        ArrayList<SongModel> tempAudioList = new ArrayList<>();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ARTIST
        };
        // "title" is passed as the sort order, so rows come back ascending by that column.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, "title");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The indexes 0 to 4 follow the projection order: album, title, duration, data,
                // artist; reordering the projection means changing these reads too.
                String album = cursor.getString(0);
                String title = cursor.getString(1);
                long duration = cursor.getLong(2);
                String path = cursor.getString(3);
                String artist = cursor.getString(4);
                SongModel model = new SongModel(path, title, artist, album, duration);
                // DATA holds the file's path, which is checked against the file system before the
                // song is kept.
                File file=new File(path);
                if(file.exists())
                {
                    tempAudioList.add(model);
                }
            }
            // Closed after the loop so the cursor is released before returning.
            cursor.close();
        }
        return tempAudioList;
    }

    /**
     * Like getMusice, but only for titles containing the search text, and with no sort order, so
     * rows come in the provider's default order. For example, "rain" becomes the pattern "%rain%"
     * and matches any title with rain anywhere in it. The text is not escaped, so a % or _ typed
     * by the user also acts as a wildcard.
     */
    public static ArrayList<SongModel> getSearchMusice(Context context, String search)
    {
        ArrayList<SongModel> tempAudioList = new ArrayList<>();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ARTIST
        };

        // The pattern is passed as a bound argument to the ? placeholder, not joined into the
        // selection string.
        Cursor cursor = context.getContentResolver().query(uri, projection, "title like?", new String[]{"%"+search+"%"}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String album = cursor.getString(0);
                String title = cursor.getString(1);
                long duration = cursor.getLong(2);
                String path = cursor.getString(3);
                String artist = cursor.getString(4);
                SongModel model = new SongModel(path, title, artist, album, duration);
                File file=new File(path);
                if(file.exists())
                {
                    tempAudioList.add(model);
                }
            }
            cursor.close();
        }
        return tempAudioList;
    }

    /**
     * Builds the exit dialog shown on the first back press from the files tab. "Later" only
     * dismisses it; "never" and "rate" store isShow as true, after which onBackPressed exits
     * directly without the dialog.
     */
    private void showBack() {
        dialogBack = new Dialog(this);
        dialogBack.setContentView(R.layout.exitpopup);
        final TextView later = dialogBack.findViewById(R.id.later);
        final TextView never = dialogBack.findViewById(R.id.never);
        final CardView rate = dialogBack.findViewById(R.id.rate);
        // A transparent window background leaves only the layout's card visible; the window is
        // centred and sized to its content.
        dialogBack.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window dialogWindow = dialogBack.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogBack.setCancelable(true);
        dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogBack.show();
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBack.dismiss();
            }
        });
        never.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferenceHelper preferenceHelper = new PreferenceHelper(MainActivity.this);
                preferenceHelper.putIsShow(true);
                dialogBack.dismiss();
            }
        });
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is stored and the dialog dismissed on both paths, whether the store app
                // or the web fallback opens.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dormeren.xdplayer")));
                    PreferenceHelper preferenceHelper = new PreferenceHelper(MainActivity.this);
                    preferenceHelper.putIsShow(true);
                    dialogBack.dismiss();
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.dormeren.xdplayer")));
                    PreferenceHelper preferenceHelper = new PreferenceHelper(MainActivity.this);
                    preferenceHelper.putIsShow(true);
                    dialogBack.dismiss();
                }
            }
        });
    }

    /**
     * Scrolls the delete list to pos; RVDelete is checked through deleteAdapter, since onCreate
     * sets both together.
     */
    public static void scroollTo(int pos) {
        if (deleteAdapter!=null) {
            RVDelete.smoothScrollToPosition(pos);
        }
    }

    /**
     * Enters delete mode: clears any earlier selection, swaps the root views and sets
     * Prodects.isDelete so back leaves this mode first. listType picks the source list, "f" for
     * the open folder's videos and anything else for all videos, and pos goes to addVideo and is
     * then scrolled to. For example, ("f", context, 5) loads the folder list and scrolls to row 5.
     */
    public static void showDeleteUI(String listType, Context context, int pos) {
        deleteVideoFiles.clear();
        main_ui.setVisibility(View.GONE);
        delete_ui.setVisibility(View.VISIBLE);
        Prodects.isDelete = true;
        type=listType;
        if(type.equals("f"))
        {
            if(MainActivity.deleteAdapter!=null)
            {
                deleteAdapter.removeVideos();
                deleteAdapter.addVideo(FolderVideosFragment.videoFileArrayList, pos);
            }
        }
        else
        {
            if(deleteAdapter!=null)
            {
                deleteAdapter.removeVideos();
                deleteAdapter.addVideo(videoFiles, pos);
            }
        }
        scroollTo(pos);
    }

    /**
     * Leaves delete mode and resets every selection flag, the select-all icon and the selection
     * list. For a folder list ("f") it reloads the folder's videos through getAllVideos, so files
     * just deleted drop out. FilesFragment.updateMain then refreshes the all-videos list in every
     * case.
     */
    public static void hideDeleteUI(Context context) {
        main_ui.setVisibility(View.VISIBLE);
        delete_ui.setVisibility(View.GONE);
        if (deleteAdapter!=null) {
            deleteAdapter.removeVideos();
        }
        Prodects.isDelete = false;
        if(type.equals("f"))
        {
            if (FolderVideosFragment.videoFolderAdapter!=null) {
                FolderVideosFragment.videoFolderAdapter.removeVideos();
                FolderVideosFragment.videoFileArrayList.clear();
                FolderVideosFragment.videoFileArrayList = FolderVideosFragment.getAllVideos(context, FolderVideosFragment.myFolderName);
                FolderVideosFragment.videoFolderAdapter.addVideo(FolderVideosFragment.videoFileArrayList);
                deleteVideoFiles.clear();
            }
            if (deleteAdapter != null) {
                deleteAdapter.removeVideos();
            }
        }
        DeleteAdapter.selectAll = false;
        select_vid.setImageResource(R.drawable.ic_baseline_uncheck);
        Prodects.isAllSelecte = false;
        deleteVideoFiles.clear();
        FilesFragment.updateMain(context);
    }

    /**
     * Asks for a password and an answer word, both required. On success it stores the flag, the
     * password and the answer, closes the dialog, swaps the drawer to main_menu and installs
     * addmenuClick's listener, which handles the forget item.
     */
    private void showSetPassword() {
        PreferenceHelper preferenceHelper = new PreferenceHelper(this);
        setPass = new Dialog(this);
        setPass.setContentView(R.layout.set_password);
        final EditText friendname = setPass.findViewById(R.id.friend_name);
        final EditText password = setPass.findViewById(R.id.password);
        final CardView setPassButton = setPass.findViewById(R.id.setPass);
        setPass.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window dialogWindow = setPass.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        setPass.setCancelable(true);
        dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setPass.show();
        setPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pass = password.getText().toString();
                String name = friendname.getText().toString();
                // Only empty text is refused; a field holding just spaces counts as filled.
                if(pass.equals("")||name.equals(""))
                {
                    Toast.makeText(MainActivity.this, "Please Fill All THe Details", Toast.LENGTH_SHORT).show();
                }
                else {
                    preferenceHelper.putIsPassSet(true);
                    preferenceHelper.putPassword(pass);
                    preferenceHelper.putAns(name);
                    setPass.cancel();
                    Toast.makeText(MainActivity.this, "Password Set Successfully", Toast.LENGTH_SHORT).show();
                    nav.getMenu().clear();
                    nav.inflateMenu(R.menu.main_menu);
                    addmenuClick();
                }
            }
        });
    }

    /**
     * Listener for main_menu, installed after a password is set. It handles forget, share, update,
     * rate, privacy and more apps, as the first listener in onCreate does.
     */
    private void addmenuClick() {
        PreferenceHelper preferenceHelper = new PreferenceHelper(MainActivity.this);
        nav.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch(item.getItemId())
                {
                    case R.id.menu_forget_pass:
                        preferenceHelper.putIsPassSet(false);
                        nav.getMenu().clear();
                        nav.inflateMenu(R.menu.main_menu_password);
                        addmenuTwo();
                        Toast.makeText(MainActivity.this, "Password Remove Successfully", Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.menu_share:
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dormeren.xdplayer");
                        share.putExtra(Intent.EXTRA_SUBJECT,"I am Streaming Videos on XD Player, Now Watch Unlimited Videos on XD Player without any Ads. So What are you waiting for ? Download Now for Free:");
                        startActivity(Intent.createChooser(share, "Share Using"));
                        break;
                    case R.id.menu_update:
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dormeren.xdplayer")));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.dormeren.xdplayer")));
                        }
                        break;
                    case R.id.menu_rate:
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dormeren.xdplayer")));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.dormeren.xdplayer")));
                        }
                        break;
                    case R.id.menu_privacy:
                        startActivity(new Intent(MainActivity.this, PrivacyActivity.class));
                        break;
                    case R.id.menu_more:
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789")));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789")));
                        }
                        break;
                }
                drawerLayout.closeDrawers();
                return true;
            }
        });
    }

    /**
     * Listener for main_menu_password, installed after the password is removed. It handles
     * set-password, share, update, rate, privacy and more apps; any other item only closes the
     * drawer.
     */
    private void addmenuTwo() {
        nav.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch(item.getItemId())
                {
                    case R.id.menu_set_pass:
                        showSetPassword();
                        break;
                    case R.id.menu_share:
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dormeren.xdplayer");
                        share.putExtra(Intent.EXTRA_SUBJECT,"I am Streaming Videos on XD Player, Now Watch Unlimited Videos on XD Player without any Ads. So What are you waiting for ? Download Now for Free:");
                        startActivity(Intent.createChooser(share, "Share Using"));
                        break;
                    case R.id.menu_update:
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dormeren.xdplayer")));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.dormeren.xdplayer")));
                        }
                        break;
                    case R.id.menu_rate:
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dormeren.xdplayer")));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.dormeren.xdplayer")));
                        }
                        break;
                    case R.id.menu_privacy:
                        startActivity(new Intent(MainActivity.this, PrivacyActivity.class));
                        break;
                    case R.id.menu_more:
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789")));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789")));
                        }
                        break;
                }
                drawerLayout.closeDrawers();
                return true;
            }
        });
    }


    /**
     * Puts the sort menu into the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.short_menu, menu);
        return true;
    }

    /**
     * Sets the sort key, then refreshes the all-videos list through FilesFragment.shortTime and
     * reloads the open folder's list from getAllVideos. The title sort reloads the folder only
     * when the folder list is the active fragment, while the time sort reloads it whenever a
     * folder is open. Every item returns true, including ones not matched here.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.s_az:
                sort=2;
                FilesFragment.shortTime(this);
                if (isVideoFolder && active==folderVideosFragment && FolderVideosFragment.videoFolderAdapter!=null)
                {
                    FolderVideosFragment.swip.setRefreshing(true);
                    FolderVideosFragment.videoFolderAdapter.removeVideos();
                    FolderVideosFragment.videoFileArrayList.clear();
                    FolderVideosFragment.videoFileArrayList = FolderVideosFragment.getAllVideos(this, FolderVideosFragment.myFolderName);
                    FolderVideosFragment.videoFolderAdapter.addVideo(FolderVideosFragment.videoFileArrayList);
                }
                break;
            case R.id.s_time:
                sort=1;
                FilesFragment.shortTime(this);
                if (isVideoFolder && FolderVideosFragment.videoFolderAdapter!=null)
                {
                    FolderVideosFragment.swip.setRefreshing(true);
                    FolderVideosFragment.videoFolderAdapter.removeVideos();
                    FolderVideosFragment.videoFileArrayList.clear();
                    FolderVideosFragment.videoFileArrayList = FolderVideosFragment.getAllVideos(this, FolderVideosFragment.myFolderName);
                    FolderVideosFragment.videoFolderAdapter.addVideo(FolderVideosFragment.videoFileArrayList);
                }
                break;
        }
        return true;
    }


    /**
     * Back is handled in priority order: close a search, leave delete mode, step in or out of a
     * folder, step in or out of settings, go to the files tab, and only from the files tab leave
     * the app. Leaving needs a second press within 15 seconds of the exit dialog, or no dialog at
     * all once isShow is stored.
     */
    @Override
    public void onBackPressed() {
        PreferenceHelper preferenceHelper=new PreferenceHelper(this);
        if(isSearch)
        {
            // A search replaced the shown songs, so the full list is reloaded from MediaStore and
            // put back in the music fragment.
            allMusice.clear();
            allMusice=getMusice(this);
            MusiceFragment.removeMusice(this);
            MusiceFragment.addMusice(this, allMusice);
            isSearch=false;
            // songWhere is set only when a song is still playing as the search closes.
            if (mediaPlayer!=null && mediaPlayer.isPlaying())
            {
                songWhere=true;
            }
        }
        else if (Prodects.isDelete)
        {
            hideDeleteUI(this);
        }
        else if (isVideoFolder)
        {
            // From a folder's videos, back clears that list, returns to the folder list and ends
            // folder mode; from another tab, it returns to the open folder. Item 2 of the bottom
            // menu is checked to match.
            if (active==folderVideosFragment) {
                FolderVideosFragment.videoFolderAdapter.removeVideos();
                FolderVideosFragment.videoFileArrayList.clear();
                fm.beginTransaction().hide(active).show(folderFragment).commit();
                active = folderFragment;
                toolbar.setTitle("Folders");
                toolbar.setVisibility(View.VISIBLE);
                bottomNav.getMenu().getItem(2).setChecked(true);
                isVideoFolder = false;
            }
            else
            {
                fm.beginTransaction().hide(active).show(folderVideosFragment).commit();
                active = folderVideosFragment;
                toolbar.setTitle(FolderVideosFragment.myFolderName);
                toolbar.setVisibility(View.VISIBLE);
                bottomNav.getMenu().getItem(2).setChecked(true);
            }
        }
        else if (Prodects.isSetting)
        {
            // Same pattern for settings: from settings back returns to the online fragment and
            // clears the flag; from elsewhere it reopens settings. Item 3 is checked.
            if (active==settingFragment)
            {
                fm.beginTransaction().hide(active).show(onlineFragment).commit();
                active = onlineFragment;
                toolbar.setTitle("Online Player");
                toolbar.setVisibility(View.VISIBLE);
                bottomNav.getMenu().getItem(3).setChecked(true);
                Prodects.isSetting=false;
            }
            else
            {
                fm.beginTransaction().hide(active).show(settingFragment).commit();
                active = settingFragment;
                toolbar.setVisibility(View.GONE);
                bottomNav.getMenu().getItem(3).setChecked(true);
            }
        }
        else
        {
            // Any other tab returns to the files tab first, with item 0 checked.
            if (active != fileFragment) {
                fm.beginTransaction().hide(active).show(fileFragment).commit();
                active = fileFragment;
                toolbar.setTitle("All Videos");
                toolbar.setVisibility(View.VISIBLE);
                bottomNav.getMenu().getItem(0).setChecked(true);
            } else {
                // backPressTime starts at 0, so the first press always fails this test and shows
                // the dialog. For example, with the dialog shown at time t, a press at t+10000
                // exits (t+15000 is later), while a press at t+20000 shows the dialog again.
                if (backPressTime + 15000 > System.currentTimeMillis())
                {
                    // The player is stopped, its notification removed, and then released and
                    // nulled, so a new activity creates a fresh player in onCreate.
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }

                        if (SongsAdapter.notificationManagerCompat!=null)
                        {
                            // The media notification is removed before the player is released.
                            SongsAdapter.notificationManagerCompat.cancel(KillNotificationsService.NOTIFICATION_ID);
                        }
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    // historyDB is closed before finishing; it must already exist, since no null
                    // check is made.
                    SettingFragment.historyDB.close();
                    super.onBackPressed();
                } else {
                    // With isShow stored from the exit dialog, a single back press exits at once,
                    // going through the same release steps as the timed exit.
                    if(preferenceHelper.getIsShow())
                    {
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                            }
                            // A paused song's notification goes too.
                            if (SongsAdapter.notificationManagerCompat!=null)
                            {
                                SongsAdapter.notificationManagerCompat.cancel(KillNotificationsService.NOTIFICATION_ID);
                            }
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        SettingFragment.historyDB.close();
                        super.onBackPressed();
                    }
                    else
                    {
                        // The time is stored after showing the dialog, which starts the 15-second
                        // window for the next press.
                        showBack();
                        backPressTime = System.currentTimeMillis();
                    }
                }
            }
        }
    }
}
