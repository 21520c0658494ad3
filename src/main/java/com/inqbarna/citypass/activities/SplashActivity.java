/*
 * Splash screen that shows a layout, asks ModelController for the remote configuration, then opens
 * EzparkMapActivity and finishes itself. getConfiguration reports back through a URLsReceived
 * callback. On success it runs the shared doThisAtEnd runnable, and on failure it shows an error
 * dialog whose OK button closes the splash. If getConfiguration returns true, the same runnable is
 * also posted to run two seconds later.
 */
package com.inqbarna.citypass.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.inqbarna.citypass.R;
import com.inqbarna.citypass.activities.ezpark.EzparkMapActivity;
import com.inqbarna.citypass.controllers.GetUrlsController;
import com.inqbarna.citypass.controllers.ModelController;

public class SplashActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		doBadRebrandInits();

	}

    private void doBadRebrandInits() {

        // Shared by the success callback and the delayed post, so both paths open the map and
        // finish in the same way.
        final Runnable doThisAtEnd = new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, EzparkMapActivity.class));
                finish();
            }
        };

        boolean needsFinish =
                ModelController.initInstance().getConfiguration(new GetUrlsController.URLsReceived() {
                    @Override
                    public void urlsReceived() {
                        doThisAtEnd.run();
                    }

                    @Override
                    public void urlsError() {
                        onConfigError();
                    }
                });



        if (needsFinish) {
            // new Handler() binds to the thread running onCreate, which is the main thread, so the
            // delayed start runs there 2000 ms later.
            new Handler().postDelayed(doThisAtEnd, 2000);
        }

    }

    private void onConfigError() {
        // Runs inside runOnUiThread so the dialog is built on the UI thread, whichever thread
        // delivers urlsError.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder errDialogBuilder = new AlertDialog.Builder(SplashActivity.this);
                errDialogBuilder.
                        setTitle(R.string.server_error).
                        setMessage(R.string.if_persist_contact).
                        setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SplashActivity.this.finish();
                            }
                        });
                errDialogBuilder.show();
            }
        });
    }
}
