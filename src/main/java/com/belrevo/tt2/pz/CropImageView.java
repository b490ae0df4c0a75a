/*
 * Keeps a crop frame in bitmap coordinates, draws it through the image matrix, and maps each touch
 * back through the inverse matrix. A press picks the nearest edge within the slop, and later moves
 * drag only that edge. getCroppedImage cuts the rounded frame out of the bitmap.
 */
package com.belrevo.tt2.pz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a photo with a crop frame; the user drags the frame by its edges. The frame is kept in
 * bitmap pixels and covers the whole picture until it is moved.
 */
public class CropImageView extends ImageView {
	private static final int SLOP = 40;
	private Bitmap bitmap;
	/**
	 * Only the edges change; each stays inside the bitmap and at least one pixel from the opposite
	 * edge.
	 */
	private RectF frame = new RectF();
	// 0 none, 1 left, 2 top, 3 right, 4 bottom
	private int edge;
	private Paint paint = new Paint();

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(Color.YELLOW);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		bitmap = bm;
		if (bm != null) {
			frame.set(0, 0, bm.getWidth(), bm.getHeight());
		}
		invalidate();
	}

	public Bitmap getCroppedImage() {
		if (bitmap == null) {
			return null;
		}
		Rect r = new Rect();
		frame.round(r);
		return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null) {
			RectF r = new RectF();
			getImageMatrix().mapRect(r, frame);
			canvas.drawRect(r, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		Matrix inv = new Matrix();
		getImageMatrix().invert(inv);
		float[] p = { event.getX(), event.getY() };
		inv.mapPoints(p);
		float x = Math.max(0, Math.min(bitmap.getWidth(), p[0]));
		float y = Math.max(0, Math.min(bitmap.getHeight(), p[1]));
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// SLOP is in view pixels, and mapRadius turns it into bitmap pixels, so with the image
			// shown at half size 40 becomes 80.
			float slop = inv.mapRadius(SLOP);
			// dist[0] is the slop, so an edge wins only if it is nearer than that, and ties keep
			// the earlier index: a press 30 bitmap pixels from left and 50 from top, with slop 80,
			// picks left.
			float[] dist = { slop, Math.abs(p[0] - frame.left), Math.abs(p[1] - frame.top),
					Math.abs(p[0] - frame.right), Math.abs(p[1] - frame.bottom) };
			edge = 0;
			for (int i = 1; i < dist.length; i++) {
				if (dist[i] < dist[edge]) {
					edge = i;
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (edge == 1) {
				frame.left = Math.min(x, frame.right - 1);
			} else if (edge == 2) {
				frame.top = Math.min(y, frame.bottom - 1);
			} else if (edge == 3) {
				frame.right = Math.max(x, frame.left + 1);
			} else if (edge == 4) {
				frame.bottom = Math.max(y, frame.top + 1);
			}
			invalidate();
		}
		// Consuming the press is what lets the move events arrive.
		return true;
	}
}
