/*
 * An ImageView that fits its image centred and passes touches to a PhotoViewAttacher for pinch
 * zoom, panning and tap callbacks.
 */
package cn.lorvaria.uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放的图片
 */
public class PhotoView extends ImageView {
	private final PhotoViewAttacher attacher;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		// The attacher sets itself as this view's touch listener.
		attacher = new PhotoViewAttacher(this);
	}

	/**
	 * 单击图片时回调(预览页用它关闭)
	 */
	public void setOnFinishListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		attacher.setOnPhotoTapListener(listener);
	}
}
