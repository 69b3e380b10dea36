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

	public MyProgress(Context paramContext, AttributeSet paramAttributeSet,
			int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
		initPaint();
	}

	public MyProgress(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		initPaint();
	}

	public MyProgress(Context paramContext) {
		super(paramContext);
		initPaint();
	}

	private void initPaint() {
		this.paint = new Paint();
		this.paint.setColor(Color.BLACK);
	}

	@Override
	protected synchronized void onDraw(Canvas paramCanvas) {
		super.onDraw(paramCanvas);
		int progress = getProgress() * 100 / getMax();
		this.progressText = String.valueOf(progress) + "%";
		Rect localRect = new Rect();
		this.paint.getTextBounds(this.progressText, 0,
				this.progressText.length(), localRect);
		int i = getWidth() / 2 - localRect.centerX();
		int j = getHeight() / 2 - localRect.centerY();
		paramCanvas.drawText(this.progressText, i, j, this.paint);
	}
}
