/*
 * Lays out every adapter item side by side in one row and scrolls them by shifting all children
 * left by scrollOffset. Children are created for the adapter's items and moved into place on each
 * layout. A drag changes scrollOffset and requests a new layout. A tap that never moved past the
 * touch slop goes to performItemClick for the child under the finger.
 */
package cn.lorvaria.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向滑动的列表，点击条目交给 OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	private int scrollOffset;
	private float downX;
	private int downOffset;
	private boolean dragging;
	private final int touchSlop;
	/**
	 * Any change or invalidation in the adapter drops all children and the scroll position, so the
	 * next layout rebuilds them.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			reset();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		reset();
	}

	private void reset() {
		removeAllViewsInLayout();
		scrollOffset = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		// Children are rebuilt only when their count differs from the adapter's. A change that
		// keeps the count still rebuilds, because reset has already removed every child.
		if (getChildCount() != adapter.getCount()) {
			removeAllViewsInLayout();
			for (int i = 0; i < adapter.getCount(); i++) {
				// No view is recycled: convertView is always null.
				View child = adapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		int height = bottom - top;
		int x = -scrollOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			// Each child starts where the previous one ended, and the first starts at minus the
			// scroll offset.
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	private int contentWidth() {
		int width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			width += getChildAt(i).getWidth();
		}
		return width;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downOffset = scrollOffset;
			dragging = false;
			// Stops the parent from intercepting, so the whole gesture stays with this list.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - downX) > touchSlop) {
				dragging = true;
			}
			// Example: five children of 120 px in a 400 px view give max 200, so scrollOffset
			// stays between 0 and 200.
			int max = Math.max(0, contentWidth() - getWidth());
			scrollOffset = Math.max(0, Math.min(max, downOffset + (int) (downX - event.getX())));
			requestLayout();
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Child bounds already include the scroll shift, so the raw touch x can be
					// compared with them directly.
					if (event.getX() >= child.getLeft() && event.getX() < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						break;
					}
				}
			}
			return true;
		default:
			return true;
		}
	}
}
