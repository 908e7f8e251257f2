package com.selrotor.booster;

import android.os.Bundle;
import android.view.ViewGroup;

import com.bridazo.test.module.appprotect.settings.IdentifyView;

/**
 * Asks for the app lock pattern or PIN before a protected screen (the safe box, the lock list and
 * its settings) shows. Answers RESULT_OK once the right password is entered, RESULT_CANCELED on
 * back.
 */
public class SafeBoxUnlockActivity extends BoosterBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l8);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.cg));
        String title = getIntent().getStringExtra("INTENT_EXTRA_KEY_TOOLBAR_TITLE");
        setTitle(title == null ? getString(R.string.unlock_title) : title);
        setResult(RESULT_CANCELED);

        // The identify view is the root of its layout.
        IdentifyView identifyView = (IdentifyView) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        identifyView.setOnIdentitySuccessListener(new IdentifyView.IdentifyListener() {
            @Override
            public void onSuccess() {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        identifyView.enterIdentifyMode();
    }
}
