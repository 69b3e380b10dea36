/*
 * Draws a line split at the current percentage, with the percentage label sitting in the gap
 * between the reached and unreached parts. setProgress stores a clamped value and redraws, and
 * onMeasure sizes the height from the text size.
 */
package cn.lorvaria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带百分比数字的进度条
 */
public class NumberProgressBar extends View {
	private int progress;
	private int reachedBarColor = 0xff2698ed;
	private int unreachedBarColor = 0xffcccccc;
	private int progressTextColor = 0xff2698ed;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (paint.getTextSize() * 1.5f) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		// Clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public void setReachedBarColor(int color) {
		reachedBarColor = color;
		invalidate();
	}

	public void setProgressTextColor(int color) {
		progressTextColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = progress + "%";
		float textWidth = paint.measureText(text);
		float left = getPaddingLeft();
		// Width left for the two lines after padding, the label and 8 px of gap, 4 px on each side
		// of the label. Example: width 300, no padding and a 30 px label leave 262, so at 50% the
		// reached line ends at x=131.
		float usable = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - 8;
		float reachedEnd = left + usable * progress / 100f;
		float centerY = getHeight() / 2f;
		paint.setStrokeWidth(4);
		paint.setColor(reachedBarColor);
		canvas.drawLine(left, centerY, reachedEnd, centerY, paint);
		paint.setColor(progressTextColor);
		// Moves the baseline so the text's vertical middle sits on centerY; ascent is negative, so
		// the offset pushes the baseline down.
		canvas.drawText(text, reachedEnd + 4, centerY - (paint.descent() + paint.ascent()) / 2, paint);
		paint.setColor(unreachedBarColor);
		canvas.drawLine(reachedEnd + textWidth + 8, centerY, getWidth() - getPaddingRight(), centerY, paint);
	}
}
