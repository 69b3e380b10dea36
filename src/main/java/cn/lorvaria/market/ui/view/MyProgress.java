/*
 * Draws the bar's current progress as a black percentage label centred over the normal ProgressBar
 * rendering; every constructor creates the Paint before any drawing.
 */
package cn.lorvaria.market.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MyProgress extends ProgressBar {

	Paint paint;
	String progressText;

	public MyProgress(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public MyProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public MyProgress(Context context) {
		super(context);
		initPaint();
	}

	private void initPaint() {
		this.paint = new Paint();
		this.paint.setColor(Color.BLACK);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer maths truncates: progress 37 of max 200 gives 3700 / 200 = 18, shown as "18%".
		int progress = getProgress() * 100 / getMax();
		this.progressText = String.valueOf(progress) + "%";
		Rect bounds = new Rect();
		this.paint.getTextBounds(this.progressText, 0,
				this.progressText.length(), bounds);
		// Text bounds are measured from the baseline, so subtracting their centre, not half their
		// size, puts the middle of the glyphs on the middle of the view.
		int x = getWidth() / 2 - bounds.centerX();
		int y = getHeight() / 2 - bounds.centerY();
		canvas.drawText(this.progressText, x, y, this.paint);
	}
}
