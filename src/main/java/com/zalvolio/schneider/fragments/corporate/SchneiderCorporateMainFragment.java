/*
 * Shows the corporate menu screen. After its views are bound it applies two shared typefaces and
 * raises MainFragmentActivity.stopActivity; a back press lowers that flag again. Most menu taps
 * only forward an event id to the fragment's action listener, which handles navigation. Terms
 * opens a bundled HTML page in HTMLDetailActivity. The Retie entry first copies a PDF from the
 * assets into app-specific external storage, if no copy is there yet, then hands it to whatever
 * installed app can view PDFs.
 */
package com.zalvolio.schneider.fragments.corporate;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvolio.schneider.HTMLDetailActivity;
import com.zalvolio.schneider.MainFragmentActivity;
import com.zalvolio.schneider.R;
import com.zalvolio.schneider.fragments.SchneiderFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.enterprise_main_fragment)
public class SchneiderCorporateMainFragment extends SchneiderFragment 
{		
	@ViewById(R.id.corporate_description)
	TextView description;
	
	@ViewById(R.id.corporate_description_tittle)
	TextView descriptionTitle;
	
	@ViewById(R.id.corporate_retie_text)
	TextView retie;
	
	@ViewById(R.id.corporate_corporate_text)
	TextView corporate;
	
	@ViewById(R.id.corporate_locations_text)
	TextView locations;
	
	@ViewById(R.id.corporate_certification_text)
	TextView certifications;
	
	@ViewById(R.id.corporate_guarantee_text)
	TextView guarantee;
	
	@ViewById(R.id.corporate_contact_us_text)
	TextView contactUs;
	
	@ViewById(R.id.corporate_terms_and_conditions_text)
	TextView termsConditions;
	
	/**Lifecycle methods*/
	
	@AfterViews
	public void onPostCreate()
	{
		// The title and every menu label get the black face, and only the body description gets
		// the regular one. Either step is skipped when its typeface is null, which leaves the
		// layout's own font.
		Typeface blackFace, optimistFace;
		
		blackFace = MainFragmentActivity.getFontFaceOptimistBlack();
		optimistFace = MainFragmentActivity.getFontFaceOptimist();
		
		if(blackFace != null)
		{
			descriptionTitle.setTypeface(blackFace);
			retie.setTypeface(blackFace);
			corporate.setTypeface(blackFace);
			locations.setTypeface(blackFace);
			certifications.setTypeface(blackFace);
			guarantee.setTypeface(blackFace);
			contactUs.setTypeface(blackFace);
			termsConditions.setTypeface(blackFace);
		}
		
		if(optimistFace != null)
		{
			description.setTypeface(optimistFace);
		}
		
		// Shared static flag on MainFragmentActivity. It is set here once the views are ready and
		// cleared again in onBackPressed.
		MainFragmentActivity.stopActivity = true;
	}

	@Override
	public void onBackPressed()
	{
		MainFragmentActivity.stopActivity = false;
		
		// With a listener present the back press is only logged; no event is sent.
		if(mOnFragmentActionListener != null)
		{
			System.out.println("Corporate main back fragment");
		}
	}

	@Override
	public void onUpdateViewsData()
	{
	}
	
	/**
	 * Each menu handler below sends one event id with no parameters and does nothing when no
	 * listener is attached.
	 */
	@Click(R.id.corporate_corporate_text)
	public void onCorporateSelected()
	{
		if (mOnFragmentActionListener != null)
		{
			mOnFragmentActionListener.onFragmentEvent(
					MainFragmentActivity.EVENT_CORPORATE_MISION_SELECTED, null);
		}
	}
	
	@Click(R.id.corporate_locations_text)
	public void onLocationsSelected()
	{
		if (mOnFragmentActionListener != null)
		{
			mOnFragmentActionListener.onFragmentEvent(
					MainFragmentActivity.EVENT_CORPORATE_LOCATIONS_SELECTED, null);
		}
	}
	
	@Click(R.id.corporate_certification_text)
	public void onCertificationsSelected()
	{
		if (mOnFragmentActionListener != null)
		{
			mOnFragmentActionListener.onFragmentEvent(
					MainFragmentActivity.EVENT_CORPORATE_CERTIFICATIONS_SELECTED, null);
		}
	}

	@Click(R.id.corporate_contact_us_text)
	public void onContactUsSelected()
	{
		if (mOnFragmentActionListener != null)
		{
			mOnFragmentActionListener.onFragmentEvent(
					MainFragmentActivity.EVENT_CORPORATE_CONTACT_US_SELECTED, null);
		}
	}
	
	@Click(R.id.corporate_guarantee_text)
	public void onGuaranteeSelected()
	{
		if (mOnFragmentActionListener != null)
		{
			mOnFragmentActionListener.onFragmentEvent(
					MainFragmentActivity.EVENT_CORPORATE_GUARANTEE_SELECTED, null);
		}
	}
	
	@Click(R.id.corporate_terms_and_conditions_text)
	public void onTermsSelected()
	{
		Intent i = new Intent(getActivity(), HTMLDetailActivity.class);
		i.putExtra("url", "file:///android_asset/secol/terminosycondiciones.html");
		startActivity(i);
	}
	
	@Click(R.id.corporate_retie_text)
	public void onRetieSelected()
	{
		// The asset is copied only when no copy exists, so later taps reuse the file. If a copy
		// fails the file is deleted, and the next tap tries again.
		if(!hasExternalStoragePrivateFile())
		{
			createExternalStoragePrivateFile();
		}
		 
		File file = new File(getActivity().getExternalFilesDir(null), "Retie.pdf");
		
		if(file != null)
		{
            try
            {
                // ACTION_VIEW with the application/pdf type lets the system pick any installed PDF
                // viewer, started with FLAG_ACTIVITY_NEW_TASK added to CLEAR_TOP.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                // Reached when no installed app handles the PDF view intent; the user sees a short
                // Spanish message asking them to install a reader and retry.
                Toast.makeText(getActivity(), "No tienes una aplicaci\u00f3n instalada en tu dispositivo para leer PDFs." +
                		"Descarga una e intentalo de nuevo", Toast.LENGTH_SHORT).show();
            }
		}

	}
	
	/**
	 * Copies secol/Retie.pdf from the APK assets to Retie.pdf in the app's external files
	 * directory. Try-with-resources closes both streams even when the copy fails.
	 */
	void createExternalStoragePrivateFile()
	{
	    // Create a path where we will place our private file on external
	    // storage.
	    File file = new File(getActivity().getExternalFilesDir(null), "Retie.pdf");
	 
	    try (InputStream is = getActivity().getAssets().open("secol/Retie.pdf");
	            OutputStream os = new FileOutputStream(file))
	    {
	        // Very simple code to copy the PDF from the application's
	        // assets into the external file, in chunks.  Note that if external storage is
	        // not currently mounted this will silently fail.
	        byte[] data = new byte[8192];
	        int count;
	        // read returns -1 at the end of the stream and may fill less than the buffer, so only
	        // count bytes are written. A 20000-byte asset goes out as 8192, 8192 and 3616.
	        while ((count = is.read(data)) != -1)
	        {
	            os.write(data, 0, count);
	        }
	    }
	    catch (IOException e)
	    {
	        // Unable to create file, likely because external storage is
	        // not currently mounted. A partial copy is removed so the next
	        // tap copies again.
	        Log.w("ExternalStorage", "Error writing " + file, e);
	        file.delete();
	    }
	}

	/**
	 * Removes the local copy, so the next Retie tap copies the asset again.
	 */
	void deleteExternalStoragePrivateFile()
	{
	    // Get path for the file on external storage.  If external
	    // storage is not currently mounted this will fail.
	    File file = new File(getActivity().getExternalFilesDir(null), "Retie.pdf");
	    
	    if (file != null)
	    {
	        file.delete();
	    }
	}

	/**
	 * Reports whether the PDF copy is already on external storage, which decides in
	 * onRetieSelected whether to copy first.
	 */
	boolean hasExternalStoragePrivateFile()
	{
	    // Get path for the file on external storage.  If external
	    // storage is not currently mounted this will fail.
	    File file = new File(getActivity().getExternalFilesDir(null), "Retie.pdf");
	 
	    if (file != null)
	    {
	        return file.exists();
	    }
	    return false;
	}


}
