/*
 * Detail screen for one CPPOI passed as the Serializable "POI" extra. It shows the name, renders
 * the POI's extra-info cards and logo, and offers a route button. If the POIType lookup throws,
 * the user is sent back to MainMenuActivity and this screen finishes before painting anything. The
 * route button opens a ButtonDialog whose ModeClickListener returns the chosen endpoint, mode and
 * option as this activity's result.
 */
package com.inqbarna.citypass.activities.ezmove;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.inqbarna.citypass.R;
import com.inqbarna.citypass.activities.MainMenuActivity;
import com.inqbarna.citypass.controllers.ModelController;
import com.inqbarna.citypass.model.CPPOI;
import com.inqbarna.citypass.model.EDI;
import com.inqbarna.citypass.model.EDILogo;
import com.inqbarna.citypass.model.POIType;
import com.inqbarna.citypass.ui.ButtonDialog;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DetailLocationActivity extends SherlockActivity {

	public static final int PAINT_ROUTE = 111;
	/**
	 * Package-private so that ModeClickListener can read the POI's location when it builds the
	 * result intent.
	 */
	CPPOI poi;

	private POIType pt;
	private ModelController modelController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_detail_info);
		getSupportActionBar().setTitle("");
		poi = (CPPOI) getIntent().getSerializableExtra("POI");

		TextView tv = (TextView) findViewById(R.id.name);
		tv.setText(poi.getName());
		try {
			modelController = ModelController.getInstance();
			pt = modelController.getPOITypeById(poi.getType());
		} catch (ModelController.MyException e) {
			Intent intent = new Intent(getApplicationContext(), MainMenuActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			e.printStackTrace();
			finish();
			return;
		}
		paintInfo(poi.getExtraInfo());
		findViewById(R.id.route).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				returnLocationForPaintRoute();
			}
		});
	}

	private void paintInfo(List<EDI> info) {
		// Records whether any logo card supplied an image; if none did, the POI type's image is
		// loaded instead.
		boolean image = false;
		// When info is null, no cards are painted and no logo is loaded, not even the fallback
		// image.
		if (info != null) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.info_layout);
			for (EDI edi : info) {
				if (!(edi instanceof EDILogo)) {
					edi.paintAndInitCard(this, ll);
				} else {
					// Only logo cards whose description contains "Logo" set an image, and a later
					// match replaces an earlier one in the same ImageView.
					if (((EDILogo) edi).getDescription().contains("Logo")) {
						image = true;
						ImageView iv = (ImageView) findViewById(R.id.logo);
						Picasso.with(this).load(edi.getValues().get(0)).placeholder(R.drawable.app_icon)
								.into(iv);

					}
				}
			}
			if (!image) {
				ImageView iv = (ImageView) findViewById(R.id.logo);
				Picasso.with(this).load(pt.getImageUrl()).placeholder(R.drawable.app_icon).into(iv);
			}
		}
	}

	public void returnLocationForPaintRoute() {
		ButtonDialog bd = new ButtonDialog(this);
		bd.setOnClickOkListener(new ModeClickListener(this));
		bd.show();
	}

}
