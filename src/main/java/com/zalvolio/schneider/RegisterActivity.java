/*
 * Registration screen that checks name, last name, email and the policy checkbox, then sends them
 * to the server on a background thread. On success it saves the user session and shows a
 * confirmation dialog whose positive button opens MainFragmentActivity. The sendRegister flag
 * gates these steps: a valid click clears it so repeated taps are ignored, and each failure path
 * and onResume set it again. successRegister is set only after the session is saved, so the dialog
 * moves on only after a real registration. The background task runs under the id register_task,
 * which onResume, onPause and onDestroy cancel.
 */
package com.zalvolio.schneider;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalvolio.schneider.fragments.dialogs.AlertDialogFragmentListener;
import com.zalvolio.schneider.fragments.dialogs.AlertMessageDialogFragment;
import com.zalvolio.schneider.net.RestStringClient;
import com.zalvolio.schneider.wrappers.SchneiderUser;

import java.util.Hashtable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.api.BackgroundExecutor;
import org.springframework.web.client.RestClientException;

@EActivity(R.layout.register_activity)
public class RegisterActivity extends Activity implements AlertDialogFragmentListener {
	@ViewById(R.id.bRegister) Button bRegister;
	@ViewById(R.id.politics_checkbox) CheckBox cPolitics;
	@ViewById(R.id.tName) TextView tName;
	@ViewById(R.id.tLastName) TextView tLastName;
	@ViewById(R.id.tEmail) TextView tEmail;
	@ViewById(R.id.terms_action) TextView tTerms;
	@ViewById(R.id.intro_text) TextView introText;
	@ViewById(R.id.politics_action) TextView tPolitics;
	@ViewById(R.id.price_list_title) TextView priceListTitle;
	@ViewById(R.id.welcome_list_title) TextView welcomeTitle;
	@ViewById ProgressBar progressBar;
	@RestService RestStringClient mRestClient;

	private String sName;
	private String sLastname;
	private String sEmail;

	/**
	 * Loaded from assets in onCreate and applied in onPostCreate, once the views are bound.
	 */
	private Typeface mFontOptimist;
	private Typeface mFontOptimistBlack;
	private boolean sendRegister;
	private boolean successRegister;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("");
		sendRegister = true;
		successRegister = false;
		// Window features must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = RegisterActivity.this.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mFontOptimistBlack = Typeface.createFromAsset(getAssets(), "fonts/SE OptimistBlack.otf");
		mFontOptimist = Typeface.createFromAsset(getAssets(), "fonts/SE Optimist.otf");

		Tracker t = ((SchneiderAplication)getApplication()).getTracker(SchneiderAplication.TrackerName.GLOBAL_TRACKER);
		t.setScreenName("Register Activity");
		t.send(new HitBuilders.AppViewBuilder().build());

	}

	@AfterViews
    public void onPostCreate() {
		if (mFontOptimistBlack != null) {
			priceListTitle.setTypeface(mFontOptimistBlack);
			welcomeTitle.setTypeface(mFontOptimistBlack);
			bRegister.setTypeface(mFontOptimistBlack);
		}

		if (mFontOptimist != null) {
			introText.setTypeface(mFontOptimist);
			tName.setTypeface(mFontOptimist);
			tLastName.setTypeface(mFontOptimist);
			tEmail.setTypeface(mFontOptimist);
			tPolitics.setTypeface(mFontOptimist);
			tTerms.setTypeface(mFontOptimist);
		}
	}

	/**
	 * Every check runs, so all invalid fields show their errors at once, and focus goes to the
	 * last failing one: with both name and email empty, email gets the focus.
	 */
	@Click(R.id.bRegister) void registerUserClicked() {
		if (sendRegister) {
			// Reset errors.
			tName.setError(null);
			tLastName.setError(null);
			tEmail.setError(null);
			cPolitics.setError(null);
			// Store values at the time of the registration attempt.
			sEmail = tEmail.getText().toString();
			sName = tName.getText().toString();
			sLastname = tLastName.getText().toString();
			boolean cancel = false;
			View focusView = null;
			if (!cPolitics.isChecked()) {
				cPolitics.setError(getString(R.string.error_field_required));
				focusView = cPolitics;
				cancel = true;
			}
			if (TextUtils.isEmpty(sName)) {
				tName.setError(getString(R.string.error_field_required));
				focusView = tName;
				cancel = true;
			}
			if (TextUtils.isEmpty(sLastname)) {
				tLastName.setError(getString(R.string.error_field_required));
				focusView = tLastName;
				cancel = true;
			}
			if (TextUtils.isEmpty(sEmail)) {
				tEmail.setError(getString(R.string.error_field_required));
				focusView = tEmail;
				cancel = true;
			} else if (!sEmail.contains("@")) {
				tEmail.setError(getString(R.string.error_invalid_email));
				focusView = tEmail;
				cancel = true;
			}
			// Clearing sendRegister before the request starts blocks a second submission until a
			// failure or onResume sets it again.
			if (cancel) { focusView.requestFocus(); } else { sendRegister = false; registerUser(); }
		}
	}

	/**
	 * Both links open bundled HTML pages from the app's assets in HTMLDetailActivity.
	 */
	@Click(R.id.politics_action) void politicsClicked() {
		Intent intent = new Intent(this, HTMLDetailActivity.class);
		intent.putExtra("url", "file:///android_asset/secol/politica-datos-personales.html");
		startActivity(intent);
	}

	@Click(R.id.terms_action) void termsClicked() {
		Intent intent = new Intent(this, HTMLDetailActivity.class);
		intent.putExtra("url", "file:///android_asset/secol/terminosycondiciones.html");
		startActivity(intent);
	}

	@Background(id="register_task")
	void registerUser() {
		// A RestClientException is reported as a network problem. Any other failure, including an
		// unparsable reply, is reported as a server error. Both paths let the user submit again.
		try {
			showProgressBar();
			// Name and last name are joined by a space, so Ana and Ruiz give nombres=Ana Ruiz;
			// pais and telefono are sent empty.
			String url = SchneiderConstants.FINAL_URL+"?modulo=registro&nombres="+sName+" "+sLastname+"&emai="+sEmail+"&pais=&telefono=";
			// The client's root URL is switched to the full request URL for this call and cleared
			// right after.
			mRestClient.setRootUrl(url);
			String respStr = mRestClient.requestUrl();
			mRestClient.setRootUrl("");
			// Only an answer with success true registers the user.
			if (SchneiderApplication.getInstance().getContext().getMapper().readTree(respStr).path("success").asBoolean()) {
				saveUserPreferences(respStr);
			} else {
				showErrorServerConection();
			}
		} catch (RestClientException e) { showError(); } catch (Exception e) { showErrorServerConection(); }
	}

	/**
	 * Runs on the UI thread because it touches the progress bar and shows a dialog. Country and
	 * phone are stored empty. The dialog's click is handled on this same thread after this method
	 * returns, so successRegister is already true by then.
	 */
	@UiThread void saveUserPreferences(String respStr) {
		progressBar.setVisibility(View.GONE);
        progressBar.setIndeterminate(false);
		SchneiderApplication mApplication = SchneiderApplication.getInstance();
		SchneiderUser user = new SchneiderUser(sName, sLastname, sEmail, "", "");
		mApplication.getContext().saveCurrentUserSession(getApplicationContext(), user);
		showMessage(R.string.user_has_been_registered);
		successRegister = true;
	}

	/**
	 * Network failure path: hides the progress bar and enables the register button again before
	 * the toast.
	 */
	@UiThread
	public void showError() {
		progressBar.setVisibility(View.GONE);
        progressBar.setIndeterminate(false);
		sendRegister = true;
		showErrorInternetConection();
	}

	@UiThread
	public void showMessage(int messageString) {
        // Passes this activity as the dialog's listener, so its buttons lead to doPositiveClick
        // and doNegativeClick.
        DialogFragment newFragment = AlertMessageDialogFragment.newInstance(messageString, this);
        if(this.getFragmentManager() != null && newFragment !=null){
        	newFragment.show(this.getFragmentManager(), "dialog");
        }
	}

	@UiThread
	void showProgressBar() {
		progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
	}

	@Override
	public void onSetData(Hashtable<String, Object> data) {}

	/**
	 * Leaves the screen only after a successful registration. CLEAR_TOP removes activities above
	 * an existing MainFragmentActivity, and finishing keeps back from returning here.
	 */
	@Override
	public void doPositiveClick() { 
		if (successRegister) {
			Intent intent = new Intent(this, MainFragmentActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void doNegativeClick() {}

	/**
	 * Server failure path, also used when success is false; it resets the progress bar and the
	 * register button like showError.
	 */
	@UiThread
	void showErrorServerConection() {
		progressBar.setVisibility(View.GONE);
		progressBar.setIndeterminate(false);
		sendRegister = true;
		Toast.makeText(this, getString(R.string.server_error_toast),500).show();
	}

	@UiThread
	void showErrorInternetConection() {
		Toast.makeText(this, getString(R.string.no_network_connection_toast),500).show();
	}
	
	@Override
	protected void onResume() {
		// Cancels any request left from before the pause and enables the button again, so a
		// registration cut short by leaving the screen can be sent again.
		BackgroundExecutor.cancelAll("register_task", true);
		sendRegister = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		BackgroundExecutor.cancelAll("register_task", true);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		BackgroundExecutor.cancelAll("register_task", true);
		super.onDestroy();
	}

}
