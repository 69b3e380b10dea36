/*
 * Custom view drawn over a camera preview for barcode scanning. Each onDraw asks CameraManager for
 * the framing rectangle and shades the area around it. It then either shows a frozen result bitmap
 * inside the rectangle, or draws a border, a pulsing horizontal line and the candidate points
 * added since the last draw. Points are shown once large and bright, then once more small and
 * faded, and are then dropped. While no bitmap is set, each draw schedules a repaint of the frame
 * area 100 ms later, which drives the animation.
 */
package cn.lorvaria.market.barcode.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.lorvaria.market.R;
import cn.lorvaria.market.barcode.camera.CameraManager;

import com.google.zxing.ResultPoint;

import java.util.Collection;
import java.util.HashSet;

public final class ViewfinderView extends View {
	/**
	 * Alpha steps for the centre line. One step is used per draw, so the line fades in and out
	 * over eight redraws.
	 */
	private static final int[] laserAlphas = { 0, 64, 128, 192, 255, 192, 128,
			64 };
	private final int maskColor;
	private final int resultColor;
	private final int frameColor;
	private final int laserColor;
	private final int resultPointColor;
	private int laserAlphaIndex;
	private Paint paint;
	private Bitmap resultBitmap;
	private Collection<ResultPoint> possibleResultPoints;
	private Collection<ResultPoint> lastResultPoints;
	
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.paint = new Paint();
		Resources resources = getResources();
		this.maskColor = resources.getColor(R.color.viewfinder_mask);
		this.resultColor = resources.getColor(R.color.result_view);
		this.frameColor = resources.getColor(R.color.viewfinder_frame);
		this.laserColor = resources.getColor(R.color.viewfinder_laser);
		this.resultPointColor = resources
				.getColor(R.color.possible_result_points);
		this.laserAlphaIndex = 0;
		this.possibleResultPoints = new HashSet<>(5);
	}
	
	/**
	 * Clearing the bitmap and invalidating returns the view to scanning mode, where onDraw
	 * restarts its delayed repaint loop.
	 */
	public final void clearBitmap() {
		this.resultBitmap = null;
		invalidate();
	}
	
	public final void setResultBitmap(Bitmap bitmap) {
		this.resultBitmap = bitmap;
		invalidate();
	}
	
	public final void addPossibleResultPoint(ResultPoint point) {
		this.possibleResultPoints.add(point);
	}
	
	@Override
	public final void onDraw(Canvas canvas) {
		Rect frame = CameraManager.get().getFramingRect();
		// Without a framing rectangle nothing is drawn and no repaint is scheduled, so the
		// animation stops until something else invalidates the view.
		if (frame == null) {
			return;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		// Darken everything outside the framing rectangle
		this.paint.setColor(this.resultBitmap != null ? this.resultColor
				: this.maskColor);
		canvas.drawRect(0.0F, 0.0F, width, frame.top, this.paint);
		canvas.drawRect(0.0F, frame.top, frame.left,
				1 + frame.bottom, this.paint);
		canvas.drawRect(1 + frame.right, frame.top, width,
				1 + frame.bottom, this.paint);
		canvas.drawRect(0.0F, 1 + frame.bottom, width, height, this.paint);
		if (this.resultBitmap != null) {
			this.paint.setAlpha(255);
			canvas.drawBitmap(this.resultBitmap, frame.left, frame.top,
					this.paint);
			// Returning here skips postInvalidateDelayed, so a shown result stays static instead
			// of being redrawn every 100 ms.
			return;
		}
		this.paint.setColor(this.frameColor);
		canvas.drawRect(frame.left, frame.top,
				1 + frame.right, 2 + frame.top, this.paint);
		canvas.drawRect(frame.left, 2 + frame.top,
				2 + frame.left, -1 + frame.bottom, this.paint);
		canvas.drawRect(-1 + frame.right, frame.top,
				1 + frame.right, -1 + frame.bottom, this.paint);
		canvas.drawRect(frame.left, -1 + frame.bottom, 1
				+ frame.right, 1 + frame.bottom, this.paint);
		// Pulsing laser line through the middle of the frame
		this.paint.setColor(this.laserColor);
		this.paint.setAlpha(laserAlphas[this.laserAlphaIndex]);
		// Wraps the index: after the last position, 7, it becomes (7 + 1) % 8 = 0.
		this.laserAlphaIndex = (this.laserAlphaIndex + 1) % laserAlphas.length;
		int middle = frame.height() / 2 + frame.top;
		canvas.drawRect(2 + frame.left, middle - 1, -1 + frame.right,
				middle + 2, this.paint);
		Collection<ResultPoint> currentPossible = this.possibleResultPoints;
		Collection<ResultPoint> currentLast = this.lastResultPoints;
		if (currentPossible.isEmpty()) {
			this.lastResultPoints = null;
		} else {
			// A fresh set collects new points before drawing starts, so points added later wait
			// for the next frame. The set drawn now becomes lastResultPoints for one more draw.
			this.possibleResultPoints = new HashSet<>(5);
			this.lastResultPoints = currentPossible;
			this.paint.setAlpha(255);
			this.paint.setColor(this.resultPointColor);
			for (ResultPoint point : currentPossible) {
				float top = frame.top;
				// Point coordinates are treated as relative to the frame's top-left corner.
				canvas.drawCircle(frame.left + point.getX(), point.getY() + top,
						6.0F, this.paint);
			}
		}
		if (currentLast != null) {
			this.paint.setAlpha(127);
			this.paint.setColor(this.resultPointColor);
			for (ResultPoint point : currentLast) {
				float top = frame.top;
				canvas.drawCircle(frame.left + point.getX(), point.getY() + top,
						3.0F, this.paint);
			}
		}
		postInvalidateDelayed(100L, frame.left, frame.top,
				frame.right, frame.bottom);
	}
}
