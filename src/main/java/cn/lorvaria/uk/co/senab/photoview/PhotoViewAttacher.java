/*
 * Adds zoom and pan to an ImageView by keeping its own Matrix and feeding every touch to a scale
 * detector and a gesture detector. Each gesture updates matrix and scale together. apply then
 * switches the view to the MATRIX scale type and installs the matrix. Pinch zoom is clamped
 * between 1x and MAX_SCALE.
 */
package cn.lorvaria.uk.co.senab.photoview;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给 ImageView 加上双指缩放、拖动和单击回调
 */
public class PhotoViewAttacher implements View.OnTouchListener {
	private static final float MAX_SCALE = 3f;
	private final ImageView imageView;
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	private OnPhotoTapListener photoTapListener;
	/**
	 * Total zoom relative to the starting fit, changed by the same factor as every postScale on
	 * matrix.
	 */
	private float scale = 1f;

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setOnTouchListener(this);
		scaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// Clamps each step so that scale stays within 1 to 3. Example: at scale
						// 2.5 a pinch factor of 1.5 is cut to 3 / 2.5 = 1.2.
						float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
						scale *= factor;
						matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						apply();
						return true;
					}
				});
		gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Dragging pans the image only while it is zoomed in.
				if (scale > 1f) {
					matrix.postTranslate(-dx, -dy);
					apply();
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (photoTapListener != null) {
					// The tap position is passed as fractions of the view's width and height.
					photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView, e.getX() / PhotoViewAttacher.this.imageView.getWidth(),
							e.getY() / PhotoViewAttacher.this.imageView.getHeight());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Double tap toggles: any zoom goes back to 1x, and 1x goes to 2x around the tap
				// point.
				float factor = scale > 1f ? 1f / scale : 2f;
				scale *= factor;
				matrix.postScale(factor, factor, e.getX(), e.getY());
				apply();
				return true;
			}
		});
	}

	private void apply() {
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setImageMatrix(matrix);
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While zoomed in, the parent, such as a pager, is asked not to intercept, so drags pan
		// the image.
		v.getParent().requestDisallowInterceptTouchEvent(scale > 1f);
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}
}
