/*
 * Keeps one child view per adapter item and rebuilds all of them whenever the adapter is replaced
 * or reports a change. Measuring adds up the children's natural widths and takes the tallest
 * height; layout places them from x 0 with no spacing. Views are never recycled, and selection is
 * not supported.
 */
package com.inqbarna.citypass.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays every item of its adapter out in one row, left to right, at the item's own width.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;

	/**
	 * Both notifications rebuild the whole row, so any change in the data costs one getView call
	 * per item.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		// Unregistering from the old adapter stops its later changes from refilling this view once
		// it has been replaced.
		if (adapter != null)
			adapter.unregisterDataSetObserver(observer);
		adapter = newAdapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		fill();
	}

	/**
	 * Creates one child per item, dropping the old ones.
	 */
	private void fill() {
		removeAllViewsInLayout();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// convertView is always null, so the adapter has to create a fresh view every time.
			View child = adapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			// A child without layout params gets wrap-content width and match-parent height.
			if (params == null)
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			// The in-layout variant avoids a layout request per child; the single requestLayout
			// below covers all of them.
			addViewInLayout(child, -1, params, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0, height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The width is left unconstrained so each child reports its natural width, while the
			// parent's height spec passes straight through. Two children of 40 and 60 px give a
			// width of 100; under an at-most spec of 80, resolveSize returns 80.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child is placed at the top and ends at its own measured height. x only grows,
			// so children beyond the view's width are laid out past its right edge.
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}
}
