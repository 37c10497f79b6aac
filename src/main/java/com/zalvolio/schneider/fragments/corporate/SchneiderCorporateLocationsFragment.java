/*
 * Shows the corporate locations and agencies screen and styles its text. The layout comes from the
 * class annotation, and each field is bound by view id before onPostCreate runs. onPostCreate
 * fetches two font faces from MainFragmentActivity and puts the black face on location and agency
 * headings and the normal face on section titles, subtitles and body text, skipping either group
 * when its face is null. onUpdateViewsData does nothing, and onBackPressed only prints a message.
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

@EFragment(R.layout.enterprise_locations_fragment)
public class SchneiderCorporateLocationsFragment extends SchneiderFragment {

	/**
	 * Bound to the first schneider subtitle id, though named for planta media; it receives the
	 * normal face.
	 */
	@ViewById(R.id.corporate_location_schneider_title_1)
	TextView plantaMediaSubtitle;

	@ViewById(R.id.corporate_location_planta_media_title)
	TextView plantaMediaTitle;

	@ViewById(R.id.corporate_location_planta_media_text)
	TextView plantaMediaText;
	
	/**
	 * Bound to the second schneider subtitle id; like the other subtitles it gets the normal face.
	 */
	@ViewById(R.id.corporate_location_schneider_title_2)
	TextView montevideoSubtitle;

	@ViewById(R.id.corporate_location_montevideo_title)
	TextView montevideoTitle;
	
	@ViewById(R.id.corporate_location_montevideo_text)
	TextView montevideoText;

	@ViewById(R.id.corporate_location_dexson_title2)
	TextView dexsonSubtitle;

	@ViewById(R.id.corporate_location_dexson_title)
	TextView dexsonTitle;
	
	@ViewById(R.id.corporate_location_dexson)
	TextView dexsonText;

	@ViewById(R.id.corporate_location_planta_baja_title2)
	TextView plantaBajaSubtitle;

	@ViewById(R.id.corporate_location_planta_baja_title)
	TextView plantaBajaTitle;

	@ViewById(R.id.corporate_location_planta_baja)
	TextView plantaBajaText;
	
	/**
	 * Body text for agencies 1 to 6, styled with the normal face together with the serving texts
	 * below.
	 */
	@ViewById(R.id.corporate_agency_1_text)
	TextView agency1Text;

	@ViewById(R.id.corporate_agency_2_text)
	TextView agency2Text;

	@ViewById(R.id.corporate_agency_3_text)
	TextView agency3Text;
		
	@ViewById(R.id.corporate_agency_4_text)
	TextView agency4Text;
	
	@ViewById(R.id.corporate_agency_5_text)
	TextView agency5Text;

	@ViewById(R.id.corporate_agency_6_text)
	TextView agency6Text;

	@ViewById(R.id.corporate_agency_serving_1_text)
	TextView agency1ServingText;

	@ViewById(R.id.corporate_agency_serving_2_text)
	TextView agency2ServingText;

	@ViewById(R.id.corporate_agency_serving_3_text)
	TextView agency3ServingText;
		
	@ViewById(R.id.corporate_agency_serving_4_text)
	TextView agency4ServingText;
	
	@ViewById(R.id.corporate_agency_serving_5_text)
	TextView agency5ServingText;

	@ViewById(R.id.corporate_agency_serving_6_text)
	TextView agency6ServingText;

	/**
	 * Headings for agencies 1 to 6; these and the six serving headings get the black face.
	 */
	@ViewById(R.id.corporate_agency_1_title)
	TextView agency1Title;

	@ViewById(R.id.corporate_agency_2_title)
	TextView agency2Title;

	@ViewById(R.id.corporate_agency_3_title)
	TextView agency3Title;
		
	@ViewById(R.id.corporate_agency_4_title)
	TextView agency4Title;
	
	@ViewById(R.id.corporate_agency_5_title)
	TextView agency5Title;

	@ViewById(R.id.corporate_agency_6_title)
	TextView agency6Title;

	@ViewById(R.id.corporate_agency_serving_1_title)
	TextView agency1ServingTitle;

	@ViewById(R.id.corporate_agency_serving_2_title)
	TextView agency2ServingTitle;

	@ViewById(R.id.corporate_agency_serving_3_title)
	TextView agency3ServingTitle;
		
	@ViewById(R.id.corporate_agency_serving_4_title)
	TextView agency4ServingTitle;
	
	@ViewById(R.id.corporate_agency_serving_5_title)
	TextView agency5ServingTitle;

	@ViewById(R.id.corporate_agency_serving_6_title)
	TextView agency6ServingTitle;

	/**
	 * Both section titles take the normal face rather than the black one used for the other
	 * headings.
	 */
	@ViewById(R.id.corporate_our_locations_title)
	TextView ourLocationTitle;

	@ViewById(R.id.corporate_agencies_title)
	TextView agenciesTitle;



	/**
	 * Empty: nothing on this screen is refreshed from data.
	 */
	@Override
	public void onUpdateViewsData() {}
	
	@Override
	public void onBackPressed() {
		// The listener check guards only the print; nothing is called on the listener and the
		// press is not otherwise handled here.
		if(mOnFragmentActionListener != null)
			System.out.println("Corporate main back fragment");
	}

	/**
	 * Runs after all fields are bound; each field in the two groups must exist in the layout,
	 * since a null view would throw here.
	 */
	@AfterViews
	public void onPostCreate() {
		// Either getter may return null; each face is tested on its own, so one group can be
		// styled while the other keeps the layout's font.
		Typeface tfBlack = MainFragmentActivity.getFontFaceOptimistBlack();
		Typeface tfNormal = MainFragmentActivity.getFontFaceOptimist();
		
		// 16 views take the black face: 4 location titles, 6 agency titles and 6 serving titles.
		if(tfBlack != null){
			plantaMediaTitle.setTypeface(tfBlack);
			montevideoTitle.setTypeface(tfBlack);
			dexsonTitle.setTypeface(tfBlack);
			plantaBajaTitle.setTypeface(tfBlack);
			agency1Title.setTypeface(tfBlack);
			agency1ServingTitle.setTypeface(tfBlack);
			agency2Title.setTypeface(tfBlack);
			agency2ServingTitle.setTypeface(tfBlack);
			agency3Title.setTypeface(tfBlack);
			agency3ServingTitle.setTypeface(tfBlack);
			agency4Title.setTypeface(tfBlack);
			agency4ServingTitle.setTypeface(tfBlack);
			agency5Title.setTypeface(tfBlack);
			agency5ServingTitle.setTypeface(tfBlack);
			agency6Title.setTypeface(tfBlack);
			agency6ServingTitle.setTypeface(tfBlack);
		}
		
		// 22 views take the normal face: 2 section titles, 4 location subtitles, 4 location texts,
		// 6 agency texts and 6 serving texts.
		if(tfNormal != null){
			ourLocationTitle.setTypeface(tfNormal);
			plantaMediaSubtitle.setTypeface(tfNormal);
			plantaMediaText.setTypeface(tfNormal);
			montevideoSubtitle.setTypeface(tfNormal);
			montevideoText.setTypeface(tfNormal);
			dexsonSubtitle.setTypeface(tfNormal);
			dexsonText.setTypeface(tfNormal);
			plantaBajaSubtitle.setTypeface(tfNormal);
			plantaBajaText.setTypeface(tfNormal);
			agenciesTitle.setTypeface(tfNormal);
			agency1Text.setTypeface(tfNormal);
			agency1ServingText.setTypeface(tfNormal);
			agency2Text.setTypeface(tfNormal);
			agency2ServingText.setTypeface(tfNormal);
			agency3Text.setTypeface(tfNormal);
			agency3ServingText.setTypeface(tfNormal);
			agency4Text.setTypeface(tfNormal);
			agency4ServingText.setTypeface(tfNormal);
			agency5Text.setTypeface(tfNormal);
			agency5ServingText.setTypeface(tfNormal);
			agency6Text.setTypeface(tfNormal);
			agency6ServingText.setTypeface(tfNormal);
			

		}
	}

}
