/*
 * Incident form filled from the ModelController's category list. Selecting a category swaps the
 * subcategory spinner's adapter for that category's subcategories. Take photo asks the listener
 * fragment to start the camera, and send reads both spinner positions and passes the ids and photo
 * to the fragment's reportIncident before reporting "send"; close reports "close". The listener is
 * cast both to Fragment and to EzMoveSocialMapTrafficFragment, so it must be both.
 */
package com.inqbarna.citypass.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.inqbarna.citypass.R;
import com.inqbarna.citypass.controllers.ModelController;
import com.inqbarna.citypass.fragments.ezmove.EzMoveSocialMapTrafficFragment;
import com.inqbarna.citypass.interfaces.OnDialogCloseListener;
import com.inqbarna.citypass.model.IncidentCategory;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Form of a new incident: category and subcategory from the loaded categories and an optional
 * photo. The listener is the EzMoveSocialMapTrafficFragment that shows it: the camera result
 * comes back to it and it sends the report; onDialogClosed dismisses this dialog.
 */
public class NewIncidentDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	private OnDialogCloseListener listener;
	private List<IncidentCategory> categories;
	private Spinner category;
	private Spinner subCategory;
	/**
	 * Stays null until photoAdded runs; in that case send passes null as the photo.
	 */
	private Uri photo;

	public NewIncidentDialog(Activity activity, OnDialogCloseListener listener) {
		super(activity, R.style.MyDialog);
		this.listener = listener;
		setContentView(R.layout.new_incident_dialog);
		// Categories must already be loaded and non-empty, because the first one fills the
		// subcategory spinner before any selection is made.
		categories = ModelController.initInstance().getCategories();
		category = (Spinner) findViewById(R.id.category);
		subCategory = (Spinner) findViewById(R.id.subcategory);
		// Spinner positions equal list positions because namesAdapter keeps the list's order;
		// onItemSelected and send rely on this to index categories.
		category.setAdapter(namesAdapter(categories));
		category.setOnItemSelectedListener(this);
		subCategory.setAdapter(namesAdapter(categories.get(0).getSubCategories()));
		findViewById(R.id.take_photo).setOnClickListener(this);
		findViewById(R.id.send).setOnClickListener(this);
		findViewById(R.id.close).setOnClickListener(this);
	}

	/**
	 * Builds a plain-text spinner adapter from the names alone, in list order; the ids are looked
	 * up later by position.
	 */
	private ArrayAdapter<String> namesAdapter(List<IncidentCategory> list) {
		List<String> names = new ArrayList<String>();
		for (IncidentCategory c : list) {
			names.add(c.getName());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * The camera's result reaches the fragment's onActivityResult, which passes its Uri here.
	 */
	public void photoAdded(Uri uri) {
		photo = uri;
		ImageView iv = (ImageView) findViewById(R.id.photo);
		iv.setVisibility(View.VISIBLE);
		// fit() needs the view's measured size, which a GONE view never gets, so the view is made
		// visible before loading.
		Picasso.with(getContext()).load(uri).fit().centerCrop().into(iv);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// A new adapter resets the subcategory selection to its first entry, so a choice made
		// under the previous category is dropped.
		subCategory.setAdapter(namesAdapter(categories.get(position).getSubCategories()));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.take_photo) {
			((Fragment) listener).startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
					EzMoveSocialMapTrafficFragment.TAKE_PHOTO);
		} else if (v.getId() == R.id.send) {
			IncidentCategory cat = categories.get(category.getSelectedItemPosition());
			// -1 means the spinner has nothing selected, as when the category has no
			// subcategories, and then -1 is sent as the subcategory id. Example: category position
			// 2 with subcategory position 0 sends the ids of categories[2] and of its first
			// subcategory.
			int sub = subCategory.getSelectedItemPosition();
			((EzMoveSocialMapTrafficFragment) listener).reportIncident(cat.getId(),
					sub < 0 ? -1 : cat.getSubCategories().get(sub).getId(), photo);
			// Called after reportIncident, so the listener closes the dialog only once the report
			// has been handed over.
			listener.onDialogClosed("send");
		} else {
			listener.onDialogClosed("close");
		}
	}
}
