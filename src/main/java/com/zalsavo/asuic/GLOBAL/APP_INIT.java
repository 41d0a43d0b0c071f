package com.zalsavo.asuic.GLOBAL;

import android.content.Context;

import com.zalsavo.asuic.CUSTOM.snackbar_class;

/**
 * status moves from NOT STARTED to RUNNING to FINISHED. It stays RUNNING if add_theme throws.
 * Themes are registered under the names "ERROR" and "PRIMARY", and lookups must use those exact
 * strings.
 */
public class APP_INIT
{
    // String status - NOT STARTED, RUNNING, FINISHED
    public static String status = "NOT STARTED";


    // Start - App Init
    // - Initialize all modules here
    public static void start(Context context) {

        // RUNNING - update status
        status = "RUNNING";


        // Snackbar Theme - ERROR
        snackbar_class.add_theme("ERROR", "#FFFFFF", false,
                "#FFFFFF", true,
                "DISMISS", "#E61414");

        // Snackbar Theme - PRIMARY
        snackbar_class.add_theme("PRIMARY", "#FFFFFF", false,
                "#FFFFFF", true,
                "DISMISS", "#673ab7");


        // FINISHED - update status
        status = "FINISHED";

    }
}
