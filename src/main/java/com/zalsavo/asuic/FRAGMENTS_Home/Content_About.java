package com.zalsavo.asuic.FRAGMENTS_Home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalsavo.asuic.CUSTOM.AppDonate;
import com.zalsavo.asuic.Home;
import com.zalsavo.asuic.R;
import com.zalsavo.asuic.UI.app_bar;

/**
 * About screen. Home calls onBackPressed here through FragmentsBackPressHandler; is_back and
 * is_on_back_quit_app decide whether the press is handled here or handed back.
 */
public class Content_About extends Fragment implements Home.FragmentsBackPressHandler
{

    // Fragment Layout ID
    private final int layout_id = R.layout.fragments_home_content_about;

    // Hosted Activity - Using Home Activity
    public Home hosted_activity;

    // BackPress Override Controls
    public boolean is_back = true, is_on_back_quit_app = false;

    /**
     * The host must be a Home. The cast throws ClassCastException for any other activity.
     */
    @Override public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Get Hosted Activity
        this.hosted_activity = (Home) this.getActivity();
    }

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(this.layout_id, container, false);
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        // Call super
        super.onViewCreated(view, savedInstanceState);

        // View Final
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver(); // - View Finalized Observer

        // On Global Layout - View Finalized Listener
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // The listener removes itself before calling content, so content and its click
            // bindings run once per view. Later layout passes do not bind them again.
            @Override public void onGlobalLayout() {

                // Remove View Final Listener
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Fragment Content Scripts Load
                content(view, savedInstanceState);
            }
        });

    }

    /**
     * Back flags are reset every time the view is built: back is handled, and the app does not
     * quit.
     */
    public void content(View view, Bundle savedInstanceState)
    {
        // Set Back button Controls
        this.is_back = true; this.is_on_back_quit_app = false;
        // --------------------------------------------------


        // App Bar Top
        View app_bar_top = view.findViewById(R.id.app_bar_top);

        // - Enable Back Button on App Bar Back Icon Click
        app_bar.back_button_enable(this.requireActivity(), app_bar_top, "FRAGMENT");


        // Donate App Container
        AppDonate.init_all_container(view, this.requireContext());

    }

    /**
     * Returns false only when is_back is on and quitting is off, leaving the press to the caller.
     * Otherwise returns true: it finishes the activity if quitting is on, and consumes the press
     * with no action if is_back is off.
     */
    @Override public boolean onBackPressed() {

        if (this.is_back) {
            if (this.is_on_back_quit_app) { this.getActivity().finish(); } // - Quit App
            else return false;
        }

        return true;
    }

}
