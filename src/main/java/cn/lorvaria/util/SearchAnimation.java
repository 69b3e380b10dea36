/*
 * Shows hot search words as coloured text, two per row, and runs a search when a word is tapped.
 * feedKeyword gathers words and skips null and duplicates. showKeywords moves the batch onto the
 * screen and gives each word a random horizontal offset. onDraw records each word's rectangle in
 * bounds, and onTouchEvent tests those rectangles on finger-up.
 */
package cn.lorvaria.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import cn.lorvaria.market.R;

/**
 * 搜索页的热词：feedKeyword 送入关键字，showKeywords 随机排布显示；点击一个热词即搜索它
 */
public class SearchAnimation extends View {
	private static final int[] COLORS = {0xff2698ed, 0xffff7900, 0xff3cb371, 0xffe0474c, 0xff8e6fd8};
	private final List<String> fed = new ArrayList<String>();
	private final List<String> shown = new ArrayList<String>();
	private final List<RectF> bounds = new ArrayList<RectF>();
	private final List<Float> offsets = new ArrayList<Float>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Random random = new Random();

	public SearchAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
	}

	public boolean feedKeyword(String keyword) {
		if (keyword == null || fed.contains(keyword)) {
			return false;
		}
		return fed.add(keyword);
	}

	public boolean showKeywords() {
		shown.clear();
		shown.addAll(fed);
		// Clearing fed lets the next batch start empty; the shown words stay until showKeywords is
		// called again.
		fed.clear();
		offsets.clear();
		for (int i = 0; i < shown.size(); i++) {
			offsets.add(random.nextFloat());
		}
		invalidate();
		return !shown.isEmpty();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		bounds.clear();
		// Two words per row, rounded up: 5 words need 3 rows.
		int rows = (shown.size() + 1) / 2;
		if (rows == 0) {
			return;
		}
		float rowHeight = (float) getHeight() / rows;
		float half = getWidth() / 2f;
		for (int i = 0; i < shown.size(); i++) {
			String word = shown.get(i);
			float width = paint.measureText(word);
			// Even indices go in the left half and odd ones in the right. The offset slides a word
			// inside its half: with half 200, width 80 and offset 0.5, left is 60. A word wider
			// than its half gets no offset.
			float left = (i % 2) * half + offsets.get(i) * Math.max(0, half - width);
			// Centres the text vertically in its row, using the text size as its height.
			float baseline = (i / 2) * rowHeight + (rowHeight + paint.getTextSize()) / 2;
			paint.setColor(COLORS[i % COLORS.length]);
			canvas.drawText(word, left, baseline, paint);
			bounds.add(new RectF(left, baseline - paint.getTextSize(), left + width, baseline + paint.descent()));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		for (int i = 0; i < bounds.size(); i++) {
			if (bounds.get(i).contains(event.getX(), event.getY())) {
				search(shown.get(i));
				return true;
			}
		}
		return true;
	}

	/**
	 * 以点中的热词搜索：填入搜索框并点搜索按钮
	 */
	private void search(String keyword) {
		View root = getRootView();
		((EditText) root.findViewById(R.id.search_content_et)).setText(keyword);
		root.findViewById(R.id.search_sure_btn).performClick();
	}
}
