/*
 * A horizontal ProgressBar that draws downloaded and total megabytes in white over its centre. The
 * total comes from the byte count when setFileSize holds a positive value; otherwise it is the
 * megabyte figure given to setsize.
 */
package cn.lorvaria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import java.util.Locale;

/**
 * 显示已下载大小的横向进度条："1.20M/5.00M"
 */
public class CustomProgress extends ProgressBar {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float size;
	private long currentSize;
	private long fileSize;

	public CustomProgress(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		setTextSize(14);
	}

	public void setTextSize(int sp) {
		paint.setTextSize(sp * getResources().getDisplayMetrics().scaledDensity);
		// postInvalidate lets the setters be called from threads other than the UI thread.
		postInvalidate();
	}

	/** 应用大小(M) */
	public void setsize(float size) {
		this.size = size;
		postInvalidate();
	}

	/** 已下载字节数 */
	public void setCurrentSize(long currentSize) {
		this.currentSize = currentSize;
		postInvalidate();
	}

	/** 文件字节数 */
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
		postInvalidate();
	}

	private String getText() {
		// Example: currentSize 1258291 and fileSize 5242880 give "1.20M/5.00M".
		float total = fileSize > 0 ? fileSize / 1024f / 1024f : size;
		return String.format(Locale.US, "%.2fM/%.2fM", currentSize / 1024f / 1024f, total);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Subtracting half of descent plus ascent moves the baseline so that the middle of the
		// text sits at the middle of the bar.
		canvas.drawText(getText(), getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
