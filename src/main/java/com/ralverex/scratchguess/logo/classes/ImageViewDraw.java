/*
 * An ImageView that shows a bitmap only where the finger has stroked. The stroke paint's shader is
 * that bitmap, and onDraw draws nothing but the path, so each stroke uncovers the bitmap pixels
 * beneath it. dispatchTouchEvent hands each touch to processEvent. processEvent calls touchDown or
 * touchMove, which extend mPath with a moveTo or with smoothed quadratic curves, and every step is
 * also recorded as a PathInfo in pathInfo. getPathAsByte serializes that record, and
 * drawPathFromDatabase rebuilds mPath from such bytes, so a scratch state can be stored and
 * restored later.
 */
package com.ralverex.scratchguess.logo.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class ImageViewDraw extends ImageView{
	BitmapShader bitmapShader;
	Paint paint;
	/**
	 * Nothing in this class changes this flag, so dispatchTouchEvent consumes every touch.
	 */
	private boolean mCapturing = true;
	
	/**
	 * This list grows with each recorded step and is never cleared here. drawPathFromDatabase
	 * appends the replayed steps to whatever entries are already in it.
	 */
	ArrayList<PathInfo> pathInfo = new ArrayList<PathInfo>();
	
	public ImageViewDraw(Context context, Bitmap bitmap) {
		super(context);
		init(bitmap);
	}

	private void init(Bitmap bitmap){
        // Views can skip onDraw by default; this call makes sure the path drawing in onDraw
        // actually runs.
        setWillNotDraw(false);
        
        // With CLAMP, any part of a stroke outside the bitmap's bounds takes the colour of the
        // nearest edge pixels.
        bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

	        paint = new Paint();
	        paint.setAntiAlias(true);
	        paint.setColor(Color.BLACK);
	        paint.setStyle(Paint.Style.STROKE);
	        paint.setStrokeJoin(Paint.Join.ROUND);
	        paint.setStrokeCap(Paint.Cap.ROUND);
	        // The stroke is 15 px wide, so it reaches 7.5 px beyond the path, plus the round cap.
	        // The 10 px invalidation border covers that.
	        paint.setStrokeWidth(15);
	        paint.setDither(true);
	        
	        // The shader supplies the stroke's pixels in place of the black colour set above.
	        paint.setShader(bitmapShader);


	}
	 

	@Override
	 protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the ImageView's own drawable never appears; only the
        // stroked path does.
        canvas.drawPath(mPath, paint);
	}

     private Path mPath = new Path();
     /**
      * The last raw touch point. touchMove uses it as the control point of the next curve.
      */
     private float mX, mY;
     /**
      * The end of the last curve, which is the midpoint between two touch points. The next move's
      * invalidation box starts here.
      */
     private float mCurveEndX, mCurveEndY;

	 /**
	  * Type 1 records a moveTo, with x2 and y2 left at 0. Type 0 records a quadTo from control
	  * point (x1,y1) to end point (x2,y2). drawPathFromDatabase reads back these same codes.
	  */
	 private void addPathInfo(float x1, float y1, float x2, float y2, int type){
		 PathInfo p = new PathInfo();
		 p.setX1(x1);
		 p.setY1(y1);
		 p.setX2(x2);
		 p.setY2(y2);
		 p.setPathActionType(type);
		 pathInfo.add(p);
	 }
	 
	 /**
	  * Uses Java serialization, so the list can only be written if every element is Serializable.
	  * On an IOException the error is logged and the method returns null.
	  */
	 public static byte[] serializeObject(Object object) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				ObjectOutput out = new ObjectOutputStream(bos);
				out.writeObject(object);
				out.close();
				return bos.toByteArray();
			} catch (IOException e) {
				Log.e("serializeObject","error", e);
			}
			return null;
		}

		/**
		 * Returns null after logging if the bytes cannot be read or name an unknown class. Callers
		 * must handle null.
		 */
		public static Object deserializeObject(byte[] b) {
			try {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
				Object object = in.readObject();
				in.close();
				return object;
			} catch (ClassNotFoundException cnfe){
				 Log.e("deserializeObject", "class not found error", cnfe);
				 return null;
			}catch (IOException ioe) {
				Log.e("deserializeObject","io error", ioe);
				return null;
			}
			
		}


	public byte[] getPathAsByte(){
		return serializeObject(pathInfo);
	}


	/**
	 * mPath is replaced before the null check, so bytes that fail to decode leave an empty path.
	 * Example: the records [type 1 (5,5), type 0 (5,5)->(10,8)] replay as moveTo(5,5) then
	 * quadTo(5,5,10,8). No invalidate happens here, so the result appears on the next redraw.
	 */
	public void drawPathFromDatabase(byte[] b){
		ArrayList<PathInfo> path = (ArrayList<PathInfo>) deserializeObject(b);
		mPath = new Path();
		if(path == null)
			return;
		for(PathInfo info : path){
			switch (info.getPathActionType()) {
			case 0:
				mPath.quadTo(info.getX1(), info.getY1(), info.getX2(), info.getY2());
				addPathInfo(info.getX1(), info.getY1(), info.getX2(), info.getY2(), 0);
				break;
			case 1:
				mPath.moveTo(info.getX1(), info.getY1());
				addPathInfo(info.getX1(), info.getY1(), 0, 0, 1);
				break;
			// Records with any other type code are skipped.
			default:
				break;
			}
			
			
		}
	}
	    private final Rect mInvalidRect = new Rect();
	    private int mInvalidateExtraBorder = 10;
	    
	    
	    @Override
	    public boolean dispatchTouchEvent(MotionEvent event) {
	        // Returning true claims the gesture, so the MOVE, UP and CANCEL events that follow a
	        // DOWN keep arriving here.
	        if (mCapturing) {
	            processEvent(event);
	            return true;
	        }
	        return false;
	    }

	    /**
	     * Actions other than these four return false. dispatchTouchEvent ignores that value.
	     */
	    private boolean processEvent(MotionEvent event) {
	        switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                touchDown(event);
	                invalidate();
	                return true;
	            case MotionEvent.ACTION_MOVE:
	                // touchMove always returns mInvalidRect, so only the area around the new curve
	                // is redrawn.
	                Rect r = touchMove(event);
	                if (r != null) {
	                    invalidate(r);
	                }
	                return true;
	            case MotionEvent.ACTION_UP:
	                // touchUp has an empty body, so UP and CANCEL only trigger a full redraw.
	                touchUp(event, false);
	                invalidate();
	                return true;
	            case MotionEvent.ACTION_CANCEL:
	                touchUp(event, true);
	                invalidate();
	                return true;
	        }
	        return false;
	    }

	    /**
	     * Each move draws a curve from the previous curve end to the midpoint of the last two
	     * touches, with the last touch as the control point. Example: mX,mY = (0,0) and a touch at
	     * (20,10) gives the curve end (10,5) and the control point (0,0). It returns the shared
	     * mInvalidRect, which the next call overwrites.
	     */
	    private Rect touchMove(MotionEvent event) {

	        final float x = event.getX();
	        final float y = event.getY();

        final float previousX = mX;
        final float previousY = mY;

            final Rect invalidateRect = mInvalidRect;
            final int border = mInvalidateExtraBorder;
            final float previousCurveEndX = mCurveEndX;
            final float previousCurveEndY = mCurveEndY;
            // Start the rectangle to invalidate at the previous curve end point
            invalidateRect.set(
                    (int) previousCurveEndX - border,
                    (int) previousCurveEndY - border,
                    (int) previousCurveEndX + border,
                    (int) previousCurveEndY + border);

            float newCurveEndX = (x + previousX) / 2;
            float newCurveEndY = (y + previousY) / 2;

            mCurveEndX = newCurveEndX;
            mCurveEndY = newCurveEndY;
                mPath.quadTo(previousX, previousY, newCurveEndX, newCurveEndY);
                addPathInfo(previousX, previousY, newCurveEndX, newCurveEndY, 0);

                // Extend the rectangle to include the control point and the new curve end point
                invalidateRect.union((int) previousX - border,
                        (int) previousY - border,
                        (int) previousX + border,
                        (int) previousY + border);
                invalidateRect.union((int) newCurveEndX - border,
                        (int) newCurveEndY - border,
                        (int) newCurveEndX + border,
                        (int) newCurveEndY + border);
            // The raw point is kept only as the next control point; the path itself stops at the
            // midpoint.
            mX = x;
            mY = y;
            return invalidateRect;
	    }
    /**
     * Starts a new subpath at the touch and records it as type 1. processEvent then invalidates
     * the whole view, not just the rectangle set here.
     */
    private void touchDown(MotionEvent event) {
            final float x = event.getX();
            final float y = event.getY();
            mX = x;
            mY = y;
            mPath.moveTo(mX, mY);
            addPathInfo(x, y, 0, 0, 1);

            // Invalidate only the area around the touch point
            final int border = mInvalidateExtraBorder;
            mInvalidRect.set((int) x - border, (int) y - border,
                                     (int) x + border, (int) y + border);
            // Setting the curve end to the touch point makes the first move's invalidation box
            // start where the finger went down.
            mCurveEndX = x;
            mCurveEndY = y;
       
    }

	    /**
	     * This method has no body, so the path ends at the last midpoint and never reaches the
	     * final touch point.
	     */
	    private void touchUp(MotionEvent event, boolean cancel) {
    }

}
