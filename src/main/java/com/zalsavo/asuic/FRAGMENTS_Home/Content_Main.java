package com.zalsavo.asuic.FRAGMENTS_Home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.zalsavo.asuic.CUSTOM.AppCompressor;
import com.zalsavo.asuic.CUSTOM.AppDonate;
import com.zalsavo.asuic.Home;
import com.zalsavo.asuic.R;
import com.zalsavo.asuic.UI.card_drop_menu;

/**
 * Home screen fragment. Back here quits the app unless AppCompressor takes over back handling.
 */
public class Content_Main extends Fragment implements ActivityCompat.OnRequestPermissionsResultCallback, Home.FragmentsBackPressHandler
{

    // Fragment Layout ID
    private final int layout_id = R.layout.fragments_home_content_main;

    // Hosted Activity - Using Home Activity
    public Home hosted_activity;

    // BackPress Override Controls
    public boolean is_back = true, is_on_back_quit_app = false;

    // AppCompressor Control BackPress
    public boolean is_app_compressor_control_back_button = false;

    // ActivityResultLauncher get selected images from device
    public ActivityResultLauncher<Intent> app_compressor_images_picker_launcher;

    // Handler
    private Handler handler = new Handler(Looper.getMainLooper());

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
        return inflater.inflate(this.layout_id, container, false);
    }

    /**
     * The picker launcher is registered here, before the fragment is STARTED, as the Activity
     * Result API requires. Registering later throws.
     */
    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        // Call super
        super.onViewCreated(view, savedInstanceState);


        // ActivityResultLauncher get selected images from device
        this.app_compressor_images_picker_launcher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {

            // Only an OK result with non-null data reaches AppCompressor. A cancelled or empty
            // pick is ignored.
            if (result.getResultCode() == Activity.RESULT_OK)
            {

                // Get Selected Images
                if (result.getData() != null) {

                    // App Compressor - On Pick Images
                    AppCompressor.on_pick_images(this.requireContext(), result, this.requireActivity());
                }
            }

        });


        // View Final
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver(); // - View Finalized Observer

        // On Global Layout - View Finalized Listener
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // content needs laid-out views, so it waits for the first global layout and then
            // unhooks itself.
            @Override public void onGlobalLayout() {

                // Remove View Final Listener
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Fragment Content Scripts Load
                content(view, savedInstanceState);
            }
        });

    }

    /**
     * On this screen back quits the app, unlike the About and Contact screens.
     */
    public void content(View view, Bundle savedInstanceState)
    {
        // Set Back button Controls
        this.is_back = true; this.is_on_back_quit_app = true;
        // --------------------------------------------------


        // App Bar Top
        View app_bar_top = view.findViewById(R.id.app_bar_top);

        // Find Menu Icon View in App Bar Top
        View app_bar_menu_icon = app_bar_top.findViewWithTag("app_bar_menu_icon");


        // App Bar Top Drop Menu Card
        View card_drop_menu_app_bar_top = view.findViewById(R.id.card_drop_menu_app_bar_top);

        // - App Bar Menu Item 1
        card_drop_menu_app_bar_top.findViewWithTag("card_drop_menu_item_1").setOnClickListener(new View.OnClickListener() {
            // The name string is passed as is to Home.StartFragment.
            @Override public void onClick(View view) {
                // Start Fragment About
                hosted_activity.StartFragment("Content_About");
            }
        });

        // - App Bar Menu Item 2
        card_drop_menu_app_bar_top.findViewWithTag("card_drop_menu_item_2").setOnClickListener(new View.OnClickListener() {
            // The name string is passed as is to Home.StartFragment.
            @Override public void onClick(View view) {
                // Start Fragment Contact
                hosted_activity.StartFragment("Content_Contact");
            }
        });


        // On Click for Menu Icon View in App Bar Top
        app_bar_menu_icon.setOnClickListener(new View.OnClickListener() {

            // Any state other than VISIBLE opens the menu. That includes INVISIBLE, which show
            // uses while positioning, and GONE after hide. The 18 is the gap in pixels below the
            // icon.
            @Override public void onClick(View view) {

                // Show or Hide Card Drop Menu
                // - Check if it is Visible
                if (card_drop_menu_app_bar_top.getVisibility() != View.VISIBLE) // - If not visible, we can show it
                { card_drop_menu.show(card_drop_menu_app_bar_top, app_bar_menu_icon, "BOTTOM-RIGHT", 18); }
                else { card_drop_menu.hide(card_drop_menu_app_bar_top); } // - We can hide it
            }
        });


        // Donate App Container
        if (this.isAdded()) AppDonate.init_all_container(view, this.requireContext());


        // App Compressor
        // - Get Compressor View
        View compressor_view = view.findViewById(R.id.compressor);

        // Check if we have AppCompressor on this Fragment layout
        if (compressor_view != null) {
            // content runs from a layout callback, so the fragment may already be detached. The
            // isAdded check keeps requireContext and requireActivity from throwing.
            if (this.isAdded()) // - Check if fragment is attached to context (Activity)
            {
                // Initialize App Compressor Controls for This View
                AppCompressor.init(compressor_view, this.requireContext(), this.app_compressor_images_picker_launcher, this.requireActivity());

                // Set App Compressor will control back button for this fragment
                this.is_app_compressor_control_back_button = true;
            }
        }

    }

    /**
     * Once AppCompressor is initialised it decides every back press, and is_back is ignored.
     * is_on_back_quit_app is still passed to it.
     */
    @Override public boolean onBackPressed()
    {
        // App Compressor Controls Back Buttons
        if (this.is_app_compressor_control_back_button) {
            // Its return value goes straight back to the caller.
            return AppCompressor.onBackPressed(this.getActivity(), this.is_on_back_quit_app);
        }

        else { // - Not controlling by App Compressor, use through Content_Main Controls
            // Same rules as the other screens: false only when is_back is on and quitting is off.
            if (this.is_back) {
                if (this.is_on_back_quit_app) { this.getActivity().finish(); } // - Quit App
                else return false; // - Dont Quit App
            }
        }

        // return true
        return true;
    }

}
