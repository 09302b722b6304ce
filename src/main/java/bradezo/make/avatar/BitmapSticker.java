/*
 * Holds one movable sticker for the editing canvas, either a text item drawn with its own
 * TextPaint or a bitmap item. Bitmap stickers keep the unchanged source in originalBitmap and one
 * cumulative Matrix. Each scale or rotate call appends to that matrix and rebuilds the shown
 * bitmap from the source, so every rebuild resamples the source and not the previous result. Width
 * and height track the shown size and are the base for the next scale factor. Text stickers have
 * no source bitmap, so matrix edits change only their stored sizes.
 */
package bradezo.make.avatar;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

class BitmapSticker {

    private Bitmap bitmap;
    private Bitmap originalBitmap;

    private int height;
    private int width;
    private int x=0;
    private int y=0;
    private Main.EditMode editMode;
    private Path path;
    private TextPaint paint;
    private Matrix matrix;
    private String text;
	private float textSize = 50f;
	private Typeface typeface;
    private boolean visible=false;
    private float rotation;

	private float scaleX;
	private float scaleY;

	/**
	 * The scale is appended to the existing matrix, so it multiplies with earlier scales; for
	 * example, 2 then 0.5 returns to the original size.
	 */
	private void applyScale()
    {
        matrix.postScale(scaleX,scaleY);
        rebuildBitmap();
    }

    public void rotate(float angle)
    {
		matrix.postRotate(angle);
		rebuildBitmap();
    }

    private void rebuildBitmap()
    {
        if(originalBitmap!=null)
        {

            final int w = originalBitmap.getWidth();
            final int h = originalBitmap.getHeight();
            // Because the whole accumulated matrix is applied, the result's bounds can grow to fit
            // a rotation, so width and height are read back from the new bitmap.
            bitmap = Bitmap.createBitmap(originalBitmap,0,0,w,h,matrix,true);
            height = bitmap.getHeight();
            width = bitmap.getWidth();
        }
    }

	/**
	 * Clears the bitmaps, the outline path and the paint; adjustTextSize and applyTextColor use
	 * the paint, so they belong before this call.
	 */
	public void recycle()
	{
		originalBitmap = null;
		bitmap = null;
		path = null;
		paint = null;
		System.gc();
	}

	/**
	 * The size is clamped at 5; for example, 8 with a change of -6 gives 2, which is raised to 5.
	 */
	public void adjustTextSize( int change )
	{
		textSize += change;
		if ( textSize < 5f )
		{
			textSize = 5f;
		}
		paint.setTextSize( textSize );
	}

	public void applyTextColor()
	{
		paint.setColor( PuzzleView.paintColor );
	}

    public BitmapSticker(String text, Point location, Main.EditMode editMode)
	{
		originalBitmap = null;
		bitmap = null;
		this.text = text;

		paint = new TextPaint();
		paint.setAntiAlias(true);
		paint.setColor( PuzzleView.paintColor );
		paint.setStrokeWidth(7f);
		paint.setTextSize( textSize );


		path = new Path();
		path.addRect( location.x , location.y , location.x + 200 , location.y + 50 , Path.Direction.CW );

		final Rect textBounds = new Rect();
		paint.getTextBounds( text , 0 , text.length() , textBounds );
		height = 50;
		// Width is the right edge of the measured text, while height is fixed at 50 to match the
		// outline rectangle above.
		width = textBounds.right;
		this.x = location.x;
		this.y = location.y;
		this.editMode = editMode;
		scaleY = 1;
		scaleX = 1;
		visible= true;
		matrix = new Matrix();
	}


    public BitmapSticker(Bitmap bitmap, Point location, Main.EditMode editMode)
	{
		originalBitmap = bitmap;
        this.bitmap = originalBitmap;

		this.x = location.x;
		this.y = location.y;

        height = bitmap.getHeight();
        width = this.bitmap.getWidth();
    	this.editMode = editMode;
		scaleY = 1;
		scaleX = 1;
		visible= true;
		matrix = new Matrix();
	}

    public Bitmap getBitmap() { return bitmap; }

    public Typeface getTypeface()
	{
		return typeface;
	}

    public int getHeight() { return height; }

    public TextPaint getPaint() { return paint; }

    public String getText() { return text; }

    public float getRotation() { return rotation; }

    public Main.EditMode getEditMode() { return editMode; }

    public int getWidth() { return width; }

    public int getX() { return x; }

    public int getY() { return y; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }

	private void setScale(float factorX, float factorY)
	{
		scaleX = factorX;
		scaleY = factorY;
		applyScale();
	}

	/**
	 * The parameter order is height, then width. Both are raised to at least 30, then the factors
	 * are new over current size; for example, width 100 to 150 gives 1.5. The new sizes are stored
	 * only after scaling, because the factors divide by the old values.
	 */
	public void setSize( int newHeight , int newWidth )
	{
		if ( newWidth < 30 )
		{
			newWidth = 30;
		}
		if ( newHeight < 30 )
		{
			newHeight = 30;
		}
		setScale( ( (float) newWidth )/ width,( (float) newHeight ) / height );
		height = newHeight;
		width = newWidth;
	}

	/**
	 * Resets the other axis to 1, so only the height is scaled.
	 */
	private void setScaleY(float scaleY) { this.scaleX = 1; this.scaleY = scaleY; applyScale(); }

	private void setScaleX(float scaleX) { this.scaleX = scaleX; this.scaleY = 1; applyScale(); }

	void setX(int x) { this.x = x; }

	void setY(int y) { this.y = y; }

	/**
	 * Values of 30 or less are ignored; otherwise only the width scales, by the new width over the
	 * old.
	 */
	public void setScaledWidth(int width) { if(width > 30) { setScaleX(((float) width) / this.width); this.width = width; } }

	public void setTypeface( Typeface typeface ) { this.typeface = typeface; }

	/**
	 * Unlike setScaledWidth, this changes only the stored width and leaves the bitmap unscaled.
	 */
	public void setWidth(int width) { if(width > 30) this.width = width; }

	public void setScaledHeight(int height) { if(height > 30) { setScaleY(((float) height) / this.height); this.height = height; } }

	public void setHeight(int height) { if(height > 30) this.height = height; }

	public void setText(String text) { this.text = text; }

}
