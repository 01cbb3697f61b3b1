/*
 * Shows a one-button error dialog whose text depends on the launch extras and the OS version, and
 * closes when OK is pressed. The "parm1" extra is checked first, then the KitKat Watch version,
 * and otherwise a general message is used.
 */
package com.velrilia.andTest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.velrilia.andInfo.R;

public class ErrorStarting extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_starting);
        String message = "";
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // extras.getString returns null when extras exist but hold no "parm1"; the generic
        // message is shown then.
        if (extras != null && "ScrollingActivityResults".equals(extras.getString("parm1")))
            message = "There has been a problem displaying the results on your device.\n\nPlease report this to support@mail.example.\n\nSorry for any inconvenience...";
        else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH)
            message = "Phone check and Test is not supported on the KITKAT WATCH Operating System. \n\nSorry...";
        else
            message = "There has been a problem using Phone Check and Test on this device. \n\nTry updating your Operating System. \n\nPlease contact us.\n\nSorry for any inconvenience...";
        // Building and showing the dialog sit in a try, so a failure here leaves the plain layout
        // on screen without a message instead of crashing.
        try
        {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            android.app.AlertDialog alert = builder
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface p1, int p2)
                        {
                            try {
                                // Ends only this activity; the dialog offers no other way out.
                                finish();
                            } catch (Exception e) {}
                        }
                    }).create();
            alert.show();
        } catch (Exception e) {}
    }
}
