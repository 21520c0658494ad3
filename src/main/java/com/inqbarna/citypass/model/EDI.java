/*
 * Holds one extra-information item parsed leniently from JSON, and can render itself as two
 * TextViews added to a layout.
 */
package com.inqbarna.citypass.model;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * One item of a POI's extra information ("ExtraInfo"): a type, a name, a description and its
 * values.
 */
public class EDI implements Serializable {

	private static final long serialVersionUID = 1L;
	private int EDITypeId;
	private String EDIName, description;
	private List<String> values;

	public EDI(JSONObject edi) {
		// The opt getters never throw: a missing type is 0, missing texts are empty strings, and
		// missing Values give an empty list.
		EDITypeId = edi.optInt("EDIType");
		EDIName = edi.optString("Name");
		description = edi.optString("Description");
		values = FactoryEDIs.strings(edi.optJSONArray("Values"));
	}

	public int getEDITypeId() {
		return EDITypeId;
	}

	public String getEDIName() {
		return EDIName;
	}

	public String getDescription() {
		return description;
	}

	public List<String> getValues() {
		return values;
	}

	/**
	 * Adds a card (the description as title, the values below, one a line) to the layout. Type 4
	 * items are the POI's pin urls, not information, and add nothing.
	 */
	public void paintAndInitCard(Activity activity, LinearLayout layout) {
		if (EDITypeId == 4)
			return;
		TextView title = new TextView(activity);
		title.setText(description);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		layout.addView(title);
		TextView text = new TextView(activity);
		// The values are joined by newlines, so ["a", "b"] becomes two lines; an empty list leaves
		// the text empty.
		text.setText(TextUtils.join("\n", values));
		layout.addView(text);
	}
}
