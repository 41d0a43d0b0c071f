package com.zalsavo.asuic;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zalsavo.asuic.CUSTOM.AppCompressor;
import com.zalsavo.asuic.FRAGMENTS_Home.Content_About;
import com.zalsavo.asuic.FRAGMENTS_Home.Content_Contact;
import com.zalsavo.asuic.FRAGMENTS_Home.Content_Main;
import com.zalsavo.asuic.GLOBAL.APP_INIT;

public class Home extends AppCompatActivity
{

    // Fragments Back Press Handler
    // - return true if the fragment handled the back press, false for the default back
    public interface FragmentsBackPressHandler { boolean onBackPressed(); }

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // App Init
        APP_INIT.start(this);

        // Layout
        this.setContentView(R.layout.activity_home);

        // Start Fragment - Content Main
        if (savedInstanceState == null) { this.StartFragment("Content_Main"); }
    }

    // Start Fragment
    // - fragment_name - Content_Main, Content_About, Content_Contact
    public void StartFragment(String fragment_name)
    {
        Fragment fragment;
        switch (fragment_name)
        {
            case "Content_About": fragment = new Content_About(); break;
            case "Content_Contact": fragment = new Content_Contact(); break;
            default: fragment = new Content_Main();
        }

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction().replace(R.id.home_fragment_container, fragment);

        // About, Contact - back returns to Content_Main
        if (!(fragment instanceof Content_Main)) { transaction.addToBackStack(fragment_name); }

        transaction.commit();
    }

    @Override public void onBackPressed()
    {
        // Shown Fragment handles back press first
        Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.home_fragment_container);
        if (fragment instanceof FragmentsBackPressHandler && ((FragmentsBackPressHandler) fragment).onBackPressed()) { return; }

        super.onBackPressed();
    }

    @Override public void onRequestPermissionsResult(int request_code, @NonNull String[] permissions, @NonNull int[] grant_results)
    {
        super.onRequestPermissionsResult(request_code, permissions, grant_results);

        // App Compressor - Save to Gallery Storage Permissions
        if (request_code == AppCompressor.user_files_save_permission_request_code)
        {
            boolean granted = grant_results.length > 0;
            for (int grant_result : grant_results) { granted = granted && grant_result == PackageManager.PERMISSION_GRANTED; }

            // - Not granted and no rationale to show, user can no longer be asked
            boolean no_permission = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            AppCompressor.on_external_read_write_permissions(granted, no_permission, this);
        }
    }

}
