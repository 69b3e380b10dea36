/*
 * A horizontally scrolling row of text tabs bound to a ViewPager, with an underline, an indicator
 * under the selected tab and dividers between tabs. setViewPager must come first: it listens for
 * page changes and builds one TextView per adapter page through notifyDataSetChanged.
 * currentPosition is shared. Page selection and rebuilds set it, updateTabStyles colours the
 * matching tab, and onDraw puts the indicator under it. Style setters either restyle the existing
 * tabs or just redraw.
 */
package cn.lorvaria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：标题来自适配器的 getPageTitle，选中的标签有指示线
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint();
	private ViewPager pager;
	private int currentPosition;
	private boolean shouldExpand;
	private int indicatorColor = 0xff118fe3;
	private int underlineColor = 0x1a000000;
	private int dividerColor = 0x1a000000;
	private int indicatorHeight = 8;
	private int underlineHeight = 2;
	private int tabTextSize = 14;
	private int tabTextColor = 0xff666666;
	private int selectedTextColor = 0xff118fe3;
	private int tabBackground;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the tab row to the viewport width when the tabs are narrower than the strip;
		// shouldExpand's weighted tabs rely on this.
		setFillViewport(true);
		// Makes onDraw run for this container, so the underline, indicator and dividers are
		// painted.
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				updateTabStyles();
				View tab = tabsContainer.getChildAt(position);
				if (tab != null) {
					// Scrolls so the selected tab's left edge lands a third of the strip's width
					// in from the left; e.g. a tab at x=600 in a 900 px strip scrolls to 300.
					smoothScrollTo(tab.getLeft() - getWidth() / 3, 0);
				}
				invalidate();
			}
		});
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		// The pager and its adapter must both be set before this runs.
		currentPosition = pager.getCurrentItem();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			// Captured by the click listener so each tab selects its own page.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			int padding = (int) (12 * getResources().getDisplayMetrics().density);
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// With shouldExpand, each tab gets zero width and equal weight, so the tabs share the
			// strip evenly. Otherwise each tab is as wide as its title plus 12 dp padding on each
			// side.
			tabsContainer.addView(tab, shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setBackgroundResource(tabBackground);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			tab.setTextColor(i == currentPosition ? selectedTextColor : tabTextColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		paint.setColor(underlineColor);
		// Spans the whole tab row, which can be wider than the visible strip when the tabs
		// overflow.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab != null) {
			paint.setColor(indicatorColor);
			canvas.drawRect(tab.getLeft(), height - indicatorHeight, tab.getRight(), height, paint);
		}
		paint.setColor(dividerColor);
		// Starts at 1, so a divider sits at the left edge of each tab except the first, covering
		// the middle half of the height.
		for (int i = 1; i < tabsContainer.getChildCount(); i++) {
			View child = tabsContainer.getChildAt(i);
			canvas.drawLine(child.getLeft(), height / 4f, child.getLeft(), height * 3 / 4f, paint);
		}
	}

	public void setShouldExpand(boolean shouldExpand) {
		// Layout params are only chosen when the tabs are built, so a change takes effect through
		// a rebuild. With no pager yet, the value is just stored for the first build.
		this.shouldExpand = shouldExpand;
		if (pager != null) {
			notifyDataSetChanged();
		}
	}

	public void setDividerColor(int color) {
		dividerColor = color;
		invalidate();
	}

	public void setIndicatorHeight(int px) {
		indicatorHeight = px;
		invalidate();
	}

	public void setUnderlineHeight(int px) {
		underlineHeight = px;
		invalidate();
	}

	public void setIndicatorColor(int color) {
		indicatorColor = color;
		invalidate();
	}

	public void setTextSize(int px) {
		tabTextSize = px;
		updateTabStyles();
	}

	public void setTextColor(int color) {
		tabTextColor = color;
		updateTabStyles();
	}

	public void setSelectedTextColor(int color) {
		selectedTextColor = color;
		updateTabStyles();
	}

	public void setTabBackground(int resId) {
		tabBackground = resId;
		updateTabStyles();
	}
}
