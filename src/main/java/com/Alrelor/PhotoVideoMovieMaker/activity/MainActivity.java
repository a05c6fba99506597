/*
 * Drives the slideshow editor: the selected photos cycle through YoYo animations over a theme
 * overlay and an optional frame, and the screen is then captured for a chosen length and turned
 * into a square video or GIF with ffmpeg. Selection lists, the seek bar and dialogs write shared
 * fields (theme index, animation speed and duration, random picks, frame ratios, record duration),
 * and the Handler-driven slideshow and ThemeAnimator read them on their next pass. Saving runs in
 * a fixed order: duration dialog, startRecording, the capture permission result in
 * onActivityResult, then a CountDownTimer whose finish stops the recorder. PrepareAudioTask then
 * loops the audio, MergeVideoTask crops and muxes, and an optional GifCreateTask converts, each
 * handing off from its onPostExecute. The leavingForRecording flag, toggled by the dialogs and
 * onPause, decides whether a finished countdown goes on to processing.
 */
package com.Alrelor.PhotoVideoMovieMaker.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Alrelor.PhotoVideoMovieMaker.MyApplication;
import com.Alrelor.PhotoVideoMovieMaker.R;
import com.Alrelor.PhotoVideoMovieMaker.util.HorizontalListView;
import com.Alrelor.PhotoVideoMovieMaker.util.PlayAudio;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import lal.adhish.gifprogressbar.GifView;

import unnamed.AnimationItem;
import unnamed.FrameItem;
import unnamed.ImageData;
import unnamed.ThemeItem;
import unnamed.AppHelper;
import unnamed.AppConfig;
import unnamed.ThemeAnimator;
import unnamed.NetworkUtil;
import unnamed.ScreenRecorder;
import unnamed.AnimationAdapter;
import unnamed.ThemeAdapter;
import unnamed.FrameAdapter;

/**
 * Single screen holding both the live preview and the recording pipeline; the inner AsyncTask
 * classes read and write its fields directly, so paths and crop values set in one stage are read
 * by the next.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Random value picked in save() and used as the temporary recording's file name, e.g. 0.4213
     * gives 0.4213.mp4 in appFolder.
     */
    public static float videoId;

    /**
     * Set in onCreate from external storage plus AppConfig.folderName; temp.mp3, temper.mp3,
     * default.mp3 and the temporary recording are all looked up under it.
     */
    public static File appFolder;
    public static String appFolderPath;

    /**
     * Paths used by the save pipeline: the recording, the chosen audio, the looped audio written
     * by ffmpeg, and the final MP4 whose name PrepareAudioTask builds.
     */
    String tempVideoPath, tempAudioPath, tempMixedAudioPath, outputVideoPath;
    ProgressDialog videoProgress;
    LinearLayout effectLayout, frameLayout;
    ImageView animView, frameImage;
    SeekBar seekBar;
    RelativeLayout frameRatioLayout;

    private RelativeLayout animScreenLayout;
    private RelativeLayout headerLayout;
    private HorizontalListView themeList;
    private HorizontalListView frameList;
    private ThemeAdapter themeAdapter;
    private FrameAdapter frameAdapter;
    private ImageView userImage;
    private Handler animHandler;
    private MediaProjectionManager mediaProjectionManager;
    private RelativeLayout mainLayout;
    private MyApplication app;
    private RelativeLayout ratioLayout;
    private RelativeLayout bottomLayout, centerLayout;
    private AppHelper helper;
    private ArrayList<ImageData> photos;
    private HorizontalListView animList;
    private AnimationAdapter animAdapter;
    private ThemeAnimator slideAnimator = null;

    /**
     * Screen width in pixels from onCreate; frame overlay sizes and margins are fractions of it.
     */
    private int screenWidth;
    /**
     * Recording length in milliseconds, one second more than the chosen seconds (11000, 21000,
     * 31000 or custom + 1000); it drives the CountDownTimer and the audio loop count.
     */
    private long recordDuration;
    /**
     * headerHeight is measured after the first layout and frameSize is the square preview side;
     * the crop values are computed in prepareAudio and read by MergeVideoTask.
     */
    private int headerHeight, frameSize, cropSize, cropX, cropY;
    private TextView countDown;
    /**
     * Seconds shown in the countdown text; reset to 0 when the timer finishes.
     */
    private int elapsedSeconds = 0;

    private ScreenRecorder screenRecorder;
    /**
     * Chooses which control row to restore when screen capture permission is refused.
     */
    private boolean effectsMode = true;
    /**
     * Set true right after a recording is started from a dialog. onPause clears it when the
     * capture prompt pauses this activity; a pause while it is false stops the recorder and sets
     * it, which makes the countdown's onFinish skip processing.
     */
    private boolean leavingForRecording = false;

    ArrayList<ThemeItem> themeItems = new ArrayList<>();
    ArrayList<FrameItem> frameItems = new ArrayList<>();

    /**
     * Index into themeItems; entry 0 is the blank "none" item, so a click on position 0 hides the
     * overlay instead of changing this.
     */
    int selectedThemeIndex = 0;
    /**
     * Passed to ThemeAnimator; the seek bar sets it to progress + 5.
     */
    private int animSpeed = 20;
    /**
     * Index of the photo currently shown; the slideshow runnable advances it before each
     * animation.
     */
    int photoIndex = 0;
    /**
     * Milliseconds each photo stays up and its YoYo animation lasts; read afresh on every
     * slideshow step.
     */
    int animDuration = 4 * 1000;
    Techniques currentAnimation = Techniques.DropOut;

    /**
     * animItems is the full list shown in animList; randomItems holds randomCount distinct picks
     * drawn from randomPool, a scratch copy that shrinks as picks are made.
     */
    ArrayList<AnimationItem> animItems = new ArrayList<>();
    ArrayList<AnimationItem> randomItems = new ArrayList<>();
    ArrayList<AnimationItem> randomPool = new ArrayList<>();

    RelativeLayout.LayoutParams frameParams;

    /**
     * randomIndex walks randomItems in random mode, loopCount is how many times the audio repeats,
     * and randomCount is the number of random picks.
     */
    int randomIndex = 0;
    int loopCount;
    int randomCount = 3;
    boolean randomMode = false;
    /**
     * Fractions of screenWidth that place the frame's inner area; set per frame position in the
     * frame list click handler.
     */
    Double frameWidthRatio, frameHeightRatio;
    float frameTopRatio, frameLeftRatio;

    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    /**
     * Loading dialog shown by showAdDialog; delayed runnables dismiss it before showing the
     * interstitial.
     */
    AlertDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Ads are set up before the views below; the banner only loads when the network is up.
        initBanner();
        initInterstitial();

        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        //Get all the application objects
        app = MyApplication.getInstance();
        app.cachedList.clear();
        MyApplication.isStopped = false;
        // The slideshow indexes this list directly, so it must hold at least one photo by the time
        // onCreate reaches the first setImageURI.
        photos = app.getSelectedImages();
        helper = AppHelper.getInstance(this);

        animList = (HorizontalListView) findViewById(R.id.list_items);
        frameImage = (ImageView) findViewById(R.id.imageViewFrame);
        frameRatioLayout = (RelativeLayout) findViewById(R.id.frameRatioLayout);
        headerLayout = (RelativeLayout) findViewById(R.id.headerLayout);
        themeList = (HorizontalListView) findViewById(R.id.hlv);
        frameList = (HorizontalListView) findViewById(R.id.hlv_frame);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottomLay);
        centerLayout = (RelativeLayout) findViewById(R.id.centerLayout);
        countDown = (TextView) findViewById(R.id.countDown);
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        animScreenLayout = (RelativeLayout) findViewById(R.id.screen_view_anim_layout);
        ratioLayout = (RelativeLayout) findViewById(R.id.ratioLayout);
        effectLayout = (LinearLayout) findViewById(R.id.effectLayout);
        frameLayout = (LinearLayout) findViewById(R.id.frameLayout);

        ///GET SCREEN SIZE
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        //RATIO LAYOUT
        RelativeLayout.LayoutParams ratioLayoutParams = (RelativeLayout.LayoutParams) ratioLayout.getLayoutParams();
        // The preview area is made a square as wide as the screen; that side becomes frameSize,
        // which prepareAudio reduces by the navigation bar height to size the crop.
        ratioLayoutParams.width = width;
        ratioLayoutParams.height = width;  //For square record
        frameSize = ratioLayoutParams.width;  //Used for cropping the recorded video
        ratioLayout.setLayoutParams(ratioLayoutParams);

        // Built-in themes and frames come first, then user themes are appended; the adapters below
        // take these same lists, so later refreshes only need notifyDataSetChanged.
        initThemes();
        initAnimations();
        loadUserThemes();

        themeAdapter = new ThemeAdapter(this, themeItems);
        themeList.setAdapter(themeAdapter);

        frameAdapter = new FrameAdapter(this, frameItems);
        frameList.setAdapter(frameAdapter);

        userImage = (ImageView) findViewById(R.id.userImage);
        animView = (ImageView) findViewById(R.id.screen_view_anim);
        this.photoIndex = 0;
        // Shows the first photo at once; startSlideshow then resets photoIndex so its first step
        // also lands on index 0.
        this.userImage.setImageURI(Uri.parse(photos.get(photoIndex).imagePath));
        // The theme animator starts with themeItems[0] on animView; updateAnimation later swaps
        // the theme and speed on this same instance.
        this.slideAnimator = new ThemeAnimator(this, this.animView, 0, themeItems.get(0), animSpeed);
        startSlideshow();

        //Calculate headerlayout height for cropping
        headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                headerHeight = headerLayout.getMeasuredHeight();
            }
        });

        themeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 0 only hides the overlay and leaves selectedThemeIndex and the running
                // animator as they were; any other position restarts ThemeAnimator with that
                // theme.
                if (position == 0) {
                    animView.setVisibility(View.GONE);
                } else {
                    animView.setVisibility(View.VISIBLE);
                    selectedThemeIndex = position;
                    updateAnimation();
                }
            }
        });
        frameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // Position 0 hides the frame image; other positions show it and set its drawable
                // when the item is a built-in (type 0) frame.
                if (position == 0) {
                    frameImage.setVisibility(View.GONE);

                } else {
                    frameImage.setVisibility(View.VISIBLE);
                    if (frameItems.get(position).getType() == 0)
                        frameImage.setImageResource(frameItems.get(position).getFrameResId());
                }
                // Each case sets the inner window of that frame as fractions of the screen width:
                // width, height, top and left. Position 0 instead makes the frame area the full
                // square.
                switch (position) {
                    case 0:
                        frameParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth);

                        break;
                    case 1:
                        frameWidthRatio = 0.86;
                        frameHeightRatio = 0.86;
                        frameTopRatio = 0.07f;
                        frameLeftRatio = 0.07f;
                        break;
                    case 2:
                        frameWidthRatio = 0.76;
                        frameHeightRatio = 0.81;
                        frameTopRatio = 0.11f;
                        frameLeftRatio = 0.12f;
                        break;
                    case 3:
                        frameWidthRatio = 0.965;
                        frameHeightRatio = 0.83;
                        frameTopRatio = 0.02f;
                        frameLeftRatio = 0.015f;
                        break;
                    case 4:
                        frameWidthRatio = 0.94;
                        frameHeightRatio = 0.94;
                        frameTopRatio = 0.03f;
                        frameLeftRatio = 0.03f;
                        break;
                    case 5:
                        frameWidthRatio = 0.96;
                        frameHeightRatio = 0.96;
                        frameTopRatio = 0.02f;
                        frameLeftRatio = 0.02f;
                        break;
                    case 6:
                        frameWidthRatio = 0.84;
                        frameHeightRatio = 0.87;
                        frameTopRatio = 0.07f;
                        frameLeftRatio = 0.08f;

                        break;
                    case 7:
                        frameWidthRatio = 0.86;
                        frameHeightRatio = 0.86;
                        frameTopRatio = 0.07f;
                        frameLeftRatio = 0.07f;

                        break;
                    case 8:
                        // Frames 8 and 9 use the whole square, so the photo area fills it.
                        frameWidthRatio = 1.0;
                        frameHeightRatio = 1.0;
                        frameTopRatio = 0;
                        frameLeftRatio = 0;

                        break;
                    case 9:
                        frameWidthRatio = 1.0;
                        frameHeightRatio = 1.0;
                        frameTopRatio = 0;
                        frameLeftRatio = 0;
                        break;
                    case 10:
                        frameWidthRatio = 0.92;
                        frameHeightRatio = 0.92;
                        frameTopRatio = 0.04f;
                        frameLeftRatio = 0.04f;

                        break;
                    case 11:
                        frameWidthRatio = 0.93;
                        frameHeightRatio = 0.94;
                        frameTopRatio = 0.03f;
                        frameLeftRatio = 0.03f;

                        break;
                    case 12:
                        frameWidthRatio = 0.82;
                        frameHeightRatio = 0.695;
                        frameTopRatio = 0.15f;
                        frameLeftRatio = 0.085f;

                        break;
                    case 13:
                        frameWidthRatio = 0.975;
                        frameHeightRatio = 0.7;
                        frameTopRatio = 0.02f;
                        frameLeftRatio = 0.01f;
                        break;
                    case 14:
                        frameWidthRatio = 0.93;
                        frameHeightRatio = 0.68;
                        frameTopRatio = 0.19f;
                        frameLeftRatio = 0.03f;

                        break;
                    case 15:
                        frameWidthRatio = 0.81;
                        frameHeightRatio = 0.61;
                        frameTopRatio = 0.16f;
                        frameLeftRatio = 0.10f;

                        break;
                    case 16:
                        frameWidthRatio = 0.815;
                        frameHeightRatio = 0.875;
                        frameTopRatio = 0.06f;
                        frameLeftRatio = 0.09f;

                        break;
                    case 17:
                        frameWidthRatio = 0.98;
                        frameHeightRatio = 0.98;
                        frameTopRatio = 0.01f;
                        frameLeftRatio = 0.01f;

                        break;
                    case 18:
                        frameWidthRatio = 0.82;
                        frameHeightRatio = 0.87;
                        frameTopRatio = 0.08f;
                        frameLeftRatio = 0.08f;

                        break;
                    case 19:
                        frameWidthRatio = 0.94;
                        frameHeightRatio = 0.94;
                        frameTopRatio = 0.03f;
                        frameLeftRatio = 0.03f;

                        break;
                    case 20:
                        frameWidthRatio = 0.94;
                        frameHeightRatio = 0.94;
                        frameTopRatio = 0.03f;
                        frameLeftRatio = 0.03f;

                        break;
                }
                // Worked example on a 1080 px wide screen with frame 1 (0.86, 0.86, 0.07, 0.07):
                // the layout becomes 928 by 928 px (1080 x 0.86 = 928.8, truncated), with left and
                // top margins of 75 px (75.6, truncated).
                if (position != 0) {
                    frameParams = new RelativeLayout.LayoutParams((int) (screenWidth * frameWidthRatio), (int) (screenWidth * frameHeightRatio));
                    frameParams.leftMargin = (int) (screenWidth * frameLeftRatio);
                    frameParams.topMargin = (int) (screenWidth * frameTopRatio);
                }
                frameRatioLayout.setLayoutParams(frameParams);
                frameRatioLayout.invalidate();
            }

        });
        animList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // currentAnimation is set even for position 0, to that entry's DropOut, but random
                // mode ignores it and plays randomItems instead.
                animAdapter.setSelectedPosition(position);
                currentAnimation = animItems.get(position).getTechnique();

                if (position == 0) //RANDOMIZE ANIMATION
                {
                    randomMode = true;
                    Random random = new Random();
                    // Draws randomCount (3) distinct entries: each pick is removed from the pool,
                    // so the same list index cannot be drawn twice. The pool is the whole
                    // animItems list, including entry 0, whose technique is DropOut.
                    randomPool.clear();
                    randomPool.addAll(animItems);
                    randomItems.clear();
                    for (int i = 0; i < randomCount; i++) {
                        int randomIndex = random.nextInt(randomPool.size());
                        randomItems.add(new AnimationItem(randomPool.get(randomIndex).getName(), randomPool.get(randomIndex).getTechnique()));
                        randomPool.remove(randomIndex);
                    }
                } else {
                    randomMode = false;
                }
                // The running slideshow reposts itself on animHandler, so its callbacks are
                // cleared before startSlideshow creates a new Handler; otherwise two loops would
                // advance the photos.
                if (animHandler != null) //RESTART ANIMATION
                {
                    animHandler.removeCallbacksAndMessages(null);
                }
                startSlideshow();
            }
        });
        // Returns true for down, move and up so these touches end at mainLayout; other actions are
        // not consumed.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        return true;
                }
                return false;
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress 0 gives speed 5 and progress 20 gives 25; each change restarts the
                // theme animator through updateAnimation.
                animSpeed = i + 5; // minimum value = 5
                updateAnimation();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // appFolder is external storage plus AppConfig.folderName, and it is created here when
        // missing.
        appFolder = new File(Environment.getExternalStorageDirectory(), AppConfig.folderName);
        appFolderPath = Environment.getExternalStorageDirectory() + getString(R.string.app_name);
        if (appFolder.exists()) {
            return;
        }
        appFolder.mkdirs();
        tempAudioPath = appFolder.getPath() + File.separator + "temp.mp3";

    }

    /**
     * Fills animItems with the Random entry first and then one entry per YoYo technique, then
     * binds animList's adapter; a position in this list is the position the animList click handler
     * receives.
     */
    private void initAnimations() {
        animItems.clear();
        animItems.add(new AnimationItem("Random", Techniques.DropOut));
        animItems.add(new AnimationItem("Drop Out", Techniques.DropOut));
        animItems.add(new AnimationItem("Landing", Techniques.Landing));
        animItems.add(new AnimationItem("Taking Off", Techniques.TakingOff));
        animItems.add(new AnimationItem("Flash", Techniques.Flash));
        animItems.add(new AnimationItem("Pulse", Techniques.Pulse));
        animItems.add(new AnimationItem("Rubber Band", Techniques.RubberBand));
        animItems.add(new AnimationItem("Shake", Techniques.Shake));
        animItems.add(new AnimationItem("Swing", Techniques.Swing));
        animItems.add(new AnimationItem("Wobble", Techniques.Wobble));
        animItems.add(new AnimationItem("Bounce", Techniques.Bounce));
        animItems.add(new AnimationItem("Tada", Techniques.Tada));
        animItems.add(new AnimationItem("Stand Up", Techniques.StandUp));
        animItems.add(new AnimationItem("Wave", Techniques.Wave));
        animItems.add(new AnimationItem("Hinge", Techniques.Hinge));
        animItems.add(new AnimationItem("Roll In", Techniques.RollIn));
        animItems.add(new AnimationItem("Roll Out", Techniques.RollOut));
        animItems.add(new AnimationItem("Bounce In", Techniques.BounceIn));
        animItems.add(new AnimationItem("Bounce In Down", Techniques.BounceInDown));
        animItems.add(new AnimationItem("Bounce In Left", Techniques.BounceInLeft));
        animItems.add(new AnimationItem("Bounce In Right", Techniques.BounceInRight));
        animItems.add(new AnimationItem("Bounce In Up", Techniques.BounceInUp));
        animItems.add(new AnimationItem("Fade In", Techniques.FadeIn));
        animItems.add(new AnimationItem("Fade In Up", Techniques.FadeInUp));
        animItems.add(new AnimationItem("Fade In Down", Techniques.FadeInDown));
        animItems.add(new AnimationItem("Fade In Left", Techniques.FadeInLeft));
        animItems.add(new AnimationItem("Fade In Right", Techniques.FadeInRight));
        animItems.add(new AnimationItem("Fade Out", Techniques.FadeOut));
        animItems.add(new AnimationItem("Fade Out Down", Techniques.FadeOutDown));
        animItems.add(new AnimationItem("Fade Out Left", Techniques.FadeOutLeft));
        animItems.add(new AnimationItem("Fade Out Right", Techniques.FadeOutRight));
        animItems.add(new AnimationItem("Fade Out Up", Techniques.FadeOutUp));
        animItems.add(new AnimationItem("Flip InX", Techniques.FlipInX));
        animItems.add(new AnimationItem("Flip OutX", Techniques.FlipOutX));
        animItems.add(new AnimationItem("Flip InY", Techniques.FlipInY));
        animItems.add(new AnimationItem("Flip OutY", Techniques.FlipOutY));
        animItems.add(new AnimationItem("Rotate In", Techniques.RotateIn));
        animItems.add(new AnimationItem("Rotate In Down Left", Techniques.RotateInDownLeft));
        animItems.add(new AnimationItem("Rotate In Down Right", Techniques.RotateInDownRight));
        animItems.add(new AnimationItem("Rotate In Up Left", Techniques.RotateInUpLeft));
        animItems.add(new AnimationItem("Rotate In Up Right", Techniques.RotateInUpRight));
        animItems.add(new AnimationItem("Rotate Out", Techniques.RotateOut));
        animItems.add(new AnimationItem("Rotate Out Down Left", Techniques.RotateOutDownLeft));
        animItems.add(new AnimationItem("Rotate Out Down Right", Techniques.RotateOutDownRight));
        animItems.add(new AnimationItem("Rotate Out Up Left", Techniques.RotateOutUpLeft));
        animItems.add(new AnimationItem("Rotate Out Up Right", Techniques.RotateOutUpRight));
        animItems.add(new AnimationItem("Slide In Left", Techniques.SlideInLeft));
        animItems.add(new AnimationItem("Slide In Right", Techniques.SlideInRight));
        animItems.add(new AnimationItem("Slide In Up", Techniques.SlideInUp));
        animItems.add(new AnimationItem("Slide In Down", Techniques.SlideInDown));
        animItems.add(new AnimationItem("Slide Out Left", Techniques.SlideOutLeft));
        animItems.add(new AnimationItem("Slide Out Right", Techniques.SlideOutRight));
        animItems.add(new AnimationItem("Slide Out Up", Techniques.SlideOutUp));
        animItems.add(new AnimationItem("Slide Out Down", Techniques.SlideOutDown));
        animItems.add(new AnimationItem("Zoom In", Techniques.ZoomIn));
        animItems.add(new AnimationItem("Zoom In Down", Techniques.ZoomInDown));
        animItems.add(new AnimationItem("Zoom In Left", Techniques.ZoomInLeft));
        animItems.add(new AnimationItem("Zoom In Right", Techniques.ZoomInRight));
        animItems.add(new AnimationItem("Zoom In Up", Techniques.ZoomInUp));
        animItems.add(new AnimationItem("Zoom Out", Techniques.ZoomOut));
        animItems.add(new AnimationItem("Zoom Out Down", Techniques.ZoomOutDown));
        animItems.add(new AnimationItem("Zoom Out Left", Techniques.ZoomOutLeft));
        animItems.add(new AnimationItem("Zoom Out Right", Techniques.ZoomOutRight));
        animItems.add(new AnimationItem("Zoom Out Up", Techniques.ZoomOutUp));

        animAdapter = new AnimationAdapter(this, animItems);
        animList.setAdapter(animAdapter);
    }

    /**
     * Rebuilds both built-in lists from scratch. themeItems entry 0 is a blank "none" item whose
     * click hides the overlay, and frameItems entry 0 is likewise the no-frame item; the frame
     * click handler's switch relies on frames 1 to 20 staying in this order.
     */
    public void initThemes() {
        themeItems.clear();
        // Type 0 items refer to resource arrays and thumbnails; user themes added by
        // loadUserThemes use type 1 with file paths instead.
        themeItems.add(new ThemeItem(0, R.array.clouds, R.drawable.none, null, ""));
        themeItems.add(new ThemeItem(0, R.array.clouds, R.drawable.thumb_clouds, null, ""));
        themeItems.add(new ThemeItem(0, R.array.fflybirds, R.drawable.thumb_fflybirds, null, ""));
        themeItems.add(new ThemeItem(0, R.array.fire, R.drawable.thumb_fire, null, ""));
        themeItems.add(new ThemeItem(0, R.array.flybirds, R.drawable.thumb_birds, null, ""));
        themeItems.add(new ThemeItem(0, R.array.fog, R.drawable.thumb_fog, null, ""));
        themeItems.add(new ThemeItem(0, R.array.petals, R.drawable.thumb_patels, null, ""));
        themeItems.add(new ThemeItem(0, R.array.rain, R.drawable.thumb_rain, null, ""));
        themeItems.add(new ThemeItem(0, R.array.snow, R.drawable.thumb_snow, null, ""));

        frameItems.clear();
        frameItems.add(new FrameItem(0, R.drawable.none, R.drawable.none, null, null, null));
        frameItems.add(new FrameItem(0, R.drawable.frame1, R.drawable.thum1, null, null, null));
        frameItems.add(new FrameItem(0, R.drawable.frame2, R.drawable.thum2, null, null, null));
        frameItems.add(new FrameItem(0, R.drawable.frame3, R.drawable.thum3, null, null, null));
        frameItems.add(new FrameItem(0, R.drawable.frame4, R.drawable.thum4, null, null, null));
        frameItems.add(new FrameItem(0, R.drawable.frame5, R.drawable.thum5, null, null, null));
        frameItems.add(new FrameItem(0, R.drawable.frame6, R.drawable.thum6, null, null, null));
        frameItems.add(new FrameItem(0, R.drawable.frame7, R.drawable.thum7, null, null, null));
        frameItems.add(new FrameItem(0, R.drawable.frame8, R.drawable.thum8, null, null, null));
        frameItems.add(new FrameItem(0, R.drawable.frame9, R.drawable.thum9, null, null, null));
        frameItems.add(new FrameItem(0, R.drawable.frame10, R.drawable.thum10, null, null, null));
        frameItems.add(new FrameItem(0, R.drawable.frame11, R.drawable.thum11, null, null, null));
        frameItems.add(new FrameItem(0, R.drawable.frame12, R.drawable.thum12, null, null, null));
        frameItems.add(new FrameItem(0, R.drawable.frame13, R.drawable.thum13, null, null, null));
        frameItems.add(new FrameItem(0, R.drawable.frame14, R.drawable.thum14, null, null, null));
        frameItems.add(new FrameItem(0, R.drawable.frame15, R.drawable.thum15, null, null, null));
        frameItems.add(new FrameItem(0, R.drawable.frame16, R.drawable.thum16, null, null, null));
        frameItems.add(new FrameItem(0, R.drawable.frame17, R.drawable.thum17, null, null, null));
        frameItems.add(new FrameItem(0, R.drawable.frame18, R.drawable.thum18, null, null, null));
        frameItems.add(new FrameItem(0, R.drawable.frame19, R.drawable.thum19, null, null, null));
        frameItems.add(new FrameItem(0, R.drawable.frame20, R.drawable.thum20, null, null, null));
    }

    /**
     * Starts a self-reposting loop on a new Handler: each step shows the next photo, plays one
     * YoYo animation on it, then posts itself again after animDuration. Callers with a running
     * loop must clear the old handler's callbacks first.
     */
    public void startSlideshow() {
        randomIndex = 0;
        // Starting at the last index makes the first step wrap to 0; with 3 photos the order is 0,
        // 1, 2, 0, and so on.
        photoIndex = photos.size() - 1;
        animHandler = new Handler();
        animHandler.post(new Runnable() {
            @Override
            public void run() {
                // A failing image load is only logged; the animation and the next post still
                // happen.
                try {
                    if (photoIndex == photos.size() - 1) {
                        photoIndex = 0;
                    } else {
                        photoIndex++;
                    }
                    userImage.setImageURI(Uri.parse((photos.get(photoIndex).imagePath)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // randomIndex is reset to 0 in startSlideshow and incremented before use, so with
                // randomCount 3 the picks play in the order 1, 2, 0, 1, 2, 0.
                if (randomMode) {
                    randomIndex++;
                    if (randomIndex == randomCount) {
                        randomIndex = 0;
                    }
                    YoYo.with(randomItems.get(randomIndex).getTechnique()).duration(animDuration).playOn(userImage);

                } else {
                    YoYo.with(currentAnimation).duration(animDuration).playOn(userImage);
                }
                // animDuration is read here on every step, so a new value from the duration dialog
                // applies from the next photo without a restart.
                animHandler.postDelayed(this, animDuration);
            }
        });
    }

    /**
     * Receives the screen capture prompt's answer. All controls are hidden, the countdown is shown
     * at once and the audio service is restarted; the decision itself runs 1000 ms later on a new
     * Handler.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        headerLayout.setVisibility(View.INVISIBLE);
        themeList.setVisibility(View.INVISIBLE);
        effectLayout.setVisibility(View.INVISIBLE);
        frameLayout.setVisibility(View.INVISIBLE);
        animList.setVisibility(View.INVISIBLE);
        seekBar.setVisibility(View.INVISIBLE);
        bottomLayout.setVisibility(View.INVISIBLE);
        centerLayout.setVisibility(View.INVISIBLE);
        countDown.setVisibility(View.VISIBLE);
        countDown.setText("00:00");
        restartAudio();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Only request code 1234, the one startRecording uses, is handled.
                if (1234 != requestCode) {
                    return;
                }
                // Check for granting permission
                if (resultCode != RESULT_OK) {
                    if (effectsMode) {
                        animList.setVisibility(View.INVISIBLE);
                        themeList.setVisibility(View.VISIBLE);
                        effectLayout.setVisibility(View.VISIBLE);
                        frameLayout.setVisibility(View.INVISIBLE);
                    } else {
                        animList.setVisibility(View.VISIBLE);
                        themeList.setVisibility(View.INVISIBLE);
                        effectLayout.setVisibility(View.INVISIBLE);
                        frameLayout.setVisibility(View.INVISIBLE);
                    }
                    headerLayout.setVisibility(View.VISIBLE);
                    seekBar.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    centerLayout.setVisibility(View.VISIBLE);
                    return;
                }
                // The projection from the granted result is handed to the recorder and the
                // countdown is started before the recorder starts; the countdown's onFinish later
                // stops it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    screenRecorder.mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
                    startCountdown();
                }
                screenRecorder.start();
            }
        }, 1000);
    }

    /**
     * Restarts the one ThemeAnimator with the current theme and speed; called on theme clicks,
     * seek bar moves and each onResume.
     */
    private void updateAnimation() {
        slideAnimator.setTheme(animView, themeItems.get(selectedThemeIndex), animSpeed);
        slideAnimator.start();
    }

    /**
     * Entry point of the save flow: picks a fresh random videoId, which names the temporary
     * recording, then asks for the video length.
     */
    public void save(View v) {
        videoId = (float) Math.random();
        showDurationDialog();
    }

    public void back(View v) {
        finish();
    }

    public void onClickDuration(View v) {
        showAnimationDurationDialog();
    }

    /**
     * This handler and the effects and animation handlers each leave one control area visible:
     * frames, effects (theme row plus seek bar), or animations.
     */
    public void onClickFrame(View v) {
        themeList.setVisibility(View.INVISIBLE);
        effectLayout.setVisibility(View.INVISIBLE);
        seekBar.setVisibility(View.INVISIBLE);
        animList.setVisibility(View.INVISIBLE);
        frameLayout.setVisibility(View.VISIBLE);
    }

    public void onClickEffects(View v) {
        themeList.setVisibility(View.VISIBLE);
        effectLayout.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.VISIBLE);
        animList.setVisibility(View.INVISIBLE);
        frameLayout.setVisibility(View.INVISIBLE);
    }

    public void onClickAddMusic(View v) {
        startActivity(new Intent(getApplicationContext(), MusicActivity.class));
    }

    public void onClickAnimation(View v) {
        themeList.setVisibility(View.INVISIBLE);
        effectLayout.setVisibility(View.INVISIBLE);
        seekBar.setVisibility(View.INVISIBLE);
        animList.setVisibility(View.VISIBLE);
        frameLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Requires a network connection. With a loaded interstitial, the loading dialog stays up for
     * 2000 ms, then ThemeActivity is started and the ad shown; otherwise ThemeActivity opens at
     * once. New themes show up when onResume calls refreshThemes.
     */
    public void onClickDownloadTheme(View v) {

        if (NetworkUtil.isNetworkAvailable(this)) {
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                showAdDialog();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        startActivity(new Intent(getApplicationContext(), ThemeActivity.class));
                        interstitialAd.show();
                    }
                }, 2000);
            } else {
                startActivity(new Intent(getApplicationContext(), ThemeActivity.class));
            }
        } else {
            Toast.makeText(this, "Turn on network connection", Toast.LENGTH_SHORT).show();
        }

    }

    public void onClickDownloadFrame(View v) {
        startActivity(new Intent(getApplicationContext(), FrameActivity.class));
    }

    /**
     * Creates a fresh ScreenRecorder for each attempt and, on Lollipop and later, restarts the
     * slideshow from the first photo, then asks for capture permission with request code 1234.
     */
    public void startRecording() {

        this.screenRecorder = new ScreenRecorder(this);
        Intent captureIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (animHandler != null) {
                animHandler.removeCallbacksAndMessages(null);
            }
            startSlideshow();
            captureIntent = this.mediaProjectionManager.createScreenCaptureIntent();
        }
        startActivityForResult(captureIntent, 1234);
    }

    /**
     * Choices 0 to 2 map to 11, 21 and 31 seconds of recording, one second over each multiple of
     * ten like the custom path's seconds + 1; choice 3 opens the custom entry dialog.
     * leavingForRecording is set after startRecording so the pause caused by the capture prompt
     * clears it again.
     */
    public void showDurationDialog() {
        String[] durations = this.getResources().getStringArray(R.array.shopping_item);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select duration of Video");
        builder.setSingleChoiceItems(durations, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        recordDuration = 11 * 1000;
                        startRecording();
                        dialog.cancel();
                        leavingForRecording = true;
                        break;
                    case 1:
                        recordDuration = 21 * 1000;
                        startRecording();
                        dialog.cancel();
                        leavingForRecording = true;
                        break;
                    case 2:
                        recordDuration = 31 * 1000;
                        startRecording();
                        dialog.cancel();
                        leavingForRecording = true;
                        break;
                    case 3:
                        showCustomDurationDialog();
                        break;
                }
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showAnimationDurationDialog() {
        String[] durations = this.getResources().getStringArray(R.array.duration);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select duration of Animation");
        builder.setSingleChoiceItems(durations, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Item 0 gives 1000 ms and item 3 gives 4000 ms, the starting value; the slideshow
                // picks up the new value at its next step.
                animDuration = (1 + item) * 1000;
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Counts recordDuration down in one-second ticks, updating the on-screen counter; on finish it
     * stops the recorder and starts audio preparation, unless a pause already stopped it.
     */
    public void startCountdown() {

        new CountDownTimer(recordDuration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pads to two digits: at elapsedSeconds 8 the pre-increment shows 00:09, and at 9
                // the else branch shows 00:10.
                if (elapsedSeconds <= 8) {

                    countDown.setText("00:0" + ++elapsedSeconds);
                } else {

                    countDown.setText("00:" + ++elapsedSeconds);
                }

            }

            @Override
            public void onFinish() {
                elapsedSeconds = 0;

                // False here means no pause happened since the capture prompt, so the recording is
                // complete and goes on to processing; onPause sets it true after stopping the
                // recorder itself.
                if (!leavingForRecording) {

                    screenRecorder.stop();
                    // These paths must match what the merge uses: the recording named by videoId,
                    // the chosen audio, and the output of the audio loop step.
                    tempVideoPath = appFolder.getPath() + File.separator + videoId + ".mp4";
                    tempAudioPath = appFolder.getPath() + File.separator + "temp.mp3";
                    tempMixedAudioPath = appFolder.getPath() + File.separator + "temper.mp3";
                    // Create the storage directory if it does not exist
                    File mediaStorageDir = new File(Environment.getExternalStorageDirectory().toString() + "/"
                            + getResources().getString(R.string.app_name));
                    if (!mediaStorageDir.exists()) {
                        mediaStorageDir.mkdir();
                    }

                    try {
                        // Asks the media scanner to index the temporary recording.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(tempVideoPath))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The audio service is stopped and PrepareAudioTask launched 300 ms after the
                    // recorder stop.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            stopAudio();
                            new PrepareAudioTask().execute();
                        }
                    }, 300);
                }
            }
        }.start();

    }

    /**
     * Polls without blocking: exitValue throws IllegalThreadStateException while the process is
     * still running, which maps to false; a null process counts as finished.
     */
    public boolean isProcessFinished(Process process) {
        if (process == null) {
            return true;
        }
        try {
            process.exitValue();

            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when the resource
     * is absent. It is added to headerHeight to get the crop's top edge.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Difference between the real display height and the usable height; e.g. real 2340 px and
     * usable 2214 px give 126. Below API 17 there is no real-size call and 0 is returned.
     */
    @SuppressLint("NewApi")
    private int getNavBarHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;

            return realHeight > usableHeight ? realHeight - usableHeight : 0;
        }
        return 0;
    }

    /**
     * Asks for a length in seconds. The positive button gets a null listener that onShow replaces,
     * so an invalid entry keeps the dialog open instead of closing it.
     */
    @SuppressLint("RestrictedApi")
    private void showCustomDurationDialog() {

        final EditText input = new EditText(this);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(linearParams);
        input.setHint("Enter seconds minimum to 150");
        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        // The input's padding is given in dp and converted with the display density: at density
        // 3.0 it becomes 57, 15, 42 and 15 px.
        final float density = getResources().getDisplayMetrics().density;
        final AlertDialog alert = new AlertDialog.Builder(this).setView(input, (int) (19 * density), (int) (5 * density), (int) (14 * density), (int) (5 * density))
                .setTitle("Add Video Length").setMessage("Enter Seconds").setPositiveButton(android.R.string.ok, null) //Set to null. We override the onclick
                .setNegativeButton(android.R.string.cancel, null).create();

        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {

                Button okButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                okButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String sec = input.getText().toString();
                        int seconds;
                        try {
                            seconds = Integer.valueOf(sec);
                        } catch (NumberFormatException e) {
                            // Empty or too long input is rejected like a too large value
                            seconds = Integer.MAX_VALUE;
                        }
                        // Accepted values are below 150; an entry of 10 gives recordDuration
                        // 11000, matching the first preset. Rejected input clears the field and
                        // shows a toast while the dialog stays open.
                        if (seconds < 150) {
                            recordDuration = (seconds + 1) * 1000;
                            startRecording();
                            leavingForRecording = true;
                            dialog.dismiss();
                        } else {
                            input.setText("");
                            Toast.makeText(MainActivity.this, "Enter seconds minimum to 150", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                Button cancelButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });


            }
        });
        alert.show();

    }

    /**
     * First background stage: shows the blocking progress dialog and fixes the output path, then
     * on the worker thread computes the crop box and builds a looped audio track long enough for
     * the recording, and finally starts MergeVideoTask on the main thread.
     */
    public class PrepareAudioTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return prepareAudio(params);
        }

        @Override
        protected void onPostExecute(String result) {
            finishPrepare(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            videoProgress = new ProgressDialog(MainActivity.this);
            videoProgress.setMessage("Creating video...");
            videoProgress.setCancelable(false);
            videoProgress.show();

            long timeInMillis = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeInMillis);

            // The name has second resolution, so each output gets its own path.
            outputVideoPath = Environment.getExternalStorageDirectory().toString() + "/"
                    + getResources().getString(R.string.app_name) + "/Video_" + new SimpleDateFormat("MMddyyyy_HHmmss", java.util.Locale.getDefault()).format(calendar.getTime()) + ".mp4";

            // Stored in AppConfig so later screens can find the result.
            AppConfig.savedPath = outputVideoPath;
        }

        protected String prepareAudio(String... urls) {

            // The crop box starts below the status bar and header, where the square preview sits.
            // Example: header 168 px, status bar 72 px, frame 1080 px and no navigation bar give a
            // 1080 px square at x 0, y 240; a 126 px bar gives 954 px at x 63.
            cropY = headerHeight + getStatusBarHeight();
            cropSize = frameSize - getNavBarHeight();
            cropX = getNavBarHeight() / 2;

            // Uses temp.mp3 when present and falls back to default.mp3 in appFolder otherwise.
            String audioPath = tempAudioPath;
            File checkAudio = new File(tempAudioPath);
            if (!checkAudio.exists()) {
                audioPath = appFolder.getPath() + File.separator + "default.mp3";
            }

            // The player is created only to read the track length in milliseconds and is released
            // at once.
            MediaPlayer songPlayer = MediaPlayer.create(MainActivity.this, Uri.parse(audioPath));
            long songDuration = songPlayer.getDuration();
            songPlayer.release();

            // Enough repeats to cover the recording: a 4000 ms track with an 11000 ms recording
            // gives 11000 / 4000 = 2, plus 1 is 3, so 12 s of audio. When the track is longer, the
            // division is skipped and only the increment is applied to the field.
            if (songDuration < recordDuration) {
                loopCount = (int) (recordDuration / songDuration);
            }
            loopCount++;

            // ffmpeg's amovie source with loop repeats the file loopCount times into temper.mp3;
            // -y overwrites an earlier file.
            String[] command = new String[]{"/data/data/" + AppConfig.packageName + "/ffmpeg", "-y", "-lavfi", "amovie=" + audioPath + ":loop=" + loopCount, "-threads", "10", "-preset", "ultrafast", "-strict", "-2", tempMixedAudioPath};

            try {
                // The loop runs until the process exits, logging stderr lines as they come, so
                // doInBackground returns only after ffmpeg is done.
                Process process = Runtime.getRuntime().exec(command);
                while (!isProcessFinished(process)) {
                    BufferedReader stdError = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                    String s;
                    if ((s = stdError.readLine()) != null) {
                        Log.e("process", s);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the main thread from onPostExecute, so the merge task starts only after the
         * audio file is written.
         */
        protected void finishPrepare(String result) {
            super.onPostExecute(result);
            // Merge Audio video
            new MergeVideoTask().execute();
        }
    }

    /**
     * Second stage: crops the recording to the square preview, muxes in the looped audio, removes
     * the temporary files, and asks whether to keep the result as a video or convert it to a GIF.
     */
    public class MergeVideoTask extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            return mergeVideo(params);
        }

        @Override
        protected void onPostExecute(String result) {
            finishMerge(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String mergeVideo(String... urls) {

            // crop=w:h:x:y takes a cropSize square from the recording. -shortest ends the output
            // with the shorter stream; since the audio was looped to at least recordDuration, the
            // recording's length decides it.
            String[] command = new String[]{"/data/data/" + AppConfig.packageName + "/ffmpeg", "-y", "-i", tempVideoPath, "-i", tempMixedAudioPath, "-vf", "crop=" + cropSize + ":" + cropSize + ":" + cropX + ":" + cropY, "-threads", "15", "-preset", "ultrafast", "-strict", "-2", "-shortest", outputVideoPath};

            try {
                Process process = Runtime.getRuntime().exec(command);
                while (!isProcessFinished(process)) {
                    BufferedReader stdError = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                    String s;
                    if ((s = stdError.readLine()) != null) {
                        Log.e("process", s);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * The progress dialog opened by PrepareAudioTask is closed here, at the end of both
         * stages.
         */
        protected void finishMerge(String result) {
            super.onPostExecute(result);

            if (videoProgress != null) {
                videoProgress.dismiss();
            }

            // All three temporaries are removed; the merged output is the only file left from this
            // run.
            File deleteTempVideo = new File(tempVideoPath);
            if (deleteTempVideo.exists()) {
                deleteTempVideo.delete();
            }
            File deleteTempMixedAudio = new File(tempMixedAudioPath);
            if (deleteTempMixedAudio.exists()) {
                deleteTempMixedAudio.delete();
            }
            File deleteTempAudio = new File(tempAudioPath);
            if (deleteTempAudio.exists()) {
                deleteTempAudio.delete();
            }
            try {
                // Scans the finished MP4 so gallery apps can list it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputVideoPath))));
            } catch (Exception e) {
                e.printStackTrace();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("Save As");
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setPositiveButton("Video", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // AppConfig.isVideo tells the next screen which kind of file it gets; the GIF
                    // branch sets it false.
                    AppConfig.isVideo = true;
                    // With an interstitial ready, a 2000 ms loading dialog precedes SaveActivity
                    // and the ad; otherwise SaveActivity opens directly.
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        showAdDialog();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                launchSaveActivity();
                                interstitialAd.show();
                            }
                        }, 2000);
                    } else {
                        launchSaveActivity();
                    }
                    dialog.dismiss();
                }

                // Passes the output path as EXTRA_TEXT and finishes this activity.
                private void launchSaveActivity() {
                    Intent saveIntent = new Intent(getApplicationContext(), SaveActivity.class);
                    saveIntent.putExtra(Intent.EXTRA_TEXT, outputVideoPath);
                    startActivity(saveIntent);
                    finish();
                }
            });
            builder.setNegativeButton("GIF",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The GIF is made from outputVideoPath, so the merged MP4 must still
                            // exist when this runs.
                            new GifCreateTask().execute();
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Optional third stage: converts the merged MP4 into a GIF in the same folder, deletes the MP4
     * and opens SaveActivity with the GIF path.
     */
    public class GifCreateTask extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog;
        String gifPath;

        @Override
        protected String doInBackground(String... params) {
            return createGif(params);
        }

        @Override
        protected void onPostExecute(String result) {
            finishGif(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("Creating gif...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            long timeInMillis = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeInMillis);

            // Same timestamped name pattern as the video, with a .gif extension.
            gifPath = Environment.getExternalStorageDirectory().toString() + "/"
                    + getResources().getString(R.string.app_name) + "/Video_" + new SimpleDateFormat("MMddyyyy_HHmmss", java.util.Locale.getDefault()).format(calendar.getTime()) + ".gif";

            AppConfig.savedPath = gifPath;
        }

        protected String createGif(String... urls) {

            // Scales to 320 px wide keeping the aspect ratio, samples 10 frames per second and
            // sets a 320x320 size with rgb24 pixels.
            String[] command = new String[]{"/data/data/" + AppConfig.packageName + "/ffmpeg", "-y", "-i", outputVideoPath, "-pix_fmt", "rgb24", "-vf", "scale=320:-1", "-r", "10", "-s", "320x320", gifPath};

            try {
                Process process = Runtime.getRuntime().exec(command);
                while (!isProcessFinished(process)) {
                    BufferedReader stdError = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                    String s;
                    if ((s = stdError.readLine()) != null) {
                        Log.e("process", s);
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void finishGif(String result) {
            super.onPostExecute(result);
            if (progressDialog != null)
                progressDialog.dismiss();

            // Only the GIF is kept; the MP4 it came from is deleted.
            File deleteVideo = new File(outputVideoPath);
            if (deleteVideo.exists())
                deleteVideo.delete();
            try {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(gifPath))));
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppConfig.isVideo = false;
            Intent intent = new Intent(MainActivity.this, SaveActivity.class);
            intent.putExtra(Intent.EXTRA_TEXT, gifPath);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Rebuilds the theme list on resume so themes added on disk meanwhile appear; the adapter
     * guard skips this before onCreate has built it. initThemes clears the lists first, so user
     * themes are not added twice.
     */
    private void refreshThemes() {
        if (themeAdapter != null) {
            initThemes();
            loadUserThemes();
            themeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each subfolder of the Theme folder under AppConfig.folderName becomes one type 1 theme: the
     * file whose path contains icon_theme is its preview and every other file a frame. Frame order
     * follows File.listFiles, which has no guaranteed order. A missing Theme folder adds nothing.
     */
    private void loadUserThemes() {
        String userThemesPath = Environment.getExternalStorageDirectory() + File.separator + AppConfig.folderName + File.separator + "Theme";
        File f = new File(userThemesPath);
        if (f.exists()) {
            File[] files = f.listFiles();
            for (int i = 0; i < files.length; i++) {
                ArrayList<String> framePaths = new ArrayList<>();
                String previewImagePath = "";
                File[] fileslist = files[i].listFiles();
                for (int j = 0; j < fileslist.length; j++) {
                    if (fileslist[j].getAbsolutePath().contains("icon_theme")) {
                        previewImagePath = fileslist[j].getAbsolutePath();
                    } else {
                        framePaths.add(fileslist[j].getAbsolutePath());
                    }
                }
                themeItems.add(new ThemeItem(1, 0, 0, framePaths, previewImagePath));
            }
        }
    }

    /**
     * Pairs with the flag set after startRecording: the capture prompt pauses this activity once,
     * which only clears the flag. Any other pause stops the recorder and sets the flag so the
     * countdown's onFinish skips processing; an exception from stop, e.g. when no recorder has
     * been made, is ignored.
     */
    @Override
    protected void onPause() {
        if (leavingForRecording) {
            leavingForRecording = false;
        } else {
            try {
                leavingForRecording = true;
                screenRecorder.stop();
            } catch (Exception e) {
            }

        }
        stopAudio();
        super.onPause();
    }

    /**
     * Also runs after returning from ThemeActivity, FrameActivity or MusicActivity, so new themes
     * are loaded, the animator restarted and the PlayAudio service started again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshThemes();
        updateAnimation();

        startAudio();
    }

    public void startAudio() {
        startService(new Intent(this, PlayAudio.class));
    }

    public void stopAudio() {
        stopService(new Intent(this, PlayAudio.class));
    }

    /**
     * Stops and starts the PlayAudio service again; used when recording begins.
     */
    public void restartAudio() {
        Intent audio = new Intent(this, PlayAudio.class);
        stopService(audio);
        startService(audio);
    }

    /**
     * Without a network the banner area is hidden and no ad is requested; otherwise a height-50
     * banner with the id from resources is added to banner_container and loaded, with errors only
     * logged.
     */
    private void initBanner() {
        LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.bannerLayout);

        if (NetworkUtil.isNetworkAvailable(this)) {
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            bannerLayout.setVisibility(View.GONE);
            return;
        }
        bannerAd = new AdView(this.getApplicationContext(),
                this.getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Banner Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        bannerAd.loadAd();
    }

    /**
     * Non-cancelable dialog with an animated GIF on a transparent window; the reference is stored
     * in loadingDialog so the caller's delayed runnable can dismiss it.
     */
    public void showAdDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        View promptsView = getLayoutInflater().inflate(R.layout.dialog_ad, null);
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setCancelable(false);

        GifView gifView = (GifView) promptsView.findViewById(R.id.gifView);
        gifView.setImageResource(R.mipmap.ad);
        loadingDialog = alertDialogBuilder.create();
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loadingDialog.show();
    }

    /**
     * Loads an interstitial at creation and again after each dismissal, so isAdLoaded can be true
     * the next time an ad is offered.
     */
    private void initInterstitial() {

        this.interstitialAd = new InterstitialAd(this.getApplicationContext(),
                this.getResources().getString(R.string.interstitial_fb));
        this.interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Interstitial Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Releases both ad objects; bannerAd is null when there was no network at creation.
     */
    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }
}
