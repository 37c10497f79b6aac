/*
 * A grid item whose title and description TextViews are injected from the reference_grid_cell
 * layout; the reference list adapter fills them when in grid mode.
 */
package com.zalvolio.schneider.fragments.chapters;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvolio.schneider.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.reference_grid_cell)
public class SchneiderReferenceGridCell extends LinearLayout {

	@ViewById(R.id.reference_grid_title)
	TextView mName;

	@ViewById(R.id.reference_grid_description)
	TextView mDescription;

	public SchneiderReferenceGridCell(Context context) {
		super(context);
	}
}
