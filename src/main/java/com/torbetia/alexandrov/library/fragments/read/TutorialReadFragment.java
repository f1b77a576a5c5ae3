/*
 * Runs a scripted, animated tutorial over the reading screen, on top of the normal page and
 * toolbars. onCreateView themes the page and toolbars, then waits for the toolbar's first layout
 * to copy real toolbar and button positions onto overlay views in initTutorial. After a 100 ms
 * delay, performNextStep drives a state machine over Step. Each guide method records its step,
 * queues AnimationSequence objects or view Animations and starts them, and the end callbacks call
 * performNextStep once everything queued has finished. Back or skip sets m_canceled or jumps
 * straight to the exit steps, and cancelAnimation drains both animation lists.
 */
package com.torbetia.alexandrov.library.fragments.read;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.animation.AnimationSequence;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.widget.AppButton;

import java.util.ArrayList;

/**
 * Reading fragment that ignores the reader's input and instead plays the tutorial steps in Step
 * order. When the last step ends it calls the activity's back handling.
 */
public class TutorialReadFragment extends ReadFragment {

    private static final String ARG_TEXT = "text";

    /**
     * Steps in the order performNextStep walks them. Each guide method stores its own constant
     * before starting its animations, so when the animations end, m_step names the step that just
     * finished and the switch picks the one after it.
     */
    protected enum Step {
        start,
        enter,
        FlipPagesSwipe,
        FlipPagesTap,
        ChangeBrightness,
        enterToolbar,
        Lighting,
        Bookmark,
        changeToolbar,
        Contents,
        Settings,
        exitToolbar,
        exit
    }

    private View vText;
    private FrameLayout flTutorial;
    private View vTopToolbar;
    private View vPage;
    private View vBottomToolbar;
    private TextView tvTutorialHandText;
    private ImageView ivTutorialHand;
    private RelativeLayout rlControls;
    private TextView tvTutorialToolbarText;
    private ImageView ivTutorialLighting;
    private ImageView ivTutorialBookmark;
    private ImageView ivTutorialContents;
    private ImageView ivTutorialSettings;
    /**
     * Overlay page rectangle, fitted between the two toolbar placeholders in initTutorial. Its
     * width, topMargin and height are the coordinate frame for every hand path and for the centred
     * controls.
     */
    private android.widget.FrameLayout.LayoutParams m_layoutParamsPage;
    /**
     * The four hand values use -1 to mean not measured yet, and initHand fills each only once.
     * They are the hand's size and its rest position, which every guide path returns to.
     */
    private int m_handWidth = -1;
    private int m_handHeight = -1;
    private int m_handStartX = -1;
    private int m_handStartY = -1;
    private RelativeLayout rlToolbar;
    private LinearLayout llTopToolbar;
    private LinearLayout llBottomToolbar;
    private ImageView ivLighting;
    private ImageView ivBookmark;
    private ImageView ivContents;
    private ImageView ivSettings;
    private PageFragment m_page;

    /**
     * Text of the page last handed out by getPageText. It is kept across recreation through
     * ARG_TEXT.
     */
    private Spanned m_text = null;
    private Step m_step = Step.start;
    /**
     * Set by onBackPressed. While true, performNextStep returns at once, so no further step
     * starts. skip sets it only for the span of one cancelAnimation call.
     */
    private boolean m_canceled = false;
    /**
     * Plain view animations used by guideButton. It is cleared at the start of each guideButton
     * call and emptied by cancelAnimation.
     */
    private ArrayList<Animation> m_animations = new ArrayList<>();
    /**
     * Listener for the guideButton animation set. It advances only when no AnimationSequence is
     * still pending, so a step mixing both kinds waits for the sequences.
     */
    private Animation.AnimationListener m_animListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (m_animationSequences.size() == 0)
                performNextStep();
        }
    };
    /**
     * Sequences of the current step. Each removes itself on end, and the step is over when the
     * list is empty.
     */
    private ArrayList<AnimationSequence> m_animationSequences = new ArrayList<>();
    private AnimationSequence.IAnimationListener m_animationListener = new AnimationSequence.IAnimationListener() {

        @Override
        public void onAnimationStart(AnimationSequence animationSequence) {

        }

        // A sequence that ended because it was cancelled is removed but never advances the
        // tutorial. Only the last sequence to finish normally triggers the next step.
        @Override
        public void onAnimationEnd(AnimationSequence animationSequence) {
            m_animationSequences.remove(animationSequence);
            if ( animationSequence.isCancelled() == false && m_animationSequences.size() == 0)
                performNextStep();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the page text saved by onSaveInstanceState, if the fragment is being recreated.
        if (savedInstanceState != null)
            m_text = (Spanned)savedInstanceState.getCharSequence(ARG_TEXT);

        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_read_tutorial, container, false);

        m_page = (PageFragment)getChildFragmentManager().findFragmentById(R.id.fl_fragment);
        vText = layout.findViewById(R.id.fl_fragment);

        // The stored lighting_theme value indexes LightingTheme.values(). Day selects the day
        // theme setting, and Night and any other value select the night one. The resulting theme
        // number is used both as a ReadTheme index and as an index into the readPageBack colour
        // array.
        LibrarySettingsManager settings = getLibrarySettingsManager();
        LightingTheme lighting = LightingTheme.values()[(int) settings.get("lighting_theme")];
        int theme;
        switch (lighting) {
            case Day:
                theme = (int)settings.get(LibrarySettingsManager.SETTINGS_NAME_THEME_DAY);
                break;
            case Night:
            default:
                theme = (int)settings.get(LibrarySettingsManager.SETTINGS_NAME_THEME_NIGHT);
        }
        ReadTheme readTheme = ReadTheme.values()[theme];
        switch (readTheme) {
            case DayWallpaper:
                vText.setBackgroundResource(R.drawable.theme_wallpaper);
                break;
            default:
                int[] colors = getResources().getIntArray(R.array.readPageBack);
                vText.setBackgroundColor(colors[theme]);
        }

        flTutorial = (FrameLayout)layout.findViewById(R.id.fl_tutorial);
        rlToolbar = (RelativeLayout)layout.findViewById(R.id.rl_toolbar);
        // The overlay is measured from the real toolbar's screen position and size, which exist
        // only after layout. So initTutorial waits for the first layout change, and the listener
        // removes itself first so the setup runs once.
        rlToolbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                rlToolbar.removeOnLayoutChangeListener(this);
                initTutorial();
            }
        });
        if (isToolbarVisible())
            rlToolbar.setVisibility(View.VISIBLE);

        initToolbars(rlToolbar);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Marks the tutorial as shown in settings, stops any further step from starting and cancels
     * running animations. It returns false, leaving the back press to the caller.
     */
    @Override
    public boolean onBackPressed() {
        LibrarySettingsManager settings = getLibrarySettingsManager();
        settings.set("tutorial_read_shown", true);
        m_canceled = true;
        cancelAnimation();
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence(ARG_TEXT, m_text);
    }

    @Override
    void onPageAttached(PageFragment fragment) {
        super.onPageAttached(fragment);
        fragment.setPosition(getCurrentPosition());
    }

    @Override
    public Spanned getPageText(int position) {
        m_text = super.getPageText(position);
        return m_text;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Fills the real top and bottom toolbars: the book title, the pagination bar and label, the
     * lighting icon, and colours from the current theme. initTutorial later reads these views'
     * positions, so this must run before the first layout completes.
     */
    private void initToolbars(RelativeLayout layout) {
        llTopToolbar = (LinearLayout)layout.findViewById(R.id.ll_top_toolbar);
        llBottomToolbar = (LinearLayout)layout.findViewById(R.id.ll_bottom_toolbar);
        View viewTopBorder = llTopToolbar.findViewById(R.id.v_border);
        View viewBottomBorder = llBottomToolbar.findViewById(R.id.v_border);
        TextView tvTitle = (TextView)llTopToolbar.findViewById(R.id.tv_title);
        tvTitle.setText(getBookInfo().title);
        ImageView ivClose = (ImageView)llTopToolbar.findViewById(R.id.iv_close);
        ivLighting = (ImageView)llTopToolbar.findViewById(R.id.iv_lighting);
        ivBookmark = (ImageView)llTopToolbar.findViewById(R.id.iv_bookmark);
        ivContents = (ImageView)llBottomToolbar.findViewById(R.id.iv_contents);
        ivSettings = (ImageView)llBottomToolbar.findViewById(R.id.iv_settings);

        SeekBar sbPagination = (SeekBar)llBottomToolbar.findViewById(R.id.sb_pagination);
        // Max is set before progress. SeekBar clamps progress to the current max, so the real max
        // must be in place first.
        sbPagination.setMax(getPagesCount());
        sbPagination.setProgress(getCurrentPosition());
        TextView tvPages = (TextView)llBottomToolbar.findViewById(R.id.tv_pages);
        // The label shows the seek bar's progress after setting, that is, the current position
        // clamped to the page count, followed by the page count.
        tvPages.setText(String.format(getResources().getString(com.torbetia.alexandrov.library.R.string.pagination_text_format),
                sbPagination.getProgress(), getPagesCount()));

        LibrarySettingsManager settings = getLibrarySettingsManager();
        LightingTheme lighting = LightingTheme.values()[(int) settings.get("lighting_theme")];
        // Day shows one lighting icon and Night the other. Any other enum value keeps the layout's
        // image.
        switch (lighting) {
            case Day:
                ivLighting.setImageResource(R.drawable.ic_brightness_3_black_24px);
                break;
            case Night:
                ivLighting.setImageResource(R.drawable.ic_wb_sunny_white_24px);
                break;
        }

        int theme;
        if (lighting == LightingTheme.Day)
            theme = (int)settings.get(LibrarySettingsManager.SETTINGS_NAME_THEME_DAY);
        else
            theme = (int)settings.get(LibrarySettingsManager.SETTINGS_NAME_THEME_NIGHT);

        // readToolbarBack and readToolbarFore are indexed by the same theme number as the page
        // colours, so each array needs an entry for every theme value. Fore tints the borders, the
        // text and, through SRC_IN, every toolbar icon.
        int[] colors = getResources().getIntArray(R.array.readToolbarBack);
        int back = colors[theme];
        llTopToolbar.setBackgroundColor(back);
        llBottomToolbar.setBackgroundColor(back);

        colors = getResources().getIntArray(R.array.readToolbarFore);
        int fore = colors[theme];
        viewTopBorder.setBackgroundColor(fore);
        viewBottomBorder.setBackgroundColor(fore);
        tvTitle.setTextColor(fore);
        tvPages.setTextColor(fore);
        ivClose.setColorFilter(fore, PorterDuff.Mode.SRC_IN);
        ivLighting.setColorFilter(fore, PorterDuff.Mode.SRC_IN);
        ivBookmark.setColorFilter(fore, PorterDuff.Mode.SRC_IN);
        ivContents.setColorFilter(fore, PorterDuff.Mode.SRC_IN);
        ivSettings.setColorFilter(fore, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Lays each overlay view exactly over its real counterpart, with positions taken relative to
     * flTutorial. Example: a top toolbar at screen y 80 inside a flTutorial at screen y 80 gets
     * topMargin 0. The page rectangle spans from below the top toolbar down to the bottom
     * toolbar's top: with a 56 px top bar and the bottom bar at 1800, the page gets top 56 and
     * height 1744. It then starts the first step after a 100 ms delay.
     */
    private void initTutorial() {
        vTopToolbar = flTutorial.findViewById(R.id.v_toolbar_top);
        vPage = flTutorial.findViewById(R.id.v_page);
        vBottomToolbar = flTutorial.findViewById(R.id.v_toolbar_bottom);
        tvTutorialHandText = (TextView)flTutorial.findViewById(R.id.tv_tutorial_hand_text);
        ivTutorialHand = (ImageView)flTutorial.findViewById(R.id.iv_tutorial_hand);
        rlControls = (RelativeLayout)flTutorial.findViewById(R.id.rl_controls);
        AppButton btnSkip = (AppButton)flTutorial.findViewById(R.id.btn_skip);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip();
            }
        });
        ImageView ivClose = (ImageView)flTutorial.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_activity.onBackPressed();
            }
        });
        tvTutorialToolbarText = (TextView)flTutorial.findViewById(R.id.tv_tutorial_toolbar_text);
        ivTutorialLighting = (ImageView)flTutorial.findViewById(R.id.iv_tutorial_lighting);
        ivTutorialBookmark = (ImageView)flTutorial.findViewById(R.id.iv_tutorial_bookmark);
        ivTutorialContents = (ImageView)flTutorial.findViewById(R.id.iv_tutorial_contents);
        ivTutorialSettings = (ImageView)flTutorial.findViewById(R.id.iv_tutorial_settings);

        int[] position_tutorial = new int[2];
        flTutorial.getLocationOnScreen(position_tutorial);

        LayoutParams layoutParams;
        // These page params are kept in a field and filled in two stages below: left and top
        // margins from the top toolbar, then width and height from the bottom toolbar.
        m_layoutParamsPage = (LayoutParams)vPage.getLayoutParams();

        int[] position = new int[2];
        llTopToolbar.getLocationOnScreen(position);
        layoutParams = (LayoutParams)vTopToolbar.getLayoutParams();
        layoutParams.leftMargin = position[0] - position_tutorial[0];
        layoutParams.topMargin = position[1] - position_tutorial[1];
        layoutParams.width = llTopToolbar.getWidth();
        layoutParams.height = llTopToolbar.getHeight();
        vTopToolbar.setLayoutParams(layoutParams);
        m_layoutParamsPage.leftMargin = layoutParams.leftMargin;
        m_layoutParamsPage.topMargin = layoutParams.topMargin + layoutParams.height;

        llBottomToolbar.getLocationOnScreen(position);
        layoutParams = (LayoutParams) vBottomToolbar.getLayoutParams();
        layoutParams.leftMargin = position[0] - position_tutorial[0];
        layoutParams.topMargin = position[1] - position_tutorial[1];
        layoutParams.width = llBottomToolbar.getWidth();
        layoutParams.height = llBottomToolbar.getHeight();
        vBottomToolbar.setLayoutParams(layoutParams);
        m_layoutParamsPage.width = layoutParams.width;
        m_layoutParamsPage.height = layoutParams.topMargin - m_layoutParamsPage.topMargin;
        vPage.setLayoutParams(m_layoutParamsPage);

        // The four button copies take the real icons' on-screen rectangles. guideButton later
        // animates them from those spots.
        ivLighting.getLocationOnScreen(position);
        LayoutParams params = (LayoutParams)ivTutorialLighting.getLayoutParams();
        params.leftMargin = position[0] - position_tutorial[0];
        params.topMargin = position[1] - position_tutorial[1];
        params.width = ivLighting.getWidth();
        params.height = ivLighting.getHeight();
        ivTutorialLighting.setLayoutParams(params);

        ivBookmark.getLocationOnScreen(position);
        params = (LayoutParams)ivTutorialBookmark.getLayoutParams();
        params.leftMargin = position[0] - position_tutorial[0];
        params.topMargin = position[1] - position_tutorial[1];
        params.width = ivBookmark.getWidth();
        params.height = ivBookmark.getHeight();
        ivTutorialBookmark.setLayoutParams(params);

        ivContents.getLocationOnScreen(position);
        params = (LayoutParams)ivTutorialContents.getLayoutParams();
        params.leftMargin = position[0] - position_tutorial[0];
        params.topMargin = position[1] - position_tutorial[1];
        params.width = ivContents.getWidth();
        params.height = ivContents.getHeight();
        ivTutorialContents.setLayoutParams(params);

        ivSettings.getLocationOnScreen(position);
        params = (LayoutParams)ivTutorialSettings.getLayoutParams();
        params.leftMargin = position[0] - position_tutorial[0];
        params.topMargin = position[1] - position_tutorial[1];
        params.width = ivSettings.getWidth();
        params.height = ivSettings.getHeight();
        ivTutorialSettings.setLayoutParams(params);

        // Gives the overlay buttons the same icon choice, tint and background as the real toolbar,
        // so the copies match the icons they cover.
        LibrarySettingsManager settings = getLibrarySettingsManager();
        LightingTheme lighting = LightingTheme.values()[(int) settings.get("lighting_theme")];
        switch (lighting) {
            case Day:
                ivTutorialLighting.setImageResource(R.drawable.ic_brightness_3_black_24px);
                break;
            case Night:
                ivTutorialLighting.setImageResource(R.drawable.ic_wb_sunny_white_24px);
                break;
        }

        int theme;
        if (lighting == LightingTheme.Day)
            theme = (int)settings.get(LibrarySettingsManager.SETTINGS_NAME_THEME_DAY);
        else
            theme = (int)settings.get(LibrarySettingsManager.SETTINGS_NAME_THEME_NIGHT);

        int[] colors = getResources().getIntArray(R.array.readToolbarBack);
        int back = colors[theme];

        colors = getResources().getIntArray(R.array.readToolbarFore);
        int fore = colors[theme];

        ivTutorialLighting.setColorFilter(fore, PorterDuff.Mode.SRC_IN);
        ivTutorialLighting.setBackgroundColor(back);
        ivTutorialBookmark.setColorFilter(fore, PorterDuff.Mode.SRC_IN);
        ivTutorialBookmark.setBackgroundColor(back);
        ivTutorialContents.setColorFilter(fore, PorterDuff.Mode.SRC_IN);
        ivTutorialContents.setBackgroundColor(back);
        ivTutorialSettings.setColorFilter(fore, PorterDuff.Mode.SRC_IN);
        ivTutorialSettings.setBackgroundColor(back);

        // After 100 ms the overlay background is cleared, the hand is placed and the first step
        // begins. Nothing starts if m_activity is null by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (m_activity != null)
                    m_activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            flTutorial.setBackgroundColor(Color.TRANSPARENT);
                            initHand();
                            performNextStep();
                        }
                    });
            }
        }, 100);
    }

    /**
     * Caches the hand's size and rest point on first use. The rest point is horizontally centred
     * in the page and two thirds of the way down it. Example: page width 1080, hand 120 px, page
     * top 56 and height 1744 give x = 480 and y = 56 + 3488/3 = 1218. The pivot is set to the
     * centre so scale changes shrink and grow the hand in place.
     */
    private void initHand() {
        LayoutParams params = (LayoutParams)ivTutorialHand.getLayoutParams();
        if (m_handWidth < 0)
            m_handWidth = ivTutorialHand.getWidth();
        if (m_handHeight < 0)
            m_handHeight = ivTutorialHand.getHeight();
        if (m_handStartX < 0)
            m_handStartX = (m_layoutParamsPage.width - ivTutorialHand.getWidth()) / 2;
        if (m_handStartY < 0)
            m_handStartY = m_layoutParamsPage.topMargin + m_layoutParamsPage.height * 2 / 3;
        params.topMargin = m_handStartY;
        params.leftMargin = m_handStartX;
        params.width = m_handWidth;
        params.height = m_handHeight;
        ivTutorialHand.setLayoutParams(params);
        ivTutorialHand.setPivotX(m_handWidth / 2);
        ivTutorialHand.setPivotY(m_handHeight / 2);
    }

    /**
     * Starts the step that follows the one named by m_step. Along the way it shows the controls
     * after the entry fade, makes the toolbar visible before its guided part if it was hidden, and
     * hides both again before the final fade. The exit case ends by asking the activity to go
     * back.
     */
    private void performNextStep() {
        if (m_canceled)
            return;
        switch (m_step) {
            case start:
                enterTutorial();
                break;
            case enter:
                rlControls.setVisibility(View.VISIBLE);
                guideFlipPagesSwipe();
                break;
            case FlipPagesSwipe:
                guideFlipPagesTap();
                break;
            case FlipPagesTap:
                guideChangeBrightness();
                break;
            case ChangeBrightness:
                if (!isToolbarVisible())
                    rlToolbar.setVisibility(View.VISIBLE);
                enterToolbar();
                break;
            case enterToolbar:
                guideLighting();
                break;
            case Lighting:
                guideBookmark();
                break;
            case Bookmark:
                changeToolbar();
                break;
            case changeToolbar:
                guideContents();
                break;
            case Contents:
                guideSettings();
                break;
            case Settings:
                exitToolbar();
                break;
            case exitToolbar:
                rlControls.setVisibility(View.INVISIBLE);
                if (!isToolbarVisible())
                    rlToolbar.setVisibility(View.INVISIBLE);
                exitTutorial();
                break;
            case exit:
                m_activity.onBackPressed();
                break;
        }
    }

    /**
     * During the hand steps, skip fades the hand and its text out over 10 ms, which ends the
     * current step quickly. Resetting the hand image and scale leaves the next step starting from
     * a clean state. In the other steps, the running animations are cancelled and the exit runs at
     * once.
     */
    private void skip() {
        // In the hand steps the 10 ms fades finish normally, so m_animationListener sees an empty
        // list and moves on to the next step, not to the exit.
        switch (m_step) {
            case FlipPagesSwipe:
            case FlipPagesTap:
            case ChangeBrightness:
                cancelAnimation();
                AnimationSequence seqTutorialHandText = new AnimationSequence(tvTutorialHandText, m_animationListener);
                seqTutorialHandText.addPropertyAnimationAlpha(10, -1, 0);
                m_animationSequences.add(seqTutorialHandText);
                AnimationSequence seqTutorialHand = new AnimationSequence(ivTutorialHand, m_animationListener);
                seqTutorialHand.addPropertyAnimationAlpha(10, -1, 0);
                seqTutorialHand.addPropertyAnimationScale(10, 1, 1);
                seqTutorialHand.addImage(R.drawable.ic_hand);
                m_animationSequences.add(seqTutorialHand);
                startAnimation();
                break;
            default:
                // End callbacks fired by the cancel are held off, and the exit is then run
                // directly.
                boolean canceled = m_canceled;
                m_canceled = true;
                cancelAnimation();
                m_canceled = canceled;
                // Pretending the toolbar exit has already finished makes performNextStep hide the
                // controls and run the final fade.
                m_step = Step.exitToolbar;
                performNextStep();
        }
    }

    /**
     * Fades in the three placeholders and the toolbar text. The text view's sequence runs longest:
     * 1000 ms in, a 1500 ms pause and 1000 ms out, 3500 ms in all. So the step advances after that
     * sequence ends.
     */
    private void enterTutorial() {
        m_step = Step.enter;
        AnimationSequence seqTopToolbar = new AnimationSequence(vTopToolbar, m_animationListener);
        seqTopToolbar.addPropertyAnimationAlpha(1000, 0, 1);
        m_animationSequences.add(seqTopToolbar);
        AnimationSequence seqPage = new AnimationSequence(vPage, m_animationListener);
        seqPage.addPropertyAnimationAlpha(1000, 0, 1);
        m_animationSequences.add(seqPage);
        AnimationSequence seqBottomToolbar = new AnimationSequence(vBottomToolbar, m_animationListener);
        seqBottomToolbar.addPropertyAnimationAlpha(1000, 0, 1);
        m_animationSequences.add(seqBottomToolbar);
        AnimationSequence seqTutorialToolbarText = new AnimationSequence(tvTutorialToolbarText, m_animationListener);
        seqTutorialToolbarText.addPropertyAnimationAlpha(1000, 0, 1);
        seqTutorialToolbarText.addPause(1500);
        seqTutorialToolbarText.addPropertyAnimationAlpha(1000, 1, 0);
        m_animationSequences.add(seqTutorialToolbarText);
        startAnimation();
    }

    /**
     * Fades the whole overlay out over 1000 ms. When it ends, the exit step sends the activity
     * back.
     */
    private void exitTutorial() {
        m_step = Step.exit;
        tvTutorialToolbarText.setText("");
        AnimationSequence flTutorialAnimation = new AnimationSequence(flTutorial, m_animationListener);
        flTutorialAnimation.addPropertyAnimationAlpha(1000, 1, 0);
        m_animationSequences.add(flTutorialAnimation);
        startAnimation();
    }

    /**
     * Fades the top placeholder out while the toolbar text view fades in, then the lighting and
     * bookmark guides follow.
     */
    private void enterToolbar() {
        m_step = Step.enterToolbar;
        tvTutorialToolbarText.setText("");
        AnimationSequence seqTopToolbar = new AnimationSequence(vTopToolbar, m_animationListener);
        seqTopToolbar.addPropertyAnimationAlpha(1000, 1, 0);
        m_animationSequences.add(seqTopToolbar);
        AnimationSequence seqTutorialToolbarText = new AnimationSequence(tvTutorialToolbarText, m_animationListener);
        seqTutorialToolbarText.addPropertyAnimationAlpha(1000, 0, 1);
        m_animationSequences.add(seqTutorialToolbarText);
        startAnimation();
    }

    /**
     * Restores the top placeholder, then fades the bottom one out after a 2000 ms pause. The
     * controls move after a 1000 ms pause to the page's horizontal centre at their current top
     * margin. Example: page width 1080 and controls 400 px wide give x = 340. The contents and
     * settings guides follow.
     */
    private void changeToolbar() {
        m_step = Step.changeToolbar;
        tvTutorialToolbarText.setText("");
        AnimationSequence seqTopToolbar = new AnimationSequence(vTopToolbar, m_animationListener);
        seqTopToolbar.addPropertyAnimationAlpha(1000, 0, 1);
        m_animationSequences.add(seqTopToolbar);
        AnimationSequence seqBottomToolbar = new AnimationSequence(vBottomToolbar, m_animationListener);
        seqBottomToolbar.addPause(2000);
        seqBottomToolbar.addPropertyAnimationAlpha(1000, 1, 0);
        m_animationSequences.add(seqBottomToolbar);
        LayoutParams controlsLayout = (LayoutParams)rlControls.getLayoutParams();
        AnimationSequence seqControls = new AnimationSequence(rlControls, m_animationListener);
        seqControls.addPause(1000);
        seqControls.addPropertyAnimationXY(1000, (m_layoutParamsPage.width - rlControls.getWidth()) / 2, controlsLayout.topMargin);
        m_animationSequences.add(seqControls);
        startAnimation();
    }

    /**
     * Brings the bottom placeholder back and fades the toolbar text out, which ends the toolbar
     * part of the tutorial.
     */
    private void exitToolbar() {
        m_step = Step.exitToolbar;
        tvTutorialToolbarText.setText("");
        AnimationSequence seqBottomToolbar = new AnimationSequence(vBottomToolbar, m_animationListener);
        seqBottomToolbar.addPropertyAnimationAlpha(1000, 0, 1);
        m_animationSequences.add(seqBottomToolbar);
        AnimationSequence seqTutorialToolbarText = new AnimationSequence(tvTutorialToolbarText, m_animationListener);
        seqTutorialToolbarText.addPropertyAnimationAlpha(1000, 1, 0);
        m_animationSequences.add(seqTutorialToolbarText);
        startAnimation();
    }

    /**
     * Acts out two swipes: a left-to-right drag, then a right-to-left one. Each press shrinks the
     * hand by 0.2 and swaps in the pressed image, and both return to the rest point. The drag ends
     * sit half a hand from the left edge and one and a half hands from the right, at mid-page
     * height. Example: width 1080 with a 120 px hand gives x = 60 and x = 900.
     */
    private void guideFlipPagesSwipe() {
        m_step = Step.FlipPagesSwipe;
        int half_hand_width = m_handWidth / 2;
        int three_half_hand_width = m_handWidth * 3 / 2;
        int startPointLeftX = half_hand_width;
        int startPointRightX = m_layoutParamsPage.width - three_half_hand_width;
        int startPointY = m_layoutParamsPage.topMargin + m_layoutParamsPage.height / 2;

        tvTutorialHandText.setText(R.string.tutorial_flip_pages_swipe);
        AnimationSequence seqTutorialHandText = new AnimationSequence(tvTutorialHandText, m_animationListener);
        seqTutorialHandText.addPropertyAnimationAlpha(1000, 0, 1);
        // The 9700 ms pause makes the text total 1000 + 9700 + 1000 = 11700 ms. That equals the
        // sum of the hand's animation and pause durations below, so the two fade out together.
        seqTutorialHandText.addPause(9700);
        seqTutorialHandText.addPropertyAnimationAlpha(1000, 1, 0);
        m_animationSequences.add(seqTutorialHandText);
        AnimationSequence seqTutorialHand = new AnimationSequence(ivTutorialHand, m_animationListener);
        seqTutorialHand.addPropertyAnimationXY(1500, m_handStartX, m_handStartY);
        seqTutorialHand.addPropertyAnimationAlpha(1000, 0, 1);
        seqTutorialHand.addPropertyAnimationXY(800, startPointLeftX, startPointY);
        seqTutorialHand.addPropertyAnimationScaleBy(500, -0.2f, -0.2f);
        seqTutorialHand.addImage(R.drawable.ic_hand_click);
        seqTutorialHand.addPropertyAnimationXY(1000, startPointRightX, startPointY).
                setInterpolator(new AccelerateInterpolator(4));
        seqTutorialHand.addImage(R.drawable.ic_hand);
        seqTutorialHand.addPropertyAnimationScaleBy(500, 0.2f, 0.2f).
                setInterpolator(new DecelerateInterpolator(4));
        seqTutorialHand.addPropertyAnimationXY(800, m_handStartX, m_handStartY).
                setInterpolator(new LinearInterpolator());
        seqTutorialHand.addPause(1000);
        seqTutorialHand.addPropertyAnimationXY(800, startPointRightX, startPointY);
        seqTutorialHand.addPropertyAnimationScaleBy(500, -0.2f, -0.2f);
        seqTutorialHand.addImage(R.drawable.ic_hand_click);
        seqTutorialHand.addPropertyAnimationXY(1000, startPointLeftX, startPointY).
                setInterpolator(new AccelerateInterpolator(4));
        seqTutorialHand.addImage(R.drawable.ic_hand);
        seqTutorialHand.addPropertyAnimationScaleBy(500, 0.2f, 0.2f).
                setInterpolator(new DecelerateInterpolator(4));
        seqTutorialHand.addPropertyAnimationXY(800, m_handStartX, m_handStartY).
                setInterpolator(new LinearInterpolator());
        seqTutorialHand.addPropertyAnimationAlpha(1000, 1, 0);
        m_animationSequences.add(seqTutorialHand);
        startAnimation();
    }

    /**
     * Same path shape as the swipe guide, but with a 200 ms press in place of a drag: a tap near
     * the left edge, then one near the right.
     */
    private void guideFlipPagesTap() {
        m_step = Step.FlipPagesTap;
        int half_hand_width = m_handWidth / 2;
        int three_half_hand_width = m_handWidth * 3 / 2;
        int startPointLeftX = half_hand_width;
        int startPointRightX = m_layoutParamsPage.width - three_half_hand_width;
        int startPointY = m_layoutParamsPage.topMargin + m_layoutParamsPage.height / 2;

        tvTutorialHandText.setText(R.string.tutorial_flip_pages_tap);
        AnimationSequence seqTutorialHandText = new AnimationSequence(tvTutorialHandText, m_animationListener);
        seqTutorialHandText.addPropertyAnimationAlpha(1000, 0, 1);
        // The text's 1000 + 8100 + 1000 = 10100 ms matches the hand's summed durations, 10100 ms.
        seqTutorialHandText.addPause(8100);
        seqTutorialHandText.addPropertyAnimationAlpha(1000, 1, 0);
        m_animationSequences.add(seqTutorialHandText);
        AnimationSequence seqTutorialHand = new AnimationSequence(ivTutorialHand, m_animationListener);
        seqTutorialHand.addPropertyAnimationXY(1500, m_handStartX, m_handStartY);
        seqTutorialHand.addPropertyAnimationAlpha(1000, 0, 1);
        seqTutorialHand.addPropertyAnimationXY(800, startPointLeftX, startPointY);
        seqTutorialHand.addPropertyAnimationScaleBy(500, -0.2f, -0.2f).
                setInterpolator(new AccelerateInterpolator(4));
        seqTutorialHand.addImage(R.drawable.ic_hand_click);
        seqTutorialHand.addPause(200);
        seqTutorialHand.addImage(R.drawable.ic_hand);
        seqTutorialHand.addPropertyAnimationScaleBy(500, 0.2f, 0.2f).
                setInterpolator(new DecelerateInterpolator(4));
        seqTutorialHand.addPropertyAnimationXY(800, m_handStartX, m_handStartY).
                setInterpolator(new LinearInterpolator());
        seqTutorialHand.addPause(1000);
        seqTutorialHand.addPropertyAnimationXY(800, startPointRightX, startPointY);
        seqTutorialHand.addPropertyAnimationScaleBy(500, -0.2f, -0.2f).
                setInterpolator(new AccelerateInterpolator(4));
        seqTutorialHand.addImage(R.drawable.ic_hand_click);
        seqTutorialHand.addPause(200);
        seqTutorialHand.addImage(R.drawable.ic_hand);
        seqTutorialHand.addPropertyAnimationScaleBy(500, 0.2f, 0.2f).
                setInterpolator(new DecelerateInterpolator(4));
        seqTutorialHand.addPropertyAnimationXY(800, m_handStartX, m_handStartY).
                setInterpolator(new LinearInterpolator());
        seqTutorialHand.addPropertyAnimationAlpha(1000, 1, 0);
        m_animationSequences.add(seqTutorialHand);
        startAnimation();
    }

    /**
     * Shows vertical drags two thirds across the page: first bottom to top, then top to bottom.
     * The top end is half a hand below the page top, and the bottom end one and a half hands above
     * the page bottom. Example: top 56, height 1744 and a 120 px hand give y = 116 and y = 1620.
     */
    private void guideChangeBrightness() {
        m_step = Step.ChangeBrightness;
        int half_hand_height = m_handHeight / 2;
        int three_half_hand_height = m_handHeight * 3 / 2;
        int xCoord = m_layoutParamsPage.width * 2 / 3;
        int topYCoord = m_layoutParamsPage.topMargin + half_hand_height;
        int bottomYCoord = m_layoutParamsPage.topMargin + m_layoutParamsPage.height - three_half_hand_height;

        tvTutorialHandText.setText(R.string.tutorial_change_brightness);
        AnimationSequence seqTutorialHandText = new AnimationSequence(tvTutorialHandText, m_animationListener);
        seqTutorialHandText.addPropertyAnimationAlpha(1000, 0, 1);
        // The text's 1000 + 10100 + 1000 = 12100 ms matches the hand's summed durations, 12100 ms.
        seqTutorialHandText.addPause(
                10100 +
                0);
        seqTutorialHandText.addPropertyAnimationAlpha(1000, 1, 0);
        m_animationSequences.add(seqTutorialHandText);
        AnimationSequence seqTutorialHand = new AnimationSequence(ivTutorialHand, m_animationListener);
        seqTutorialHand.addPropertyAnimationXY(1500, m_handStartX, m_handStartY);
        seqTutorialHand.addPropertyAnimationAlpha(1000, 0, 1);
        seqTutorialHand.addPropertyAnimationXY(800, xCoord, bottomYCoord);
        seqTutorialHand.addPropertyAnimationScaleBy(500, -0.2f, -0.2f);
        seqTutorialHand.addImage(R.drawable.ic_hand_click);
        seqTutorialHand.addPropertyAnimationXY(1000, xCoord, topYCoord);
        seqTutorialHand.addImage(R.drawable.ic_hand);
        seqTutorialHand.addPropertyAnimationScaleBy(500, 0.2f, 0.2f);
        seqTutorialHand.addPropertyAnimationXY(1000, m_handStartX, m_handStartY);
        seqTutorialHand.addPause(1000);
        seqTutorialHand.addPropertyAnimationXY(1000, xCoord, topYCoord);
        seqTutorialHand.addPropertyAnimationScaleBy(500, -0.2f, -0.2f);
        seqTutorialHand.addImage(R.drawable.ic_hand_click);
        seqTutorialHand.addPropertyAnimationXY(1000, xCoord, bottomYCoord);
        seqTutorialHand.addImage(R.drawable.ic_hand);
        seqTutorialHand.addPropertyAnimationScaleBy(500, 0.2f, 0.2f);
        seqTutorialHand.addPropertyAnimationXY(800, m_handStartX, m_handStartY);
        seqTutorialHand.addPropertyAnimationAlpha(1000, 1, 0);
        m_animationSequences.add(seqTutorialHand);
        startAnimation();
    }

    /**
     * The four button guides differ only in step, overlay button and text. All of them share
     * guideButton.
     */
    private void guideLighting() {
        m_step = Step.Lighting;
        guideButton(ivTutorialLighting, R.string.tutorial_lighting);
    }

    private void guideBookmark() {
        m_step = Step.Bookmark;
        guideButton(ivTutorialBookmark, R.string.tutorial_bookmark);
    }

    private void guideContents() {
        m_step = Step.Contents;
        guideButton(ivTutorialContents, R.string.tutorial_contents);
    }

    private void guideSettings() {
        m_step = Step.Settings;
        guideButton(ivTutorialSettings, R.string.tutorial_settings);
    }

    /**
     * Moves the button copy from its spot to a point centred on the toolbar text. The target lies
     * one and a half button heights above the text if the button sits above it, or below the text
     * otherwise. At the same time the button is scaled to 3x. Example: text at left 100, width
     * 400, top 500, and a 48 px button at (20, 40) give a target of (300, 428), a shift of (256,
     * 364).
     */
    private void guideButton(ImageView view, int resource) {
        tvTutorialToolbarText.setText(resource);
        m_animations.clear();

        int x1 = tvTutorialToolbarText.getLeft();
        int y1 = tvTutorialToolbarText.getTop();
        int y2 = tvTutorialToolbarText.getBottom();
        int w1 = tvTutorialToolbarText.getWidth();

        int x2 = view.getLeft();
        int y3 = view.getTop();
        int width = view.getWidth();
        int height = view.getHeight();

        int dis = height * 3 / 2;
        int xEnd = x1 + w1 / 2;
        int yEnd = y3 < y1 ? y1 - dis : y2 + dis;
        float startX = 0;
        float endX = xEnd - (x2 + width / 2);
        float startY = 0;
        float endY = yEnd - (y3 + height / 2);
        TranslateAnimation aTransl = new TranslateAnimation(startX, endX, startY, endY);

        float startScale = 1;
        float endScale = 3;
        float starXScale = startScale;
        float endXScale = endScale;
        float startYScale = startScale;
        float endYScale = endScale;
        float pivotXScale = width / 2;
        float pivotYScale = height / 2;
        ScaleAnimation aScale = new ScaleAnimation(starXScale, endXScale, startYScale, endYScale, pivotXScale, pivotYScale);

        AnimationSet aSet = new AnimationSet(true);
        aSet.addAnimation(aScale);
        aSet.addAnimation(aTransl);
        aSet.setDuration(4000);
        aSet.setFillAfter(false);
        // With CycleInterpolator(0.5) each animation rises to its end values at 2000 ms and
        // returns to its start by 4000 ms. So the button goes out and comes back while the text
        // fades in and back out. With fillAfter false, nothing stays altered afterwards.
        aSet.setInterpolator(new CycleInterpolator(0.5f));
        // Only the button's set has the listener, so the step advances when the button returns.
        // The text fade runs for the same 4000 ms.
        aSet.setAnimationListener(m_animListener);
        m_animations.add(aSet);

        view.startAnimation(aSet);

        AlphaAnimation aAlpha = new AlphaAnimation(0, 1);
        aAlpha.setDuration(4000);
        aAlpha.setFillAfter(false);
        aAlpha.setInterpolator(new CycleInterpolator(0.5f));
        m_animations.add(aAlpha);
        tvTutorialToolbarText.startAnimation(aAlpha);
    }

    /**
     * Starts every sequence queued for the current step at the same moment. Delays within a step
     * come only from each sequence's own pauses.
     */
    private void startAnimation() {
        for (AnimationSequence animation : m_animationSequences)
            animation.start();
    }

    /**
     * Always takes the first element rather than iterating. A list changed by end callbacks during
     * cancel() then cannot break the loop, and each element is removed even if its callback did
     * not remove it.
     */
    private void cancelAnimation() {
        while (m_animations.size() > 0) {
            Animation a = m_animations.get(0);
            a.cancel();
            m_animations.remove(a);
        }
        while (m_animationSequences.size() > 0) {
            AnimationSequence a = m_animationSequences.get(0);
            a.cancel();
            m_animationSequences.remove(a);
        }
    }
}
