/*
 * Holds the shared state of a screen element: an anchor position, an alignment that offsets it, a
 * base size multiplied by a screen scale, an RGBA tint and a visibility flag. Drawing, updating
 * and hit testing are empty here and are meant to be overridden, and touchDown routes through
 * isTouched. The alignment offset is cached in mShiftX and mShiftY and is recalculated only when a
 * coordinate or an alignment is set, so size and scale should be in place before positioning.
 */
package com.talbevio.graphics.components;

import android.graphics.RectF;

import com.talbevio.graphics.system.ScreenScaleHelper;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class Widget {

    /**
     * Offsets added to the anchor by getX and getY, derived from the alignment and the scaled
     * size.
     */
    protected float mShiftX,mShiftY;
    /**
     * Unscaled size; getWidth and getHeight multiply these by scaleX and scaleY.
     */
    protected float mCustomWidth, mCustomHeigth;
    protected float mColorA = 1, mColorR = 1, mColorG = 1, mColorB = 1;
    /**
     * Replaced in the constructor by the helper's current screen scale; setScale always gives both
     * axes the same value.
     */
    protected float scaleX = 1, scaleY = 1;

    protected boolean mVisible = true;

    protected float mX = 0, mY = 0;
    protected AlignHorizontal mAlignH = Widget.AlignHorizontal.Left;
    protected AlignVertical mAlignV = Widget.AlignVertical.Top;


    /**
     * Reads the screen scale once here, so a later change of screen or setting applies only after
     * another setScale call.
     */
    public Widget() {
        setScale();
    }

    public void render( SpriteBatch batch ) {

    }

    public void render(SpriteBatch batch, float offsetX, float offsetY){

    }

    public void update( float delta ) {

    }

    /**
     * Base widgets report no hit, so touchDown returns false unless a subclass overrides this.
     */
    public boolean isTouched( float x, float y ) {
        return false;
    }

    public void setX( float x ) {
        mX = x;
        calcShiftX();
    }

    public void setY( float y ) {
        mY = y;
        calcShiftY();
    }

    /**
     * Adds the alignment shift to the anchor, e.g. anchor 100 with Middle alignment and scaled
     * width 80 gives 60.
     */
    public float getX() {
        return mX + getShiftX();
    }

    public float getY() {
        return mY + getShiftY();
    }

    public float getRealX(){
        return mX;
    }

    public float getRealY(){
        return mY;
    }

    public AlignHorizontal getAlignH(){
            return mAlignH;
    }
    public void setAlignH(AlignHorizontal align){
        mAlignH = align;
        calcShiftX();
    }
    public AlignVertical getAlignV(){
        return mAlignV;
    }
    public void setAlignV(AlignVertical align){
        mAlignV = align;
        calcShiftY();
    }

    /**
     * Middle moves the left edge back by half the scaled width and Right by the full width, so the
     * anchor ends up at the center or right edge; Left keeps it.
     */
    protected void calcShiftX(){

       mShiftX = 0;
        float w = getWidth();
        if (mAlignH == AlignHorizontal.Middle){
            mShiftX = -w/2;
        } else if (mAlignH == AlignHorizontal.Right){
            mShiftX =  -w;
        }
    }
    /**
     * With scaled height 40, Center gives -20, Bottom gives 0 and Top, the else branch, gives -40.
     */
    protected void calcShiftY(){
       mShiftY = 0;
        float h = getHeight();
        if(mAlignV == AlignVertical.Center){
            mShiftY = -h/2;
        } else if (mAlignV == AlignVertical.Bottom){
            mShiftY = 0;
        } else {
            mShiftY = -h;
        }

    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public float getWidth() {
        return mCustomWidth * scaleX;
    }

    public float getRealWidth() {
        return mCustomWidth;
    }

    public float getHeight() {
        return mCustomHeigth * scaleY;
    }


    public float getRealHeight() {
        return mCustomHeigth;
    }

    public float getShiftX() {
        return mShiftX;
    }

    public float getShiftY() {
        return mShiftY;
    }

    /**
     * Uses the shifted left edge, so in the example above the center comes back to 100.
     */
    public float getCenterX() {
        return getX() + getWidth() / 2;
    }

    public float getCenterY() {
        return getY() + getHeight() / 2;
    }

    public float getAlpha(){
        return mColorA;
    }

    public void setAlpha(float alpha){
        mColorA =alpha;
    }

    public void setColor(float r, float g, float b, float a) {
        mColorR = r;
        mColorG = g;
        mColorB = b;
        mColorA  =a;
    }

    public void setPosition(float x, float y) {
        setX(x);
        setY(y);
    }


    public boolean touchDown(float screenX, float screenY) {

        return isTouched(screenX, screenY);
    }

    public void touchMove(float x, float y) {
    }

    public void touchUp(float x, float y) {
    }

    /**
     * Built from the shifted coordinates and the scaled size, so it matches getX and getWidth
     * rather than the raw anchor.
     */
    public RectF getArea(){
        return new RectF(getX(), getY(), getX() + getWidth(), getY() + getHeight());
    }

    public void setScale(){
        scaleX = ScreenScaleHelper.getInstance().getCurrentScale();
        scaleY = scaleX;
    }
    /**
     * Does not recompute the cached shifts; call setX or setY again to realign with the unscaled
     * size.
     */
    public void resetScale(){
        scaleX = 1f;
        scaleY = 1f;
    }

    public float getScaleX(){
        return scaleX;
    }

    public float getScaleY(){
        return scaleY;
    }

    public static enum AlignHorizontal {
        Left,Middle, Right
    }
    public static enum AlignVertical {
        Top, Center, Bottom
    }
}
