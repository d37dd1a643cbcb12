/*
 * Runs a swipe-to-unlock lock screen in which the user drags a candy dot rightward along a
 * three-part frame while the hint text fades. When the drag passes 80% of the track, the candy
 * explodes into stars, the owl plays its "wing" animation and a timed sequence plays sounds and
 * then calls finishLockScreen. Releasing earlier sets a recoil flag, and update() slides the candy
 * back to the start. The flags mCandyRecoil, mSwipeSuccseful and touchDownHandle, together with
 * candyShiftX, are shared between the touch handlers, update() and render(). The frame must exist
 * before the owl is placed, because the owl sits on the frame's top edge.
 */
package com.talbevio.lockscreen;

import android.util.Log;

import com.talbevio.Utils;
import com.talbevio.graphics.animations.AnimationManager;
import com.talbevio.graphics.animations.Delay;
import com.talbevio.graphics.animations.Event;
import com.talbevio.graphics.animations.FadeWidget;
import com.talbevio.graphics.animations.MoveByWidget;
import com.talbevio.graphics.animations.Sequence;
import com.talbevio.graphics.animations.SetVisible;
import com.talbevio.graphics.animations.Stream;
import com.talbevio.graphics.animations.WidgetAnimation;
import com.talbevio.graphics.components.Button;
import com.talbevio.graphics.components.MTexture;
import com.talbevio.graphics.components.Sprite;
import com.talbevio.graphics.components.Text;
import com.talbevio.graphics.components.Widget;
import com.talbevio.graphics.system.ScreenScaleHelper;
import com.talbevio.sounds.MediaPlayerManager;
import com.talbevio.sounds.SoundsType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Callable;

public class LockScreenAdapterSwipe extends LockScreenAdapter {
	/**
	 * Advances the explode animations and the unlock sequence. update() advances it, and update()
	 * runs from render() once mInited is set.
	 */
	AnimationManager animationManager;
    /**
     * Replaced by a new Swipe on every updateSwipe call, so references to parts of an older
     * instance stop being drawn.
     */
    Swipe mSwipe;

    MTexture[] swipeTextures;
    MTexture swipeBgTextures;
    BitmapFont swipeTextFont;

    /**
     * Two textures for the candy Button, idle and pressed. DotBlock builds its Button only when
     * exactly two are given.
     */
    MTexture[] candyState1;
    MTexture[] candyState2;
    /**
     * Three star textures. initExplode has offsets for exactly three stars, so this array must not
     * hold more than three.
     */
    MTexture[] candyState3;

    Sprite mCandyExplode;
    Sprite mStar1;
    Sprite mStar2;
    Sprite mStar3;

    com.talbevio.graphics.components.Character mOwl;
    Sprite line;

    /**
     * True while the candy slides back after a short release. While it is true, new drags are
     * refused.
     */
    boolean mCandyRecoil = false;
    /**
     * Latches once the unlock threshold is passed. No method here sets it back to false, so all
     * later drags are ignored.
     */
    boolean mSwipeSuccseful = false;
    float mStartTouchPosX;
    /**
     * Dot offset from its start position. The touch handlers keep it between 0 and the slide
     * distance, and recoil brings it back to 0.
     */
    float candyShiftX = 0;
    /**
     * Set only when touchDown accepted the start of a drag. touchMove and touchUp act only while
     * it is set.
     */
    boolean touchDownHandle = false;

    /**
     * Built once in init and queued only by finish().
     */
    WidgetAnimation completeAnimation;

    @Override
    public void create() {
        super.create();
    }

    @Override
    protected void init() {
        super.init();
        Log.i("lockscreen_adapter", "swipe init");

        animationManager = new AnimationManager();

        initSwipeData();
        // Must run after initSwipeData, because updateOwl reads the top edge of mSwipe's frame.
        initOwl();

        initCompleteAnim(true);
        // mInited gates the touch handlers, render and resize. mUpdated gates drawing in render.
        mInited = true;
        mUpdated = true;
    }

    @Override
    public void updateScreen() {
        Log.i("lockscreen_adapter", "swipe updateScreen");

        super.updateScreen();

        // Rebuilds the swipe from scratch, so the new dot starts at the track's left edge.
        // candyShiftX is kept and is applied again on the next updateCandyPos.
        updateSwipe();
        updateOwl();

        mUpdated = true;
    }

    /**
     * A horizontal three-slice frame made of a left cap, a stretched middle and a right cap.
     * Together they span width, centred on centerX, with their bottom at y.
     */
    public class SwipeFrame extends Widget {
        private MTexture[] txtrArray;
        private Sprite[] sprArray;

        private float centerX;
        private float y;
        private float width;

        /**
         * Leaves the sprites uncreated and centerX, y and width at 0 until they are set and init()
         * is called.
         */
        public SwipeFrame(MTexture[] textures) {
            sprArray = new Sprite[3];
            txtrArray = textures;
        }

        public SwipeFrame(MTexture[] textures, float centerX, float y, float width) {
            sprArray = new Sprite[3];
            this.txtrArray = textures;
            this.centerX = centerX;
            this.y = y;
            this.width = width;

            init();
        }

        /**
         * For example, with centerX 540, width 800 and 40-wide caps, the left cap starts at 140,
         * the right cap is right-aligned to 940, and the middle starts at 180 with width 720.
         * Fewer than three textures leave every slot null.
         */
        public void init() {

            // NOTE the center point is the middle field, so the coordinate of the
            //sprite is in left bottom corner.
            if (txtrArray != null && txtrArray.length >= 3) {

                float mCandyBgLeftX = centerX - width / 2;
                sprArray[0] = new Sprite(txtrArray[0], mCandyBgLeftX, y);

                float mCandyBgRightX = centerX + width / 2;
                sprArray[2] = new Sprite(txtrArray[2], mCandyBgRightX, y);
                sprArray[2].setAlignH(AlignHorizontal.Right);

                float mCandyBgMiddleX = centerX - width / 2 + sprArray[0].getWidth();
                float scale = ScreenScaleHelper.getInstance().getCurrentScale();
                float mCandyBgMiddleWidth = width - sprArray[0].getWidth() - sprArray[2].getWidth();
                // The stretch width is passed divided by the current screen scale, while the
                // height is the texture's own height.
                sprArray[1] = new Sprite(txtrArray[1], mCandyBgMiddleX, y, mCandyBgMiddleWidth / scale, txtrArray[1].getHeight());

            }
        }

        @Override
        public void render(SpriteBatch patch) {
            super.render(patch);

            if (sprArray != null && sprArray.length > 0) {
                for (int i = 0; i < sprArray.length; i++) {
                    // Draws with the adapter's batch rather than the parameter. In the draw path
                    // shown, these are the same batch.
                    sprArray[i].render(LockScreenAdapterSwipe.this.batch);
                }
            }
        }

        @Override
        public float getCenterY() {
            float result = 0;
            if (sprArray != null && sprArray.length > 0) {
                // Uses the left cap only, since all three slices share the same y.
                result = sprArray[0].getY() + sprArray[0].getHeight() / 2;
            }

            return result;
        }

        public float getTopY() {
            float result = 0;
            if (sprArray != null && sprArray.length > 0) {
                result = sprArray[0].getY() + sprArray[0].getHeight();
            }

            return result;
        }

        public float getCenteX() {
            return centerX;
        }

        /**
         * The inner track starts at the right edge of the left cap. The dot slides between this
         * value and getInsideAreaEndX.
         */
        public float getInsideAreaX() {
            float result = 0;
            if (sprArray != null && sprArray.length >= 3) {
                result = sprArray[0].getX() + sprArray[0].getWidth();
            }

            Log.i("lockscreen_adapter", "getInsideAreaX " + result);
            return result;
        }

        public float getInsideAreaEndX() {
            float result = 0;
            if (sprArray != null && sprArray.length >= 3) {
                result = sprArray[2].getX();
            }
            Log.i("lockscreen_adapter", "getInsideAreaEndX " + result);

            return result;
        }

        public float getInsideAreaWidth() {
            return getInsideAreaEndX() - getInsideAreaX();
        }
    }

    public enum BlockState {
        IDLE,
        PRESSED,
        EXPLODE
    }

    /**
     * The candy dot: a two-texture Button that is shown until EXPLODE, plus explosion sprites
     * centred at the track's end. The explosion sprites stay hidden until the explode animation
     * reveals them.
     */
    public class DotBlock extends Widget{
        private BlockState mState = BlockState.IDLE;

        private Button state1Sprites;

        private Sprite[] state2Sprites;
        private Sprite[] state3Sprites;

        ArrayList<Sprite[]> explodeSpriteList;

        private float mCenterX;
        private float mCenterY;

        private float mExplodeCenterX;
        private float mExplodeCenterY;
        private WidgetAnimation anim;

        private float mX, mY, mWidth, mHeight;
        private boolean posIntalled = false;

        public DotBlock(Texture[] state1Texrs, Texture[] state2Texrs, Texture[] state3Texrs) {

            // Exactly two textures are required. initPositions, render and the touch methods all
            // use state1Sprites.
            if (state1Texrs.length == 2) {
                state1Sprites = new Button(state1Texrs[0], state1Texrs[1], Button.ButtonMode.BUTTON);
                state1Sprites.setHandler(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // Handler given to the Button; it plays the dot tap sound.
                        MediaPlayerManager.playSound(LockScreenAdapterSwipe.this.getContext(), SoundsType.LOCKSCREEN_TAP_ON_DOT);
                        return null;
                    }
                });
            }

            // Holds the flash sprites first and the star sprites second. render and
            // changeSpritesState walk it in that order.
            explodeSpriteList = new ArrayList<Sprite[]>(2);

            state2Sprites = new Sprite[state2Texrs.length];
            for (int i = 0; i < state2Texrs.length; i++) {
                state2Sprites[i] = new Sprite(state2Texrs[i]);
            }
            explodeSpriteList.add(state2Sprites);

            state3Sprites = new Sprite[state3Texrs.length];
            for (int i = 0; i < state3Texrs.length; i++) {
                state3Sprites[i] = new Sprite(state3Texrs[i]);
            }
            explodeSpriteList.add(state3Sprites);
        }

        public void setCenterPos(float x, float y) {
            mCenterX = x;
            mCenterY = y;

            Log.i("lockscreen_adapter", "mCenterX " + mCenterX);

            initPositions();
        }

        public void setExplodeCenterPos(float x, float y) {
            mExplodeCenterX = x;
            mExplodeCenterY = y;

            Log.i("lockscreen_adapter", "mWxplodeCenterX " + mExplodeCenterX);

            for (int i = 0; i < explodeSpriteList.size(); i++) {
                initExplodeArrayPosition(explodeSpriteList.get(i), false);
            }
        }

        /**
         * Centres the Button on mCenterX/mCenterY. The first call also records its bounds in mX,
         * mY, mWidth and mHeight, and later calls leave those values unchanged.
         */
        private void initPositions() {
            float x = mCenterX - state1Sprites.getWidth() / 2;
            float y = mCenterY - state1Sprites.getHeight() / 2;

            Log.i("lockscreen_adapter", "state1Sprites " + x);

            state1Sprites.setPosition(x, y);

            if (posIntalled == false) {
                mX = state1Sprites.getX();
                mY = state1Sprites.getY();

                mWidth = state1Sprites.getWidth();
                mHeight = state1Sprites.getHeight();

                posIntalled = true;
            }
        }

        /**
         * With visible false, each sprite is hidden and made fully transparent. With true, its
         * visibility and alpha are left as they are.
         */
        private void initExplodeArrayPosition(Sprite[] array, boolean visible) {
            for (int i = 0; i < array.length; i++) {
                float x = mExplodeCenterX - array[i].getWidth() / 2;
                float y = mExplodeCenterY - array[i].getHeight() / 2;

                Log.i("lockscreen_adapter", "initExplodeArrayPosition " + x);

                array[i].setPosition(x, y);

                if (!visible) {
                    array[i].setVisible(false);
                    array[i].setAlpha(0.0f);
                }
            }
        }

        /**
         * Each star moves by 0.8 of the dot width along its angle. Star 0 goes straight up, and
         * the other two use negated offsets. With a dot width of 100, the offsets are about (0,
         * 80), (-76.4, -23.6) and (47.1, -64.7).
         */
        public void initExplode() {
            float moveDistance = state1Sprites.getWidth() * 0.8f;
            float[] angles = new float[] {1.57f, 0.3f, 2.2f}; // 1.57f = pi/2
            float[][] starPos = new float[][]{
                    {(float) (moveDistance * Math.cos(angles[0])), (float) (moveDistance * Math.sin(angles[0]))},
                    {(float) (-(moveDistance * Math.cos(angles[1]))), (float) (-(moveDistance * Math.sin(angles[1])))},
                    {(float) (-(moveDistance * Math.cos(angles[2]))), (float) (-(moveDistance * Math.sin(angles[2])))},
            };

            float fadeDuraction = 0.3f;
            float moveDuraction = 0.5f;

            // Slots for the flash sprites come first; star slots follow at index
            // state2Sprites.length and up.
            WidgetAnimation[] explAnim = new WidgetAnimation[state2Sprites.length + state3Sprites.length];

            // explode
            for (int i = 0; i < state2Sprites.length; i++) {
                explAnim[i] = new Sequence(
                        new SetVisible(SetVisible.VisibleMode.SHOW, state2Sprites[i]),
                        new FadeWidget(fadeDuraction, 1f, state2Sprites[i])
                );
            }

            // star anim
            for (int i = state2Sprites.length; i < explAnim.length ; i++) {
                int indexPos = i - state2Sprites.length;
                explAnim[i] = new Sequence(
                        new SetVisible(SetVisible.VisibleMode.SHOW, state3Sprites[indexPos]),
                        new FadeWidget(fadeDuraction, 1f, state3Sprites[indexPos]),
                        new MoveByWidget(moveDuraction, starPos[indexPos][0], starPos[indexPos][1], state3Sprites[indexPos]),
                        new FadeWidget(fadeDuraction, 0f, state3Sprites[indexPos])
                        );
            }

            // All the sequences are combined into one Stream and queued on the adapter's manager,
            // which advances it in update().
            this.anim = new Stream(explAnim);
            LockScreenAdapterSwipe.this.animationManager.addAnimation(this.anim);
        }

        /**
         * true hides all explosion sprites and sets their alpha to 0, and false shows them at
         * alpha 1. EXPLODE passes true right after queueing the animation, so the SetVisible and
         * fade steps reveal the sprites from a transparent start.
         */
        public void changeSpritesState(boolean standart) {
            for (int i = 0; i < explodeSpriteList.size(); i++) {
                Sprite[] arr = explodeSpriteList.get(i);
                for (int j = 0; j < arr.length; j++) {
                    arr[j].setVisible(!standart);
                    float alpha = 1.0f;
                    if (standart) {
                        alpha = 0.0f;
                    }
                    arr[j].setAlpha(alpha);
                }
            }
        }

        public BlockState getmState() {
            return mState;
        }

        /**
         * PRESSED has no side effect here. IDLE re-centres the Button, and while mCandyRecoil is
         * set, updateCandyPos overwrites its X on the next update.
         */
        public void setmState(BlockState state) {
            mState = state;
            switch (mState) {
                case IDLE:
                    initPositions();
                    state1Sprites.setState(Button.ButtonState.IDLE);
                    break;
                case EXPLODE:
                    state1Sprites.setVisible(false);
                    initExplode();
                    changeSpritesState(true);
                    break;
                default:
                    break;
            }
        }

        /**
         * Switches state only when the current state equals ifPreviousState. A null condition
         * never switches.
         */
        public void setmState(BlockState state, BlockState ifPreviousState) {
            if (ifPreviousState != null && mState == ifPreviousState) {
                setmState(state);
            }
        }

        @Override
        public void render(SpriteBatch patch) {
            super.render(patch);

            state1Sprites.render(patch);

            for (int i = 0; i < explodeSpriteList.size(); i++) {
                Sprite[] arr = explodeSpriteList.get(i);
                for (int j = 0; j < arr.length; j++) {
                    arr[j].render(patch);
                }
            }

        }

        public Button getState1Sprites() {
            return state1Sprites;
        }

        public Sprite[] getState2Sprites() {
            return state2Sprites;
        }

        @Override
        public boolean isTouched(float posx, float posy) {
            // Button.touchDown is used here, so a hit test from this method can also change the
            // Button's own state.
            boolean result = state1Sprites.touchDown(posx, posy);
            result = setTouchState(result);

            return result;
        }

        public boolean getTouchState(float posx, float posy) {
            return state1Sprites.isTouched(posx, posy);
        }

        public boolean touch(boolean touchValue) {
            boolean result = state1Sprites.touchDown(touchValue);
            result = setTouchState(result);

            return result;
        }

        private boolean isTouched = false;

        /**
         * A latch: the first hit after a release returns true and enters PRESSED. Further hits
         * return false until touchUp clears isTouched.
         */
        private boolean setTouchState(boolean touchState) {
            if (isTouched) {
                touchState = false;
            } else if (touchState) {
                setmState(BlockState.PRESSED);
                isTouched = true;
            }

            return touchState;
        }

        @Override
        public void touchUp(float x, float y) {
            super.touchUp(x, y);

            if (isTouched) {
                isTouched = false;
                setmState(BlockState.IDLE);
            }


        }

        public float getmCenterY() {
            return mCenterY;
        }

        public float getmCenterX() {
            return mCenterX;
        }

        public float getDotWidth() {
            Log.i("lockscreen_adapter", "state1Sprites.getWidth() " + state1Sprites.getWidth());
            return state1Sprites.getWidth();
        }

        public float getDotHeight() {
            return state1Sprites.getHeight();
        }

        @Override
        public boolean touchDown(float x, float y) {

            // The result only feeds the latch. The method always returns false, so callers never
            // treat the touch as consumed.
            boolean dotState = state1Sprites.touchDown(x, y);

            setTouchState(dotState);

            return false;
        }
    }

    /**
     * Combines the frame, the highlight background, the hint text and the dot. They are built in
     * the order initFrame, initFrameBg, initDot, initSwipeText, because each later step reads the
     * frame.
     */
    public class Swipe extends Widget {
        DotBlock dotBlock;

        SwipeFrame frame;
        Text swipeText;
        Sprite bg;

        private float centerX;
        private float y;
        private float width;

        private float dotStartPosX;
        private float slideDistance;

        public Swipe(float centerX, float y, float width) {
            Log.i("lockscreen_adapter", "swipe centerx " + centerX +" y "+y);
            this.centerX = centerX;
            this.y = y;
            this.width = width;
        }

        public void initFrame(MTexture[] arrayTexture) {
            frame = new SwipeFrame(arrayTexture, centerX, y, width );
        }

        public void initFrameBg(MTexture texture) {
            bg = new Sprite(texture);
            if (frame != null) {
                bg.setPosition(frame.getCenteX(), frame.getCenterY());
            }

            bg.setAlignH(AlignHorizontal.Middle);
            bg.setAlignV(AlignVertical.Center);
        }

        public void initSwipeText() {
            String hintText = Utils.getResString("lock_screen_swipe_hint");

            int fontSize = LockScreenAdapterSwipe.this.getNewFontSize(LockScreenAdapterSwipe.this.fontSizeDate, hintText, 18);
            Log.i("text", "swipe fontSize " + fontSize + " fontSizeDate " + LockScreenAdapterSwipe.this.fontSizeDate);
            LockScreenAdapterSwipe.this.initFontSwipeText(fontSize);

            swipeText = new Text(LockScreenAdapterSwipe.this.swipeTextFont, hintText, frame.getCenteX(), frame.getCenterY() );
            swipeText.setAlignH(AlignHorizontal.Middle);
            swipeText.setAlignV(AlignVertical.Center);
            swipeText.setColor(1, 1, 1, 1f);
        }

        public void initDot(Texture[] state1Texrs, Texture[] state2Texrs, Texture[] state3Texrs) {
            dotBlock = new DotBlock(state1Texrs, state2Texrs, state3Texrs);

            // The dot's centre starts half a dot width inside the left edge of the track. Its
            // explosion centre is half a dot width inside the right edge.
            dotBlock.setCenterPos(frame.getInsideAreaX() + dotBlock.getDotWidth() / 2, frame.getCenterY());

            dotBlock.setExplodeCenterPos(frame.getInsideAreaEndX() - dotBlock.getDotWidth() / 2, frame.getCenterY() );

            dotStartPosX = frame.getInsideAreaX();
            // For example, a track from 180 to 900 with a 100-wide dot gives a start of 180 and a
            // slide distance of 620. The touch threshold is then 496.
            slideDistance = frame.getInsideAreaWidth() - dotBlock.getDotWidth();
        }

        public float getDotStartPosX() {
            return dotStartPosX;
        }

        public float getSlideDistance() {
            return slideDistance;
        }

        /**
         * Dragging past 80% of the full slide counts as a completed swipe.
         */
        public float getTouchSlideDistance() {
            return getSlideDistance() * 0.8f;
        }

        public SwipeFrame getFrame() {
            return frame;
        }

        @Override
        public void render(SpriteBatch patch) {
            super.render(patch);

            // Parts are drawn in order, so later ones appear on top. Any exception, such as from a
            // part still null, stops the remaining parts for that frame and is printed.
            try {
                frame.render(patch);

                bg.render(patch);

                swipeText.render(patch);

                dotBlock.render(patch);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean touchDown(float x, float y) {
            dotBlock.touchDown(x, y);
            return false;
        }

        @Override
        public void touchUp(float x, float y) {
            super.touchUp(x, y);

            dotBlock.touchUp(x, y);
        }

        public void updateDotXPos(float x) {
            // Sets the Button's X, so a shift of 0 puts the dot at dotStartPosX.
            dotBlock.state1Sprites.setX(x);
        }

        public void updateSwipeTextColor(float shiftAlpha) {
            // Fades the hint as the dot advances; a progress of 0.5 gives alpha 0.5.
            swipeText.setColor(1, 1, 1, 1f - shiftAlpha);
        }

        public void finishSwipe() {
            dotBlock.setmState(BlockState.EXPLODE);
        }
    }

    /**
     * Picks one of six candy colours at random and loads all swipe textures through
     * LockScreenCash. updateScreen does not call this method, so the colour survives a resize.
     */
    public void initSwipeData() {
        String candes_textures[][] = new String[][]{
                {"candy_blue.png", "candy_blue_stripes_horizontal.png"},
                {"candy_green.png", "candy_green_stripes_horizontal.png"},
                {"candy_orange.png", "candy_orange_stripes_horizontal.png"},
                {"candy_purple.png", "candy_purple_stripes_horizontal.png"},
                {"candy_red.png", "candy_red_stripes_horizontal.png"},
                {"candy_yellow.png", "candy_yellow_stripes_horizontal.png"},
        };

        Random rnd = new Random();
        int candy_index = rnd.nextInt(candes_textures.length);

        swipeBgTextures = LockScreenCash.getTexture("lockscreen/highlight_swipe_action.png");
        Log.e("lockscreen_adapter", "ls width =" + Gdx.graphics.getWidth() + "  height =" + Gdx.graphics.getHeight());

        candyState1 = new MTexture[]{LockScreenCash.getTexture("lockscreen/" + candes_textures[candy_index][0]),
                LockScreenCash.getTexture("lockscreen/" + candes_textures[candy_index][1])};

        candyState2 = new MTexture[]{LockScreenCash.getTexture("lockscreen/candy_explode.png")};

        candyState3 = new MTexture[]{LockScreenCash.getTexture("lockscreen/star_explode_1.png"),
                LockScreenCash.getTexture("lockscreen/star_explode_2.png"),
                LockScreenCash.getTexture("lockscreen/star_explode_3.png")};

        swipeTextures = new MTexture[]{
                LockScreenCash.getTexture("lockscreen/fr_swipe_left.png"),
                LockScreenCash.getTexture("lockscreen/fr_swipe_center.png"),
                LockScreenCash.getTexture("lockscreen/fr_swipe_right.png")
        };

        updateSwipe();


    }

    public void updateSwipe() {
        float swipe_posy = 0;
        if (mTextPhone != null) {
            // Places the swipe two text heights above the phone text's y. Without that text, it
            // sits at y 0.
            swipe_posy = mTextPhone.getY()+ mTextPhone.getHeight() * 2;
        }
        // The frame is 7% wider than the highlight texture's scaled width.
        float swipe_bg_width = swipeBgTextures.getScaledWidth() * 1.07f;

        mSwipe = new Swipe(screen_width / 2, swipe_posy, swipe_bg_width);
        mSwipe.initFrame(swipeTextures);
        mSwipe.initFrameBg(swipeBgTextures);
        mSwipe.initDot(candyState1, candyState2, candyState3);
        mSwipe.initSwipeText();
    }

    public void initFontSwipeText(int fontSize) {
        // A size of 0 falls back to the date font size.
        if (fontSize == 0) {
            fontSize = fontSizeDate;
        }

        FileHandle fontFile = Gdx.files.internal(LockScreenFontHelper.getCandyFontName(true, getLocale()));
        swipeTextFont = LockScreenCash.getBitmapFont(fontFile, fontSize, getFullStringForFont());
    }

    public void initOwl() {
        updateOwl();
    }

    public void updateOwl() {
        // Creates a new owl on each call. Its position is centred horizontally on the screen, with
        // its y at the top of the swipe frame.
        mOwl = new com.talbevio.graphics.components.Character("lockscreen/own/skeleton");
        mOwl.stopAnimation();

        float owl_pos_y = mSwipe.getFrame().getTopY();

        float owl_pos_x  = screen_width / 2;
        mOwl.setX(owl_pos_x);
        mOwl.setY(owl_pos_y);

        mOwl.startAnimation("idle", true);
        mOwl.update(0);
    }

    /**
     * With isAllow false, no sequence is built. Otherwise the steps run in order: an empty event,
     * a 0.5 s delay, the correct-input sound, a 0.2 s delay, the unlock sound, then
     * finishLockScreen.
     */
    public void initCompleteAnim(boolean isAllow) {
        if (isAllow) {
            Event correctSoundEvent = new Event(new Callable<Void>() {
                @Override
                public Void call() {
                    MediaPlayerManager.playSound(getContext(), SoundsType.LOCKSCREEN_INPUT_CORRECT);
                    return null;
                }
            });

            Event successSoundEvent = new Event(new Callable<Void>() {
                @Override
                public Void call() {
                    return null;
                }
            });

            Event completeSoundEvent = new Event(new Callable<Void>() {
                @Override
                public Void call() {
                    MediaPlayerManager.playSound(getContext(), SoundsType.LOCKSCREEN_UNLOCK_COMPLETE);
                    return null;
                }
            });

            Event close_event = new Event(new Callable<Void>() {
                @Override
                public Void call() {
                    finishLockScreen();
                    return null;
                }
            });

            WidgetAnimation completePatternAnm = new Sequence(successSoundEvent, new Delay(0.5f), correctSoundEvent, new Delay(0.2f), completeSoundEvent, close_event);
            completeAnimation = new Stream(completePatternAnm);
        }
    }

    @Override
    public boolean touchDown(float x, float y, int pointer) {

        // The parent gets the touch first. This method returns true whether or not the touch is
        // used.
        boolean ret = super.touchDown(x, y, pointer);
        if (!ret) {
            mSwipe.touchDown(x, y);

            // A drag starts only when no recoil is running, no unlock has happened and setup is
            // finished. The start X is recorded so touchMove can measure from it.
            if (!mCandyRecoil && !mSwipeSuccseful && mInited) {
                touchDownHandle = true;
                mStartTouchPosX = x;
            }
        }
        return true;
    }

    @Override
    public boolean touchMove(float x, float y, int pointer) {

        boolean ret = super.touchMove(x, y, pointer);
        if (!ret) {
            if (!mCandyRecoil && !mSwipeSuccseful && mInited && touchDownHandle) {
                // Leftward drags clamp to 0. Crossing the threshold snaps to the full distance and
                // calls finish once, because mSwipeSuccseful then blocks later moves. For example,
                // with a slide of 620, a drag of 500 passes 496 and jumps to 620.
                candyShiftX = x - mStartTouchPosX;
                if (candyShiftX < 0) {
                    candyShiftX = 0;
                }

                if (candyShiftX > mSwipe.getTouchSlideDistance()) {
                    candyShiftX = mSwipe.getSlideDistance();
                    mSwipeSuccseful = true;

                    finish();
                }

                updateCandyPos();
            }
        }
        return true;
    }
    @Override
    public boolean touchUp(float x, float y, int pointer) {

        boolean ret = super.touchUp(x, y, pointer);
        if (!ret) {
            if (!mCandyRecoil && !mSwipeSuccseful && mInited && touchDownHandle) {


                //finish logic
                if (candyShiftX > mSwipe.getTouchSlideDistance()) {
                    mSwipeSuccseful = true;
                    finish();
                } else {
                    // A short release clears the dot's pressed latch and ends the drag. Setting
                    // mCandyRecoil makes update() slide the candy back.
                    mSwipe.touchUp(x, y);
                    touchDownHandle = false;

                    mCandyRecoil = true;
                }
            }
        }

        return true;
    }

    @Override
    public void render() {
        super.render();

        if (mInited) {
            // Caps a frame step at 1/30 s, so a 0.1 s stall advances only about 0.033 s.
            float delta = Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f) * getTimeScale();

            if (delta > 0) update(delta);

            if (mUpdated) {

                if (mSwipe != null) {
                    // The swipe and the owl are drawn in separate begin/end pairs, so the owl
                    // appears on top.
                    batch.begin();
                    mSwipe.render(batch);
                    batch.end();
                }

                batch.begin();
                mOwl.render(batch);
                batch.end();
            }

        }
    }

    private float getTimeScale() {

        return 1f;
    }

    void updateCandyPos() {

        // calculate pos
        mSwipe.updateDotXPos(mSwipe.getDotStartPosX() + candyShiftX);

        // For example, a shift of 310 on a 620 slide gives a progress of 0.5. The dot is then 310
        // past its start, and the text alpha is 0.5.
        float progress = candyShiftX / mSwipe.getSlideDistance();

        mSwipe.updateSwipeTextColor(progress);
    }

    void update(float delta) {

        if (mCandyRecoil) {
            // Recoil moves at 1.5 screen widths per second. On a 1080-wide screen at 1/60 s, that
            // is 27 per frame, so a 620 offset returns in about 23 frames.
            candyShiftX -= screen_width * 1.5f * delta;
            if (candyShiftX <= 0) {
                mCandyRecoil = false;
                candyShiftX = 0;
            }

            updateCandyPos();
        }

        mOwl.update(delta);
        animationManager.update(delta);
    }

    /**
     * Runs the explosion, the owl's non-looping "wing" animation and the unlock sequence, which
     * ends by calling finishLockScreen.
     */
    private void finish() {
        //update swipe : candy go to the explode and
        mSwipe.finishSwipe();

        //own wing up
        mOwl.startAnimation("wing", false);

        //unlock screen
        animationManager.addAnimation(this.completeAnimation);
    }

    @Override
    public void resize(int width, int height) {
        Log.i("lockscreen_adapter", "swipe resize " + width +" "+height+" mInited "+ mInited);

        // Before init, resize does nothing. After init, it passes the new size to the parent and
        // rebuilds the swipe and the owl.
        if (mInited) {
            super.resize(width, height);
            updateScreen();
        }
    }
}
