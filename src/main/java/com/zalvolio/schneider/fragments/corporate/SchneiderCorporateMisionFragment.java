/*
 * Static mission and vision screen. Once views are bound, the shared black typeface goes on both
 * titles and the regular one on both bodies, each only when that typeface is non-null. Data
 * updates do nothing.
 */
package com.zalvolio.schneider.fragments.corporate;

import android.graphics.Typeface;
import android.widget.TextView;

import com.zalvolio.schneider.MainFragmentActivity;
import com.zalvolio.schneider.R;
import com.zalvolio.schneider.fragments.SchneiderFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.enterprise_mision_fragment)
public class SchneiderCorporateMisionFragment extends SchneiderFragment 
{			
	@ViewById(R.id.corporate_mision_title)
	TextView misionTitle;
	
	@ViewById(R.id.corporate_our_vision_title)
	TextView visionTitlte;
	
	@ViewById(R.id.corporate_our_vision_text)
	TextView visionDescription;
	
	@ViewById(R.id.corporate_our_mision_description)
	TextView misionDescription;
	
	/**Lifecycle methods*/
	
	@AfterViews
	public void onPostCreate()
	{
		Typeface blackFace, optimistFace;
		
		blackFace = MainFragmentActivity.getFontFaceOptimistBlack();
		optimistFace = MainFragmentActivity.getFontFaceOptimist();
		
		if(blackFace != null)
		{
			misionTitle.setTypeface(blackFace);
			visionTitlte.setTypeface(blackFace);
		}
		
		if(optimistFace != null)
		{
			misionDescription.setTypeface(optimistFace);
			visionDescription.setTypeface(optimistFace);
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back press only logs. The listener is checked but receives no event.
		if(mOnFragmentActionListener != null)
		{
			System.out.println("Corporate mision back fragment");
		}
	}

	@Override
	public void onUpdateViewsData()
	{
	}

}
