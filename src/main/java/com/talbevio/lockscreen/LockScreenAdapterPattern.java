/*
 * Draws and runs a pattern lock screen on top of LockScreenAdapter: a 3×3 pad of candy cells
 * inside a stretched frame, plus a character and a hint plate whose text follows the current
 * PlateState. Touch events from touchDown, touchMove and touchUp go to GridSprite, which keeps the
 * chosen cell numbers in order and draws lines between them. On release it compares the cells,
 * joined as a digit string, with Settings. A match plays sounds and explosions and then finishes
 * the lock screen; a miss switches PlateState to a wrong or repeat prompt. In SETTINGS mode the
 * same flow records a new pattern, asks for it again and offers a cancel button. All motion runs
 * through one AnimationManager that render advances each frame, and a registered BroadcastReceiver
 * rebuilds the entry animations on screen off and queues them again on screen on.
 */
package com.talbevio.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;

import com.talbevio.Utils;
import com.talbevio.graphics.animations.AnimationManager;
import com.talbevio.graphics.animations.Delay;
import com.talbevio.graphics.animations.Event;
import com.talbevio.graphics.animations.FadeWidget;
import com.talbevio.graphics.animations.MoveByWidget;
import com.talbevio.graphics.animations.MoveToWidget;
import com.talbevio.graphics.animations.Sequence;
import com.talbevio.graphics.animations.SetVisible;
import com.talbevio.graphics.animations.Stream;
import com.talbevio.graphics.animations.WidgetAnimation;
import com.talbevio.graphics.components.Button;
import com.talbevio.graphics.components.MTexture;
import com.talbevio.graphics.components.Sprite;
import com.talbevio.graphics.components.Text;
import com.talbevio.graphics.components.Widget;
import com.talbevio.settings.Settings;
import com.talbevio.settings.SettingsDialog;
import com.talbevio.sounds.MediaPlayerManager;
import com.talbevio.sounds.SoundsType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * Holds the state shared with its inner classes. GridSprite and SpriteBlock are non-static inner
 * classes, so they read and change plateState, context, mInited, mGrid and the animation fields of
 * this object directly.
 */
public class LockScreenAdapterPattern extends LockScreenAdapter {


    /**
     * Progress of one drag on the pad: IDLE until a cell is hit, IN_PROGRESS while cells are
     * added, and FINISHED once a touched cell gets touchUp. GridSprite.touchUp judges the pattern
     * only in FINISHED, and each of its branches that checks a non-empty sequence puts the grid
     * back to IDLE.
     */
    public static enum GridStatusType {
        IDLE,
        IN_PROGRESS,
        FINISHED
    }

    /**
     * What the screen is asking for. It picks the hint text, the font in plateFonts by ordinal,
     * which character sprite shows, and how GridSprite.touchUp judges a finished pattern.
     * addCharPlateAnim moves the three WRONG_ states back to NEW_PATTERN, REPEAT_PATTERN or
     * DRAW_PATTERN.
     */
    public static enum PlateState {
        DRAW_PATTERN, NEW_PATTERN, REPEAT_PATTERN, WRONG_PATTERN1, WRONG_PATTERN2, WRONG_DOT
    }


    /**
     * Current prompt. init sets it from mUIType, and GridSprite.touchUp and the event queued by
     * addCharPlateAnim change it.
     */
    PlateState plateState;
    /**
     * One font per PlateState, indexed by ordinal and filled by initFontForPlate so that a long
     * hint can use a smaller size; showPlateAnim reads it, so it must be built first.
     */
    BitmapFont[] plateFonts;
    Text mHintText1;
    Sprite sprPatternComplete;
    Sprite mStar1;
    Sprite mStar2;
    Sprite mStar3;
    MTexture mCharTexture1;
    MTexture mCharTexture2;
    Sprite sprChar1;
    Sprite sprChar2;
    MTexture mPlaterTexture;
    Sprite sprPlate;
    Sprite mCandyExplode;
    Sprite sprConnectLine;
    /**
     * Minimum cell count for a new pattern, read from resources in init. The NEW_PATTERN check
     * accepts a sequence of at least this many cells, and the WRONG_DOT hint formats the number
     * into its text.
     */
    int count_min_dot = 0;


    /**
     * Runs every queued animation; render advances it through update with the capped frame time.
     */
    AnimationManager animationManager;

    /**
     * Plate and hint slide, rebuilt by showPlateAnim and hidePlateAnim and queued by
     * addCharPlateAnim or by the show and hide calls when addAnim is true.
     */
    WidgetAnimation plateStartAnim;
    /**
     * Slide of the current character sprite, rebuilt by showCharAnim or hideCharAnim;
     * addCharPlateAnim puts it at the head of a Sequence with a delay and a state change.
     */
    WidgetAnimation charStartAnim;
    /**
     * Grid slide-in built by resetGridAnim from GridSprite.getAnimStream; building it already
     * moves the grid pieces to their start points.
     */
    WidgetAnimation gridStartAnim;
    WidgetAnimation charWrongAnim;

    WidgetAnimation expodeCandyAnimation;
    /**
     * Exclamation fade-in with the success sound, built by initExclamationAnim and paired with the
     * cell explosions by completePatternExplodeAnim.
     */
    WidgetAnimation exclamationAnim;
    /**
     * Short delay plus the unlock sound, which getCompleteAnim puts in front of close_event.
     */
    WidgetAnimation completePatternAnim;



    /**
     * One piece of the pad's frame: a texture path and whether the piece stretches along X, along
     * Y or along both; the texture comes from LockScreenCash on first use.
     */
    public class GridTexture {
        private MTexture texture;
        private String path;
        private boolean tiledX;
        private boolean tiledY;

        public GridTexture(String path, boolean tiledX, boolean tiledY) {
            this.path = path;
            this.tiledX = tiledX;
            this.tiledY = tiledY;
        }

        public boolean isTiledX() {
            return tiledX;
        }

        public boolean isTiledY() {
            return tiledY;
        }

        public MTexture getTexture() {
            // Loads lazily, so building a GridTexture loads no texture, and each later call
            // returns the texture stored by the first.
            if (texture == null)
                texture = LockScreenCash.getTexture(path);
            return texture;
        }


    }


    /**
     * Line textures drawn between cells, loaded in init and handed to
     * GridSprite.addCeilSeparatorTextures.
     */
    MTexture mCeilSeparatorHor;
    MTexture mCeilSeparatorVert;


    /**
     * Square pattern pad made of frame pieces in spriteGrid, a matrix of SpriteBlock cells,
     * separator lines between cells and line sprites joining the chosen cells. Cells are numbered
     * row by row from the bottom-left, number = mCountCeilX × row + column, and the chosen numbers
     * in drawing order form the pattern string. After construction, addCeilTxtrs must fill the
     * cells before setPosition, render or touch handling, and addCeilSeparatorTextures must run
     * before enableShiftAnimation.
     */
    public class GridSprite extends Widget {


        /**
         * Ends and thickness of the line that follows the finger from the last chosen cell.
         * isTouched sets them, render draws the line while realTimeConnectLineShown is true, and
         * touchUp clears the flag.
         */
        private float realTimeConnectLineWidth;
        private float realTimeConnectLineY1;
        private float realTimeConnectLineX1;
        private float realTimeConnectLineY2;
        private float realTimeConnectLineX2;
        private boolean realTimeConnectLineShown;

        /**
         * Fixed line sprites; one is added each time a cell joins a sequence that already has a
         * cell, and resetSequenceWithAnim clears them.
         */
        private ArrayList<Sprite> sequenceConnect;
        /**
         * Chosen cell numbers in order, with no duplicates. addCeilInSequence appends to it, and
         * the touchUp outcomes clear it.
         */
        private ArrayList<Integer> selectedCeilSequence;
        private Texture[] mInsideCeilTexture;
        private Sprite[] sprCeilSeparatorHorizArr;
        private MTexture txtrSeparatorHorizontal;
        private Sprite[] sprCeilSeparatorVerticalArr;
        private MTexture txtrSeparatorVertical;
        private int mCountCeilY;
        private int mCountCeilX;
        /**
         * Frame pieces in the same shape as gridTexturesArray, with row 0 at the bottom of the
         * pad.
         */
        private Sprite[][] spriteGrid;
        /**
         * Cells indexed [row][column]. initGridTableSprites only allocates the slots, and
         * addCeilTxtrs fills them.
         */
        private SpriteBlock[][] spriteCeilGrid;
        /**
         * Starts IDLE; see GridStatusType for the cycle.
         */
        private GridStatusType status;

        GridTexture[][] gridTexturesArray;

        /**
         * One entry per sprite that slides in with the pad, filled by enableShiftAnimation.
         */
        private ArrayList<AnimShiftSprite> shiftSpriteArr;
        private boolean shiftAnimEnabled;

        private MTexture txtrConnctLine;


        /**
         * Writes position and size straight into the Widget fields instead of calling setPosition,
         * whose override would walk spriteCeilGrid before initGridTableSprites has even allocated
         * it. It then lays out the frame; cells and separators are added by later calls.
         */
        public GridSprite(GridTexture[][] array, float x, float y, float width, float height, int countCeilX, int countCeilY) {
            this.sequenceConnect = new ArrayList<Sprite>();
            this.selectedCeilSequence = new ArrayList<Integer>();
            this.realTimeConnectLineShown = false;
            resetScale();
            this.status = GridStatusType.IDLE;

            mX = x;
            mY = y;
            this.mCustomWidth = width;
            this.mCustomHeigth = height;
            this.mCountCeilX = countCeilX;
            this.mCountCeilY = countCeilY;
            this.gridTexturesArray = array;


            initGridTableSprites();
        }

        /**
         * Moves the widget, then the frame pieces, cells and separators to match. The cells must
         * exist by then, so this is valid only after addCeilTxtrs.
         */
        @Override
        public void setPosition(float x, float y) {
            super.setPosition(x, y);
            updateGridTableSprites();
            updateSpriteCeilGrid();
            updateCeilSeparators();

        }

        /**
         * Lays out the frame in two passes. The first places fixed-size pieces: column 0 at the
         * left edge, the last column flush with the right edge, row 0 at the bottom and the last
         * row flush with the top. The second places each stretched piece just after its left and
         * lower neighbours and sizes it to fill the gap up to the next piece.
         */
        public void initGridTableSprites() {
            spriteGrid = new Sprite[gridTexturesArray.length][gridTexturesArray[0].length];
            for (int i = 0; i < gridTexturesArray.length; i++) {
                for (int j = 0; j < gridTexturesArray[i].length; j++) {
                    GridTexture gridTexture = gridTexturesArray[i][j];
                    // Example: a 300-wide pad at x = 10 with 40-wide corners puts the left corner
                    // at 10 and the right corner at 10 + 300 - 40 = 270.
                    if (!gridTexture.isTiledX() && !gridTexture.isTiledY()) {
                        float sprX = getX();
                        float sprY = getY();
                        // Fixed pieces between the ends follow their left neighbour; only the
                        // first and last columns are pinned to the pad's edges.
                        if (j > 0 && j < gridTexturesArray[i].length - 1)
                            sprX = spriteGrid[i][j - 1].getX() + spriteGrid[i][j - 1].getWidth();
                        else if (j == gridTexturesArray[i].length - 1)
                            sprX = getX() + getWidth() - gridTexture.getTexture().getWidth();

                        if (i > 0 && i < gridTexturesArray.length - 1)
                            sprY = spriteGrid[i - 1][j].getY() + spriteGrid[i - 1][j].getHeight();
                        else if (i == gridTexturesArray.length - 1)
                            sprY = getY() + getHeight() - gridTexture.getTexture().getHeight();

                        spriteGrid[i][j] = new Sprite(gridTexture.getTexture(), sprX, sprY, false);
                        Log.i("lockscreen_adapter", i + " " + j + " (" + sprX + ":" + sprY + ")");
                    }
                }
            }
            // Runs after the first pass so each stretched piece can measure up to a fixed corner
            // that is already placed on its far side.
            for (int i = 0; i < gridTexturesArray.length; i++) {
                for (int j = 0; j < gridTexturesArray[i].length; j++) {
                    GridTexture gridTexture = gridTexturesArray[i][j];
                    if (gridTexture.isTiledX() || gridTexture.isTiledY()) {
                        float sprX = getX();
                        float sprY = getY();
                        if (j > 0)
                            sprX = spriteGrid[i][j - 1].getX() + spriteGrid[i][j - 1].getWidth();
                        if (i > 0)
                            sprY = spriteGrid[i - 1][j].getY() + spriteGrid[i - 1][j].getHeight();


                        float tiledWidth = gridTexture.getTexture().getWidth();
                        float tiledHeight = gridTexture.getTexture().getHeight();
                        if (gridTexture.isTiledX()) {
                            // When the right neighbour is placed, the width is the gap up to it:
                            // with the corner at 270 and this piece starting at 10 + 40 = 50, the
                            // width is 220. The null test matters for the centre piece, whose
                            // right neighbour also stretches and is placed later in this same
                            // loop.
                            if (j < gridTexturesArray[i].length - 1 && spriteGrid[i][j + 1] != null)
                                tiledWidth = spriteGrid[i][j + 1].getX() - sprX;
                            else {
                                // Fallback width: the pad width minus the right neighbour's
                                // texture width and the left neighbour's width. It reads
                                // gridTexturesArray[i][j + 1], so a stretched piece must not sit
                                // in the last column.
                                tiledWidth = getWidth() - gridTexturesArray[i][j + 1].getTexture().getWidth();
                                if (j > 0)
                                    tiledWidth = tiledWidth - spriteGrid[i][j - 1].getWidth();
                            }
                        }

                        if (gridTexture.isTiledY()) {
                            // The centre piece again finds the piece above it unplaced, so its
                            // height is the pad height minus the top piece's texture height and
                            // the bottom piece's height; a stretched piece must not sit in the
                            // last row.
                            if (i < gridTexturesArray.length - 1 && spriteGrid[i + 1][j] != null)
                                tiledHeight = spriteGrid[i + 1][j].getY() - sprY;
                            else {
                                tiledHeight = getHeight() - gridTexturesArray[i + 1][j].getTexture().getHeight();
                                if (i > 0)
                                    tiledHeight = tiledHeight - spriteGrid[i - 1][j].getHeight();
                            }
                        }
                        spriteGrid[i][j] = new Sprite(gridTexture.getTexture(), sprX, sprY, tiledWidth, tiledHeight, false);
                    }
                }
            }
            updateGridTableSprites();

            // Only the slots are made here; addCeilTxtrs creates the SpriteBlocks.
            spriteCeilGrid = new SpriteBlock[getmCountCeilX()][getmCountCeilY()];


        }


        /**
         * Moves the existing frame pieces with the same two-pass rules as initGridTableSprites. It
         * calls setPosition only, so spriteGrid must already be filled.
         */
        public void updateGridTableSprites() {
            for (int i = 0; i < gridTexturesArray.length; i++) {
                for (int j = 0; j < gridTexturesArray[i].length; j++) {
                    GridTexture gridTexture = gridTexturesArray[i][j];
                    if (!gridTexture.isTiledX() && !gridTexture.isTiledY()) {
                        float sprX = getX();
                        float sprY = getY();
                        if (j > 0 && j < gridTexturesArray[i].length - 1)
                            sprX = spriteGrid[i][j - 1].getX() + spriteGrid[i][j - 1].getWidth();
                        else if (j == gridTexturesArray[i].length - 1)
                            sprX = getX() + getWidth() - gridTexture.getTexture().getWidth();
                        if (i > 0 && i < gridTexturesArray.length - 1)
                            sprY = spriteGrid[i - 1][j].getY() + spriteGrid[i - 1][j].getHeight();
                        else if (i == gridTexturesArray.length - 1)
                            sprY = getY() + getHeight() - gridTexture.getTexture().getHeight();
                        spriteGrid[i][j].setPosition(sprX, sprY);
                        Log.i("lockscreen_adapter", i + " " + j + " (" + sprX + ":" + sprY + ")");
                    }
                }
            }
            for (int i = 0; i < gridTexturesArray.length; i++) {
                for (int j = 0; j < gridTexturesArray[i].length; j++) {
                    GridTexture gridTexture = gridTexturesArray[i][j];
                    if (gridTexture.isTiledX() || gridTexture.isTiledY()) {
                        float sprX = getX();
                        float sprY = getY();
                        if (j > 0)
                            sprX = spriteGrid[i][j - 1].getX() + spriteGrid[i][j - 1].getWidth();
                        if (i > 0)
                            sprY = spriteGrid[i - 1][j].getY() + spriteGrid[i - 1][j].getHeight();
                        float textureWidth = gridTexture.getTexture().getWidth();
                        float textureHeight = gridTexture.getTexture().getHeight();

                        float tiledWidth = textureWidth;
                        float tiledHeight = textureHeight;
                        if (gridTexture.isTiledX()) {
                            if (j < gridTexturesArray[i].length - 1 && spriteGrid[i][j + 1] != null)
                                tiledWidth = spriteGrid[i][j + 1].getX() - sprX;
                            else {
                                tiledWidth = getWidth() - gridTexturesArray[i][j + 1].getTexture().getWidth();
                                if (j > 0)
                                    tiledWidth = tiledWidth - spriteGrid[i][j - 1].getWidth();
                            }
                        }
                        if (gridTexture.isTiledY()) {
                            if (i < gridTexturesArray.length - 1 && spriteGrid[i + 1][j] != null)
                                tiledHeight = spriteGrid[i + 1][j].getY() - sprY;
                            else {
                                tiledHeight = getHeight() - gridTexturesArray[i + 1][j].getTexture().getHeight();
                                if (i > 0)
                                    tiledHeight = tiledHeight - spriteGrid[i - 1][j].getHeight();
                            }
                        }
                        spriteGrid[i][j].setPosition(sprX, sprY);
                    }
                }
            }
        }


        public int getmCountCeilX() {
            return mCountCeilX;
        }

        public int getmCountCeilY() {
            return mCountCeilY;
        }

        /**
         * The pad is split evenly: a 300-wide pad with 3 columns gives 100-wide cells, and
         * getCeilHeight does the same along Y.
         */
        public float getCeilWidth() {
            return getWidth() / getmCountCeilX();
        }

        public float getCeilHeight() {
            return getHeight() / getmCountCeilY();
        }


        /**
         * Creates one SpriteBlock per cell from the three texture sets and centres it in its cell.
         * For a 300-square pad at (10, 20) with 3×3 cells, cell [0][0] is centred at (60, 70) and
         * cell [2][2] at (260, 270). It also keeps the connect-line texture that
         * addConnectLineForPressedLastCeil and isTouched use.
         */
        public void addCeilTxtrs(MTexture[] ceil1, MTexture[] ceil2, MTexture[] ceil3, MTexture ceil_connect) {

            txtrConnctLine = ceil_connect;

            float ceilHeight = getCeilHeight();
            float ceilWidth = getCeilWidth();
            Log.i("pattern", "ceil size " + ceilWidth + " " + ceilHeight);

            for (int i = 0; i < spriteCeilGrid.length; i++) {
                float ceilCenterY = getY() + i * ceilHeight + ceilHeight / 2;
                for (int j = 0; j < spriteCeilGrid[i].length; j++) {
                    float ceilCenterX = getX() + j * ceilWidth + ceilWidth / 2;
                    spriteCeilGrid[i][j] = new SpriteBlock(ceil1, ceil2, ceil3);
                    spriteCeilGrid[i][j].setCenterPos(ceilCenterX, ceilCenterY);
                    Log.i("pattern", " spriteCeilGrid " + i + " " + j + " position " + ceilCenterX + " " + ceilCenterY);
                }
            }


        }


        /**
         * Recentres the existing cells after the pad moves, with the same centre formula as
         * addCeilTxtrs; SpriteBlock.setCenterPos also hides their explode and star sprites again.
         */
        public void updateSpriteCeilGrid() {

            float ceilHeight = getCeilHeight();
            float ceilWidth = getCeilWidth();
            Log.i("pattern", "ceil size " + ceilWidth + " " + ceilHeight);

            for (int i = 0; i < spriteCeilGrid.length; i++) {
                float ceilCenterY = getY() + i * ceilHeight + ceilHeight / 2;
                for (int j = 0; j < spriteCeilGrid[i].length; j++) {
                    float ceilCenterX = getX() + j * ceilWidth + ceilWidth / 2;
                    spriteCeilGrid[i][j].setCenterPos(ceilCenterX, ceilCenterY);
                    Log.i("pattern", " spriteCeilGrid " + i + " " + j + " position " + ceilCenterX + " " + ceilCenterY);
                }
            }


        }

        /**
         * Stores the separator textures and builds the separators at once; enableShiftAnimation
         * reads both separator arrays, so this call must come before it.
         */
        public void addCeilSeparatorTextures(MTexture horizontal, MTexture vertical) {
            this.txtrSeparatorHorizontal = horizontal;
            this.txtrSeparatorVertical = vertical;
            initCeilSeparators();
        }

        /**
         * With N rows there are N - 1 horizontal separators at y = getY() + cellHeight × k for k =
         * 1 to N - 1, each as wide as the pad; vertical ones do the same along X. A 300-tall,
         * 3-row pad gets horizontal lines at y + 100 and y + 200. An axis with one cell gets no
         * array, which render handles with its null checks.
         */
        private void initCeilSeparators() {

            if (getmCountCeilY() > 1)
                sprCeilSeparatorHorizArr = new Sprite[getmCountCeilY() - 1];
            if (getmCountCeilX() > 1)
                sprCeilSeparatorVerticalArr = new Sprite[getmCountCeilX() - 1];

            if (sprCeilSeparatorHorizArr != null)
                for (int i = 0; i < sprCeilSeparatorHorizArr.length; i++) {
                    float x = getX();
                    float y = getY() + getCeilHeight() * (i + 1);
                    sprCeilSeparatorHorizArr[i] = new Sprite(txtrSeparatorHorizontal, x, y, getWidth(), txtrSeparatorHorizontal.getHeight());
                    sprCeilSeparatorHorizArr[i].resetScale();
                }

            if (sprCeilSeparatorVerticalArr != null)
                for (int i = 0; i < sprCeilSeparatorVerticalArr.length; i++) {
                    float x = getX() + getCeilWidth() * (i + 1);
                    float y = getY();
                    sprCeilSeparatorVerticalArr[i] = new Sprite(txtrSeparatorVertical, x, y, txtrSeparatorVertical.getWidth(), getHeight());
                    sprCeilSeparatorVerticalArr[i].resetScale();
                }
        }

        /**
         * Builds new separator sprites at the pad's current position in place of the old ones; an
         * array that was never created stays null.
         */
        public void updateCeilSeparators() {

            if (sprCeilSeparatorHorizArr != null)
                for (int i = 0; i < sprCeilSeparatorHorizArr.length; i++) {
                    float x = getX();
                    float y = getY() + getCeilHeight() * (i + 1);
                    sprCeilSeparatorHorizArr[i] = new Sprite(txtrSeparatorHorizontal, x, y, getWidth(), txtrSeparatorHorizontal.getHeight());
                    sprCeilSeparatorHorizArr[i].resetScale();
                }

            if (sprCeilSeparatorVerticalArr != null)
                for (int i = 0; i < sprCeilSeparatorVerticalArr.length; i++) {
                    float x = getX() + getCeilWidth() * (i + 1);
                    float y = getY();
                    sprCeilSeparatorVerticalArr[i] = new Sprite(txtrSeparatorVertical, x, y, txtrSeparatorVertical.getWidth(), getHeight());
                    sprCeilSeparatorVerticalArr[i].resetScale();
                }
        }


        /**
         * Wraps every frame piece, each cell's button and explode sprites, and every separator in
         * an AnimShiftSprite that shares one Shift, then turns on getAnimStream. Each sprite's
         * current position becomes its finish point, and its start is offset by direction × amount
         * per axis. Both separator arrays are read with no null check, so the pad needs more than
         * one row and one column, and addCeilSeparatorTextures must have run.
         */
        public void enableShiftAnimation(float abscissaShiftDirect, float ordinateShiftDirect, float abscissaShift, float ordinateShift, float duraction) {

            Shift shift = new Shift(abscissaShiftDirect, ordinateShiftDirect, abscissaShift, ordinateShift);
            shiftSpriteArr = new ArrayList<AnimShiftSprite>();

            for (int i = 0; i < spriteGrid.length; i++) {
                for (int j = 0; j < spriteGrid[i].length; j++) {
                    shiftSpriteArr.add(new AnimShiftSprite(spriteGrid[i][j], shift, duraction));
                }
            }

            for (int i = 0; i < spriteCeilGrid.length; i++) {
                for (int j = 0; j < spriteCeilGrid[i].length; j++) {
                    SpriteBlock block = spriteCeilGrid[i][j];
                    shiftSpriteArr.add(new AnimShiftSprite(block.getState1Sprites(), shift, duraction));
                    for (int k = 0; k < block.getState2Sprites().length; k++) {
                        shiftSpriteArr.add(new AnimShiftSprite(block.getState2Sprites()[k], shift, duraction));
                    }
                }
            }

            for (int i = 0; i < sprCeilSeparatorHorizArr.length; i++) {
                shiftSpriteArr.add(new AnimShiftSprite(sprCeilSeparatorHorizArr[i], shift, duraction));
            }

            for (int i = 0; i < sprCeilSeparatorVerticalArr.length; i++) {
                shiftSpriteArr.add(new AnimShiftSprite(sprCeilSeparatorVerticalArr[i], shift, duraction));
            }

            shiftAnimEnabled = true;

        }

        /**
         * Returns null until enableShiftAnimation has run. Otherwise it builds a new Stream from
         * each AnimShiftSprite.getAnim, and each of those calls moves its sprite to the start
         * point at once, so the pad stays out of place until the stream is played.
         */
        public Stream getAnimStream() {
            Stream stream = null;
            if (shiftAnimEnabled) {
                WidgetAnimation[] animList = new WidgetAnimation[shiftSpriteArr.size()];
                for (int i = 0; i < animList.length; i++) {
                    animList[i] = shiftSpriteArr.get(i).getAnim();
                }

                stream = new Stream(animList);
            }
            return stream;
        }


        public GridStatusType getStatus() {
            return status;
        }

        /**
         * Any status change made while the grid is IDLE hides the character and plate, so the
         * first cell touched clears the prompt; hideCharPlaterAnim does nothing until mInited is
         * true.
         */
        public void setStatus(GridStatusType status) {

            if (this.status == GridStatusType.IDLE)
                hideCharPlaterAnim(true);

            this.status = status;

        }

        public ArrayList<Integer> getSelectedCeilSequence() {
            return selectedCeilSequence;
        }

        /**
         * Joins the cell numbers as decimal digits: the sequence 0, 4, 8 gives "048". On a 3×3 pad
         * every number is a single digit, and an empty sequence gives an empty string.
         */
        public String getSelectedCeilSequenceString() {

            String sequence = "";

            for (int i = 0; i < selectedCeilSequence.size(); i++) {
                sequence += String.valueOf(selectedCeilSequence.get(i));
            }

            return sequence;
        }

        public void setSelectedCeilSequence(ArrayList<Integer> selectedCeilSequence) {
            this.selectedCeilSequence = selectedCeilSequence;
        }

        /**
         * Appends the cell's number only if it is not already in the sequence, so a cell is used
         * at most once per pattern.
         */
        public void addCeilInSequence(int i, int j) {
            boolean exist = false;
            int ceil = getCeilNumber(i, j);
            for (int k = 0; k < selectedCeilSequence.size(); k++) {
                if (selectedCeilSequence.get(k) == ceil) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                selectedCeilSequence.add(ceil);
            }
        }

        /**
         * Row-major numbering: with 3 columns, row 1, column 2 is 3 × 1 + 2 = 5.
         */
        private int getCeilNumber(int i, int j) {
            return getmCountCeilX() * i + j;
        }

        private boolean selectedSequenceContainCeil(int i, int j) {
            int ceilNumber = getCeilNumber(i, j);
            return selectedSequenceContainCeil(ceilNumber);
        }

        private boolean selectedSequenceContainCeil(int ceilNumber) {
            boolean found = false;
            for (int k = 0; k < selectedCeilSequence.size(); k++) {
                if (selectedCeilSequence.get(k) == ceilNumber) {
                    found = true;
                    break;
                }
            }
            return found;
        }


        @Override
        public void update(float deltaTime) {
            super.update(deltaTime);
        }


        /**
         * Draws the frame first, then the separators, the fixed connect lines and the live line,
         * and the cells last so they cover the line ends. drawLine ends and restarts the batch, so
         * the batch must have been begun before this call.
         */
        @Override
        public void render(SpriteBatch patch) {
            super.render(patch);

            for (int i = 0; i < spriteGrid.length; i++) {
                for (int j = 0; j < spriteGrid[i].length; j++) {
                    spriteGrid[i][j].render(patch);
                }
            }


            if (sprCeilSeparatorHorizArr != null)
                for (int i = 0; i < sprCeilSeparatorHorizArr.length; i++) {
                    sprCeilSeparatorHorizArr[i].render(patch);
                }

            if (sprCeilSeparatorVerticalArr != null)
                for (int i = 0; i < sprCeilSeparatorVerticalArr.length; i++) {
                    sprCeilSeparatorVerticalArr[i].render(patch);
                }


            for (int i = 0; i < sequenceConnect.size(); i++) {
                sequenceConnect.get(i).render(patch);
            }

            if (realTimeConnectLineShown) {

                drawLine(patch, realTimeConnectLineX1, realTimeConnectLineY1, realTimeConnectLineX2, realTimeConnectLineY2, realTimeConnectLineWidth);
            }

            for (int i = 0; i < spriteCeilGrid.length; i++) {
                for (int j = 0; j < spriteCeilGrid[i].length; j++) {
                    spriteCeilGrid[i][j].render(patch);
                }
            }

        }

        /**
         * Once the sequence has two or more cells, adds a line sprite that starts at the centre of
         * the second-to-last cell, is as long as the distance to the last cell's centre, and is
         * turned by the angle_ worked out below.
         */
        private void addConnectLineForPressedLastCeil() {

            if (selectedCeilSequence.size() > 1) {
                SpriteBlock last = getLastCeil();
                SpriteBlock prelast = getPreLastCeil();
                float dx = last.getmCenterX() - prelast.getmCenterX();
                float dy = last.getmCenterY() - prelast.getmCenterY();
                int multipl = 1;
                int diff = -90;
                if (last.getmCenterY() < prelast.getmCenterY()) {
                    multipl = -1;
                    diff = 90;
                }
                float dist = (float) Math.sqrt(dx * dx + dy * dy);
                // angle between the connection and the horizontal axis (law of cosines)
                double angle = Math.acos((dx * dx + dist * dist - dy * dy) / (2 * dx * dist));
                // Because dist² = dx² + dy², the acos argument reduces to dx / dist, so angleAlpha
                // is the direction's angle from the positive X axis, between 0 and 180 degrees.
                double angleAlpha = (180 * angle / Math.PI);
                // Level or upward moves give angleAlpha - 90 and downward moves -(angleAlpha +
                // 90). Straight right (dx 100, dy 0) gives -90, up-right at 45 degrees gives -45,
                // and down-right (dx 100, dy -100) gives -(45 + 90) = -135.
                int angle_ = (int) ((diff + angleAlpha) * multipl);
                // A zero dx makes the argument 0 / 0 and acos of NaN is NaN. The fallback gives 0
                // going up and -180 going down, the same values the equal-X check below sets.
                if (Double.isNaN(angleAlpha)) {
                    angle_ = (diff + 90) * multipl;
                }
                if (last.getmCenterX() == prelast.getmCenterX()) {
                    if (last.getmCenterY() < prelast.getmCenterY())
                        angle_ = -180;
                    else
                        angle_ = 0;
                }
                Log.i("lockscreen_adapter", "create line centerXY " + prelast.getmCenterX() + " " + prelast.getmCenterY() + " lenght " + (int) dist + "   simpleXY " + prelast.getX() + " " + prelast.getX() + "      realXY " + prelast.getRealX() + " " + prelast.getRealY());
                // The width is three connect-texture widths, the same value isTouched uses as the
                // live line's thickness, and the height is the distance rounded down to an int.
                Sprite line = new Sprite(txtrConnctLine, prelast.getmCenterX(), prelast.getmCenterY(), txtrConnctLine.getWidth() * 3, (int) dist, angle_);
                line.resetScale();
                sequenceConnect.add(line);
            }


        }


        /**
         * Inverts getCeilNumber: with 3 columns, number 7 gives row 7 / 3 = 2 and column 7 - 3 × 2
         * = 1.
         */
        public SpriteBlock getCeilByNumber(int ceilNumber) {

            int i = getIByCeilNumber(ceilNumber);
            int j = getJByCeilNumber(ceilNumber, i);
            Log.i("screenlock", "ceilNUmber = " + ceilNumber + " i=" + i + " j=" + j);


            return spriteCeilGrid[i][j];
        }

        public int getIByCeilNumber(int ceilNumber) {
            return ceilNumber / getmCountCeilX();
        }

        public int getJByCeilNumber(int ceilNumber, int i) {
            return ceilNumber - getmCountCeilX() * i;
        }

        /**
         * Needs a non-empty sequence, and getPreLastCeil needs two entries; otherwise
         * ArrayList.get gets a negative index and throws IndexOutOfBoundsException.
         */
        public SpriteBlock getLastCeil() {
            int lastCeil = selectedCeilSequence.get(selectedCeilSequence.size() - 1);
            return getCeilByNumber(lastCeil);
        }

        public SpriteBlock getPreLastCeil() {
            int prelastCeil = selectedCeilSequence.get(selectedCeilSequence.size() - 2);
            return getCeilByNumber(prelastCeil);
        }

        // false when a ceil lying between (i, j) and the last selected ceil is not selected yet
        public boolean isNearestCeil(int i, int j) {
            boolean result = true;


            int lastCeil = selectedCeilSequence.get(selectedCeilSequence.size() - 1);

            int last_i = lastCeil / getmCountCeilX();
            int last_j = lastCeil - getmCountCeilX() * last_i;

            int diff_i = Math.abs(i - last_i);
            int diff_j = Math.abs(j - last_j);

            // Jump of two on both axes: the cell between is one step back from (i, j) toward the
            // last cell. From last cell 0 at (0, 0), touching (2, 2) checks (1, 1), which is cell
            // 4.
            if (diff_i >= 2 && diff_j >= 2) {
                int ii = i + 1;
                int jj = j + 1;
                if (i > last_i) {
                    ii = i - 1;
                }
                if (j > last_j) {
                    jj = j - 1;
                }
                int ceilNumber = getCeilNumber(ii, jj);
                if (!selectedSequenceContainCeil(ceilNumber)) {
                    result = false;
                }
            }

            // Jump of two rows in the same column: from (0, 1) to (2, 1) the cell between is (1,
            // 1).
            if (diff_i == 2 && diff_j == 0) {
                int ii = i + 1;
                if (i > last_i) {
                    ii = i - 1;
                }
                int ceilNumber = getCeilNumber(ii, j);
                if (!selectedSequenceContainCeil(ceilNumber)) {
                    result = false;
                }
            }

            // Jump of two columns in the same row: from cell 0 to cell 2 the cell between is 1. A
            // move of two rows and one column matches none of the cases and counts as reachable.
            if (diff_i == 0 && diff_j == 2) {
                int jj = j + 1;
                if (j > last_j) {
                    jj = j - 1;
                }
                int ceilNumber = getCeilNumber(i, jj);
                if (!selectedSequenceContainCeil(ceilNumber)) {
                    result = false;
                }
            }

            return result;
        }

        // number of the unselected ceil lying between (i, j) and the last selected ceil, or -1
        public int getNearestByLine(int i, int j) {
            // Checks the same three jump cases as isNearestCeil, so a result other than -1 comes
            // exactly when isNearestCeil returns false for the same cell.
            int result = -1;


            int lastCeil = selectedCeilSequence.get(selectedCeilSequence.size() - 1);

            int last_i = lastCeil / getmCountCeilX();
            int last_j = lastCeil - getmCountCeilX() * last_i;

            int diff_i = Math.abs(i - last_i);
            int diff_j = Math.abs(j - last_j);

            if (diff_i >= 2 && diff_j >= 2) {
                int ii = i + 1;
                int jj = j + 1;
                if (i > last_i) {
                    ii = i - 1;
                }
                if (j > last_j) {
                    jj = j - 1;
                }
                int ceilNumber = getCeilNumber(ii, jj);
                if (!selectedSequenceContainCeil(ceilNumber)) {
                    result = ceilNumber;
                }
            }

            if (diff_i == 2 && diff_j == 0) {
                int ii = i + 1;
                if (i > last_i) {
                    ii = i - 1;
                }
                int ceilNumber = getCeilNumber(ii, j);
                if (!selectedSequenceContainCeil(ceilNumber)) {
                    result = ceilNumber;
                }
            }

            if (diff_i == 0 && diff_j == 2) {
                int jj = j + 1;
                if (j > last_j) {
                    jj = j - 1;
                }
                int ceilNumber = getCeilNumber(i, jj);
                if (!selectedSequenceContainCeil(ceilNumber)) {
                    result = ceilNumber;
                }
            }

            return result;
        }


        /**
         * Draws a filled white line with a ShapeRenderer that uses the batch's projection matrix.
         * A SpriteBatch and a ShapeRenderer cannot draw at the same time, so the batch is ended
         * first and begun again after; if the batch has not been begun, batch.end throws
         * IllegalStateException. The renderer is created and disposed on each call.
         */
        public void drawLine(SpriteBatch batch, float x1, float y1, float x2, float y2, float thickness) {
            batch.end();

            ShapeRenderer sr = new ShapeRenderer();
            sr.setColor(Color.WHITE);
            sr.setProjectionMatrix(batch.getProjectionMatrix());
            sr.begin(ShapeRenderer.ShapeType.Filled);
            sr.rectLine(x1, y1, x2, y2, thickness);
            sr.end();
            sr.dispose();

            batch.begin();
        }

        /**
         * Handles one touch-down or drag sample. It updates the live line from the last chosen
         * cell, then, when the point is inside the pad, tests every cell. A cell that can be
         * reached without passing over an unchosen cell is added when hit; a hit on a cell that
         * would pass over one adds the middle cell instead.
         */
        @Override
        public boolean isTouched(float posx, float posy) {
            // Touch coordinates grow downward from the top of the screen; subtracting from the
            // screen height gives the upward coordinates the pad and cells are placed in.
            float posY = Gdx.graphics.getHeight() - posy;
            getArea();
            boolean isTouched = false;

            if (selectedCeilSequence.size() > 0) {
                SpriteBlock last = getLastCeil();
                int multipl = 1;
                int diff = -90;
                if (posY < last.getmCenterY()) {
                    multipl = -1;
                    diff = 90;
                }
                float dx = posx - last.getmCenterX();
                float dy = posY - last.getmCenterY();

                float dist = (float) Math.sqrt(dx * dx + dy * dy);
                double angle = Math.acos((dx * dx + dist * dist - dy * dy) / (2 * dx * dist));
                double angleAlpha = (180 * angle / Math.PI);
                int angle_ = (int) ((diff + angleAlpha) * multipl);
                if (angleAlpha == Double.NaN) {
                    angle_ = (diff + 90) * multipl;
                }
                if (posx == last.getmCenterX()) {
                    if (posY < last.getmCenterY())
                        angle_ = -180;
                    else
                        angle_ = 0;
                }

                // The live line runs from the last cell's centre to the finger. Its end is clamped
                // to the square that starts at (mX, mY) with side mCustomWidth, so dragging
                // outside the pad keeps the line on the pad's edge.
                realTimeConnectLineShown = true;
                realTimeConnectLineX1 = last.getmCenterX();
                realTimeConnectLineY1 = last.getmCenterY();
                realTimeConnectLineX2 = posx;
                realTimeConnectLineY2 = Gdx.graphics.getHeight() - posy;
                if (realTimeConnectLineX2 < mX)
                    realTimeConnectLineX2 = mX;
                if (realTimeConnectLineX2 > mX + mCustomWidth)
                    realTimeConnectLineX2 = mX + mCustomWidth;
                if (realTimeConnectLineY2 < mY)
                    realTimeConnectLineY2 = mY;
                if (realTimeConnectLineY2 > mY + mCustomWidth)
                    realTimeConnectLineY2 = mY + mCustomWidth;

                realTimeConnectLineWidth = txtrConnctLine.getWidth() * 3;
            }


            // Only points inside the pad can select cells; each cell's own hit test, in
            // SpriteBlock.isTouched and getTouchState, gets the raw posy rather than posY.
            if (posx >= getX() && posx <= getX() + getWidth() && posY >= getY() && posY <= getY() + getHeight()) {
                for (int i = 0; i < spriteCeilGrid.length; i++) {
                    for (int j = 0; j < spriteCeilGrid[i].length; j++) {
                        // A cell may be taken directly when nothing is chosen yet or when reaching
                        // it passes over no unchosen cell.
                        if (selectedCeilSequence.size() == 0 || (selectedCeilSequence.size() > 0 && isNearestCeil(i, j))) {
                            isTouched = spriteCeilGrid[i][j].isTouched(posx, posy);
                            if (isTouched) {
                                setStatus(GridStatusType.IN_PROGRESS);
                                addCeilInSequence(i, j);
                                addConnectLineForPressedLastCeil();
                            }
                        } else if (selectedCeilSequence.size() > 0 && !isNearestCeil(i, j)) {
                            if (spriteCeilGrid[i][j].getTouchState(posx, posy)) {
                                int nearestCeil = getNearestByLine(i, j);
                                if (nearestCeil != -1) {

                                    int ii = getIByCeilNumber(nearestCeil);
                                    int jj = getJByCeilNumber(nearestCeil, ii);

                                    if (spriteCeilGrid[ii][jj].touch(true)) {
                                        isTouched = true;
                                        setStatus(GridStatusType.IN_PROGRESS);
                                        addCeilInSequence(ii, jj);
                                        addConnectLineForPressedLastCeil();
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return isTouched;
        }

        /**
         * Ends a gesture. Each cell's touchUp runs first, because a cell touched in this gesture
         * is what sets status to FINISHED; only then is the pattern judged by plateState. A match
         * queues the success animations that end with close_event, a miss shows the sad character
         * with a WRONG_ state, and in NEW_PATTERN or WRONG_DOT a long enough pattern is stored and
         * REPEAT_PATTERN asked for.
         */
        @Override
        public void touchUp(float x, float y) {
            super.touchUp(x, y);
            realTimeConnectLineShown = false;

            for (int i = 0; i < spriteCeilGrid.length; i++) {
                for (int j = 0; j < spriteCeilGrid[i].length; j++) {
                    spriteCeilGrid[i][j].touchUp(x, y);
                }
            }

            Log.i("lockscreen_adapter", "plateState " + plateState.name());
            if (status == GridStatusType.FINISHED) {
                switch (plateState) {
                    case DRAW_PATTERN:
                        if (selectedCeilSequence.size() > 0) {

                            // The cell numbers joined as digits must equal the stored string
                            // exactly, so the same cells drawn in another order do not match.
                            if (Settings.getPass(context).equals(getSelectedCeilSequenceString())) {
                                showCharAnim(mInited, true, null);
                                // The arguments are evaluated here, so completePatternExplodeAnim
                                // turns the pressed cells to EXPLODE and reads the sequence before
                                // anything clears it. The Sequence then plays the correct-input
                                // sound, then the exclamation with the staggered explosions, then
                                // the unlock sound and close_event.
                                setAnimationAsSequence(getCompleteSound(), completePatternExplodeAnim(), getCompleteAnim());
                                status = GridStatusType.IDLE;
                            } else {
                                status = GridStatusType.IDLE;
                                // WRONG_PATTERN2 marks a failed unlock; addCharPlateAnim later
                                // returns it to DRAW_PATTERN.
                                plateState = PlateState.WRONG_PATTERN2;
                                resetSequenceWithAnim();
                                showCharPlateAnim();
                            }

                        }
                        break;

                    case NEW_PATTERN:
                    case WRONG_DOT:
                        // size > count_min_dot - 1 means at least count_min_dot cells: with a
                        // minimum of 4, three cells give WRONG_DOT and four are stored with
                        // Settings.setNewPass.
                        if (selectedCeilSequence.size() > count_min_dot - 1) {
                            Settings.setNewPass(context, getSelectedCeilSequenceString());
                            status = GridStatusType.IDLE;
                            plateState = PlateState.REPEAT_PATTERN;
                            resetSequenceWithAnim();
                            showCharPlateAnim();
                            selectedCeilSequence.clear();
                        } else {
                            status = GridStatusType.IDLE;
                            plateState = PlateState.WRONG_DOT;
                            resetSequenceWithAnim();
                            showCharPlateAnim();
                            selectedCeilSequence.clear();
                        }
                        break;
                    case REPEAT_PATTERN:
                        if (selectedCeilSequence.size() > 0) {
                            // The repeat is compared with Settings.getPass. On a match the
                            // new-pass flag is deleted and the state returns to DRAW_PATTERN
                            // before the success animations are queued.
                            if (Settings.getPass(context).equals(getSelectedCeilSequenceString())) {
                                status = GridStatusType.IDLE;
                                Settings.deleteFlagForNewPass(context);
                                plateState = PlateState.DRAW_PATTERN;
                                showCharAnim(mInited, true, null);
                                setAnimationAsSequence(getCompleteSound(), completePatternExplodeAnim(), getCompleteAnim());
                            } else {
                                status = GridStatusType.IDLE;
                                // WRONG_PATTERN1 marks a failed repeat; addCharPlateAnim sends it
                                // back to REPEAT_PATTERN, not to NEW_PATTERN.
                                plateState = PlateState.WRONG_PATTERN1;
                                resetSequenceWithAnim();
                                showCharPlateAnim();
                            }
                            // Cleared after the success animations were built, so the explode
                            // sequence has already captured the chosen cells.
                            selectedCeilSequence.clear();
                        }
                        break;
                    // A match while the mismatch hint is shown is handled like a match in
                    // REPEAT_PATTERN; a miss keeps the state and replays the prompt animations.
                    case WRONG_PATTERN1:
                        if (selectedCeilSequence.size() > 0) {
                            if (Settings.getPass(context).equals(getSelectedCeilSequenceString())) {
                                status = GridStatusType.IDLE;
                                Settings.deleteFlagForNewPass(context);
                                plateState = PlateState.DRAW_PATTERN;
                                showCharAnim(mInited, true, null);
                                setAnimationAsSequence(getCompleteSound(), completePatternExplodeAnim(), getCompleteAnim());
                            } else {
                                status = GridStatusType.IDLE;
                                resetSequenceWithAnim();
                                showCharPlateAnim();
                            }
                            selectedCeilSequence.clear();
                        }
                        break;

                    // Handled like DRAW_PATTERN while the wrong-pattern hint is shown; unlike
                    // WRONG_PATTERN1, it leaves the new-pass flag alone.
                    case WRONG_PATTERN2:
                        if (selectedCeilSequence.size() > 0) {

                            if (Settings.getPass(context).equals(getSelectedCeilSequenceString())) {
                                status = GridStatusType.IDLE;
                                plateState = PlateState.DRAW_PATTERN;
                                showCharAnim(mInited, true, null);
                                setAnimationAsSequence(getCompleteSound(), completePatternExplodeAnim(), getCompleteAnim());
                            } else {
                                status = GridStatusType.IDLE;
                                resetSequenceWithAnim();
                                showCharPlateAnim();
                            }
                            selectedCeilSequence.clear();
                        }
                        break;
                    default:
                        break;

                }
            }
        }

        /**
         * Wraps the correct-input sound in an Event, so it plays when the animation sequence
         * reaches it rather than when this method is called.
         */
        public Stream getCompleteSound() {
            return new Stream(
                    new Event(
                            new Callable<Void>() {
                                public Void call() {
                                    MediaPlayerManager.playSound(context, SoundsType.LOCKSCREEN_INPUT_CORRECT);
                                    return null;
                                }
                            }
                    )
            );
        }

        /**
         * Turns every PRESSED cell to EXPLODE, which builds its star directions and hides its
         * extra sprites. It then queues, in drawing order, a hide of each exploding cell's button
         * followed by its explosion, each delayed 0.09 s more than the one before: four cells
         * start at 0, 0.09, 0.18 and 0.27 s. The result pairs these with exclamationAnim in one
         * Stream.
         */
        public Stream completePatternExplodeAnim() {
            Stream explodeAnim = new Stream();


            float delay = 0;
            for (int i = 0; i < spriteCeilGrid.length; i++) {
                for (int j = 0; j < spriteCeilGrid[i].length; j++) {
                    spriteCeilGrid[i][j].setmState(BlockState.EXPLODE, BlockState.PRESSED);
                    if (spriteCeilGrid[i][j].getmState() == BlockState.EXPLODE)
                        Log.i("anim", "explode state " + i + " " + j);
                }
            }

            for (int i = 0; i < selectedCeilSequence.size(); i++) {

                int ii = getIByCeilNumber(selectedCeilSequence.get(i));
                int jj = getJByCeilNumber(selectedCeilSequence.get(i), ii);


                if (spriteCeilGrid[ii][jj].getmState() == BlockState.EXPLODE) {
                    Sequence explodeAnim_i = new Sequence(new Delay(delay), new SetVisible(SetVisible.VisibleMode.HIDE, spriteCeilGrid[ii][jj].state1Sprites), spriteCeilGrid[ii][jj].getExplodeAnim());
                    delay += 0.09F;
                    explodeAnim.addAnimation(explodeAnim_i);
                }

            }

            return new Stream(exclamationAnim, explodeAnim);

        }


        /**
         * Empties the selection, sets every cell back to IDLE, which recentres and hides its extra
         * sprites and resets its button, and removes the fixed connect lines.
         */
        public void resetSequenceWithAnim() {
            selectedCeilSequence.clear();

            for (int i = 0; i < spriteCeilGrid.length; i++) {
                for (int j = 0; j < spriteCeilGrid[i].length; j++) {
                    spriteCeilGrid[i][j].setmState(BlockState.IDLE);
                }
            }
            sequenceConnect.clear();
        }


    }


    /****************************************** SpriteBlock Code ***********************************/

    public class SpriteBlock extends Widget {


        /**
         * Centre of the cell on screen; setCenterPos sets it, and every sprite of the block is
         * centred on it.
         */
        private float mCenterX;
        private float mCenterY;
        private float mX;
        private float mY;
        private float mWidth;
        private float mHeight;
        /**
         * Candy button. It is created only when exactly two textures are given, normal and
         * pressed, and initPositions uses it, so the block needs both.
         */
        private Button state1Sprites;
        /**
         * Explode sprites, hidden at alpha 0 until the explode animation shows them and fades them
         * in.
         */
        private Sprite[] state2Sprites;
        /**
         * Star sprites that fly outward during the explosion; initExplode has directions for
         * three.
         */
        private Sprite[] state3Sprites;
        /**
         * Set on the first hit in a gesture and cleared by touchUp, so the block reports a hit at
         * most once per gesture.
         */
        private boolean isTouched;
        /**
         * Makes initPositions copy the button's bounds into mX, mY, mWidth and mHeight on the
         * first positioning only.
         */
        private boolean posIntalled = false;
        /**
         * IDLE until chosen; see BlockState.
         */
        private BlockState mState = BlockState.IDLE;

        private WidgetAnimation anim;

        /**
         * Creates the button with a handler that plays the tap sound, and one sprite per explode
         * and star texture; positions come later from setCenterPos.
         */
        public SpriteBlock(MTexture[] state1Texrs, MTexture[] state2Texrs, MTexture[] state3Texrs) {

            if (state1Texrs.length == 2) {
                state1Sprites = new Button(state1Texrs[0], state1Texrs[1], Button.ButtonMode.BUTTON);
                state1Sprites.setHandler(new Callable<Void>() {
                    public Void call() throws Exception {

                        MediaPlayerManager.playSound(context, SoundsType.LOCKSCREEN_TAP_ON_DOT);
                        return null;
                    }
                });
            }

            state2Sprites = new Sprite[state2Texrs.length];
            for (int i = 0; i < state2Texrs.length; i++) {
                state2Sprites[i] = new Sprite(state2Texrs[i]);
            }

            state3Sprites = new Sprite[state3Texrs.length];
            for (int i = 0; i < state3Texrs.length; i++) {
                state3Sprites[i] = new Sprite(state3Texrs[i]);
            }
        }


        public void setCenterPos(float x, float y) {
            mCenterX = x;
            mCenterY = y;
            initPositions();
        }

        /**
         * Centres the button and every extra sprite on the stored centre and hides the extra
         * sprites at alpha 0. setmState(IDLE) calls it too, which brings the stars back after they
         * have drifted in an explosion.
         */
        private void initPositions() {

            state1Sprites.setPosition(mCenterX - state1Sprites.getWidth() / 2, mCenterY - state1Sprites.getHeight() / 2);

            if (!posIntalled) {
                mX = state1Sprites.getX();
                mY = state1Sprites.getY();
                mWidth = state1Sprites.getWidth();
                mHeight = state1Sprites.getHeight();
                posIntalled = true;
            }

            initCenterPosition(state2Sprites, false);
        }


        /**
         * Centres, and hides when visible is false, both the given array and the star sprites,
         * whatever array is passed.
         */
        private void initCenterPosition(Sprite[] array, boolean visible) {

            for (int i = 0; i < array.length; i++) {
                array[i].setPosition(mCenterX - array[i].getWidth() / 2, mCenterY - array[i].getHeight() / 2);
                if (!visible) {
                    array[i].setVisible(false);
                    array[i].setAlpha(0f);
                }
            }

            for (int i = 0; i < state3Sprites.length; i++) {
                state3Sprites[i].setPosition(mCenterX - state3Sprites[i].getWidth() / 2, mCenterY - state3Sprites[i].getHeight() / 2);
                if (!visible) {
                    state3Sprites[i].setVisible(false);
                    state3Sprites[i].setAlpha(0f);
                }
            }


        }


        /**
         * Builds a new explosion for this cell. Stars move half a cell width scaled by a random
         * factor on each axis: with a 300-wide, 3-column pad that is 50 px, so each axis moves
         * between 15 and 50 px either way. Explode sprites show and fade in over 0.05 s, and each
         * star shows, fades in, moves for 0.3 s and fades out, all in one Stream.
         */
        public void initExplode() {
            float moveDistance = mGrid.getWidth() / mGrid.getmCountCeilX() * 0.5f;
            Random rand = new Random();

            float[][] xy = {
                    {getRandFloat(rand), getRandFloat(rand)},
                    {getRandFloat(rand), getRandFloat(rand)},
                    {getRandFloat(rand), getRandFloat(rand)}
            };

            // keep neighbouring stars from flying in nearly the same direction
            for (int i = 0; i < xy.length; i++) {
                // A star counts as too close to the one before when both components differ by less
                // than 0.5. Star 0 is compared with the last star, wrapping round, and a close
                // star has its X sign flipped.
                if (i == 0) {
                    if (Math.abs(xy[i][0] - xy[xy.length - 1][0]) < 0.5f && Math.abs((xy[i][1] - xy[xy.length - 1][1])) < 0.5f)
                        xy[i][0] *= -1;
                } else {
                    if (Math.abs(xy[i][0] - xy[i - 1][0]) < 0.5f && Math.abs((xy[i][1] - xy[i - 1][1])) < 0.5f)
                        xy[i][0] *= -1;
                }
            }
            // A second pass checks consecutive pairs again and flips X or Y of the later star at
            // random; this pass does not compare star 0 with the last star.
            for (int i = 1; i < xy.length; i++) {
                if (Math.abs(xy[i][0] - xy[i - 1][0]) < 0.5f && Math.abs((xy[i][1] - xy[i - 1][1])) < 0.5f) {
                    if (rand.nextBoolean())
                        xy[i][0] *= -1;
                    else
                        xy[i][1] *= -1;
                }
            }

            // Only three star offsets exist, so state3Sprites must hold at most three sprites.
            float[][] starPos = new float[3][2];
            for (int i = 0; i < starPos.length; i++) {
                starPos[i] = new float[]{xy[i][0] * moveDistance, xy[i][1] * moveDistance};
            }

            float fadeDuraction = 0.05f;
            float moveDuraction = 0.3f;

            WidgetAnimation[] explAnim = new WidgetAnimation[state2Sprites.length + state3Sprites.length];

            for (int i = 0; i < state2Sprites.length; i++) {
                explAnim[i] = new Sequence(new SetVisible(SetVisible.VisibleMode.SHOW, state2Sprites[i]), new FadeWidget(fadeDuraction, 1f, state2Sprites[i]));
            }

            for (int i = state2Sprites.length; i < explAnim.length; i++) {
                int indexPos = i - state2Sprites.length;
                explAnim[i] = new Sequence(new SetVisible(SetVisible.VisibleMode.SHOW, state3Sprites[indexPos]), new FadeWidget(fadeDuraction, 1f, state3Sprites[indexPos]), new MoveByWidget(moveDuraction, starPos[indexPos][0], starPos[indexPos][1], state3Sprites[indexPos]), new FadeWidget(fadeDuraction, 0f, state3Sprites[indexPos]));
            }


            this.anim = new Stream(explAnim);
        }

        /**
         * Returns a magnitude in [0.3, 1) with a random sign: draws below 0.5 are raised by 0.3,
         * so 0.1 becomes 0.4 while 0.7 stays 0.7.
         */
        private float getRandFloat(Random rand) {
            float value = rand.nextFloat();
            if (value < 0.5f)
                value += 0.3F;
            if (!rand.nextBoolean())
                value *= -1;
            return value;
        }


        /**
         * Null until setmState(EXPLODE) has run initExplode.
         */
        public WidgetAnimation getExplodeAnim() {
            return anim;
        }

        /**
         * true hides the explode and star sprites at alpha 0; false shows them at full alpha.
         */
        public void changeSpritesState(boolean standart) {
            for (int i = 0; i < state2Sprites.length; i++) {
                state2Sprites[i].setVisible(!standart);
                state2Sprites[i].setAlpha(standart == true ? 0f : 1f);
            }
            for (int i = 0; i < state3Sprites.length; i++) {
                state3Sprites[i].setVisible(!standart);
                state3Sprites[i].setAlpha(standart == true ? 0f : 1f);
            }
        }


        public BlockState getmState() {
            return mState;
        }

        /**
         * IDLE recentres the block, hides its extra sprites and resets the button; EXPLODE builds
         * a new explosion and hides the extra sprites so the animation can show them; PRESSED only
         * records the state.
         */
        public void setmState(BlockState state) {
            mState = state;
            switch (mState) {
                case IDLE:
                    initPositions();
                    state1Sprites.setState(Button.ButtonState.IDLE);
                    break;
                case EXPLODE:
                    initExplode();
                    changeSpritesState(true);
                    break;
                default:
                    break;
            }
        }

        /**
         * Changes state only when the current one equals ifPreviousState, and a null condition
         * never changes it; completePatternExplodeAnim uses this to explode only the pressed
         * cells.
         */
        public void setmState(BlockState state, BlockState ifPreviousState) {
            if (ifPreviousState != null) {
                if (mState == ifPreviousState) {
                    setmState(state);
                }
            }
        }


        @Override
        public void render(SpriteBatch patch) {
            super.render(patch);
            state1Sprites.render(patch);
            for (int i = 0; i < state2Sprites.length; i++) {
                state2Sprites[i].render(patch);
            }
            for (int i = 0; i < state3Sprites.length; i++) {
                state3Sprites[i].render(patch);
            }
        }

        public Button getState1Sprites() {
            return state1Sprites;
        }

        public Sprite[] getState2Sprites() {
            return state2Sprites;
        }

        /**
         * Hit-tests the button at the given point and passes the result through setTouchState, so
         * only the first hit of a gesture counts.
         */
        @Override
        public boolean isTouched(float posx, float posy) {
            boolean result = state1Sprites.touchDown(posx, posy);
            return setTouchState(result);
        }

        /**
         * Position test only, without marking the block; GridSprite uses it to spot a hit on a
         * cell it will not take directly.
         */
        public boolean getTouchState(float posx, float posy) {
            return state1Sprites.isTouched(posx, posy);
        }

        /**
         * Passes touchValue to the button's touchDown(boolean) instead of a position, then applies
         * the same once-per-gesture rule.
         */
        public boolean touch(boolean touchValue) {
            boolean result = state1Sprites.touchDown(touchValue);
            return setTouchState(result);
        }

        /**
         * A block already hit in this gesture reports false; the first true result marks it
         * PRESSED and hit.
         */
        private boolean setTouchState(boolean touchState) {
            if (isTouched)
                touchState = false;
            else if (touchState) {
                setmState(BlockState.PRESSED);
                isTouched = true;
            }
            return touchState;
        }

        /**
         * A block hit during this gesture sets the grid to FINISHED on release, and every
         * PlateState listed leads to the same call. GridSprite.touchUp reads that status right
         * after calling this on every cell.
         */
        @Override
        public void touchUp(float x, float y) {
            super.touchUp(x, y);
            if (isTouched) {
                isTouched = false;

                switch (plateState) {
                    case DRAW_PATTERN:
                    case WRONG_DOT:
                    case WRONG_PATTERN1:
                    case WRONG_PATTERN2:
                        mGrid.setStatus(GridStatusType.FINISHED);
                        break;
                    case NEW_PATTERN:
                    case REPEAT_PATTERN:
                        mGrid.setStatus(GridStatusType.FINISHED);
                        break;
                    default:
                        break;
                }
            }
        }

        public float getmCenterY() {
            return mCenterY;
        }

        public float getmCenterX() {
            return mCenterX;
        }
    }


    /**
     * Cell states: IDLE before selection, PRESSED once chosen in the current pattern, and EXPLODE
     * after a successful pattern while its explosion plays.
     */
    public enum BlockState {
        IDLE, PRESSED, EXPLODE
    }


    /**
     * Start offset for sliding sprites: on each axis, a direction multiplier (shiftXM, shiftYM)
     * times an amount (shiftX, shiftY).
     */
    public class Shift {

        private float shiftXM;
        private float shiftYM;
        private float shiftX;
        private float shiftY;

        public Shift(float abscissaShiftDirect, float ordinateShiftDirect, float abscissaShift, float ordinateShift) {
            this.shiftXM = abscissaShiftDirect;
            this.shiftYM = ordinateShiftDirect;
            this.shiftX = abscissaShift;
            this.shiftY = ordinateShift;
        }

        public float getShiftXM() {
            return shiftXM;
        }

        public float getShiftYM() {
            return shiftYM;
        }

        public float getShiftX() {
            return shiftX;
        }

        public float getShiftY() {
            return shiftY;
        }

    }

    /**
     * Takes the sprite's position at construction as the finish point, and that position plus the
     * Shift offset as the start. With initGrid's X shift of screen_width - gridX, a piece at x =
     * 110 on a 720-wide screen starts at 720, the right screen edge, and slides back to 110.
     */
    public class AnimShiftSprite {

        float finishPosX;
        float finishPosY;
        float startPosX;
        float startPosY;
        float mDuration;
        Sprite mSprite;
        WidgetAnimation anim;
        public AnimShiftSprite(Sprite sprite, Shift shift, float duration) {
            mSprite = sprite;
            finishPosX = sprite.getX();
            finishPosY = sprite.getY();
            startPosX = finishPosX + shift.getShiftXM() * shift.getShiftX();
            startPosY = finishPosY + shift.getShiftYM() * shift.getShiftY();
            mDuration = duration;
        }

        public void resetPosition() {
            mSprite.setPosition(startPosX, startPosY);
        }

        /**
         * Moves the sprite to its start point at once, then returns a new move back to the finish
         * point over mDuration followed by a show; each call builds a new animation.
         */
        public WidgetAnimation getAnim() {
            resetPosition();
            return new Sequence(new MoveToWidget(mDuration, finishPosX, finishPosY, mSprite), new SetVisible(SetVisible.VisibleMode.SHOW, mSprite));
        }

        public void setAnim(WidgetAnimation anim) {
            this.anim = anim;
        }
    }


    /**
     * Screen on replays the entry animations, and screen off rebuilds them so the next screen-on
     * starts from off-screen positions. Both pass mInited, so events that arrive before init
     * finishes do nothing.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        private boolean isScreenOn = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("lockscreen_adapter", "BroadcastReceiver receiver " + action);
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                isScreenOn = true;
                onScreenOn(mInited);

            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                isScreenOn = false;
                onScreenOff(mInited);
            } else if (isScreenOn) {


            }

        }
    };

    public BroadcastReceiver getmReceiver() {
        return mReceiver;
    }

    Context context;


    /**
     * Registers the screen on and off receiver as soon as the adapter is built; close_event and
     * cancelEvent unregister it.
     */
    public LockScreenAdapterPattern(Context context) {
        super();
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(mReceiver, filter);
    }

    @Override
    public void create() {

        super.create();
    }

    /**
     * Builds the screen in an order the later steps rely on: plateState from mUIType, the
     * textures, the grid, the settings widgets placed from the grid, the plate fonts, and the
     * entry animations, which onScreenOn(true) then queues. The success animations and close_event
     * come next, and mInited is set last because it gates render.
     */
    @Override
    protected void init() {
        super.init();

        Log.i("lockscreen_adapter", "pattern init");


        // Lock mode asks for the pattern kept in Settings; settings mode starts recording a new
        // one.
        switch (mUIType) {
            case PATTERN:
                plateState = PlateState.DRAW_PATTERN;
                break;
            case SETTINGS:
                plateState = PlateState.NEW_PATTERN;
                break;
            default:
                break;
        }


        animationManager = new AnimationManager();

        String[][] candes_textures = {
                {"candy_blue.png", "candy_blue_stripes_horizontal.png"},
                {"candy_green.png", "candy_green_stripes_horizontal.png"},
                {"candy_orange.png", "candy_orange_stripes_horizontal.png"},
                {"candy_purple.png", "candy_purple_stripes_horizontal.png"},
                {"candy_red.png", "candy_red_stripes_horizontal.png"},
                {"candy_yellow.png", "candy_yellow_stripes_horizontal.png"}};

        Random rnd = new Random();
        // One colour pair is picked per init and shared by every cell.
        int candy_index = rnd.nextInt(candes_textures.length);


        mCeilSeparatorHor = LockScreenCash.getTexture("lockscreen/line_pattern_lock_horizontal.png");
        mCeilSeparatorVert = LockScreenCash.getTexture("lockscreen/line_pattern_lock_vertical.png");

        MTexture mCandyExplode = LockScreenCash.getTexture("lockscreen/candy_explode.png");
        MTexture mCandyDot = LockScreenCash.getTexture("lockscreen/active_line_dot.png");
        mConnectLine = LockScreenCash.getTexture("lockscreen/active_line_connection.png");
        MTexture mStarTexture1 = LockScreenCash.getTexture("lockscreen/star_explode_1.png");
        MTexture mStarTexture2 = LockScreenCash.getTexture("lockscreen/star_explode_2.png");
        MTexture mStarTexture3 = LockScreenCash.getTexture("lockscreen/star_explode_3.png");


        MTexture mCandyTexture = LockScreenCash.getTexture("lockscreen/" + candes_textures[candy_index][0]);
        MTexture mCandyPressTexture = LockScreenCash.getTexture("lockscreen/" + candes_textures[candy_index][1]);


        // Frame pieces listed bottom row first, matching GridSprite's upward rows; the edge pieces
        // stretch along one axis and the centre piece along both.
        patternGridTextures = new GridTexture[][]{
                {new GridTexture("lockscreen/fr_gamegrid_bottom_left.png", false, false), new GridTexture("lockscreen/fr_gamegrid_middle_bottom.png", true, false), new GridTexture("lockscreen/fr_gamegrid_bottom_right.png", false, false)},
                {new GridTexture("lockscreen/fr_gamegrid_middle_left.png", false, true), new GridTexture("lockscreen/fr_gamegrid_middle_center.png", true, true), new GridTexture("lockscreen/fr_gamegrid_middle_right.png", false, true)},
                {new GridTexture("lockscreen/fr_gamegrid_top_left.png", false, false), new GridTexture("lockscreen/fr_gamegrid_middle_top.png", true, false), new GridTexture("lockscreen/fr_gamegrid_top_right.png", false, false)}
        };


        // Cell textures: normal and pressed candy for the button, explode and dot sprites for the
        // explosion, and three stars.
        gridceilState1 = new MTexture[]{mCandyTexture, mCandyPressTexture};
        gridceilState2 = new MTexture[]{mCandyExplode, mCandyDot};
        gridceilState3 = new MTexture[]{mStarTexture1, mStarTexture2, mStarTexture3};
        count_min_dot = Utils.getResInt("lock_screen_pattern_min_dot");

        initGrid();
        initSetupData();

        mCharTexture1 = LockScreenCash.getTexture("lockscreen/char_main_normal.png");
        mCharTexture2 = LockScreenCash.getTexture("lockscreen/char_main_sad.png");
        mPlaterTexture = LockScreenCash.getTexture("lockscreen/callout_sign.png");
        initFontForPlate();
        initCharPlateAnim(true, false, null);
        // mInited is still false here, so true is passed directly to queue the grid, character and
        // plate entry animations.
        onScreenOn(true);
        resetCompleteAnim(true);

        // Last step of a successful pattern. It unregisters the receiver, catching the exception
        // unregisterReceiver throws when the receiver is no longer registered; in settings mode it
        // opens SettingsDialog with FLAG_ACTIVITY_NEW_TASK, which a non-Activity context needs to
        // start an activity; then it finishes the lock screen.
        close_event = new Event(
                new Callable<Void>() {
                    public Void call() {
                        try {
                            context.unregisterReceiver(mReceiver);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if (context != null) {
                            if (mUIType == LockScreenAdapter.UIType.SETTINGS) {
                                Intent dialogIntent = new Intent(context, SettingsDialog.class);
                                dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(dialogIntent);
                            }
                            finishLockScreen();
                        }
                        return null;
                    }
                }
        );

        mInited = true;
        mUpdated = true;

    }


    /**
     * Rebuilds the grid, dropping any half-drawn pattern, then the settings widgets, fonts and
     * animations, and replays the entry animations; resize calls it once init is done.
     */
    @Override
    public void updateScreen() {
        super.updateScreen();
        initGrid();
        updateSetupData();
        initFontForPlate();
        initCharPlateAnim(true, false, null);
        onScreenOn(true);
        resetCompleteAnim(true);
        mUpdated = true;
    }

    GridSprite mGrid;

    /**
     * Places a square pad as wide as the clock frame, centred horizontally, with its top at the
     * notification background's y or, without notifications, 20% of the clock frame's height below
     * the clock frame's y. Settings mode centres it vertically. A 720-wide portrait screen with a
     * 500-wide pad gives x = 360 - 250 = 110.
     */
    public void initGrid() {

        float patternGridSize = sprClockFrame.getWidth();
        float gridX = screen_width / 2 - patternGridSize / 2;
        float gridY;
        if (showNotifications) {
            gridY = sprNotificationBg.getY() - patternGridSize;
        } else {
            gridY = sprClockFrame.getY() - patternGridSize - sprClockFrame.getHeight() * 0.2f;
        }


        Log.e("lockscreen_adapter", "initGrid  y= " + sprClockFrame.getY());
        if (mUIType == LockScreenAdapter.UIType.SETTINGS) {
            gridY = screen_height / 2 - sprClockFrame.getWidth() / 2;
        } else if (getCurOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            // Lock-mode landscape centres the pad in the right half, top level with the clock
            // frame's top: with width 1280 and size 400, shift = (640 - 400) / 2 = 120, so x = 760
            // and the pad spans 760 to 1160 around 960.
            float shift = (screen_width / 2 - patternGridSize) / 2;
            gridX = screen_width / 2 + shift;
            gridY = sprClockFrame.getY() + sprClockFrame.getHeight() - patternGridSize;
        }


        mGrid = new GridSprite(patternGridTextures, gridX, gridY, patternGridSize, patternGridSize, 3, 3);

        // Cells, then separators, then the slide: enableShiftAnimation needs both to exist.
        mGrid.addCeilTxtrs(gridceilState1, gridceilState2, gridceilState3, mConnectLine);
        mGrid.addCeilSeparatorTextures(mCeilSeparatorHor, mCeilSeparatorVert);
        // Every pad sprite starts offset right by the distance from the pad's left edge to the
        // screen's right edge and slides into place over 0.3 s.
        mGrid.enableShiftAnimation(1f, 1f, screen_width - gridX, 0f, 0.3f);

        // Building the stream already moves the pieces to their start points, and they stay there
        // until onScreenOn queues it.
        resetGridAnim(true);
    }


    /**
     * Settings mode only: loads the cancel button textures, then places the settings widgets.
     */
    public void initSetupData() {
        if (mUIType == LockScreenAdapter.UIType.SETTINGS) {
            exitButtonTxtr1 = LockScreenCash.getTexture("lockscreen/btn_cancel.png");
            exitButtonTxtr2 = LockScreenCash.getTexture("lockscreen/btn_cancel_active.png");
            updateSetupData();
        }
    }


    MTexture exitButtonTxtr1;
    MTexture exitButtonTxtr2;
    Button exit;
    Text choosePattern;
    Text cancelTxt;
    BitmapFont choosePatternFont;
    BitmapFont choosePatternFont2;


    /**
     * Places the settings row above the pad: choosePatternY is 3/8 of the way from the pad's top
     * to the screen's top. With screen height 1280 and pad top 900, the gap is 380 and the row
     * sits at 1280 - 237.5 = 1042.5. The cancel button is placed from the pad's right edge, and
     * its label may use a second, smaller font.
     */
    public void updateSetupData() {

        if (mUIType == LockScreenAdapter.UIType.SETTINGS) {

            float choosePatternY = screen_height - 5 * (screen_height - (mGrid.getY() + mGrid.getHeight())) / 8;
            exit = new Button(exitButtonTxtr1, exitButtonTxtr2, mGrid.getX() + mGrid.getWidth() - exitButtonTxtr2.getWidth() / 2, choosePatternY, Button.ButtonMode.BUTTON);
            exit.setAlignV(Widget.AlignVertical.Center);
            exit.setAlignH(Widget.AlignHorizontal.Middle);
            exit.setHandler(new Callable<Void>() {
                public Void call() {
                    cancelEvent();
                    return null;
                }
            });

            // The hint font size is half the button height; the button label gets its own font
            // only when getNewFontSize returns a smaller size for that text.
            int fontSize = (int) exit.getHeight() / 2;
            initSetupFont(fontSize);
            String hint = Utils.getResString("lock_screen_pattern_install_hint");
            choosePattern = new Text(choosePatternFont, hint);
            choosePattern.setPosition(mGrid.getX(), choosePatternY);
            choosePattern.setAlignV(Widget.AlignVertical.Center);


            String button = Utils.getResString("lock_screen_pattern_install_button");
            int fontSize2 = getNewFontSize(fontSize, button, 7);
            BitmapFont font = choosePatternFont;
            if (fontSize2 < fontSize) {
                initSetupFont2(fontSize2);
                font = choosePatternFont2;
            }
            cancelTxt = new Text(font, button);
            cancelTxt.setPosition(exit.getX() + exit.getWidth() / 2, choosePatternY);
            cancelTxt.setAlignH(Widget.AlignHorizontal.Middle);
            cancelTxt.setAlignV(Widget.AlignVertical.Center);


        }

    }

    public void initSetupFont(int size) {
        FileHandle choosePatternfontFile = Gdx.files.internal(LockScreenFontHelper.getCandyFontName(true, getLocale()));
        choosePatternFont = LockScreenCash.getBitmapFont(choosePatternfontFile, size, getFullStringForFont());
        choosePatternFont.setColor(1f, 1f, 1f, 1f);
    }

    public void initSetupFont2(int size) {
        FileHandle choosePatternfontFile = Gdx.files.internal(LockScreenFontHelper.getCandyFontName(true, getLocale()));
        choosePatternFont2 = LockScreenCash.getBitmapFont(choosePatternfontFile, size, getFullStringForFont());
        choosePatternFont2.setColor(1f, 1f, 1f, 1f);
    }


    GridTexture[][] patternGridTextures;

    MTexture mConnectLine;
    MTexture[] gridceilState1;
    MTexture[] gridceilState2;
    MTexture[] gridceilState3;

    /**
     * When the base adapter does not take the touch, it goes to the pad unless, in settings mode,
     * the cancel button takes it. The short-circuit || means exit, which exists only in settings
     * mode, is not touched in lock mode. It also starts tracking a horizontal swipe, and every
     * touch is reported handled.
     */
    @Override
    public boolean touchDown(float screenX, float screenY, int pointer) {

        boolean ret = super.touchDown(screenX, screenY, pointer);
        if (!ret && (mUIType != LockScreenAdapter.UIType.SETTINGS || !exit.touchDown(screenX, screenY))) {

            mGrid.isTouched(screenX, screenY);

            if (!mCandyRecoil && !mSwipeSuccseful)
                if (mInited) {
                    touchDownHandle = true;
                    mStartTouchPosX = screenX;
                }
        }
        return true;
    }


    float mStartTouchPosX;

    boolean touchDownHandle = false;

    /**
     * Passes drags to the pad so cells can be joined. While a swipe is tracked, candyShiftX is
     * clamped to 0 .. mSlideDistance, and reaching the end sets mSwipeSuccseful, which stops
     * further tracking.
     */
    @Override
    public boolean touchMove(float screenX, float screenY, int pointer) {
        boolean ret = super.touchMove(screenX, screenY, pointer);
        if (!ret) {
            mGrid.isTouched(screenX, screenY);

            if (!mCandyRecoil && !mSwipeSuccseful && mInited) {
                if (touchDownHandle) {
                    candyShiftX = screenX - mStartTouchPosX;
                    if (candyShiftX < 0)
                        candyShiftX = 0;
                    if (candyShiftX > mSlideDistance) {
                        candyShiftX = mSlideDistance;
                        mSwipeSuccseful = true;
                    }

                    updateCandyPos();
                }
            }

        }
        return true;
    }


    float candyShiftX = 0;
    float candyStartPosX = 0;

    /**
     * Releases the pad, which judges a finished pattern, stops swipe tracking and starts the
     * recoil that update runs back to zero.
     */
    @Override
    public boolean touchUp(float x, float y, int pointer) {
        Log.i("lockscreen_adapter", "touchUp next" + x + ":" + y + " " + (Gdx.graphics.getHeight() - y) + " pointer=" + pointer);
        boolean ret = super.touchUp(x, y, pointer);
        if (!ret) {
            mGrid.touchUp(x, y);
            touchDownHandle = false;
            mCandyRecoil = true;
        }

        return true;
    }


    float mSlideDistance;
    Sprite mCandy;

    Event close_event;

    boolean mCandyRecoil = false;
    boolean mSwipeSuccseful = false;


    /**
     * Leaves settings mode with no new pattern: unregisters the receiver, deletes the new-pass
     * flag, restores the last lock-screen choice and finishes.
     */
    private void cancelEvent() {
        if (context != null) {
            context.unregisterReceiver(mReceiver);
            Settings.deleteFlagForNewPass(context);
            Settings.setLockSreen(context, Settings.getLastLockSreen(context));
            finishLockScreen();
        }
    }


    /**
     * Runs each frame before drawing. When notifications are shown and the pad's top (y plus
     * width, since it is square) is above the notification background's y, it moves the pad, both
     * characters, the plate and the hint down by the overlap.
     */
    public void updateGrid() {

        if (showNotifications) {
            float topGrid = mGrid.getY() + mGrid.getWidth();
            if (topGrid > sprNotificationBg.getY()) {
                float diff = topGrid - sprNotificationBg.getY();
                mGrid.setPosition(mGrid.getX(), mGrid.getY() - diff);
                sprChar1.setPosition(sprChar1.getX(), sprChar1.getY() - diff);
                sprChar2.setPosition(sprChar2.getX(), sprChar2.getY() - diff);
                sprPlate.setPosition(sprPlate.getX(), sprPlate.getY() - diff);
                mHintText1.setPosition(mHintText1.getRealX(), mHintText1.getY() - diff);
                mHintText1.setAlignV(Widget.AlignVertical.Center);

            }
        }
    }


    /**
     * Advances animations, then draws in separate batch passes: the pad with any settings widgets,
     * the character matching plateState, the plate with its hint, and the exclamation on top.
     * Nothing runs before mInited, and drawing also waits for mUpdated.
     */
    @Override
    public void render() {
        super.render();

        if (mInited) {

            // Frame time is capped at 1/30 s, so a 0.1 s stall advances animations by about 0.033
            // s.
            float delta = Math.min(Gdx.graphics.getDeltaTime(), (1f / 30f));
            delta *= getTimeScale();
            if (delta > 0) {
                update(delta);
            }

            if (mUpdated) {


                updateGrid();

                batch.begin();
                mGrid.render(batch);
                if (mUIType == LockScreenAdapter.UIType.SETTINGS) {
                    choosePattern.render(batch);
                    exit.render(batch);
                    cancelTxt.render(batch);
                }
                batch.end();

                batch.begin();
                switch (plateState) {
                    case DRAW_PATTERN:
                    case NEW_PATTERN:
                    case REPEAT_PATTERN:
                        sprChar1.render(batch);
                        break;
                    case WRONG_DOT:
                    case WRONG_PATTERN1:
                    case WRONG_PATTERN2:
                        sprChar2.render(batch);
                        break;
                    default:
                        break;
                }
                batch.end();


                batch.begin();
                sprPlate.render(batch);

                mHintText1.render(batch);
                batch.end();

                batch.begin();
                sprPatternComplete.render(batch);
                batch.end();


            }

        }
    }

    private float getTimeScale() {
        return 1f;
    }

    void updateCandyPos() {
    }


    /**
     * The recoil brings candyShiftX back at half the screen width per second: on a 720-wide screen
     * that is 360 px/s, so a 180 px shift takes 0.5 s. The animation manager advances afterwards.
     */
    void update(float delta) {


        if (mCandyRecoil) {
            candyShiftX -= screen_width * 0.5f * delta;
            if (candyShiftX <= 0) {
                mCandyRecoil = false;
                candyShiftX = 0;
            }
            updateCandyPos();
        }


        animationManager.update(delta);
    }


    /**
     * Rebuilds gridStartAnim; getAnimStream also moves the pieces to their start points.
     */
    public void resetGridAnim(boolean isAllow) {
        if (isAllow)
            gridStartAnim = mGrid.getAnimStream();
    }


    /**
     * A null state means the current plateState; the WRONG_DOT text is a format string filled with
     * count_min_dot.
     */
    public String getTextPlate(PlateState plateState) {
        String hintText1 = null;

        if (plateState == null)
            plateState = this.plateState;
        switch (plateState) {
            case DRAW_PATTERN:
                hintText1 = Utils.getResString("lock_screen_pattern_hint1");
                break;
            case NEW_PATTERN:
                hintText1 = Utils.getResString("lock_screen_new_pattern1_hint1");
                break;
            case REPEAT_PATTERN:
                hintText1 = Utils.getResString("lock_screen_new_pattern2_hint1");
                break;
            case WRONG_PATTERN1:
            case WRONG_PATTERN2:
                hintText1 = Utils.getResString("lock_screen_wrong_pattern_hint1");
                break;
            case WRONG_DOT:
                hintText1 = Utils.getResString("lock_screen_new_pattern_wrong_dot1");
                hintText1 = String.format(hintText1, count_min_dot);
                break;
            default:
                break;
        }
        return hintText1;
    }


    /**
     * Builds a new plate with the hint for the given or current state. The plate starts just below
     * the screen and, with its text, slides up to y = 0 over 0.3 s. The incorrect-input sound
     * plays here for WRONG_ states, at build time rather than when the slide runs. A null hint
     * builds no animation and leaves plateStartAnim as it was, and the slide is queued only when
     * addAnim is true.
     */
    public void showPlateAnim(boolean isAllow, boolean addAnim, PlateState plateState) {
        if (isAllow) {

            sprPlate = new Sprite(mPlaterTexture);
            String hintText1 = getTextPlate(plateState);
            if (plateState == null)
                plateState = this.plateState;

            switch (plateState) {
                case WRONG_PATTERN1:
                case WRONG_PATTERN2:
                case WRONG_DOT:
                    MediaPlayerManager.playSound(context, SoundsType.LOCKSCREEN_INPUT_INCORRECT);
                    break;
                default:
                    break;
            }


            // plateFonts is indexed by ordinal, so initFontForPlate must run before this.
            mHintText1 = new Text(plateFonts[plateState.ordinal()]);
            mHintText1.setColor(0.913725490f, 0.047058824f, 0.337254902f, 1f);
            if (hintText1 != null) {
                mHintText1.setmString(hintText1);

                // The plate's centre sits at 11/15 of the screen width: on a 720-wide screen x =
                // 528 - plate width / 2. Landscape puts it right of the pad in settings mode and
                // just inside the pad's right edge otherwise.
                float charPosX = screen_width * 11 / 15 - sprPlate.getWidth() / 2;
                if (mUIType == LockScreenAdapter.UIType.SETTINGS && getCurOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                    charPosX = mGrid.getX() + mGrid.getWidth() + sprPlate.getWidth() * 0.1f;
                }
                if (mUIType != LockScreenAdapter.UIType.SETTINGS && getCurOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                    charPosX = mGrid.getX() + mGrid.getWidth() - sprPlate.getWidth() * 1.1f;
                }
                float charStartPosX = charPosX;
                float charFinishPosY = 0;
                float charStartPosY = -sprPlate.getHeight();
                sprPlate.setPosition(charStartPosX, charStartPosY);
                Log.i("lockscreen_adapter", "sprPlate pos " + sprPlate.getX() + " " + sprPlate.getY());
                float charMoveDuraction = 0.3f;

                float hintFinishPosX = sprPlate.getCenterX();
                // The text ends 3/4 of the way up the plate and starts one plate height lower, so
                // text and plate move the same distance together.
                float hint1FinishPosY = sprPlate.getHeight() * 0.75f + mHintText1.getHeight() / 2;

                mHintText1.setPosition(hintFinishPosX - mHintText1.getWidth() / 2, hint1FinishPosY - sprPlate.getHeight());
                mHintText1.setTextAlign(BitmapFont.HAlignment.CENTER);

                WidgetAnimation plateStartAnm = new Sequence(
                        new MoveToWidget(charMoveDuraction, charPosX, charFinishPosY, sprPlate),
                        new SetVisible(SetVisible.VisibleMode.SHOW, sprPlate)
                );

                WidgetAnimation plateHint1StartAnm = new Sequence(
                        new MoveToWidget(charMoveDuraction, mHintText1.getRealX(), hint1FinishPosY, mHintText1),
                        new SetVisible(SetVisible.VisibleMode.SHOW, mHintText1)
                );


                plateStartAnim = new Stream(plateStartAnm, plateHint1StartAnm);


                if (addAnim)
                    animationManager.addAnimation(plateStartAnim);
            }
        }
    }

    /**
     * Picks a font for each PlateState: mFontPlates by default, or a smaller font from the unicode
     * font file when getNewFontSize returns a positive size below fontSizePlates for that state's
     * hint.
     */
    public void initFontForPlate() {
        plateFonts = new BitmapFont[PlateState.values().length];
        for (int j = 0; j < PlateState.values().length; j++) {
            String text = getTextPlate(PlateState.values()[j]);

            BitmapFont font = mFontPlates;
            int newfontSize = getNewFontSize(fontSizePlates, text, 12);
            if (newfontSize > 0 && newfontSize < fontSizePlates) {
                font = LockScreenCash.getBitmapFont(_initUnicodeFontHandle(), newfontSize, getFullStringForFont());
            }
            plateFonts[j] = font;
        }
    }


    /**
     * Moves the plate and hint down by one plate height over 0.15 s, from y = 0 to just below the
     * screen.
     */
    public void hidePlateAnim(boolean isAllow, boolean addAnim) {
        if (isAllow) {
            float charMoveDuraction = 0.15f;

            WidgetAnimation plateStartAnm = new Sequence(
                    new MoveByWidget(charMoveDuraction, 0f, 0 - sprPlate.getHeight(), sprPlate),
                    new SetVisible(SetVisible.VisibleMode.SHOW, sprPlate)
            );

            WidgetAnimation plateHint1StartAnm = new Sequence(
                    new MoveByWidget(charMoveDuraction, 0f, -sprPlate.getHeight(), mHintText1),
                    new SetVisible(SetVisible.VisibleMode.SHOW, mHintText1)
            );

            if (plateState == PlateState.WRONG_DOT) {
                plateStartAnim = new Stream(plateStartAnm, plateHint1StartAnm);
            } else {
                plateStartAnim = new Stream(plateStartAnm, plateHint1StartAnm);
            }


            if (addAnim)
                animationManager.addAnimation(plateStartAnim);
        }
    }


    /**
     * Creates both character sprites anew, shows the normal one for prompt states and the sad one
     * for WRONG_ states, and slides it up from just below the screen to y = 0 over 0.3 s. Its x
     * centres it at 4/15 of the screen width, or puts it at the pad's left edge in lock-mode
     * landscape.
     */
    public void showCharAnim(boolean isAllow, boolean addAnim, PlateState plateState) {

        if (isAllow) {
            sprChar1 = new Sprite(mCharTexture1);
            sprChar2 = new Sprite(mCharTexture2);
            Sprite curSprite = null;
            if (plateState == null)
                plateState = this.plateState;
            switch (plateState) {
                case DRAW_PATTERN:
                case NEW_PATTERN:
                case REPEAT_PATTERN:
                    sprChar2.setVisible(false);
                    curSprite = sprChar1;
                    Log.i("lockscreen_adapter", "funny girl");
                    break;
                case WRONG_DOT:
                case WRONG_PATTERN1:
                case WRONG_PATTERN2:
                    sprChar1.setVisible(false);
                    curSprite = sprChar2;
                    Log.i("lockscreen_adapter", "sad girl");
                    break;
                default:
                    break;
            }
            curSprite.setVisible(true);

            float charFinishPosX = screen_width * 4 / 15 - curSprite.getWidth() / 2;
            float charStartPosX = charFinishPosX;
            float charFinishPosY = 0;
            float charStartPosY = -curSprite.getHeight();


            if (mUIType != LockScreenAdapter.UIType.SETTINGS && getCurOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                charFinishPosX = mGrid.getX();
                charStartPosX = charFinishPosX;
                charFinishPosY = 0;
                charStartPosY = -curSprite.getHeight();
            }

            curSprite.setPosition(charStartPosX, charStartPosY);
            Log.i("lockscreen_adapter", "char pos " + curSprite.getX() + " " + curSprite.getY());


            float charMoveDuraction = 0.30f;

            WidgetAnimation charStartAnm = new Sequence(
                    new SetVisible(SetVisible.VisibleMode.SHOW, curSprite),
                    new MoveToWidget(charMoveDuraction, charFinishPosX, charFinishPosY, curSprite),
                    new SetVisible(SetVisible.VisibleMode.SHOW, curSprite)
            );

            charStartAnim = new Stream(charStartAnm);


            if (addAnim)
                animationManager.addAnimation(charStartAnim);
        }
    }


    /**
     * Slides the shown character down by its current y minus its height: from y = 0 with height
     * 200 that is -200, just below the screen.
     */
    public void hideCharAnim(boolean isAllowed, boolean addAnim) {

        if (isAllowed) {
            Sprite curSprite = null;
            switch (plateState) {
                case DRAW_PATTERN:
                case NEW_PATTERN:
                case REPEAT_PATTERN:
                    sprChar2.setVisible(false);
                    curSprite = sprChar1;
                    Log.i("lockscreen_adapter", "funny girl");
                    break;
                case WRONG_DOT:
                case WRONG_PATTERN1:
                case WRONG_PATTERN2:
                    sprChar1.setVisible(false);
                    curSprite = sprChar2;
                    Log.i("lockscreen_adapter", "sad girl");
                    break;
                default:
                    break;
            }


            float charMoveDuraction = 0.15f;


            WidgetAnimation charStartAnm = new Sequence(
                    new SetVisible(SetVisible.VisibleMode.SHOW, curSprite),
                    new MoveByWidget(charMoveDuraction, 0f, curSprite.getY() - curSprite.getHeight(), curSprite)
            );

            charStartAnim = new Stream(charStartAnm);


            if (addAnim)
                animationManager.addAnimation(charStartAnim);
        }
    }


    /**
     * Uses mInited as the permission flag, so nothing is hidden before init completes.
     */
    public void hideCharPlaterAnim(boolean addAnim) {
        hideCharAnim(mInited, addAnim);
        hidePlateAnim(mInited, addAnim);
    }

    /**
     * After a 0.2 s delay, loads and starts the success sound with the same index that picked the
     * exclamation image, then fades the exclamation in over 0.3 s.
     */
    public void initExclamationAnim(final int index) {
        Event successSoundEvent = new Event(
                new Callable<Void>() {
                    public Void call() {
                        MediaPlayerManager.createSound(context, SoundsType.LOCKSCREEN_INPUT_SUCCESS, index);
                        MediaPlayerManager.resumeMP(context, SoundsType.LOCKSCREEN_INPUT_SUCCESS);
                        return null;
                    }
                }
        );


        float fadeDuraction = 0.3f;
        exclamationAnim = new Sequence(new Delay(0.2f), successSoundEvent, new FadeWidget(fadeDuraction, 1f, sprPatternComplete), new SetVisible(SetVisible.VisibleMode.SHOW, sprPatternComplete));
    }


    /**
     * Picks one exclamation image at random, centres it at the screen's middle X and the pad's
     * middle Y, and hides it. It then rebuilds the exclamation animation and the 0.2 s delayed
     * unlock-sound animation; it reads mGrid, so initGrid must run first.
     */
    public void resetCompleteAnim(boolean isAllow) {
        if (isAllow) {
            String[] completeImg = {"lockscreen/exclamation_sweet.png", "lockscreen/exclamation_delicious.png", "lockscreen/exclamation_divine.png", "lockscreen/exclamation_sugar_crush.png", "lockscreen/exclamation_tasty.png"};
            Random rnd = new Random();
            final int completeIndex = rnd.nextInt(completeImg.length);
            sprPatternComplete = new Sprite(LockScreenCash.getTexture(completeImg[completeIndex]));
            sprPatternComplete.setPosition(screen_width / 2, mGrid.getY() + mGrid.getHeight() / 2);
            sprPatternComplete.setAlignH(Widget.AlignHorizontal.Middle);
            sprPatternComplete.setAlignV(Widget.AlignVertical.Center);
            sprPatternComplete.setVisible(false);

            initExclamationAnim(completeIndex);

            Event completeSoundEvent = new Event(
                    new Callable<Void>() {
                        public Void call() {
                            MediaPlayerManager.playSound(context, SoundsType.LOCKSCREEN_UNLOCK_COMPLETE);
                            return null;
                        }
                    }
            );


            WidgetAnimation completePatternAnm = new Sequence(new Delay(0.2f), completeSoundEvent);
            completePatternAnim = new Stream(completePatternAnm);
        }

    }

    public void wrongPatternAnim() {

    }


    /**
     * Queues the grid slide and the character and plate animations, which must already be built,
     * as init and onScreenOff do.
     */
    public void onScreenOn(boolean mInited) {
        if (mInited) {
            Log.i("lockscreen_adapter", animationManager + " " + charStartAnim);
            animationManager.addAnimation(gridStartAnim);
            addCharPlateAnim();
            Log.i("lockscreen_adapter", "char pos " + sprChar1.getX() + " " + sprChar1.getY());
        }
    }

    /**
     * Rebuilds the character, plate and grid animations without queuing them, leaving the pad
     * pieces at their start points for the next onScreenOn.
     */
    public void onScreenOff(boolean mInited) {
        initCharPlateAnim(mInited, false, null);
        resetGridAnim(mInited);
    }

    /**
     * Builds the character animation and then the plate animation for state, or for the current
     * plateState when state is null.
     */
    public void initCharPlateAnim(boolean isAllow, boolean addAnim, PlateState state) {
        showCharAnim(isAllow, addAnim, state);
        showPlateAnim(isAllow, addAnim, state);
    }

    /**
     * Queues the character slide, a 3 s Delay and an event in one Sequence, and adds the plate
     * slide to the manager separately. The event turns a WRONG_ state back into its prompt
     * (WRONG_DOT to NEW_PATTERN, WRONG_PATTERN1 to REPEAT_PATTERN, WRONG_PATTERN2 to DRAW_PATTERN)
     * and queues the new character and plate at once; other states are left as they are.
     */
    public void addCharPlateAnim() {
        Event callNextAnim = new Event(
                new Callable<Void>() {
                    public Void call() {
                        try {
                            switch (plateState) {
                                case WRONG_DOT:
                                    plateState = PlateState.NEW_PATTERN;
                                    initCharPlateAnim(true, true, null);
                                    break;
                                case WRONG_PATTERN1:
                                    plateState = PlateState.REPEAT_PATTERN;
                                    initCharPlateAnim(true, true, null);
                                    break;
                                case WRONG_PATTERN2:
                                    plateState = PlateState.DRAW_PATTERN;
                                    initCharPlateAnim(true, true, null);
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        return null;
                    }
                }
        );

        Sequence charSequence = new Sequence(charStartAnim, new Delay(3.0f), callNextAnim);

        animationManager.addAnimation(charSequence);
        animationManager.addAnimation(plateStartAnim);
    }

    /**
     * Rebuilds and replays the entry animations; because rebuilding the grid stream moves the
     * pieces to their start, the pad also slides in again after each rejected attempt.
     */
    public void showCharPlateAnim() {
        onScreenOff(true);
        onScreenOn(true);
    }


    /**
     * The delayed unlock sound, then close_event, which ends the lock screen.
     */
    public Sequence getCompleteAnim() {
        return new Sequence(completePatternAnim, close_event);
    }


    public void completePatternAnim() {
        animationManager.addAnimation(getCompleteAnim());
    }

    /**
     * Wraps the given animations in one Sequence and queues it.
     */
    public void setAnimationAsSequence(WidgetAnimation... anms) {
        Sequence anim = new Sequence(anms);
        animationManager.addAnimation(anim);
    }

    @Override
    public void dispose() {
        super.dispose();
        Log.i("lockscreen_adapter", "pattern dispose");
    }

    /**
     * In settings mode, back goes to the cancel button through touchDown(true); in lock mode it
     * does nothing.
     */
    @Override
    public void onBackPressed() {
        Log.i("lockscreen_adapter", "LockScreenAdapterPattern onBackPressed");
        if (mUIType == LockScreenAdapter.UIType.SETTINGS)
            exit.touchDown(true);
    }

    /**
     * The back key is reported handled in both modes, so it does not fall through, but only
     * settings mode acts on it; other keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("lockscreen_adapter", "LockScreenAdapterPattern onKeyDown " + keyCode);
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mUIType == LockScreenAdapter.UIType.SETTINGS)
                exit.touchDown(true);
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Same rule as onKeyDown, applied to every back key event regardless of its action, so both
     * press and release reach the cancel button.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.i("lockscreen_adapter", "LockScreenAdapterPattern dispatchKeyEvent=" + event.getKeyCode());
        boolean handled = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mUIType == LockScreenAdapter.UIType.SETTINGS)
                exit.touchDown(true);
        } else {
            handled = false;
        }
        return handled;
    }


    /**
     * Ignored until init has finished; after that, updateScreen rebuilds the layout for the new
     * size.
     */
    @Override
    public void resize(int width, int height) {
        Log.i("lockscreen_adapter", "pattern resize " + width + " " + height + " mInited " + mInited);
        if (mInited) {
            super.resize(width, height);
            updateScreen();
        }
    }
}
