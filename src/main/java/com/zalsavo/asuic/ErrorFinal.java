/*
 * Shows an error screen whose two text views, tagged error_title and error_description, take their
 * text from the starting intent's string extras of the same names.
 */
package com.zalsavo.asuic;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

// Error Activity Final
// - Started by APP_COMMONS.app_error_activity_final with extras error_title, error_description
public class ErrorFinal extends AppCompatActivity
{

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Layout
        this.setContentView(R.layout.activity_error_final);
        // Searches from the content root, so the inflated layout must tag its TextViews with
        // exactly these strings.
        View root = this.findViewById(android.R.id.content);

        // Error Title, Error Description
        ((TextView) root.findViewWithTag("error_title")).setText(this.getIntent().getStringExtra("error_title"));
        ((TextView) root.findViewWithTag("error_description")).setText(this.getIntent().getStringExtra("error_description"));
    }

}
