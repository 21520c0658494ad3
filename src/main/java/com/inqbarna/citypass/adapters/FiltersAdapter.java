/*
 * Adapter for the parking type filters: each item shows a type's name and icon and is selected
 * while ModelController has that type enabled. A tap flips the type in ModelController, redraws
 * the items and calls the listener, so the map is painted with the new filter. Icons load through
 * ModelController's drawable cache. When one arrives, the adapter refreshes and the next getView
 * finds the icon cached.
 */
package com.inqbarna.citypass.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.inqbarna.citypass.R;
import com.inqbarna.citypass.controllers.ModelController;
import com.inqbarna.citypass.model.POIType;

import java.util.List;

/**
 * The filter strip: one item per parking type, selected while the type is enabled. A tap turns
 * the type off or on and asks the map to paint its points again.
 */
public class FiltersAdapter extends BaseAdapter implements ModelController.OnDrawableReceived {

	public interface OnCallPaintMapPoints {
		void callPaintMapPoints();
	}

	private final OnCallPaintMapPoints listener;
	private final SherlockFragmentActivity activity;
	private final List<POIType> types;

	public FiltersAdapter(OnCallPaintMapPoints listener, SherlockFragmentActivity activity) {
		this.listener = listener;
		this.activity = activity;
		// Taken once in the constructor: null before the basic data is loaded, and the adapter
		// keeps this same list afterwards.
		this.types = ModelController.initInstance().getParkingTypes();
	}

	@Override
	public int getCount() {
		// A null list shows an empty strip instead of failing.
		return types == null ? 0 : types.size();
	}

	@Override
	public Object getItem(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		return types.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null)
			v = activity.getLayoutInflater().inflate(R.layout.filter_item, parent, false);

		final POIType type = types.get(position);
		final ModelController mc = ModelController.initInstance();
		((TextView) v.findViewById(R.id.name)).setText(type.getName());
		// With def null the icon stays empty until the download ends; onDrawableReceived then
		// triggers a redraw, and this call finds the icon cached.
		Drawable icon = mc.getDrawableFromUrl(this, type.getImageUrl(), activity, null);
		((ImageView) v.findViewById(R.id.icon)).setImageDrawable(icon);
		v.setSelected(mc.isParkingTypeEnabled(type.getId()));
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The state lives in ModelController, not in the adapter, so getFilterValue() and
				// other screens see the change.
				mc.setParkingTypeEnabled(type.getId(), !mc.isParkingTypeEnabled(type.getId()));
				notifyDataSetChanged();
				listener.callPaintMapPoints();
			}
		});
		return v;
	}

	@Override
	public void onDrawableReceived(Drawable d, String url) {
		// Called on the download's worker thread, so the refresh is moved to the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}
}
