/*
 * Shows a fixed page of five certification title and text pairs, whose words come from the layout
 * rather than from code. Once the views are bound, the titles get the black typeface and the texts
 * get the normal one, both taken from the main activity. Each group is restyled only when its font
 * is loaded. Back press only logs, and only while a listener is attached; it sends no event and
 * changes no state.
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

@EFragment(R.layout.enterprise_certifications_fragment)
public class SchneiderCertificationsFragment extends SchneiderFragment {

	@ViewById(R.id.corporate_certification_1_title)
	TextView certification1Tittle;
	@ViewById(R.id.corporate_certification_1_text)
	TextView certification1Text;
	
	@ViewById(R.id.corporate_certification_2_title)
	TextView certification2Tittle;
	@ViewById(R.id.corporate_certification_2_text)
	TextView certification2Text;
	
	@ViewById(R.id.corporate_certification_3_title)
	TextView certification3Tittle;
	@ViewById(R.id.corporate_certification_3_text)
	TextView certification3Text;
	
	@ViewById(R.id.corporate_certification_4_title)
	TextView certification4Tittle;
	@ViewById(R.id.corporate_certification_4_text)
	TextView certification4Text;
	
	@ViewById(R.id.corporate_certification_5_title)
	TextView certification5Tittle;
	@ViewById(R.id.corporate_certification_5_text)
	TextView certification5Text;
	

    public SchneiderCertificationsFragment() {

    }

    /**
     * Runs after view injection, so all ten TextView fields are bound by now. A null typeface
     * skips its whole group of five, and those views keep the font the layout gives them.
     */
    @AfterViews
	public void onPostCreate() {
		Typeface typefaceBlack = MainFragmentActivity.getFontFaceOptimistBlack();
		Typeface typefaceNormal = MainFragmentActivity.getFontFaceOptimist();
		if (typefaceBlack != null) {
			certification1Tittle.setTypeface(typefaceBlack);
			certification2Tittle.setTypeface(typefaceBlack);
			certification3Tittle.setTypeface(typefaceBlack);
			certification4Tittle.setTypeface(typefaceBlack);
			certification5Tittle.setTypeface(typefaceBlack);
		}
		if (typefaceNormal != null) {
			certification1Text.setTypeface(typefaceNormal);
			certification2Text.setTypeface(typefaceNormal);
			certification3Text.setTypeface(typefaceNormal);
			certification4Text.setTypeface(typefaceNormal);
			certification5Text.setTypeface(typefaceNormal);
		}
	}

    @Override
    public void onBackPressed() {
    	// Unlike the guarantee screen, no fragment event is fired here. The listener check only
    	// gates the log line.
    	if (mOnFragmentActionListener != null) {
    		System.out.println("Corporate certifications back fragment");
    	}
    }

	@Override
	public void onUpdateViewsData() {
		
	}

}
