package com.zalsavo.asuic.GLOBAL;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helpers for error screens, asset files and unit conversion.
 */
public class APP_COMMONS {

    // App Error Activity Final
    // - Check app manifest, Uses Error Activity with name ErrorFinal
    // - Start Error Activity Final with app package name ... .ErrorFinal
    public static void app_error_activity_final(Context context, String error_title, String error_description) {
        // The activity class is found by name at runtime, so ErrorFinal must exist in the app's
        // own package. If it does not, the exception is logged and the process keeps running.
        try {

            // Get Class Name from app package name .ErrorFinal
            Class<?> errorActivityClass = Class.forName(context.getPackageName() + ".ErrorFinal");

            // Intent
            Intent errorIntent = new Intent(context, errorActivityClass);
            // NEW_TASK lets this start from a non-Activity context, such as the application
            // context.
            errorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // error_title, error_description
            // - error data must not be null or empty
            {
                // Both extras are always present. A null or empty input is stored as an empty
                // string.
                if (error_title != null && error_title.length() > 0) errorIntent.putExtra("error_title", error_title); else errorIntent.putExtra("error_title", "");
                if (error_description != null && error_description.length() > 0) errorIntent.putExtra("error_description", error_description); else errorIntent.putExtra("error_description", "");
            }

            // System.exit does not return, so the caller never continues past this point on
            // success.
            context.startActivity(errorIntent); // - Start
            System.exit(0); // - Exit from current program
        }

        // Show Error if thrown
        catch (Exception exc) { Log.e("Error app_error_activity_final", "Unable to start ErrorFinal Class", exc); }
    }

    // APP Error Dialog
    // - Error Dialog
    public static void app_error_dialog(Context context, String error_title, String error_description, boolean is_fatal_error)
    {
        // Null check
        error_title = (error_title == null) ? "" : error_title;
        // Nulls become empty strings before they reach the builder.
        error_description = (error_description == null) ? "" : error_description;

        // AlertDialog Builder
        AlertDialog.Builder error_dialog_builder = new AlertDialog.Builder(context)
                .setTitle(error_title)
                .setMessage(error_description)
                .setPositiveButton("DISMISS", new DialogInterface.OnClickListener() { // - Positive Button/Action
                    // Dismissing here also fires the dismiss listener below.
                    @Override public void onClick(DialogInterface dialogInterface, int position) {
                        dialogInterface.dismiss();
                    }
                });


        // Error Dialog
        AlertDialog error_dialog = error_dialog_builder.create();

        // is_fatal_error begin - Handle Error
        error_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            // This runs for every kind of dismissal, not only the button. A fatal error therefore
            // always ends the process once the dialog closes.
            @Override public void onDismiss(DialogInterface dialogInterface)
            {
                // Is Fatal Error - Exit from program on error dismis
                if (is_fatal_error) { System.exit(0); }
            }
        });
        // is_fatal_error end - Handle Error


        // Show
        error_dialog.show();

    }

    // Get Asset Absolute Path
    public static String get_asset_absolute_path(Context context, String asset_path) throws Exception {

        // The asset is copied once into the files directory at the same relative path; for
        // example, "a/b.txt" becomes filesDir/a/b.txt. An existing file is reused and never
        // refreshed. A missing asset makes open throw to the caller.
        File sourceFile = null; // - Source File

        {
            File filesDir = context.getFilesDir(); // - apps data dir path

            // Source File - Set
            sourceFile = new File(filesDir, asset_path);
        }

        // Check if file exists
        if (!sourceFile.exists() || !sourceFile.isFile()) {

            // Folder - Create if file not exists
            sourceFile.getParentFile().mkdirs();


            // Copy asset contents to the file

            InputStream inputStream = context.getAssets().open(asset_path);
            OutputStream outputStream = new FileOutputStream(sourceFile);

            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int bytesRead;

            // While -- Reading bytes form inputStream --
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }

            // Close streams
            inputStream.close();
            outputStream.close();
        }

        // Return absolute path to the file
        return sourceFile.getAbsolutePath();
    }


    // Px to DP
    public static float px_to_dp(Context context, int px) {
        // Divides by densityDpi / 160. At 480 dpi the factor is 3, so 90 px gives 30 dp.
        float screenDensity = context.getResources().getDisplayMetrics().densityDpi;
        return px / (screenDensity / DisplayMetrics.DENSITY_DEFAULT);
    }

    // DP to Px
    public static int dp_to_px(Context context, float dp) {
        // Multiplies by density and truncates toward zero. For example, 10.5 dp at 2.75 is 28.875,
        // which gives 28 px.
        float screenDensity = context.getResources().getDisplayMetrics().density;
        return (int) (dp * screenDensity);
    }

}
