/*
 * Picks one of two title and body string pairs from a boolean intent extra and puts them into the
 * title and content views of its layout. A missing extra counts as true, so a start without the
 * extra shows the user agreement.
 */
package com.alvabex.android.privacy.detail;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.alvabex.android.privacy.R;

/**
 * Shows the user agreement or the privacy policy as plain scrollable text; back returns to the
 * consent dialog.
 */
public class PrivacyDetailActivity extends Activity {
    /**
     * Package-private key shared with PrivacyDetailLauncher, which writes the extra that onCreate
     * reads.
     */
    static final String EXTRA_USER_AGREEMENT = "is_user_agreement";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_detail);
        // The default of true means an intent without the extra shows the user agreement.
        boolean isUserAgreement = getIntent().getBooleanExtra(EXTRA_USER_AGREEMENT, true);
        TextView title = findViewById(R.id.tv_privacy_detail_title);
        TextView content = findViewById(R.id.tv_privacy_detail_content);
        title.setText(isUserAgreement ? R.string.privacy_detail_user_agreement_title
                : R.string.privacy_detail_privacy_policy_title);
        content.setText(isUserAgreement ? R.string.privacy_detail_user_agreement_body
                : R.string.privacy_detail_privacy_policy_body);
    }
}
