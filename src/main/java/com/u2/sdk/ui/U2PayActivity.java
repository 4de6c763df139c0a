/*
 * Hosts the screen that topUpView builds, and opens WaitConfirmationDialog whenever an activity
 * started for request code 200 returns.
 */
package com.u2.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.u2.sdk.dialog.WaitConfirmationDialog;
import com.u2.sdk.view.topUpView;

/** The pay screen: shows topUpView; when a payment page (request 200) comes back it asks for the outcome. */
public class U2PayActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new topUpView(this).getContentView());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code, cancel included, leads to the dialog; other request codes are ignored.
        if (200 == requestCode) {
            new WaitConfirmationDialog(this).show();
        }
    }
}
