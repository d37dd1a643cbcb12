/*
 * Draws a libGDX lock screen: a background, a clock frame with hours, minutes and date, a plate
 * counting missed calls and messages, and in swipe mode phone and camera icons whose arrow must be
 * dragged across to launch the app. create only registers a screen-on receiver and an input
 * forwarder. render skips its first frame, runs init on the second and draws from the third on. A
 * screen-on broadcast sets needUpdate, and render then rebuilds the layout. The clock frame sprite
 * is the anchor that the notification plate and clock text are placed from, so the frame must be
 * laid out first.
 */
package com.talbevio.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.talbevio.Utils;
import com.talbevio.graphics.components.Button;
import com.talbevio.graphics.components.MTexture;
import com.talbevio.graphics.components.Sprite;
import com.talbevio.graphics.components.Text;
import com.talbevio.graphics.components.Widget;
import com.talbevio.graphics.system.ScreenScaleHelper;
import com.talbevio.launcher.Launcher;
import com.talbevio.settings.Settings;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

public class LockScreenAdapter extends ApplicationAdapter {
    /**
     * Pixel sizes for the clock digits, the date line and the notification counts, taken from the
     * scaled heights of the frame and plate textures.
     */
    int fontSizeClock;
    int fontSizeDate;
    int fontSizePlates;
    /**
     * Built lazily on first use and then reused for every font size, so the locale in force at
     * that first call picks the font file.
     */
    FileHandle unicodeHandle;
    FileHandle candyFontHandle;
    /**
     * mFont draws the clock digits and colon, mFontTime the date line, mFontPlates the missed
     * counts and mPhoneCameraFont the swipe hints.
     */
    BitmapFont mFont;
    BitmapFont mFontTime;
    BitmapFont mFontPlates;
    BitmapFont mPhoneCameraFont;

    Sprite sprClockFrame;
    Sprite sprNotificationBg;
    Sprite sprNotificationCalls;
    Sprite sprNotificationSMS;
    Text sprTextNotificationCalls;
    Text sprTextNotificationSMS;

    Text mClockDotsText;
    Text mClockHoursText;
    Text mClockMinsText;
    Text mClockDateText;

    Text mTextPhone;
    Text mTextCamera;

    MTexture mtxtrNotificationCalls;
    MTexture mtxtrNotificationSMS;

    Sprite mArrowLeft;
    Sprite mArrowRight;

    Button mPhoneIcon;
    Button mCameraIcon;

    MTexture mBackground;
    MTexture mClockBg;
    MTexture mNotificationBg;

    private Rect mBackgroundDstRect;
    int mBackgroundDstX;
    int mBackgroundDstY;
    private Rect mBackgroundSrcRect;

    MTexture leftArrowTexture;
    MTexture rightArrowTexture;

    MTexture phoneTexture;
    MTexture cameraTexture;
    MTexture cameraActiveTexture;
    MTexture phoneActiveTexture;

    /**
     * Top edge of the clock frame, in libGDX's bottom-up coordinates.
     */
    float frameY;
    /**
     * Gap between the two arrows' rest positions; a drag must go farther than this to launch phone
     * or camera.
     */
    private float mSwipeDistance;
    /**
     * The icon handlers set one of these flags and clear the other, so a tap selects which swipe
     * is awaited.
     */
    boolean mWaitCameraSwipe = false;
    boolean mWaitPhoneSwipe = false;
    float mClockBgHeight;
    float mLeftArrowPosX;
    float mRightArrowPosX;
    /**
     * X where the current touch began; drag distances are measured from it.
     */
    float mStartTouchSwipePosX;
    /**
     * Baseline height of the hint texts above the bottom edge; also the line that divides the
     * swipe area from the rest of the screen.
     */
    private float cameraTextY;

    boolean showNotifications = false;
    /**
     * Makes the first drawn frame notify the manager and hide the nav bar only once.
     */
    private boolean initedCalled;

    /**
     * Real display size including system bars; when landscape is not available the shorter side is
     * kept as the width.
     */
    int screen_width;
    int screen_height;

    SpriteBatch batch;
    /**
     * While false, render draws only the background; clock, notifications and swipe controls need
     * it true.
     */
    boolean mUpdated;
    TurnOffReceiver receiver;

    /**
     * Set by render right after init; until then the touch handlers consume every event and do
     * nothing else.
     */
    boolean mInited;
    /**
     * Lets the first render call only clear the screen, so init runs on the second frame.
     */
    boolean mFirstRender = true;
    private OrthographicCamera mCamera;

    public static final String TAG = "lockscreen_adapter";
    /**
     * Written from the receiver's broadcast and read and cleared in render.
     */
    private boolean needUpdate;

    /**
     * Only records the request; the rebuild itself waits for render.
     */
    private void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    /**
     * SETTINGS is chosen when a new pattern is needed; otherwise the stored lock setting picks
     * SWIPE (0) or PATTERN (1).
     */
    public enum UIType {
        SWIPE, PATTERN, SETTINGS
    }

    UIType mUIType;

    @Override
    public void create() {
        // Only screen-on is listened for; the receiver does not rebuild anything itself but flags
        // render to do it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        receiver = new TurnOffReceiver(this);
        getContext().registerReceiver(receiver, filter);
        // Forwards libGDX touch callbacks to the adapter and drops the button argument; the
        // returned value tells libGDX whether the event was consumed.
        class MyInputAdapter extends InputAdapter {
            LockScreenAdapter adapter;

            MyInputAdapter(LockScreenAdapter adapter) {
                this.adapter = adapter;
            }

            public boolean touchDown(int x, int y, int pointer, int button) {
                return adapter.touchDown(x, y, pointer);
            }

            public boolean touchDragged(int x, int y, int pointer) {
                return adapter.touchMove(x, y, pointer);
            }

            public boolean touchUp(int x, int y, int pointer, int button) {
                return adapter.touchUp(x, y, pointer);
            }
        }
        Gdx.input.setInputProcessor(new MyInputAdapter(this));

    }

    @Override
    public void dispose() {
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
        }
    }

    /**
     * Called from render, so the GL context exists when fonts and textures are built. The order
     * matters: the screen size feeds the camera and layout, the clock frame must exist before the
     * plate and clock text that are placed from it, and the phone hints use fontSizeDate set by
     * the clock frame.
     */
    protected void init() {
        Log.i(TAG, "LockAdapter init");
        if(Settings.isNeedNewPattern(getContext())){
            mUIType = UIType.SETTINGS;
        }else{
            switch (Settings.getLockSreen(getContext())) {
                case 0:
                    mUIType = UIType.SWIPE;
                    break;
                case 1:
                    mUIType = UIType.PATTERN;
                    break;
            }
        }
        // The batch is created here and not in create, so it too waits for the second frame.
        batch = new SpriteBatch();
        initScreenSize();
        mCamera = new OrthographicCamera();

        Log.i(TAG, "init resize " + Gdx.graphics.getWidth() + " " + Gdx.graphics.getHeight());

        initGdxCamera();
        initBackground();
        initClockFrame();
        initNotificationsBg();
        initClockText();
        initPhoneCamera();
        updatePhoneCamera();
    }

    /**
     * When the computed width differs from the libGDX surface width the camera uses the computed
     * size, else the surface size. Example: surface 1920x1080, real size 1080x1920 with landscape
     * not available gives screen_width 1080, which differs from 1920, so the ortho view is
     * 1080x1920.
     */
    private void initGdxCamera() {
        if (screen_width != Gdx.graphics.getWidth()) {
            if (mCamera != null) {
                mCamera.viewportWidth = screen_width;
                mCamera.viewportHeight = screen_height;
                mCamera.setToOrtho(false, screen_width, screen_height);
            }
        } else {
            if (mCamera != null) {
                mCamera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            }
        }
    }

    /**
     * Rebuilds size, background, fonts and positions after a screen-on; the camera is left as it
     * is.
     */
    public void updateScreen() {
        Log.i(TAG, "adapter updateScreen");
        initScreenSize();
        initBackground();
        updateClockFrame();
        initClockText();
        updateNotificationsBg();
        updatePhoneCamera();
    }

    private void initScreenSize() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // The metrics are read only for the log line.
        final DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        Point size = new Point();
        display.getRealSize(size);
        screen_width = size.x;
        screen_height = size.y;
        // Example: a real size of 2340x1080 with landscape not available swaps to 1080x2340, so
        // portrait layout math holds.
        if (!ScreenScaleHelper.getInstance().landscapeAvail()) {
            if (size.y > size.x) {
                screen_width = size.x;
                screen_height = size.y;
            } else {
                screen_width = size.y;
                screen_height = size.x;
            }
        }
        Log.i(TAG, "lock windowMng size " + size.x + " " + size.y + " our size " + screen_width + " " + screen_height + " " + metrics.heightPixels + " gdx.height=" + Gdx.graphics.getHeight());
    }

    /**
     * Picks the portrait or landscape image; for any other orientation value the previous texture
     * stays.
     */
    private void initBackground() {
        switch (getCurOrientation()) {
            case Configuration.ORIENTATION_PORTRAIT:
                mBackground = LockScreenCash.getTexture("lockscreen/bg_sleep1.jpg");
                break;
            case Configuration.ORIENTATION_LANDSCAPE:

                mBackground = LockScreenCash.getTexture("lockscreen/bg_sleep1_landscape.jpg");
                break;
        }
    }

    private void initClockFrame() {
        mClockBg = LockScreenCash.getTexture("lockscreen/fr_date_time.png");
        updateClockFrame();
    }

    /**
     * Font sizes follow the frame's scaled height: 200 pixels gives a clock font of 100 and a date
     * font of 50. The frame's top sits 10% of its own height below the screen top, e.g. 1920 - 0.1
     * * 200 = 1900. In landscape with PATTERN it moves down another half height and centers at a
     * quarter of the width instead of the middle.
     */
    private void updateClockFrame() {
        fontSizeClock = (int) (0.5F * mClockBg.getScaledHeight());
        initFontForClockTime(fontSizeClock);
        fontSizeDate = (int) (0.25F * mClockBg.getScaledHeight());
        initFontForClockDate(fontSizeDate);
        Log.i(TAG, "fontSizeClock size " + fontSizeClock + " wtht scale=" + (int) (0.5F * mClockBg.getHeight()));
        Log.i(TAG, "fontSizeDate size " + fontSizeDate + " wtht scale=" + (int) (0.25F * mClockBg.getHeight()));
        sprClockFrame = new Sprite(mClockBg);
        frameY = screen_height - 0.1F * sprClockFrame.getHeight();
        if (getCurOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            if (mUIType == UIType.PATTERN) {
                frameY -= sprClockFrame.getHeight() / 2;
                sprClockFrame.setPosition(screen_width / 4, frameY);
                sprClockFrame.setAlignH(Widget.AlignHorizontal.Middle);
                sprClockFrame.setAlignV(Widget.AlignVertical.Top);
            } else {
                sprClockFrame.setPosition(screen_width / 2, frameY);
                sprClockFrame.setAlignH(Widget.AlignHorizontal.Middle);
                sprClockFrame.setAlignV(Widget.AlignVertical.Top);
            }
        } else {
            sprClockFrame.setPosition(screen_width / 2, frameY);
            sprClockFrame.setAlignH(Widget.AlignHorizontal.Middle);
            sprClockFrame.setAlignV(Widget.AlignVertical.Top);
        }
        Log.i(TAG, "clock frame " + mClockBg.getWidth() + " " + mClockBg.getHeight());
        Log.i(TAG, "clock frame sfter scale " + sprClockFrame.getWidth() + " " + sprClockFrame.getHeight());
    }

    /**
     * Call and SMS icons are loaded only outside SETTINGS, matching updateNotificationsBg, which
     * uses them only then.
     */
    private void initNotificationsBg() {
        mNotificationBg = LockScreenCash.getTexture("lockscreen/callout_notification.png");
        if (mUIType != UIType.SETTINGS) {
            mtxtrNotificationCalls = LockScreenCash.getTexture("lockscreen/ico_notification_call.png");
            mtxtrNotificationSMS = LockScreenCash.getTexture("lockscreen/ico_notification_messages.png");
        }
        updateNotificationsBg();
    }

    private void updateNotificationsBg() {
        // Integer division: a plate of scaled height 160 gives a count font of 40.
        fontSizePlates = mNotificationBg.getScaledHeight() / 4;
        initFontForNotifications(fontSizePlates);
        if (mUIType != UIType.SETTINGS) {
            sprNotificationBg = new Sprite(mNotificationBg);
            sprNotificationCalls = new Sprite(mtxtrNotificationCalls);
            sprNotificationSMS = new Sprite(mtxtrNotificationSMS);
            // The plate is hung from the clock frame's position, so the frame has to be laid out
            // before this call.
            sprNotificationBg.setPosition(sprClockFrame.getX() + sprClockFrame.getWidth() / 2, sprClockFrame.getY());
            sprNotificationBg.setAlignH(Widget.AlignHorizontal.Middle);
            sprNotificationBg.setAlignV(Widget.AlignVertical.Top);
            updateNotifications(); //if coundown of notifications is 0 we don't show both
        }
    }

    /**
     * The handle is cached, so a later locale change does not switch the font file.
     */
    private void initCandyFontHandle() {
        if (candyFontHandle == null) {
            candyFontHandle = Gdx.files.internal(LockScreenFontHelper.getCandyFontName(true, getLocale()));
        }
    }

    private void initUnicodeFontHandle() {
        if (unicodeHandle == null) {
            unicodeHandle = Gdx.files.internal(LockScreenFontHelper.getUnicodeFont(getLocale()));
        }
    }

    /**
     * Only digits and the colon are requested for the clock font; the draw color is then reset to
     * white.
     */
    private void initFontForClockTime(int size) {
        initCandyFontHandle();
        Color color = new Color(255f / 255f, 1f / 255f, 117f / 255f, 1f);
        mFont = LockScreenCash.getBitmapFont(candyFontHandle, size, "0123456789:", 5, color);
        mFont.setColor(1, 1, 1, 1);
    }

    /**
     * The date, hint and count fonts all share the single unicode handle and differ only in size.
     */
    private void initFontForClockDate(int size) {
        initUnicodeFontHandle();
        mFontTime = LockScreenCash.getBitmapFont(unicodeHandle, size, getFullStringForFont());
    }

    private void initFontForCameraPhone(int size) {
        initUnicodeFontHandle();
        mPhoneCameraFont = LockScreenCash.getBitmapFont(unicodeHandle, size, getFullStringForFont());
    }

    private void initFontForNotifications(int size) {
        initUnicodeFontHandle();
        mFontPlates = LockScreenCash.getBitmapFont(unicodeHandle, size, getFullStringForFont());
    }

    public String getFullStringForFont() {
        return null;
    }

    /**
     * Icon and arrow textures are loaded only for SWIPE; other types never build swipe controls.
     */
    private void initPhoneCamera() {
        if (mUIType == UIType.SWIPE) {
            phoneTexture = LockScreenCash.getTexture("lockscreen/ico_phone.png");
            phoneActiveTexture = LockScreenCash.getTexture("lockscreen/ico_phone_active.png");
            cameraTexture = LockScreenCash.getTexture("lockscreen/ico_camera.png");
            cameraActiveTexture = LockScreenCash.getTexture("lockscreen/ico_camera_active.png");
            rightArrowTexture = LockScreenCash.getTexture("lockscreen/ico_arrow_left.png");
            leftArrowTexture = LockScreenCash.getTexture("lockscreen/ico_arrow_right.png");
            updatePhoneCamera();
        }
    }

    /**
     * Rebuilds all swipe controls from the current size. The hint font is 70% of the date font,
     * e.g. 50 gives 35. Tapping the phone icon awaits a phone swipe and clears camera mode; the
     * camera icon does the reverse. On tablets the phone icon is hidden.
     */
    private void updatePhoneCamera() {
        if (mUIType == UIType.SWIPE) {
            initFontForCameraPhone((int) (fontSizeDate * 0.7F));
            String phonetxt = Utils.getResString("lock_screen_phone_hint");
            mTextPhone = new Text(mPhoneCameraFont, phonetxt);
            mPhoneIcon = new Button(phoneTexture, phoneActiveTexture, Button.ButtonMode.TURNON_ONLY);
            mPhoneIcon.setHandler(new Callable<Void>() {
                @Override
                public Void call() {
                    cameraMode(false);
                    phoneMode(true);
                    return null;
                }
            });
            if (ScreenScaleHelper.getInstance().isTablet()) {
                mPhoneIcon.setVisible(false);
            }

            String cameratxt = Utils.getResString("lock_screen_camera_hint");
            mTextCamera = new Text(mPhoneCameraFont, cameratxt);
            mCameraIcon = new Button(cameraTexture, cameraActiveTexture, Button.ButtonMode.TURNON_ONLY);
            mCameraIcon.setHandler(new Callable<Void>() {
                @Override
                public Void call() {
                    cameraMode(true);
                    phoneMode(false);
                    return null;
                }
            });
            // Layout example: surface height 1920 gives 192, nav bar 126, so bottom_Y is 192.
            // Width 1080 puts the phone at x 192 and the camera at 888; with a 100 wide icon the
            // arrows rest at 292 and 788, so mSwipeDistance is 496.
            float shiftArrow = mCameraIcon.getRealWidth();
            float navigateBarHeight = LockScreenUtils.getNavigationBarHeight();
            // The icon row sits at least as high as the navigation bar, so the bar does not cover
            // it.
            float bottom_Y = Math.max(Gdx.graphics.getHeight() * 0.1F, navigateBarHeight);
            float phoneX = bottom_Y;
            float camX = screen_width - phoneX;

            mLeftArrowPosX = phoneX + shiftArrow;
            mRightArrowPosX = camX - shiftArrow;
            mSwipeDistance = mRightArrowPosX - mLeftArrowPosX;
            mArrowRight = new Sprite(rightArrowTexture);
            mArrowRight.setPosition(mRightArrowPosX, bottom_Y);
            mArrowRight.setAlignH(Widget.AlignHorizontal.Middle);
            mArrowRight.setAlignV(Widget.AlignVertical.Center);
            mArrowRight.setVisible(false);

            mArrowLeft = new Sprite(leftArrowTexture);
            mArrowLeft.setPosition(mLeftArrowPosX, bottom_Y);
            mArrowLeft.setAlignH(Widget.AlignHorizontal.Middle);
            mArrowLeft.setAlignV(Widget.AlignVertical.Center);
            mArrowLeft.setVisible(false);
            // Both hints share one spot one line above the icon row; the mode methods keep only
            // one of them visible.
            cameraTextY = mPhoneCameraFont.getLineHeight() + bottom_Y;
            mTextCamera.setPosition(screen_width / 2, cameraTextY);
            mTextCamera.setAlignH(Widget.AlignHorizontal.Middle);
            mTextCamera.setAlignV(Widget.AlignVertical.Bottom);
            mTextCamera.setColor(1, 1, 1, 1);
            mTextCamera.setVisible(false);

            mTextPhone.setPosition(screen_width / 2, cameraTextY);
            mTextPhone.setAlignH(Widget.AlignHorizontal.Middle);
            mTextPhone.setAlignV(Widget.AlignVertical.Bottom);
            mTextPhone.setColor(1, 1, 1, 1);
            mTextPhone.setVisible(false);

            mPhoneIcon.setPosition(phoneX, bottom_Y);
            mPhoneIcon.setAlignH(Widget.AlignHorizontal.Middle);
            mPhoneIcon.setAlignV(Widget.AlignVertical.Center);

            mCameraIcon.setPosition(camX, bottom_Y);
            mCameraIcon.setAlignH(Widget.AlignHorizontal.Middle);
            mCameraIcon.setAlignV(Widget.AlignVertical.Center);

            mCameraIcon.setTouchScaleX(3f);
            mCameraIcon.setTouchScaleY(2f);
            mPhoneIcon.setTouchScaleX(3f);
            mPhoneIcon.setTouchScaleY(2f);
        }
    }

    /**
     * Enters or leaves waiting for a camera swipe; leaving resets the button to IDLE, and the
     * arrow and hint follow the flag. Also called after a completed swipe.
     */
    void cameraMode(boolean mode) {
        mWaitCameraSwipe = mode;
        if (!mode) {
            mCameraIcon.setState(Button.ButtonState.IDLE);
        }
        mArrowRight.setVisible(mWaitCameraSwipe);
        mTextCamera.setVisible(mWaitCameraSwipe);
    }

    /**
     * Same as cameraMode for the phone side, using the left arrow and phone hint.
     */
    void phoneMode(boolean mode) {
        mWaitPhoneSwipe = mode;
        if (!mode) {
            mPhoneIcon.setState(Button.ButtonState.IDLE);
        }
        mArrowLeft.setVisible(mWaitPhoneSwipe);
        mTextPhone.setVisible(mWaitPhoneSwipe);
    }

    /**
     * The colon is centered in the frame at its vertical middle; hours and minutes start empty and
     * are filled by resetClockText. Needs mFont and sprClockFrame from updateClockFrame.
     */
    private void initClockText() {
        mClockDotsText = new Text(mFont,
                ":",
                sprClockFrame.getX() + sprClockFrame.getWidth() / 2 - mFont.getBounds(":").width / 2,
                sprClockFrame.getY() + sprClockFrame.getHeight() / 2);

        mClockHoursText = new Text(mFont);
        mClockMinsText = new Text(mFont);

        mClockDateText = new Text(mFontTime);
        mClockDateText.setColor(255f / 255f, 1f / 255f, 117f / 255f, 1f);
    }

    /**
     * Lays out one row on the plate: call icon, call count, gap, SMS icon, SMS count, centered
     * horizontally, with its center at 38% of plate height. Each count starts one icon width plus
     * a third of its own width after its icon. Example: icons 40, counts 30, plate 300 wide gives
     * a gap of 20.1 and a row of 30 + 50 + 20.1 + 50 + 30 = 180.1, starting 90.05 left of the
     * plate's center.
     */
    private void updateNotifications() {
        int countCalls = LockScreenNotifications.getInstance().getCountMissedCalls();
        int countSms = LockScreenNotifications.getInstance().getCountMissedSms();
        // The plate shows only while a call or message is counted.
        showNotifications = countCalls > 0 || countSms > 0;

        if (showNotifications) {
            sprTextNotificationCalls = new Text(mFontPlates, String.valueOf(countCalls));
            sprTextNotificationCalls.setColor(255f / 255f, 1f / 255f, 117f / 255f, 1f);
            sprTextNotificationSMS = new Text(mFontPlates, String.valueOf(countSms));
            sprTextNotificationSMS.setColor(255f / 255f, 1f / 255f, 117f / 255f, 1f);

            float notifYCenter = sprNotificationBg.getY() + 0.38F * sprNotificationBg.getHeight();
            float spaceBeweenNotes = 0.067F * sprNotificationBg.getWidth();
            float notifCallCountStartX = sprNotificationCalls.getWidth() + sprTextNotificationCalls.getWidth() / 3;
            float notifSmsCountStartX = sprNotificationSMS.getWidth() + sprTextNotificationSMS.getWidth() / 3;
            float notificWidth = sprTextNotificationCalls.getWidth() + notifCallCountStartX
                    + spaceBeweenNotes + notifSmsCountStartX + sprTextNotificationSMS.getWidth();
            float notifStartX = sprNotificationBg.getX() + sprNotificationBg.getWidth() / 2 - notificWidth / 2;

            sprNotificationCalls.setPosition(notifStartX, notifYCenter);
            sprNotificationCalls.setAlignV(Widget.AlignVertical.Center);
            sprTextNotificationCalls.setPosition(sprNotificationCalls.getX() + notifCallCountStartX, notifYCenter - sprTextNotificationCalls.getHeight() / 3);
            sprTextNotificationCalls.setAlignV(Widget.AlignVertical.Center);
            sprNotificationSMS.setPosition(sprTextNotificationCalls.getX() + sprTextNotificationCalls.getWidth() + spaceBeweenNotes, notifYCenter);
            sprNotificationSMS.setAlignV(Widget.AlignVertical.Center);
            sprTextNotificationSMS.setPosition(sprNotificationSMS.getX() + notifSmsCountStartX, notifYCenter - sprTextNotificationSMS.getHeight() / 3);
            sprTextNotificationSMS.setAlignV(Widget.AlignVertical.Center);
        }
    }

    /**
     * Runs every drawn frame. Hours and minutes use 24-hour fields in the default locale, the date
     * the lock screen locale. A text is repositioned only when setmString returns true. Hours end
     * a twelfth of the colon width left of the colon; minutes start one full colon width right of
     * it; the date is centered below, about twice its height down.
     */
    private void resetClockText() {
        Date date = new Date();
        Calendar.getInstance(getLocale());
        SimpleDateFormat sdfTime1 = new SimpleDateFormat("HH");
        SimpleDateFormat sdfTime2 = new SimpleDateFormat("mm");
        SimpleDateFormat sdfDate = new SimpleDateFormat("EEE d MMMM", getLocale());
        String currentHours = sdfTime1.format(date);
        String currentMins = sdfTime2.format(date);
        String currentDate = sdfDate.format(date);

        float frameCenterY = sprClockFrame.getY() + sprClockFrame.getHeight() / 2 - mClockDotsText.getWidth() / 4;
        if (mClockHoursText.setmString(currentHours)) {
            BitmapFont.TextBounds textBound = mClockHoursText.getmFont().getBounds(currentHours);
            mClockHoursText.setPosition(mClockDotsText.getX() - textBound.width - mClockDotsText.getWidth() / 12,
                    frameCenterY);
        }

        if (mClockMinsText.setmString(currentMins)) {
            mClockMinsText.setPosition(mClockDotsText.getX() + 12 * mClockDotsText.getWidth() / 12,
                    frameCenterY);
        }
        if (mClockDateText.setmString(currentDate)) {
            BitmapFont.TextBounds dateTextBound = mClockDateText.getmFont().getBounds(currentDate);
            mClockDateText.setPosition(sprClockFrame.getX() + sprClockFrame.getWidth() / 2 - dateTextBound.width / 2, frameCenterY - dateTextBound.height * 2 + mClockDotsText.getWidth() / 4);
        }
    }

    /**
     * The colon is drawn only on even seconds, so it blinks: shown one second, hidden the next.
     */
    private void renderClock() {
        if (mUIType != UIType.SETTINGS) {

            resetClockText();
            sprClockFrame.render(batch);

            mClockHoursText.render(batch);
            mClockMinsText.render(batch);
            mClockDateText.render(batch);
            if (Calendar.getInstance().get(Calendar.SECOND) % 2 == 0) {
                mClockDotsText.render(batch);
            }
        }
    }

    /**
     * Counts are re-read only while the activity reports a resume after pause; otherwise the last
     * layout is drawn.
     */
    private void renderNotifications() {
        if (mUIType != UIType.SETTINGS) {
            if (LockScreenActivity.getInstance() != null &&
                    LockScreenActivity.getInstance().isResumeAfterPause()) {
                updateNotifications();
            }

            if (showNotifications) {
                sprNotificationBg.render(batch);
                sprNotificationCalls.render(batch);
                sprTextNotificationCalls.render(batch);
                sprNotificationSMS.render(batch);
                sprTextNotificationSMS.render(batch);
            }
        }
    }

    @Override
    public void render() {
        // Checked on the render thread, so the rebuild creates its fonts and textures on the
        // thread that owns the GL context. A request made before init waits until init has run.
        if (needUpdate && mInited) {
            needUpdate = false;
            updateScreen();
        }
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Frame one only clears, frame two clears and runs init, every later frame draws.
        if (mFirstRender) {
            mFirstRender = false;
        } else if (!mInited) {
            init();
            mInited = true;
        } else {
            // The first drawing frame tells the manager the lock screen is ready and hides the
            // navigation bar.
            if (!initedCalled) {
                initedCalled = true;
                LockScreenManager.getInstance(null).onScreenLockInited();
                if (LockScreenActivity.getInstance() != null) {
                    LockScreenActivity.getInstance().hideNavBar();
                }
            }
            batch.begin();
            batch.setColor(1, 1, 1, 1);
            // The background is stretched to the full screen size whatever the texture's aspect.
            batch.draw(mBackground, 0, 0, screen_width, screen_height);
            if (mUpdated) {
                renderClock();
                renderNotifications();

                switch (mUIType) {
                    case SWIPE:
                        mCameraIcon.render(batch);
                        mPhoneIcon.render(batch);
                        mArrowLeft.render(batch);
                        mArrowRight.render(batch);
                        mTextPhone.render(batch);
                        mTextCamera.render(batch);
                        break;
                    case PATTERN:
                    case SETTINGS:
                        break;
                }
            }
            batch.end();
            // The projection set after end takes effect from the next begin, so each frame draws
            // with the previous frame's camera.
            mCamera.update();
            batch.setProjectionMatrix(mCamera.combined);
        }
    }

    /**
     * Touch y is top-down while cameraTextY is bottom-up, so this is true above the hint line.
     * Example: height 1920, cameraTextY 242 gives true for y below 1678, i.e. outside the icon
     * area.
     */
    private boolean onTouchZone(float x, float y){
        return y < Gdx.graphics.getHeight() - cameraTextY;
    }
    /**
     * Both icons see every touch and may fire their handlers. The start x is stored for touchMove.
     * True is returned only for a touch in the bottom area while a swipe is awaited.
     */
    public boolean touchDown(float x, float y, int pointer) {
        if (!mInited) return true;

        switch (mUIType) {
            case PATTERN:
            case SETTINGS:
                return false;
            case SWIPE:
                if(mPhoneIcon != null) {
                    mPhoneIcon.touchDown(x, y);
                }
                if (mCameraIcon != null) {
                    mCameraIcon.touchDown(x, y);
                }
                mStartTouchSwipePosX = x;
                mStartTouchSwipePosX = x;
                if (!onTouchZone(x, y) && (mWaitCameraSwipe || mWaitPhoneSwipe))
                    return true;
                return false;
        }
        return false;
    }

    /**
     * The phone arrow follows a drag to the right and the camera arrow a drag to the left; a
     * backward drag is clamped to 0 so the arrow never passes its rest spot. Example: distance
     * 496, start at 200, drag to 700 gives 500, which exceeds 496, so the phone starts, the arrow
     * snaps back and phone mode ends.
     */
    public boolean touchMove(float x, float y, int pointer) {
        if (!mInited) return true;
        switch (mUIType) {
            case PATTERN:
            case SETTINGS:
                return false;
            case SWIPE:
                if (onTouchZone(x, y)) return false;
                if (mWaitPhoneSwipe) {
                    float touch_shift = x - mStartTouchSwipePosX;
                    if (touch_shift < 0) {
                        touch_shift = 0;
                    }
                    mArrowLeft.setX(mLeftArrowPosX + touch_shift);
                    if (touch_shift > mSwipeDistance) {
                        startPhone();
                        mArrowLeft.setX(mLeftArrowPosX);
                        phoneMode(false);
                    }
                    return true;
                }
                if (mWaitCameraSwipe) {
                    float touch_shift = mStartTouchSwipePosX - x;
                    if (touch_shift < 0) {
                        touch_shift = 0;
                    }
                    mArrowRight.setX(mRightArrowPosX - touch_shift);
                    if (touch_shift > mSwipeDistance) {
                        startCamera();
                        mArrowRight.setX(mRightArrowPosX);
                        cameraMode(false);
                    }
                    return true;
                }
                return false;
        }
        return false;
    }

    /**
     * Touches above the hint line are ignored here, icons included. The arrows snap back but the
     * awaited mode stays on, so another drag can be made without a new tap.
     */
    public boolean touchUp(float x, float y, int pointer) {
        if (!mInited) return true;
        if (onTouchZone(x, y)) return false;
        switch (mUIType) {
            case PATTERN:
            case SETTINGS:
                return false;
            case SWIPE:
                if(mPhoneIcon != null) {
                    mPhoneIcon.touchUp(x, y);
                }
                if (mCameraIcon != null) {
                    mCameraIcon.touchUp(x, y);
                }
                if (mWaitPhoneSwipe) {//move icon to it's position
                    mArrowLeft.setX(mLeftArrowPosX);
                }
                if (mWaitCameraSwipe) {//move icon to it's position
                    mArrowRight.setX(mRightArrowPosX);
                }

                return (mWaitCameraSwipe || mWaitPhoneSwipe);
        }
        return false;
    }

    /**
     * Launches the camera and, in SWIPE, closes the lock screen.
     */
    private void startCamera() {
        LockScreenUtils.openCamera(false);
        if (mUIType == UIType.SWIPE) {
            finishLockScreen();
        }
    }

    private void startPhone() {
        LockScreenUtils.openPhone(false);
        if (mUIType == UIType.SWIPE) {
            finishLockScreen();
        }
    }

    /**
     * Prefers closing through the running activity; without one the manager is told instead.
     */
    protected void finishLockScreen() {
        Log.i(TAG, "finishLockScreen");
        if (LockScreenActivity.getInstance() != null) {
            LockScreenActivity.getInstance().closeLockScreen();
        } else {
            LockScreenManager.getInstance(getContext()).onCloseLockScreen();
        }
    }

    /**
     * Back and key events are left unhandled: they log and return false so other handlers get
     * them.
     */
    public void onBackPressed() {
    }

    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        Log.i(TAG, "LockScreenAdapter onKeyDown");
        return false;
    }

    public boolean dispatchKeyEvent(final KeyEvent event) {
        Log.i(TAG, "LockScreenAdapter dispatchKeyEvent=" + event.getKeyCode());
        return false;
    }


    /**
     * Shorter screen side, e.g. 1080 for 1080x2340.
     */
    public float getMinWidth() {
        return Math.min(screen_width, screen_height);
    }

    /**
     * The launcher singleton is the context used for the receiver, system services and resources.
     */
    public Context getContext() {
        return Launcher.getInstance();
    }

    /**
     * Falls back to English when no current locale is known.
     */
    public Locale getLocale() {
        Locale l = LockScreenUtils.getCurLocale();
        if (l == null) {
            l = Locale.ENGLISH;
        }
        return l;
    }

    public int getCurOrientation() {
        return ScreenScaleHelper.getInstance().getOrientation();
    }

    /**
     * Acts only when landscape is available. Then resizeLands is set true for either aspect, so
     * once init has run the camera takes the new surface size; before that init sets the camera up
     * itself.
     */
    @Override
    public void resize(int width, int height) {
        Log.i(TAG, "adapter resize " + width + " " + height);
        boolean resizeLands = false;
        boolean landsAvail = ScreenScaleHelper.getInstance().landscapeAvail();

        if (landsAvail) {
            Log.i(TAG, "adapter resize landsAvail " + landsAvail);

            if (width < height)
                resizeLands = true;
            else if (landsAvail)
                resizeLands = true;

            if (resizeLands && mInited) {
                Log.i(TAG, "adapter resize resize && mInited ");
                if (mCamera != null) {
                    mCamera.viewportWidth = width;
                    mCamera.viewportHeight = height;
                    mCamera.setToOrtho(false, width, height);
                }
            } else if (width > height && !landsAvail && mInited) {
                Log.i(TAG, "adapter resize resize on portratit && mInited ");
                if (mCamera != null) {
                    mCamera.viewportWidth = height;
                    mCamera.viewportHeight = width;
                    mCamera.setToOrtho(false, height, width);
                }
            }

        }
    }

    public int getNewFontSize(int oldSize, String s, int maxC) {
        int countLetters = 0;
        if (s != null) {
            String arr[] = s.split("\n");
            if (arr != null) {
                for (int i = 0; i < arr.length; i++) {
                    countLetters = Math.max(countLetters, arr[i].length());
                }
            }
            if (countLetters == 0) {
                countLetters = s.length();
            }
        }

        Log.i("text", "swipe countLetters " + countLetters);
        int fontSize = oldSize;
        if (countLetters > maxC) {
            int countExtraLetters = countLetters - maxC;
            fontSize = oldSize - (oldSize / maxC) * countExtraLetters;
        }
        Log.i("text", "new fontSize " + fontSize + " oldSize " + oldSize);
        return fontSize;
    }

    /**
     * Unlike initUnicodeFontHandle, this builds a fresh handle on every call and caches nothing.
     */
    public FileHandle _initUnicodeFontHandle() {
        return Gdx.files.internal(LockScreenFontHelper.getUnicodeFont(getLocale()));

    }

    /**
     * Turns screen-on broadcasts into a rebuild request for the next render frame.
     */
    class TurnOffReceiver extends BroadcastReceiver {
        LockScreenAdapter adapter;

        public TurnOffReceiver(LockScreenAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.e(TAG, "onReceive");
                adapter.setNeedUpdate(true);
            }
        }
    }
}
