/*
 * Detail screen of one traffic incident, filled once in onCreate from the serialized Incident in
 * the intent. The category and subcategory names are looked up by the incident's ids among the
 * categories ModelController keeps. When there is no ModelController instance, the user is sent
 * back to the main menu instead. Text and date are always filled. The photo view is made visible
 * only when the incident has a photo url, and Picasso loads the image into it.
 */
package com.inqbarna.citypass.activities.ezmove;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.inqbarna.citypass.R;
import com.inqbarna.citypass.activities.MainMenuActivity;
import com.inqbarna.citypass.controllers.ModelController;
import com.inqbarna.citypass.model.Incident;
import com.inqbarna.citypass.model.IncidentCategory;
import com.inqbarna.citypass.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows the Incident passed as the "incident" extra: its category and subcategory names, text,
 * date and, when it has one, its photo.
 */
public class EzMoveSocialTrafficIncidentDetail extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incident_detail);
		getSupportActionBar().setTitle(R.string.ezmove_social_traffic);
		Incident incident = (Incident) getIntent().getSerializableExtra("incident");
		try {
			// getInstance() throws rather than making a fresh ModelController, whose categories
			// would still be null.
			IncidentCategory category = getById(ModelController.getInstance().getCategories(), incident.getCategoryId());
			if (category != null) {
				((TextView) findViewById(R.id.category)).setText(category.getName());
				// Subcategories are searched only inside the matched category, so a subcategory id
				// alone finds nothing.
				IncidentCategory subCategory = getById(category.getSubCategories(), incident.getSubCategoryId());
				if (subCategory != null) {
					((TextView) findViewById(R.id.subcategory)).setText(subCategory.getName());
				}
			}
		} catch (ModelController.MyException e) {
			// CLEAR_TOP brings back an existing MainMenuActivity and finishes the activities above
			// it in the task.
			Intent intent = new Intent(getApplicationContext(), MainMenuActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.text)).setText(incident.getText());
		((TextView) findViewById(R.id.date)).setText(Utils.serverDate2FormattedString(incident.getDate()));
		if (!TextUtils.isEmpty(incident.getPhotoUrl())) {
			ImageView iv = (ImageView) findViewById(R.id.photo);
			iv.setVisibility(View.VISIBLE);
			Picasso.with(this).load(incident.getPhotoUrl()).into(iv);
		}
	}

	/**
	 * Returns the category of the list with that id, or null when the list is null or lacks it.
	 */
	private IncidentCategory getById(List<IncidentCategory> categories, int id) {
		if (categories != null) {
			for (IncidentCategory category : categories) {
				if (category.getId() == id) {
					return category;
				}
			}
		}
		return null;
	}
}
