/*
 * Image-loader displayer that wraps the decoded bitmap in a RoundedDrawable and sets it on the
 * wrapped ImageView. The drawable paints the bitmap through a clamped BitmapShader inside a
 * rounded rectangle. onBoundsChange maps the bitmap's inset rectangle onto the view's inset
 * bounds, so the image stretches to fill. draw then fills only that rounded rectangle.
 */
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Displays bitmap with rounded corners.
 */
public class RoundedBitmapDisplayer implements BitmapDisplayer {

	protected final int cornerRadius;
	protected final int margin;

	public RoundedBitmapDisplayer(int cornerRadius) {
		this(cornerRadius, 0);
	}

	public RoundedBitmapDisplayer(int cornerRadius, int margin) {
		this.cornerRadius = cornerRadius;
		this.margin = margin;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware,
                        LoadedFrom loadedFrom) {
		// Only ImageViewAware targets are accepted; any other ImageAware throws before anything is
		// set.
		if (!(imageAware instanceof ImageViewAware)) {
			throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
		}

		imageAware.setImageDrawable(new RoundedDrawable(bitmap, cornerRadius, margin));
	}

	public static class RoundedDrawable extends Drawable {

		protected final float cornerRadius;
		protected final int margin;

		protected final RectF bitmapRect;
		protected final RectF boundsRect = new RectF();

		protected final BitmapShader shader;
		protected final Paint paint;

		public RoundedDrawable(Bitmap bitmap, int cornerRadius, int margin) {
            this.cornerRadius = cornerRadius;
            this.margin = margin;

            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // margin trims the bitmap's edges: a 100x80 bitmap with margin 5 samples from (5,5) to
            // (95,75).
            bitmapRect = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
        }

		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
            // Uses only the width and height of bounds, so the rectangle is placed from the
            // drawable's own origin rather than from bounds.left or bounds.top.
            boundsRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);

            // Resize the original bitmap to fit the new bound
            Matrix shaderMatrix = new Matrix();
            // FILL scales x and y separately and does not keep the aspect ratio. The 90x70 source
            // above mapped into 200x100 bounds with margin 5 (190x90) scales by about 2.11 across
            // and 1.29 down.
            shaderMatrix.setRectToRect(bitmapRect, boundsRect, Matrix.ScaleToFit.FILL);
            shader.setLocalMatrix(shaderMatrix);
		}

		@Override
		public void draw(Canvas canvas) {
			canvas.drawRoundRect(boundsRect, cornerRadius, cornerRadius, paint);
		}

		@Override
		public int getOpacity() {
			// Reported as translucent because the rounded corners leave pixels unpainted.
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}
	}
}
