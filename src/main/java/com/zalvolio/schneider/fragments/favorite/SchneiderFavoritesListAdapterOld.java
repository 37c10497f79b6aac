/*
 * Shows favorite references as list rows: setReferences stores the list, getCount and getItem read
 * it, and getView reuses or builds a SchneiderFavoriteCell and has bind fill its title,
 * description, fonts and chapter color band. A null list counts as empty. setReferences does not
 * call notifyDataSetChanged, so the caller must do so after replacing the list.
 */
package com.zalvolio.schneider.fragments.favorite;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalvolio.schneider.MainFragmentActivity;
import com.zalvolio.schneider.R;
import com.zalvolio.schneider.wrappers.SchneiderReference;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class SchneiderFavoritesListAdapterOld extends BaseAdapter {

	/**
	 * Set by the subclass; used as the context for each newly built cell.
	 */
	@RootContext
	Context mRootContext;
	
	List<SchneiderReference> mReferences;
	
	public void setReferences(List<SchneiderReference> pReferences) {
		this.mReferences = pReferences;
	}
	
	@Override
	public int getCount() {
		return mReferences != null ? mReferences.size() : 0;
	}

	@Override
	public SchneiderReference getItem(int position) {
		// Out-of-range positions throw from List.get; a null list gives null, which bind ignores.
		return mReferences != null ? mReferences.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SchneiderFavoriteCell cell;
        // Recycled rows are cast back to SchneiderFavoriteCell, so this adapter expects only its
        // own cells as convertView.
        if (convertView == null) {
            cell = SchneiderFavoriteCell_.build(mRootContext);
        } else {
        	cell = (SchneiderFavoriteCell) convertView;
        }
        bind(cell, getItem(position));
        return cell;
	}

	private void bind(SchneiderFavoriteCell pCell, SchneiderReference pReference){
		if(pReference!= null){
			Typeface fontBlack = MainFragmentActivity.getFontFaceOptimistBlack();
	    	Typeface fontNormal = MainFragmentActivity.getFontFaceOptimist();
			
	    	if (fontBlack != null)
	    		pCell.mName.setTypeface(fontBlack);
	    	if (fontNormal != null)
	    		pCell.mDescription.setTypeface(fontNormal);
			if(pReference != null){
				if( pReference.tittle!= null)
					pCell.mName.setText(pReference.tittle);
				else
					pCell.mName.setText("");
				if( pReference.description!= null)
					pCell.mDescription.setText(pReference.description);
				else
					pCell.mDescription.setText("");
				// chapterColor must hold three space-separated integers, e.g. "255 128 0" gives
				// Color.rgb(255, 128, 0); fewer parts or non-numbers throw here.
				if (pReference.chapterColor != null){
					String[] scolor = pReference.chapterColor.split(" ");
					int R,G,B;
					R = Integer.parseInt(scolor[0]);
					G = Integer.parseInt(scolor[1]);
					B = Integer.parseInt(scolor[2]);
					pCell.mChapterLayout.setBackgroundColor(Color.rgb(R, G, B));
				} else {
					// The int R declared above is out of scope in this branch, so R here is the
					// resource class.
					pCell.mChapterLayout.setBackgroundResource(R.color.orange_header_list);
				}
			}
		}
	}
}
