/*
 * Adapts a list of references to either list cells or grid cells, chosen by the isListCell flag.
 * getView reuses the recycled view when there is one and casts it to the cell class of the current
 * mode, then bind applies the fonts and the title and description text. setListCell and
 * setReferences should be called before the adapter is attached to a view.
 */
package com.zalvolio.schneider.fragments.chapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalvolio.schneider.MainFragmentActivity;
import com.zalvolio.schneider.wrappers.SchneiderReference;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class SchneiderReferenceListAdapterOld extends BaseAdapter {

	/**
	 * Used as given, without a copy; a null list makes getCount return 0, so getItem is not
	 * called.
	 */
	List<SchneiderReference> mReferences;

	@RootContext
	Context mRootContext;

	// True if it is a list cell, else is a grid cell
	private boolean isListCell;

	public void setReferences(List<SchneiderReference> references) {
		mReferences = references;
	}

	@Override
	public int getCount() {
		return mReferences != null ? mReferences.size() : 0;
	}

	@Override
	public SchneiderReference getItem(int position) {
		return mReferences.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the list changes.
		return position;
	}

	/**
	 * The recycled view is cast to the current mode's cell class, so the mode must match the kind
	 * of views the list already holds.
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {

		if (isListCell) {
			SchneiderReferenceCell cell;

			if (view == null) {
				cell = SchneiderReferenceCell_.build(mRootContext);
			} else {
				cell = (SchneiderReferenceCell) view;
			}
			bind(cell, getItem(position));
			return cell;
		} else {
			SchneiderReferenceGridCell cell;

			if (view == null) {
				cell = SchneiderReferenceGridCell_.build(mRootContext);
			} else {
				cell = (SchneiderReferenceGridCell_) view;
			}
			bind(cell, getItem(position));
			return cell;
		}
	}

	/**
	 * Null title or description fields are set to empty text so a recycled cell does not keep the
	 * previous reference's text; the title uses the black font and the description the normal
	 * font.
	 */
	private void bind(Object objCell, SchneiderReference reference) {
		Typeface fontBlack = MainFragmentActivity.getFontFaceOptimistBlack();
		Typeface fontNormal = MainFragmentActivity.getFontFaceOptimist();

		if (reference != null) {

			if (isListCell) {
				SchneiderReferenceCell cell = (SchneiderReferenceCell) objCell;

				if (fontBlack != null) {
					cell.mName.setTypeface(fontBlack);
				}

				if (fontNormal != null) {
					cell.mDescription.setTypeface(fontNormal);
				}

				if (reference.tittle != null) {
					cell.mName.setText(reference.tittle);
				} else {
					cell.mName.setText("");
				}

				if (reference.description != null) {
					cell.mDescription.setText(reference.description);
				} else {
					cell.mDescription.setText("");
				}
			} else {

				SchneiderReferenceGridCell cell = (SchneiderReferenceGridCell) objCell;

				if (fontBlack != null) {
					cell.mName.setTypeface(fontBlack);
				}

				if (fontNormal != null) {
					cell.mDescription.setTypeface(fontNormal);
				}

				if (reference.tittle != null) {
					cell.mName.setText(reference.tittle);
				} else {
					cell.mName.setText("");
				}

				if (reference.description != null) {
					cell.mDescription.setText(reference.description);
				} else {
					cell.mDescription.setText("");
				}
			}
		}
	}

	public void onCreateView() {
	}

	public void onDestroyView() {
	}

	/**
	 * Chooses list cells when true and grid cells when false; the default is false, which means
	 * grid.
	 */
	public void setListCell(boolean listCell) {
		isListCell = listCell;
	}
}
