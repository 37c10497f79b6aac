/*
 * Wraps the guarantee-form fragment with view binding, a click handler and thread switching around
 * the parent's own logic. In onCreate it makes its own notifier current, registers itself on it
 * and creates the REST client, and only then runs the parent's onCreate. onCreateView keeps the
 * root view, and onViewCreated fires the notifier, which calls onViewChanged to look up every
 * field by id, wire the send button to sendContact and then call onPostCreate. sendContactForm
 * runs the parent's version on a background task, while the three show methods post the parent's
 * versions to the main thread.
 */
package com.zalvolio.schneider.fragments.corporate;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvolio.schneider.R;
import com.zalvolio.schneider.net.RestBinaryClient_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SchneiderCorporateGuaranteeFragment_
    extends SchneiderCorporateGuaranteeFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance: onCreate makes it current so the registration in init_ lands here,
     * and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whichever thread
     * calls the show methods.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    /**
     * Root view returned by onCreateView; findViewById searches only this, and answers null until
     * it is set.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the listener registration and mRestClient are in place
        // before any parent code in onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent gets first chance to supply a view; only a null result falls back to
        // inflating the guarantee layout, unattached, since the fragment's container adds it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.enterprise_guarantee_fragment, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mRestClient = new RestBinaryClient_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after super.onViewCreated so the lookups in onViewChanged see a finished view
        // tree; each new view repeats the binding and onPostCreate.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null, because findViewById returns null
        // and casting null succeeds.
        sendButton = ((Button) hasViews.findViewById(R.id.references_send));
        title7Desc = ((TextView) hasViews.findViewById(R.id.enterprise_guarantee_text7_desc));
        title6 = ((TextView) hasViews.findViewById(R.id.enterprise_guarantee_text6_title));
        comment = ((EditText) hasViews.findViewById(R.id.enterprise_guarantee_comment));
        title3 = ((TextView) hasViews.findViewById(R.id.enterprise_guarantee_text3_title));
        userPhone = ((EditText) hasViews.findViewById(R.id.enterprise_guarantee_user_phone));
        referenceId = ((EditText) hasViews.findViewById(R.id.enterprise_guarantee_reference_id));
        title7 = ((TextView) hasViews.findViewById(R.id.enterprise_guarantee_text7_title));
        title1 = ((TextView) hasViews.findViewById(R.id.enterprise_guarantee_text1_title));
        title2 = ((TextView) hasViews.findViewById(R.id.enterprise_guarantee_text2_title));
        referenceNum = ((EditText) hasViews.findViewById(R.id.enterprise_guarantee_reference_num));
        userEmail = ((TextView) hasViews.findViewById(R.id.enterprise_guarantee_user_email));
        title5 = ((TextView) hasViews.findViewById(R.id.enterprise_guarantee_text5_title));
        companyName = ((EditText) hasViews.findViewById(R.id.company));
        userName = ((TextView) hasViews.findViewById(R.id.enterprise_guarantee_user_name));
        title4 = ((TextView) hasViews.findViewById(R.id.enterprise_guarantee_text4_title));
        View view = hasViews.findViewById(R.id.references_send);
        // The listener is attached only when the button exists; a click then goes to the parent's
        // sendContact.
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SchneiderCorporateGuaranteeFragment_.this.sendContact();
                }

            }
            );
        }
        // Called last so that onPostCreate can rely on every field above being assigned.
        onPostCreate();
    }

    @Override
    public void showServerResponse(final String response) {
        // The runnable is queued, not run at once, even when the caller is already on the main
        // thread; response is captured for it.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SchneiderCorporateGuaranteeFragment_.super.showServerResponse(response);
            }

        }
        );
    }

    @Override
    public void showErrorServerConection() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SchneiderCorporateGuaranteeFragment_.super.showErrorServerConection();
            }

        }
        );
    }

    @Override
    public void showErrorInternetConection() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SchneiderCorporateGuaranteeFragment_.super.showErrorInternetConection();
            }

        }
        );
    }

    @Override
    public void sendContactForm() {
        // Moves the parent's sendContactForm off the calling thread, so its work never blocks the
        // UI.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SchneiderCorporateGuaranteeFragment_.super.sendContactForm();
                } catch (Throwable e) {
                    // Any failure is passed to the default uncaught-exception handler, so it is
                    // handled like a crash of this thread rather than lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        /**
         * Private, so builder() is the only way to get one; it starts with an empty argument
         * bundle.
         */
        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public SchneiderCorporateGuaranteeFragment build() {
            SchneiderCorporateGuaranteeFragment_ fragment_ = new SchneiderCorporateGuaranteeFragment_();
            // Arguments are attached before the fragment is returned, so callers never see it
            // without them.
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
