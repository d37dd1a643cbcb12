package com.talbevio.candycrush.wallpaper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * One character with a portrait and a landscape variant. Draw either places it from posX/posY plus
 * the scroll offset or, when attached, reads its position back into posX/posY.
 */
public class WallpaperCharacter 
{
	
	private String mID;
	
	float posX;
	float posY;
	
	int mAlignX;
	int mAlignY;
	float mStart_xoffset;
	float mStart_yoffset;
	String mResID;
	float mStartX;
	float mStartY;
	
	boolean mAttach = false;
	
	com.talbevio.graphics.components.Character mCharacterPort;
	com.talbevio.graphics.components.Character mCharacterLand;
	
	com.talbevio.graphics.components.Character mCharacter;
	
	boolean mFirst;
	
	float mScale = 1.0f;
	/**
	 * constructor
	 * checks if the screen is in landscape or portrait and scales it according to the global scale
	 * <p>
	 * Then calls calcPoses()
	 * </p>
	 * 
	 * @param resID character resource id
	 * @param start_xoffset x offset position
	 * @param start_yoffset y offset position
	 * @param align_x variable for horizontal position and screen align
	 * @param align_y variable for vertical position and screen align
	 * @param scale character scale modification 
	 * @param id identifier for the character
	 */
	public WallpaperCharacter( String resID, float start_xoffset,float start_yoffset, int align_x, int align_y, float scale ,String id) {
		this.mResID = resID;
		mStart_xoffset = start_xoffset;
		mStart_yoffset = start_yoffset;
		mAlignX = align_x;
		mAlignY = align_y;
		mID = id;
		mFirst = true;
		
		mScale = scale;
		if( Gdx.graphics.getWidth() >  Gdx.graphics.getHeight() ){
			mCharacterPort = new com.talbevio.graphics.components.Character(resID,Gdx.graphics.getWidth()*mScale);
			mCharacterLand = new com.talbevio.graphics.components.Character(resID,Gdx.graphics.getHeight()*mScale);
			mCharacter = mCharacterLand;
		}
		else{
			mCharacterLand = new com.talbevio.graphics.components.Character(resID,Gdx.graphics.getWidth()*mScale);
			mCharacterPort = new com.talbevio.graphics.components.Character(resID,Gdx.graphics.getHeight()*mScale);
			mCharacter = mCharacterPort;	
		}
		mCharacter.setX(posX);
		mCharacter.setY(posY);
		
		// Start positions are taken after calcPoses, so getStartX holds the aligned position.
		calcPoses();
		
		mStartX = posX;
		mStartY = posY;
	}
	
	/**
	 * <P>
	 * It checks for alignment of character position.
	 * 
	 *  
	 * </p>
	 * 
	 */
	
	private void calcPoses(){
		posX = 0;
		posY = 0;
		
		// Only align 0 sets X, as a fraction of screen width; e.g. 0.25 on 1080 pixels gives 270.
		// Other values leave 0.
		switch( mAlignX ){
			case 0:
				posX = mStart_xoffset * Gdx.graphics.getWidth();
				
			break;
		}
		
		// Align 1 subtracts the scaled height h and the offset from screen height; e.g. 0.1 on
		// 1920 gives 1728 - h. Other values leave 0.
		switch( mAlignY ){
			case 0:
				posY = mStart_yoffset * Gdx.graphics.getHeight();
			break;
			case 1:	// from bottom
				posY = Gdx.graphics.getHeight() - getHeight()*mScale - mStart_yoffset * Gdx.graphics.getHeight();
			break;
		}
	}
	
	/**
	 * updates character
	 * @param delta time for update
	 */
	public void update(float delta) {	
		if( mCharacter != null )
			mCharacter.update(delta);
	}
	
	/**
	 *  draws character
	 *  
	 * @param batch spriteBatch for rendering
	 * @param offsetX horizontal position offset
	 * @param offsetY vertical position offset
	 */
	public void draw(SpriteBatch batch, float offsetX, float offsetY) {

		if( !mAttach ){
			float new_posX = posX + offsetX;
	
			// X is clamped between one character width off the left edge and one width past the
			// right edge.
			if( new_posX < -mCharacter.getWidth() ) 
				new_posX = -mCharacter.getWidth();
			if( new_posX > Gdx.graphics.getWidth() + mCharacter.getWidth() ) 
				new_posX = Gdx.graphics.getWidth() + mCharacter.getWidth();
			
			mCharacter.setX(new_posX);
			mCharacter.setY(posY + offsetY);
		}else{
			// While attached, the character stays put and posX/posY absorb the offset, so
			// detaching continues from there.
			posX = mCharacter.getX() - offsetX;
			posY = mCharacter.getY() - offsetY;

		}
		// Each character opens and closes the batch itself, so callers must not hold it open.
		batch.begin();
		mCharacter.render(batch);
		batch.end();
	}


	/**
	 * changes the rendered character according to the screen orientation
	 */
	public void onOrientationChanged(boolean landscape, float mMaxShiftX) {
		// Only the variant is swapped; the position fields stay.
		if( landscape ){
			mCharacter = mCharacterLand;
		}	
		else{
			mCharacter = mCharacterPort;
		}
	}

	public String getRes(){
		return mResID;
	}
	
	public float getRightX(){
		return posX + getWidth() * mScale;
	}
	
	public void setScale( float val ) {
		mScale = val;
	}
	
	public int getWidth(){
		return 0;
	}
	public int getHeight(){
		return 0;
	}
	
	public String getID() {
		return mID;
	}

	public com.talbevio.graphics.components.Character getCharacter(){
		return mCharacter;
	}
	
	public void setAttach(boolean val){
		mAttach = val;
	}

	public float getStartX() {
		return mStartX;
	}
	
	public float getStartY() {
		return mStartY;
	}

	public void setStartX( float val ) {
		mStartX = val;
	}
	
	public void setStartY( float val ) {
		mStartY = val;
	}
	
	public void setPosY( float val ) {
		posY = val;
	}

	public float getPosY(){
		return posY;
	}

	public void setPosX( float val ){
		posX = val;
	}
	
	public float getPosX(){
		return posX;
	}

}
