/*
 * Runs an image compressor screen. JPEG and PNG images that the user picks, or that are shared to
 * the app, are copied into a private directory under the app's files dir and shown as cards; each
 * card can be shrunk to a target size and resolution, converted from PNG to JPEG, previewed, and
 * saved into the shared Pictures or Camera gallery folder. init must run first, because it stores
 * the root view in a static field that every other method reads, and it rebuilds cards for files
 * already in the private directory. Picked and shared images are copied, then handed to
 * insert_image_to_compressor, which validates the file, builds the card and wires its buttons;
 * after_add_remove_image recounts the cards after each change to update the bulk buttons.
 * auto_compress and get_save_dir_path report failures as short numeric code strings, which the
 * card handlers turn into dialogs.
 */
package com.zalsavo.asuic.CUSTOM;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalsavo.asuic.GLOBAL.APP_COMMONS;
import com.zalsavo.asuic.R;
import com.zalsavo.asuic.UI.modal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * All members are static, so the state below is shared by every caller; a second init replaces the
 * stored view and the modal wrappers.
 */
public class AppCompressor {
  /**
   * Name of the subdirectory created under the public Pictures directory when saving with the
   * Pictures choice.
   */
  public static String user_files_save_dir_name = "ASUIC";
  /**
   * Opened with ACTION_VIEW when the how-to-use image link is tapped.
   */
  public static String demo_video_yt_url = "https://youtu.be/Uy6AVoL2K1w";
  /**
   * Request code passed with the storage permission request, so the activity can match the
   * permission result to this screen.
   */
  public static int user_files_save_permission_request_code = 8127;

  /**
   * Subdirectory of the app's files dir that holds every image currently in the compressor; a
   * card's title is a file name inside it.
   */
  private static final String user_files_dir_name = "ASUIC";
  /**
   * Preference key under which the chosen save location ("Pictures" or "Camera") is stored and
   * later read by each card's save button.
   */
  private static final String user_files_save_path_select_keyvalue_keyname = "compressor_user_image_save_path";
  private static String user_files_dir_path;
  /**
   * Modal wrappers built in init and used by onBackPressed, the fullscreen button and the
   * permission handler; they stay null if their views were absent when init ran.
   */
  private static modal donate_modal_global;
  private static modal img_preview_modal_global;
  private static modal permission_modal_global;
  
  /**
   * Size limits in bytes for an image to be accepted into the compressor: 5120 (5 KB) up to
   * 52428800 (50 MB), both inclusive.
   */
  public static int min_filesize_select = 5 * 1024;
  public static long max_filesize_select = 50 * 1024 * 1024;

  /**
   * Root of the compressor layout, stored by init; the static helpers find their views through it
   * and return early or fail when it is still null.
   */
  private static View app_compressor_view;

  /**
   * Closes the topmost open overlay first: the image preview modal, then the donate modal. Only
   * when neither is visible does it finish the activity, and only if activity_finish is true. It
   * returns true in every case, so the caller always treats the back press as consumed. init must
   * have run, and the wrapper for whichever modal is visible must have been built there.
   */
  public static boolean onBackPressed(Activity activity, boolean activity_finish){
    // The modals live outside the compressor view, so they are looked up from the root view.
    View img_preview_modal = app_compressor_view.getRootView().findViewById(R.id.preview_image_modal);
    if(img_preview_modal != null){
      if(img_preview_modal.getVisibility() == View.VISIBLE){
        img_preview_modal_global.hide();
        return true;
      }
    }

    View donate_modal = app_compressor_view.getRootView().findViewById(R.id.modal_donate);
    if(donate_modal != null){
      if(donate_modal.getVisibility() == View.VISIBLE){
        donate_modal_global.hide();
        return true;
      }
    }

    if(activity_finish){
      activity.finish();
    }

    return true;
  }

  /**
   * Prepares the screen. It stores the root view for the static helpers, makes sure the private
   * image directory exists, and wires the picker, the help link, the donate button and the
   * save-location spinner. It then schedules two delayed passes on the main thread: one rebuilds
   * cards for files already stored, the other imports images shared into the activity by
   * ACTION_SEND or ACTION_SEND_MULTIPLE. The result of imagePickerLauncher is expected to be
   * passed on to on_pick_images.
   */
  public static void init(final View app_compressor, final Context context, final ActivityResultLauncher<Intent> imagePickerLauncher, final Activity activity){
    app_compressor_view = app_compressor;
    // Private directory path: the app's files directory followed by "/ASUIC".
    // after_add_remove_image and on_pick_images rebuild the same string, so all of them must agree
    // on it.
    final String finalUser_files_dir_path = context.getFilesDir().getAbsolutePath() + "/" + user_files_dir_name;
    File compressor_files_dir = new File(finalUser_files_dir_path);
    if (!compressor_files_dir.exists()) {
        // If the directory cannot be created, the error activity is shown and nothing else on the
        // screen gets wired.
        if (!compressor_files_dir.mkdirs()) {
          APP_COMMONS.app_error_activity_final(context, "App Storage Error", "Unable to create user images directory in app data storage");
          return;
        }
    }

    View compressor_select_image_btn = app_compressor.findViewWithTag("compressor_select_image");
    compressor_select_image_btn.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View view) {
        Intent intent;
        // EXTRA_MIME_TYPES lists the two accepted types for the system document picker, and
        // EXTRA_ALLOW_MULTIPLE lets several images come back as ClipData, the case on_pick_images
        // handles first.
        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("image/jpeg,image/png");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        imagePickerLauncher.launch(intent);
      }
    });

    // A wrapper is built only if its modal view exists in this layout;
    // on_external_read_write_permissions calls show and hide on permission_modal_global without a
    // null check.
    View permission_modal = app_compressor.getRootView().findViewById(R.id.modal_permission);
    if(permission_modal != null){
      permission_modal_global = new modal(permission_modal);
    }

    View img_preview_modal = app_compressor.getRootView().findViewById(R.id.preview_image_modal);
    if(img_preview_modal != null){
      img_preview_modal_global = new modal(img_preview_modal);
    }

    // The help panel is optional; when it is present, its video link opens demo_video_yt_url in
    // whatever app handles the URL.
    View how_to_use = app_compressor.findViewWithTag("compressor_how_to_use");
    if(how_to_use != null){
      View how_to_use_yt_img_link = how_to_use.findViewWithTag("compressor_how_to_use_yt_img_link");
      how_to_use_yt_img_link.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View view) {
          Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(demo_video_yt_url));
          context.startActivity(in);
        }
      });
    }

    final LinearLayout compressor_user_images_container = app_compressor.findViewWithTag("compressor_user_images_container");
    final View compressor_user_images_container_loader = app_compressor.findViewWithTag("compressor_user_images_container_loader");

    final List<File> user_image_paths = new ArrayList<>();
    File user_images_dir = new File(finalUser_files_dir_path);
    // Restores cards for images left in private storage by an earlier session. The work is posted
    // 100 ms later so the loader can be drawn before the main thread gets busy decoding. Each file
    // is added with its edit overlay closed and no scrolling, and insert_image_to_compressor
    // deletes any file that fails its checks.
    if(user_images_dir.exists() && user_images_dir.isDirectory()){
        final File[] image_files = user_images_dir.listFiles();
        if(image_files != null){
          compressor_user_images_container_loader.setVisibility(View.VISIBLE);
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
              // Cards appear in the order listFiles returns, which the platform does not define;
              // subdirectories are skipped.
              for(File image_file : image_files){
                if(image_file.isFile()){
                  insert_image_to_compressor(context, image_file.getAbsolutePath(), compressor_user_images_container, activity, false, false);
                }
              }
              compressor_user_images_container_loader.setVisibility(View.GONE);
            }
          },100);
        }
    }

    // ACTION_SEND carries one Uri in EXTRA_STREAM, while ACTION_SEND_MULTIPLE carries a list.
    // getParcelableArrayListExtra may return null, and the check below covers that.
    ArrayList<Uri> shared_uris = new ArrayList<>();
    if (Intent.ACTION_SEND.equals(activity.getIntent().getAction())) {
      Bundle extras = activity.getIntent().getExtras();
      if(extras != null && extras.containsKey(Intent.EXTRA_STREAM)){
        shared_uris.add(extras.getParcelable(Intent.EXTRA_STREAM));
      }
    }
    else if(Intent.ACTION_SEND_MULTIPLE.equals(activity.getIntent().getAction())){
      shared_uris = activity.getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }
    final ArrayList<Uri> final_shared_uris = shared_uris;

    // Imports shared images 100 ms later on the main thread, with the same copy steps as
    // on_pick_images. Every imported image opens in edit mode, but only the first one also scrolls
    // into view; the first flag tracks this so several shares do not fight over the scroll
    // position.
    if(final_shared_uris != null && !final_shared_uris.isEmpty()){
      compressor_user_images_container_loader.setVisibility(View.VISIBLE);
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          boolean first = true;
          for(Uri file_uri : final_shared_uris){
            final String file_name_original = get_file_name_from_uri(file_uri, context);
            if(file_name_original != "" && file_name_original != null){
              String file_extension = null;
              // The extension is everything after the last dot, so "photo.final.PNG" gives "PNG".
              // A name without a dot, or one ending in a dot, is rejected through the main alert.
              if(file_name_original.lastIndexOf(".") != -1){
                  file_extension = file_name_original.substring(file_name_original.lastIndexOf(".")+1);
              }

              if(file_extension != null && !file_extension.equals("")){
                // The new name is "ASUIC_", then the current milliseconds, then a random number
                // from 1 to 1000 with no separator, then the original extension; millis 5000 and
                // random 7 give "ASUIC_50007.png". If that name already exists, the file is
                // reported and skipped.
                int random_num = (new Random().nextInt(1000)) + 1;
                String file_name = "ASUIC_" + System.currentTimeMillis() +random_num+"."+file_extension;

                InputStream inputStream; 
                try {
                      inputStream = context.getContentResolver().openInputStream(file_uri);
                      File tempFile = new File(finalUser_files_dir_path, file_name);
                      if(tempFile.exists() && tempFile.isFile()){
                          snackbar_class.show("Filename "+file_name+" already in the compressor", "ERROR", "LENGTH_SHORT", app_compressor.getRootView());
                      }
                      else{
                          OutputStream outputStream = new FileOutputStream(tempFile);
                          // Copies the content in 8 KB chunks into the private file and closes
                          // both streams before the card reads the file. Any exception during the
                          // copy shows an indefinite snackbar naming the original file.
                          byte[] buffer = new byte[8192]; 
                          int bytesRead;
                          while ((bytesRead = inputStream.read(buffer)) != -1) {
                              outputStream.write(buffer, 0, bytesRead);
                          }

                          inputStream.close();
                          outputStream.close();

                          if(first){
                            first = false; 
                            insert_image_to_compressor(context, finalUser_files_dir_path+"/"+file_name, compressor_user_images_container, activity, true, true);
                          }
                          else{
                            insert_image_to_compressor(context, finalUser_files_dir_path+"/"+file_name, compressor_user_images_container, activity, true, false);
                          }
                      }
                } catch (Exception e) {
                      snackbar_class.show("Error copying "+file_name_original+" to the compressor", "ERROR", "LENGTH_INDEFINITE", app_compressor.getRootView());
                }
              }
              else{
                  show_main_alert(Html.fromHtml("1 file not added because of invalid filename"), "ERROR");
              }
            }
            else{
                show_main_alert(Html.fromHtml("1 file not added because of invalid filename"), "ERROR");
            }
          }

          compressor_user_images_container_loader.setVisibility(View.GONE);
        }
      }, 100);
    }

    // The donate modal wrapper is built only when the show button exists, and it is kept globally
    // so onBackPressed can close it.
    View donate_show_btn = app_compressor.findViewWithTag("compressor_donate_show_btn");
    if(donate_show_btn != null){
        View donate_modal_inst = app_compressor.getRootView().findViewById(R.id.modal_donate);
        final modal modal_donate = new modal(donate_modal_inst);
        donate_modal_global = modal_donate;
        donate_show_btn.setOnClickListener(new View.OnClickListener(){
          @Override
          public void onClick(View view) {
            modal_donate.show();
          }
        });
    }

    // Save-location picker. Choosing "Pictures" or "Camera" updates the label and stores the
    // choice under the preference key, which each card's save button reads at save time; any other
    // entry is ignored. A failed store is swallowed, so the label still changes.
    LinearLayout save_path_container = app_compressor.findViewWithTag("compressor_user_image_save_path_container");
    if(save_path_container != null){
      final TextView compressor_user_image_save_path_txt = save_path_container.findViewWithTag("compressor_user_image_save_path_txt");
      final Spinner spinner = save_path_container.findViewWithTag("spinner"); 
      // Index 1 is the starting selection; it moves to 0 below only when the stored value is
      // "Pictures", and any read failure leaves it at 1.
      spinner.setSelection(1);
      spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
            String selected_item = parent.getItemAtPosition(position).toString();
            if(selected_item.equals("Pictures")){
              compressor_user_image_save_path_txt.setText("Gallery/Pictures/ASUIC");
              try{
                KeyValue.set_key_value(context, user_files_save_path_select_keyvalue_keyname, selected_item);
              }catch(Exception e){}
            }
            else if(selected_item.equals("Camera")){
              compressor_user_image_save_path_txt.setText("Gallery/Camera");
              try{
                KeyValue.set_key_value(context, user_files_save_path_select_keyvalue_keyname, selected_item);
              }catch(Exception e){}
            }
        }
        @Override
        public void onNothingSelected(android.widget.AdapterView<?> parent) {
        }
      });

      try {
        String user_files_save_path_select_keyvalue = KeyValue.get(context, user_files_save_path_select_keyvalue_keyname);
        if(user_files_save_path_select_keyvalue != null && user_files_save_path_select_keyvalue.equals("Pictures")){
            spinner.setSelection(0);
        }
      }
      catch (Exception e) {
        
      }
    }
  }

  /**
   * Recomputes the bulk state from the cards now in the container. It counts cards whose title
   * names an existing file under 1 GiB in private storage and gathers their remove and per-card
   * save buttons. With at least one such card the select button reads "ADD MORE" and the help
   * panel hides; the remove-all and save-all buttons appear only with two or more. Both listeners
   * are replaced on each call, so they always act on the lists just gathered. It runs after every
   * insert and every removal.
   */
  private static void after_add_remove_image(Context context){
    if(app_compressor_view == null){
      return;
    }

    View compressor_user_images_container = app_compressor_view.findViewWithTag("compressor_user_images_container");
    View compressor_user_images_container_loader = app_compressor_view.findViewWithTag("compressor_user_images_container_loader");
    ScrollView content_scroll = app_compressor_view.getRootView().findViewById(R.id.content_scroll);
    TextView compressor_select_image_text = app_compressor_view.findViewWithTag("compressor_select_image_text");
    View compressor_remove_all_image_btn = app_compressor_view.findViewWithTag("compressor_remove_all_image_btn");
    View compressor_save_all_image_btn = app_compressor_view.findViewWithTag("compressor_save_all_image_btn");
    View how_to_use_container = app_compressor_view.findViewWithTag("compressor_how_to_use");

    if(compressor_user_images_container instanceof ViewGroup){
        ViewGroup compressor_user_images_container_inst = (ViewGroup)compressor_user_images_container;
        int childCount = compressor_user_images_container_inst.getChildCount();

        int compressed_files = 0;
        long max_filesize = 0;
        long min_filesize = 0;
        int minWidth = 0;
        int minHeight = 0;

        List<Button> remove_btns = new ArrayList<>();
        List<LinearLayout> save_btns = new ArrayList<>();

        String finalUser_files_dir_path = context.getFilesDir().getAbsolutePath() + "/" + user_files_dir_name;
        for (int i = 0; i < childCount; i++) {
            View child = compressor_user_images_container_inst.getChildAt(i);
            Object user_image_container_child_tag = child.getTag();
            // Only children tagged as image cards count. Each card's title text holds its file
            // name, which is how a card is tied to its file in the private directory.
            if(user_image_container_child_tag != null && user_image_container_child_tag.equals("compressor_user_image_container")){
                TextView compressor_user_image_info_title = child.findViewWithTag("compressor_user_image_info_title");
                final String file_path = finalUser_files_dir_path+"/"+compressor_user_image_info_title.getText();
                File image_file = new File(file_path);
                // 1073741824 is 2^30 bytes, so files of 1 GiB or more are left out of the count.
                if(image_file.exists() && image_file.isFile() && image_file.length() < 1073741824){
                    compressed_files++;
                    // Get Image Info
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file_path, options);
                    options.outMimeType.equals("image/png");
                    // min_filesize uses 0 to mean unset, so the first counted file's length seeds
                    // it before the min and max comparisons.
                    if(min_filesize == 0){
                      min_filesize = image_file.length();
                    }
                    if(image_file.length() > max_filesize){
                      max_filesize = image_file.length();
                    }
                    if(image_file.length() < min_filesize){
                      min_filesize = image_file.length();
                    }
                    if (minWidth > options.outWidth){
                      minWidth = options.outWidth;
                    }
                    if (minHeight > options.outHeight){
                      minHeight = options.outHeight;
                    }

                    Button compressor_user_image_imgview_overlay_remove = child.findViewWithTag("compressor_user_image_imgview_overlay_remove");
                    LinearLayout compressor_user_image_imgview_overlay_final_save_btn = child.findViewWithTag("compressor_user_image_imgview_overlay_final_save_btn");

                    remove_btns.add(compressor_user_image_imgview_overlay_remove);
                    save_btns.add(compressor_user_image_imgview_overlay_final_save_btn);
                }
            }
        }

        String compressed_files_max_size_human = null;
        try{
           compressed_files_max_size_human = FormatBytes.format(String.valueOf(max_filesize), 1);
        } catch(Exception e){}
        // If formatting the largest size fails, one card is dropped from the count; with a single
        // card this gives 0 and the empty state is shown.
        if(compressed_files_max_size_human == null){
          compressed_files--;
        }

        if(compressed_files > 0){
            compressor_select_image_text.setText("ADD MORE");
            how_to_use_container.setVisibility(View.GONE);
            if(compressed_files > 1){
              compressor_remove_all_image_btn.setVisibility(View.VISIBLE);
              compressor_save_all_image_btn.setVisibility(View.VISIBLE);
            }
            if(compressed_files == 1){
              compressor_remove_all_image_btn.setVisibility(View.GONE);
              compressor_save_all_image_btn.setVisibility(View.GONE);
            }

            // The formatted size is split at the space into number and unit; "1.5 MB" gives 1.5
            // and "MB".
            String[] compressed_files_max_size_human_array = compressed_files_max_size_human.split(" ");
            float max_file_size_actual_f = Float.valueOf(compressed_files_max_size_human_array[0]).floatValue();
            String max_file_size_actual_unit = compressed_files_max_size_human_array[1];

            compressor_remove_all_image_btn.setOnClickListener(new View.OnClickListener(){
              @Override
              public void onClick(View v) {
                // After confirmation, each gathered remove button is clicked, which detaches its
                // card, reruns this method and deletes its file. Every regular file still in the
                // private directory is then deleted as well, including files with no card.
                new AlertDialog.Builder(context)
                  .setTitle("Confirm")
                  .setMessage("This will remove all images from the Compressor")
                  .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int which) {
                          for (Button remove_btn : remove_btns) {
                              remove_btn.performClick();
                          }

                          File file_compressor = new File(finalUser_files_dir_path);
                          File[] compressor_files = file_compressor.listFiles();
            
                          if(compressor_files != null){
                              for(File compressor_file : compressor_files){
                                  if(compressor_file.isFile()){
                                      compressor_file.delete();
                                  }
                              }
                          }
                      }
                  })
                  .setNegativeButton("No", new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                      }
                  })
                  .show();
              }
            });

            compressor_save_all_image_btn.setOnClickListener(new View.OnClickListener(){
              @Override
              public void onClick(View v) {
                // Shows the list loader and scrolls to the top, then 500 ms later clicks every
                // gathered save button in order. The delay lets the loader draw before the saves
                // block the main thread.
                compressor_user_images_container_loader.setVisibility(View.VISIBLE);
                content_scroll.fullScroll(ScrollView.FOCUS_UP);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    for (LinearLayout save_btn : save_btns) {
                      save_btn.performClick();
                    }
                    compressor_user_images_container_loader.setVisibility(View.GONE);
                  }
                }, 500);
              }
            });
        }
        else{
          // No valid cards remain, so the empty-state labels and the help panel come back.
          compressor_remove_all_image_btn.setVisibility(View.GONE);
          compressor_save_all_image_btn.setVisibility(View.GONE);
          compressor_select_image_text.setText("SELECT IMAGES");
          how_to_use_container.setVisibility(View.VISIBLE);
        }
    }
  }

  /**
   * Handles the picker result. A multiple selection arrives as ClipData and a single one through
   * getData; ClipData is checked first. Each image is copied into private storage under a
   * generated name and added as a card with its edit overlay open. It returns at once if init
   * never ran, and the work is posted 100 ms later on the main looper so the loader can show
   * first.
   */
  public static void on_pick_images(final Context context, ActivityResult result, final Activity activity){
    if(app_compressor_view == null){
      return;
    }

    final View compressor_select_image_btn = app_compressor_view.findViewWithTag("compressor_select_image");
    final View compressor_user_images_container_loader = app_compressor_view.findViewWithTag("compressor_user_images_container_loader");
    final TextView compressor_select_image_text = compressor_select_image_btn.findViewWithTag("compressor_select_image_text");
    final String finalUser_files_dir_path = context.getFilesDir().getAbsolutePath() + "/" + user_files_dir_name;
    final LinearLayout compressor_user_images_container = app_compressor_view.findViewWithTag("compressor_user_images_container");
    Intent data_inst = result.getData();
    ClipData clipData = data_inst.getClipData();
    if (clipData != null){
      compressor_user_images_container_loader.setVisibility(View.VISIBLE);
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          int clipCount = clipData.getItemCount();
          // Rejected items are counted, and the alert text is replaced each time, so after two
          // rejected names it reads "2 file not added ...".
          int invalid_filenames = 0;
          for (int i = 0; i < clipCount; i++) {
            Uri file_uri = clipData.getItemAt(i).getUri();
            String file_name_original = get_file_name_from_uri(file_uri, context);
            if(file_name_original != "" && file_name_original != null){
                String file_extension = null;
                if(file_name_original.lastIndexOf(".") != -1){
                    file_extension = file_name_original.substring(file_name_original.lastIndexOf(".")+1);
                }
                
                if(file_extension != null && file_extension != ""){
                  int random_num = (new Random().nextInt(1000)) + 1;
                  // Same naming scheme as the shared-file import: "ASUIC_" + millis + random
                  // 1..1000 + the original extension.
                  String file_name = "ASUIC_" + System.currentTimeMillis() +random_num+"."+file_extension;
                  InputStream inputStream; 
                  try {
                      inputStream = context.getContentResolver().openInputStream(file_uri);
                      File tempFile = new File(finalUser_files_dir_path, file_name);
                      if(tempFile.exists() && tempFile.isFile()){
                          snackbar_class.show("Filename "+file_name+" already in the compressor", "ERROR", "LENGTH_INDEFINITE", app_compressor_view.getRootView());
                      }
                      else{
                          OutputStream outputStream = new FileOutputStream(tempFile);
                          byte[] buffer = new byte[8192]; 
                          int bytesRead;
                          while ((bytesRead = inputStream.read(buffer)) != -1) {
                              outputStream.write(buffer, 0, bytesRead);
                          }

                          inputStream.close();
                          outputStream.close();

                          // i==0 makes only the first clip item scroll into view; every item opens
                          // in edit mode.
                          insert_image_to_compressor(context, finalUser_files_dir_path+"/"+file_name, compressor_user_images_container, activity, true, i==0);
                      }
                  } catch (Exception e) {
                      snackbar_class.show("Error copying "+file_name_original+" to the compressor", "ERROR", "LENGTH_INDEFINITE", app_compressor_view.getRootView());
                  }
                }
                else{
                    invalid_filenames++;
                    show_main_alert(Html.fromHtml(invalid_filenames + " file not added because of invalid filename extension"), "ERROR");
                }
            }
            else{
                invalid_filenames++;
                show_main_alert(Html.fromHtml(invalid_filenames + " file not added because of invalid filename"), "ERROR");
            }
        }
        compressor_user_images_container_loader.setVisibility(View.GONE);
      }
    }, 100);
    } else if (data_inst.getData() != null) {
        // A single pick always opens in edit mode and scrolls to its card.
        compressor_user_images_container_loader.setVisibility(View.VISIBLE);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
          @Override
          public void run() {
            Uri file_uri = data_inst.getData();
            String file_name_original = get_file_name_from_uri(file_uri, context);
            if(file_name_original != "" && file_name_original != null){
                String file_extension = null;
                if(file_name_original.lastIndexOf(".") != -1){
                    file_extension = file_name_original.substring(file_name_original.lastIndexOf(".")+1);
                }
                
                if(file_extension != null && file_extension != ""){
                  int random_num = (new Random().nextInt(1000)) + 1;
                  String file_name = "ASUIC_" + System.currentTimeMillis() +random_num+"."+file_extension;
                  InputStream inputStream;
                  try {
                      inputStream = context.getContentResolver().openInputStream(file_uri);
                      File tempFile = new File(finalUser_files_dir_path, file_name);
                      if(tempFile.exists() && tempFile.isFile()){
                          snackbar_class.show("Filename "+file_name+" already in the compressor", "ERROR", "LENGTH_SHORT", app_compressor_view.getRootView());
                      }
                      else{
                          OutputStream outputStream = new FileOutputStream(tempFile);
                          byte[] buffer = new byte[8192]; 
                          int bytesRead;
                          while ((bytesRead = inputStream.read(buffer)) != -1) {
                              outputStream.write(buffer, 0, bytesRead);
                          }

                          inputStream.close();
                          outputStream.close();

                          insert_image_to_compressor(context, finalUser_files_dir_path+"/"+file_name, compressor_user_images_container, activity, true, true);
                      }
                  } catch (Exception e) {
                      snackbar_class.show("Error copying "+file_name_original+" to the compressor", "ERROR", "LENGTH_INDEFINITE", app_compressor_view.getRootView());
                  }
                }
                else{
                    show_main_alert(Html.fromHtml("1 file not added because of invalid filename"), "ERROR");
                }
            }
            else{
                show_main_alert(Html.fromHtml("1 file not added because of invalid filename"), "ERROR");
            }

            compressor_user_images_container_loader.setVisibility(View.GONE);
          }
        }, 100);
    }
  }

  /**
   * Validates one image in private storage and builds its card. The file must exist, decode as PNG
   * or JPEG from its header, and be between min_filesize_select and max_filesize_select bytes;
   * otherwise it is deleted, a snackbar is shown and no card is made. The card then gets handlers
   * for apply (resize, compress and optional PNG to JPEG), edit, go back, remove, fullscreen
   * preview and save to the gallery. openEditModal chooses which overlay shows first, and
   * scrollToSelf scrolls the list to the new card.
   */
  private static void insert_image_to_compressor(final Context context, String filepath, final LinearLayout compressor_user_images_container, final Activity activity, boolean openEditModal, boolean scrollToSelf){
    // File, name, MIME type, size and path are held in one-element arrays because the anonymous
    // listeners can only capture effectively final locals. The arrays let those listeners replace
    // the values after a conversion or compression, so every handler sees the card's current file.
    final File[] image = {new File(filepath)};
    if(!image[0].exists() || !image[0].isFile()){
        snackbar_class.show("Error adding image to the compressor", "ERROR", "LENGTH_INDEFINITE", compressor_user_images_container.getRootView());
        return;
    }

    // Get Image MimeType
    BitmapFactory.Options options = new BitmapFactory.Options();
    // With inJustDecodeBounds, only the header is read: outMimeType, outWidth and outHeight are
    // filled without allocating pixels. outMimeType stays null for an undecodable file, which then
    // fails the type check below.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(filepath, options);
    final String[] img_mime = {options.outMimeType};
    final String[] m_filename = {image[0].getName()};
    if(!"image/png".equals(img_mime[0]) && !"image/jpeg".equals(img_mime[0])){
        snackbar_class.show(m_filename[0] + " is not an valid JPEG or PNG image", "ERROR", "LENGTH_LONG", compressor_user_images_container.getRootView());
        image[0].delete();
        return;
    }

    long[] img_filesize = {image[0].length()};
    // Both size rejections delete the file, so a file restored by init that is outside the limits
    // is removed from private storage.
    if(img_filesize[0] < min_filesize_select){
      snackbar_class.show(m_filename[0] + " filesize is too small", "ERROR", "LENGTH_LONG", compressor_user_images_container.getRootView());
      image[0].delete();
      return;
    }
    if(img_filesize[0] > max_filesize_select){
      snackbar_class.show(m_filename[0] + " filesize is too large", "ERROR", "LENGTH_LONG", compressor_user_images_container.getRootView());
      image[0].delete();
      return;
    }

    final int[] imageWidth = {options.outWidth};
    final int[] imageHeight = {options.outHeight};
    // Resolution text in the form width x height, for example "4000x3000". imageWidth and
    // imageHeight are the bounds the apply handler checks resize input against.
    final String[] img_resolution = {imageWidth[0]+"x"+imageHeight[0]};

    View compressor_user_image_item = LayoutInflater.from(context).inflate(R.layout.compressor_user_image, null);

    compressor_user_images_container.addView(compressor_user_image_item);
    final ScrollView content_scroll = compressor_user_images_container.getRootView().findViewById(R.id.content_scroll);

    final ImageView compressor_user_image_imgview = compressor_user_image_item.findViewWithTag("compressor_user_image_imgview");
    final View compressor_user_image_imgview_overlay_edit = compressor_user_image_item.findViewWithTag("compressor_user_image_imgview_overlay_edit");
    final View compressor_user_image_imgview_overlay_final_save = compressor_user_image_item.findViewWithTag("compressor_user_image_imgview_overlay_final_save");
    final View compressor_user_image_imgview_overlay_success = compressor_user_image_item.findViewWithTag("compressor_user_image_imgview_overlay_success");
    final TextView compressor_user_image_imgview_overlay_success_txt_prev_size = compressor_user_image_imgview_overlay_success.findViewWithTag("compressor_user_image_imgview_overlay_success_txt_prev_size");
    final TextView compressor_user_image_imgview_overlay_success_txt_now_size = compressor_user_image_imgview_overlay_success.findViewWithTag("compressor_user_image_imgview_overlay_success_txt_now_size");


    final View compressor_user_image_loader = compressor_user_image_item.findViewWithTag("compressor_user_image_loader");
    final TextView compressor_user_image_loader_text = compressor_user_image_loader.findViewWithTag("compressor_user_image_loader_text");
    // The card's loader covers it during setup and all three overlays start hidden; the overlay to
    // show is chosen at the end from openEditModal.
    compressor_user_image_loader.setVisibility(View.VISIBLE);
    compressor_user_image_imgview_overlay_edit.setVisibility(View.GONE);
    compressor_user_image_imgview_overlay_final_save.setVisibility(View.GONE);
    compressor_user_image_imgview_overlay_success.setVisibility(View.GONE);

    final TextView compressor_user_image_info_title = compressor_user_image_item.findViewWithTag("compressor_user_image_info_title");
    compressor_user_image_info_title.setText(m_filename[0]);
    final TextView compressor_user_image_info_specs = compressor_user_image_item.findViewWithTag("compressor_user_image_info_specs");
    final String[] file_size_human = {"0 B/KB/MB"};
    try{
        file_size_human[0] = FormatBytes.format(String.valueOf(image[0].length()), 1);
    }
    catch(Exception e){
        // If FormatBytes throws, the size falls back to a raw byte count such as "123456 B".
        file_size_human[0] = image[0].length() + " B";
    }
    String img_format_t = "JPEG/PNG";
    if(img_mime[0].equals("image/png")){
        img_format_t = "PNG";
    }
    else if(img_mime[0].equals("image/jpeg")){
        img_format_t = "JPEG";
    }

    compressor_user_image_info_specs.setText(file_size_human[0] + " | " + img_resolution[0] + " | " + img_format_t);
    compressor_user_image_imgview_overlay_success_txt_prev_size.setText(file_size_human[0]);

    // The card shows the original file; it is reloaded after each successful conversion or
    // compression.
    compressor_user_image_imgview.setImageURI(Uri.parse(filepath));


    final EditText compressor_user_image_imgview_overlay_edit_input_max_size = compressor_user_image_imgview_overlay_edit.findViewWithTag("compressor_user_image_imgview_overlay_edit_input_max_size");
    final Spinner compressor_user_image_imgview_overlay_edit_input_max_size_unit = compressor_user_image_imgview_overlay_edit.findViewWithTag("compressor_user_image_imgview_overlay_edit_input_max_size_unit");
    String compressed_files_max_size_human = file_size_human[0];
    // The number and unit of the formatted size decide which target units the spinner offers; "2.4
    // MB" gives 2.4 and "MB".
    String[] compressed_files_max_size_human_array = compressed_files_max_size_human.split(" ");
    float max_file_size_actual_f = Float.valueOf(compressed_files_max_size_human_array[0]).floatValue();
    String max_file_size_actual_unit = compressed_files_max_size_human_array[1];

    // Only KB- and MB-sized images get a card with handlers. Any other unit, such as the "B"
    // fallback, goes to the final else at the end of this method, which deletes the file.
    if(max_file_size_actual_unit.equals("KB") || max_file_size_actual_unit.equals("MB")){
        compressor_user_image_imgview_overlay_edit_input_max_size_unit.setSelection(0);
        
        // The unit spinner gets a fresh adapter: KB only for a KB-sized image, KB and MB for an
        // MB-sized one. A target unit larger than the image's own unit is never offered.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        compressor_user_image_imgview_overlay_edit_input_max_size_unit.setAdapter(adapter);
        
        if(max_file_size_actual_unit.equals("KB")){
            adapter.add("KB");
            compressor_user_image_imgview_overlay_edit_input_max_size_unit.setSelection(0);
        }
        else if(max_file_size_actual_unit.equals("MB")){
            adapter.add("KB");
            adapter.add("MB");
        }

        // Changing the unit clears the size field, because the same number means a different byte
        // count in the other unit.
        compressor_user_image_imgview_overlay_edit_input_max_size_unit.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
              @Override
              public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                  compressor_user_image_imgview_overlay_edit_input_max_size.setText("");
              }
              @Override
              public void onNothingSelected(android.widget.AdapterView<?> parent) {
              }
            }
        );

        final View compressor_user_image_more_settings = compressor_user_image_imgview_overlay_edit.findViewWithTag("compressor_user_image_more_settings");
        final View compressor_user_image_edit_advanced = compressor_user_image_imgview_overlay_edit.findViewWithTag("compressor_user_image_edit_advanced");
        // Revealing the advanced settings is one-way: the advanced panel shows and the "more
        // settings" control hides itself.
        compressor_user_image_more_settings.setOnClickListener(new View.OnClickListener(){
          @Override
          public void onClick(View view) {
            compressor_user_image_edit_advanced.setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
          }
        });

        final View compressor_user_image_imgview_overlay_edit_convert_to_jpeg = compressor_user_image_imgview_overlay_edit.findViewWithTag("compressor_user_image_imgview_overlay_edit_convert_to_jpeg");
        final Switch compressor_user_image_imgview_overlay_edit_convert_to_jpeg_switch = compressor_user_image_imgview_overlay_edit_convert_to_jpeg.findViewWithTag("compressor_user_image_imgview_overlay_edit_convert_to_jpeg_switch");
        // For a PNG, the convert-to-JPEG row is shown with its switch on; for a JPEG it is hidden.
        // Apply converts only when the row is visible and the switch is checked.
        if(img_mime[0].equals("image/png")){
          compressor_user_image_imgview_overlay_edit_convert_to_jpeg.setVisibility(View.VISIBLE);
          compressor_user_image_imgview_overlay_edit_convert_to_jpeg_switch.setChecked(true);
        }
        else{
            compressor_user_image_imgview_overlay_edit_convert_to_jpeg.setVisibility(View.GONE);
        }

        View compressor_user_image_imgview_overlay_edit_go_back = compressor_user_image_imgview_overlay_edit.findViewWithTag("compressor_user_image_imgview_overlay_edit_go_back");
        // Go back hides the edit overlay and shows the save overlay; apply reuses this listener
        // through performClick after a successful compression.
        compressor_user_image_imgview_overlay_edit_go_back.setOnClickListener(new View.OnClickListener(){
          @Override
          public void onClick(View view) {
            compressor_user_image_imgview_overlay_edit.setVisibility(View.GONE);
            compressor_user_image_imgview_overlay_final_save.setVisibility(View.VISIBLE);
          }
        });

        // The format label and current path are held in arrays so that apply can switch them after
        // converting PNG to JPEG.
        final String[] file_format_title_in = {img_format_t};
        final String[] file_path_in = {filepath};

        View compressor_user_image_imgview_overlay_edit_apply = compressor_user_image_imgview_overlay_edit.findViewWithTag("compressor_user_image_imgview_overlay_edit_apply");
        // Apply reads the target size and optional resolution, validates them, converts PNG to
        // JPEG if asked, runs auto_compress on the current file and refreshes the card. The loader
        // is shown and the keyboard hidden first, and the work is posted to the main looper so
        // both take effect before it runs. Every failure path hides the loader before returning.
        compressor_user_image_imgview_overlay_edit_apply.setOnClickListener(new View.OnClickListener(){
          @Override
          public void onClick(View v) {
            compressor_user_image_loader.setVisibility(View.VISIBLE);

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
              @Override
              public void run() {
                float max_filesize_inst_f = 0;
                try{
                  // An empty field throws NumberFormatException and leaves 0, which means no size
                  // target, so auto_compress then only resizes if asked. A non-empty value that is
                  // not a number shows an error instead.
                  max_filesize_inst_f = Float.parseFloat(compressor_user_image_imgview_overlay_edit_input_max_size.getText().toString());
                } catch (NumberFormatException e){
                    if(!compressor_user_image_imgview_overlay_edit_input_max_size.getText().toString().equals("")){
                      APP_COMMONS.app_error_dialog(context, "Invalid Upload Filesize", "Filesize must be a valid number without decimals", false);
                      compressor_user_image_loader.setVisibility(View.GONE);
                      return;
                    }
                }

                String max_filesize_unit_string = compressor_user_image_imgview_overlay_edit_input_max_size_unit.getSelectedItem().toString();
                int resize_img_width = 0;
                int resize_img_height = 0;

                if(max_filesize_unit_string == null || max_filesize_unit_string == ""){
                  APP_COMMONS.app_error_dialog(context, "Invalid Upload Filesize", "Filesize unit is invalid", false);
                  compressor_user_image_loader.setVisibility(View.GONE);
                  return;
                }
                else if(max_filesize_unit_string.equals("KB") || max_filesize_unit_string.equals("MB")){
                  // Converts the target to bytes: 300 KB gives 307200, and 2 MB gives 2097152. The
                  // MB result passes through a long cast, which drops any fraction of a byte.
                  if(max_filesize_unit_string.equals("KB")) max_filesize_inst_f = max_filesize_inst_f * 1024;
                  else if(max_filesize_unit_string.equals("MB")) max_filesize_inst_f = (long) (max_filesize_inst_f * 1024 * 1024);

                  EditText compressor_user_image_imgview_overlay_edit_input_width_resolution = compressor_user_image_imgview_overlay_edit.findViewWithTag("compressor_user_image_imgview_overlay_edit_input_width_resolution");
                  EditText compressor_user_image_imgview_overlay_edit_input_height_resolution = compressor_user_image_imgview_overlay_edit.findViewWithTag("compressor_user_image_imgview_overlay_edit_input_height_resolution");

                  String resize_width_string = compressor_user_image_imgview_overlay_edit_input_width_resolution.getText().toString();
                  String resize_height_string = compressor_user_image_imgview_overlay_edit_input_height_resolution.getText().toString();

                  // Resolution is used only when both width and height are filled in; a single
                  // value is ignored and both stay 0.
                  if(resize_width_string != null && !resize_width_string.equals("") && resize_height_string != null && !resize_height_string.equals("")){
                      try{
                          resize_img_width = Integer.parseInt(resize_width_string);
                          resize_img_height = Integer.parseInt(resize_height_string);
                      } catch (NumberFormatException e){
                          APP_COMMONS.app_error_dialog(context, "Invalid Image Resolution", "Width and Height must be a valid number without decimals", false);
                          compressor_user_image_loader.setVisibility(View.GONE);
                          return;
                      }
                  }

                  // Convert PNG to JPEG
                  if(img_mime[0].equals("image/png")){
                      if(compressor_user_image_imgview_overlay_edit_convert_to_jpeg.getVisibility() == View.VISIBLE){
                          if(compressor_user_image_imgview_overlay_edit_convert_to_jpeg_switch.isChecked()){
                              // The new path swaps the extension, so ".../ASUIC_123.png" becomes
                              // ".../ASUIC_123.jpg"; a path whose only dot is at index 0 or has
                              // none gets ".jpg" appended instead.
                              String new_filepath_to_update = file_path_in[0];

                              if(file_path_in[0].lastIndexOf(".") > 0){
                                  new_filepath_to_update = file_path_in[0].substring(0, file_path_in[0].lastIndexOf("."))+".jpg";
                              }
                              else{
                                  new_filepath_to_update = file_path_in[0]+".jpg";
                              }
        
                              // Converts into the new file, passing "#FFFFFF", and continues only
                              // when the status is "OK".
                              String convert_status = PNGtoJPEG.convert(file_path_in[0], new_filepath_to_update, "#FFFFFF");
                              if(convert_status != "OK"){
                                  APP_COMMONS.app_error_dialog(context, "Convert to JPEG Failed", "Unable to convert this PNG image to JPEG", false);
                                  compressor_user_image_loader.setVisibility(View.GONE);
                                  return;
                              }
        
                              // After a successful conversion the PNG is deleted and all shared
                              // state is switched to the JPEG, including the title, so
                              // after_add_remove_image and the save and remove handlers find the
                              // new file. The row is hidden, so a later apply does not convert
                              // again.
                              new File(file_path_in[0]).delete();
        
                              // Update Inst
                              compressor_user_image_imgview_overlay_edit_convert_to_jpeg.setVisibility(View.GONE);

                              image[0] = new File(new_filepath_to_update);
                              m_filename[0] = image[0].getName();
                              compressor_user_image_info_title.setText(m_filename[0]);
                              file_path_in[0] = image[0].getAbsolutePath();
                              img_filesize[0] = image[0].length();
                              img_mime[0] = "image/jpeg";

                              file_format_title_in[0] = "JPEG";
                              try{
                                  file_size_human[0] = FormatBytes.format(String.valueOf(img_filesize[0]), 1);
                              } catch(Exception e){
                                  file_size_human[0] = img_filesize[0]+" B";
                              }
        
                              compressor_user_image_info_specs.setText(file_size_human[0] + " | " + img_resolution[0] + " | " + file_format_title_in[0]);
                              compressor_user_image_imgview.setImageURI(Uri.parse(new_filepath_to_update));
                          }                         
                      }
                  }
              }
          else{
            APP_COMMONS.app_error_dialog(context, "Invalid Upload Filesize", "Filesize unit is invalid", false);
            compressor_user_image_loader.setVisibility(View.GONE);
            return;
          }
          
          // A target above the current file size is rejected. img_filesize follows each conversion
          // and compression, so after compressing to 400 KB, a request for 500 KB is refused.
          if(max_filesize_inst_f > img_filesize[0]){
            APP_COMMONS.app_error_dialog(context, "Invalid Upload Filesize", "Input filesize larger than original filesize", false);
            compressor_user_image_loader.setVisibility(View.GONE);
            return;
          }

          // A zero target skips size reduction; a target from 1 to 5119 bytes is rejected as too
          // small.
          if(max_filesize_inst_f > 0 && max_filesize_inst_f < min_filesize_select){
            APP_COMMONS.app_error_dialog(context, "Invalid Upload Filesize", "Input filesize value is too small", false);
            compressor_user_image_loader.setVisibility(View.GONE);
            return;
          }

          // A nonzero width means both fields parsed, because both are required above. The resize
          // is refused if either side exceeds the dimensions read when the card was created, or if
          // either side is below 24 pixels.
          if(resize_img_width != 0 && (resize_img_width > imageWidth[0] || resize_img_height > imageHeight[0])){
            APP_COMMONS.app_error_dialog(context, "Invalid Image Resolution", "Input image resolution width/height larger than original image resolution", false);
            compressor_user_image_loader.setVisibility(View.GONE);
            return;
          }
          else if(resize_img_width != 0 && resize_img_height != 0){
            if(resize_img_width < 24 || resize_img_height < 24){
              APP_COMMONS.app_error_dialog(context, "Invalid Image Resolution", "Input image resolution width or height is too small", false);
              compressor_user_image_loader.setVisibility(View.GONE);
              return;
            }
          }

          // auto_compress rewrites the file in place at file_path_in[0]. On "OK", the card's name,
          // size and resolution are read again from disk, and the format label follows img_mime.
          String compress_status = auto_compress(file_path_in[0], max_filesize_inst_f, resize_img_width, resize_img_height);
          if(compress_status.equals("OK")){
            // Update Inst
            image[0] = new File(file_path_in[0]);
            m_filename[0] = image[0].getName();
            int[] imgWidth_t = {0};
            int[] imgHeight_t = {0};
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file_path_in[0], options);
            imgWidth_t[0] = options.outWidth;
            imgHeight_t[0] = options.outHeight;
            String img_resolution_t = imgWidth_t[0]+"x"+imgHeight_t[0];
            compressor_user_image_info_title.setText(m_filename[0]);
            file_path_in[0] = image[0].getAbsolutePath();
            img_filesize[0] = image[0].length();

            file_size_human[0] = "0 B/KB/MB";
            try{
              file_size_human[0] = FormatBytes.format(String.valueOf(image[0].length()), 1);
            }
            catch(Exception e){
              file_size_human[0] = image[0].length() + " B";
            }

            file_format_title_in[0] = "JPEG/PNG";
            if(img_mime[0].equals("image/png")){
                file_format_title_in[0] = "PNG";
            }
            else if(img_mime[0].equals("image/jpeg")){
                file_format_title_in[0] = "JPEG";
            }

            compressor_user_image_info_specs.setText(file_size_human[0] + " | " + img_resolution_t + " | " + file_format_title_in[0]);
            
            // setImageURI ignores a URI equal to the one already set, so clearing it first forces
            // the ImageView to reload the rewritten file.
            compressor_user_image_imgview.setImageURI(null);
            compressor_user_image_imgview.setImageURI(Uri.parse(file_path_in[0]));

            compressor_user_image_imgview_overlay_edit_go_back.performClick();

            // The success overlay shows the size from card creation struck through beside the new
            // size, and hides itself after 1 second.
            compressor_user_image_imgview_overlay_success_txt_prev_size.setPaintFlags(compressor_user_image_imgview_overlay_success_txt_prev_size.getPaintFlags() | 
                Paint.STRIKE_THRU_TEXT_FLAG);
            compressor_user_image_imgview_overlay_success_txt_now_size.setText(file_size_human[0]);

            compressor_user_image_imgview_overlay_success.setVisibility(View.VISIBLE);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
              @Override
              public void run() {
                compressor_user_image_imgview_overlay_success.setVisibility(View.GONE);
              }
            }, 1000);
          }
          else if(compress_status.equals("100")){
            APP_COMMONS.app_error_dialog(context, "Error", "File not exist", false);
          }
          else if(compress_status.equals("101")){
            APP_COMMONS.app_error_dialog(context, "Error", "File image type should be JPEG and PNG", false);
          }
          else if(compress_status.equals("103")){
            APP_COMMONS.app_error_dialog(context, "Error", "Error resizing image", false);
          }
          else if(compress_status.equals("104")){
            APP_COMMONS.app_error_dialog(context, "Error", "Error reducing image file size", false);
          }

          compressor_user_image_loader.setVisibility(View.GONE);
        }
      });
    }
  });

  View compressor_user_image_imgview_overlay_edit_btn = compressor_user_image_imgview_overlay_final_save.findViewWithTag("compressor_user_image_imgview_overlay_edit_btn");
  // Reopens the edit overlay over the card in place of the save overlay.
  compressor_user_image_imgview_overlay_edit_btn.setOnClickListener(new View.OnClickListener(){
    @Override
    public void onClick(View view) {
      compressor_user_image_imgview_overlay_edit.setVisibility(View.VISIBLE);
      compressor_user_image_imgview_overlay_final_save.setVisibility(View.GONE);
    }
  });

  View compressor_user_image_imgview_overlay_remove = compressor_user_image_imgview_overlay_final_save.findViewWithTag("compressor_user_image_imgview_overlay_remove");
  // The card is detached before after_add_remove_image runs, so the recount leaves it out; then
  // the card's current file is deleted.
  compressor_user_image_imgview_overlay_remove.setOnClickListener(new View.OnClickListener(){
    @Override
    public void onClick(View view) {
      compressor_user_images_container.removeView(compressor_user_image_item);
      after_add_remove_image(context);
      image[0].delete();
    }
  });

  View preview_img_modal = compressor_user_images_container.getRootView().findViewById(R.id.preview_image_modal);
  if(preview_img_modal != null){
      final ImageView preview_modal_main_img = preview_img_modal.findViewWithTag("preview_image_modal_image_main");

      View compressor_user_image_imgview_overlay_final_fullscreen_btn = compressor_user_image_imgview_overlay_final_save.findViewWithTag("compressor_user_image_imgview_overlay_final_fullscreen_btn");
      // Each tap decodes the current file at full resolution into the preview modal, which relies
      // on img_preview_modal_global built in init.
      compressor_user_image_imgview_overlay_final_fullscreen_btn.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View view) {
          Bitmap image_Bitmap = BitmapFactory.decodeFile(file_path_in[0]);
          preview_modal_main_img.setImageBitmap(image_Bitmap);

          img_preview_modal_global.show();
        }
      });
  }

  LinearLayout compressor_user_image_imgview_overlay_final_save_btn = compressor_user_image_imgview_overlay_final_save.findViewWithTag("compressor_user_image_imgview_overlay_final_save_btn");
  // Save picks its directory from the stored choice: "Camera" selects DCIM/Camera, while any other
  // stored value or a failed read keeps Pictures/ASUIC. Code "101" starts a permission request,
  // the other codes show storage dialogs, and any other string is taken as the target directory.
  compressor_user_image_imgview_overlay_final_save_btn.setOnClickListener(new View.OnClickListener(){
    @Override
    public void onClick(View view) {
    String final_saved_dir_path = get_save_dir_path(context, false);
    try{
      String user_files_save_path_select_keyvalue = KeyValue.get(context, user_files_save_path_select_keyvalue_keyname);
      if(user_files_save_path_select_keyvalue != null && user_files_save_path_select_keyvalue.equals("Camera")){
        final_saved_dir_path = get_save_dir_path(context, true);
      }
    }
    catch(Exception e){
      // Do nothing
    }
    
    if(final_saved_dir_path != null){
      if(final_saved_dir_path.equals("101")){
        request_external_read_write_permissions(activity);
      }
      else if(final_saved_dir_path.equals("102")){
        APP_COMMONS.app_error_dialog(context, "Storage Error", "Pictures directory not exist", false);
      }
      else if(final_saved_dir_path.equals("103")){
        APP_COMMONS.app_error_dialog(context, "Storage Error", "Unable to create a dir in Pictures", false);
      }
      else if(final_saved_dir_path.equals("104")){
        APP_COMMONS.app_error_dialog(context, "Storage Error", "Camera directory not exist", false);
      }
      else{
        String external_storage_dir_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        String final_saved_filepath = final_saved_dir_path+"/"+m_filename[0];
        // The relative directory strips the external storage root, so
        // "/storage/emulated/0/Pictures/ASUIC" becomes "Pictures/ASUIC". It serves as the
        // MediaStore RELATIVE_PATH and in the snackbar text.
        String final_saved_relative_dir = final_saved_dir_path.replace(external_storage_dir_path+"/","");
        String final_saved_filepath_relative = final_saved_relative_dir +"/"+ m_filename[0];

        compressor_user_image_loader.setVisibility(View.VISIBLE);
        // The card's loader shows without its text while the copy runs on the main thread.
        compressor_user_image_loader_text.setVisibility(View.GONE);

        try{
          // Below API 29 the file is copied straight into the public directory with
          // FileChannel.transferTo. An existing file of the same name is truncated by
          // FileOutputStream and overwritten. The media scanner is then asked to index the new
          // file so it appears in the gallery.
          if (Build.VERSION.SDK_INT < 29){
            FileInputStream fis = new FileInputStream(image[0]);
            File new_img = new File(final_saved_filepath);
            new_img.createNewFile();
            FileOutputStream fos = new FileOutputStream(new_img);
            FileChannel src = fis.getChannel();
            FileChannel dest = fos.getChannel();
            src.transferTo(0, src.size(), dest);
            fis.close();
            fos.close();
            src.close();
            dest.close();

            MediaScannerConnection.scanFile(context, new String[] { new_img.getAbsolutePath() }, null, new MediaScannerConnection.OnScanCompletedListener(){
                public void onScanCompleted(String path, Uri uri) {
                }
            });
          }
          else{
            // On API 29 and later, a MediaStore row is inserted with name, MIME type and relative
            // path, and the bytes are streamed into the returned Uri in 4 KB chunks. This matches
            // get_save_dir_path, which skips the storage permission check on these versions.
            ContentResolver contentResolver = context.getContentResolver();

            Uri fileUri = null;

            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, image[0].getName());
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, img_mime[0]);
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, final_saved_relative_dir);
            fileUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

            try (OutputStream outputStream = contentResolver.openOutputStream(fileUri)) {
                FileInputStream fileInputStream = new FileInputStream(image[0]);
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            }

            Intent in = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            in.setData(fileUri);
            context.sendBroadcast(in);
          }
          // Removing "/name" from the relative file path leaves the folder, giving messages such
          // as "Saved at Gallery/Pictures/ASUIC".
          snackbar_class.show("Saved at Gallery/"+final_saved_filepath_relative.replace("/"+m_filename[0],""), "PRIMARY", "LENGTH_LONG", compressor_user_images_container.getRootView());
        }
        catch (Exception e){
          Log.e("Error saving file", e.getMessage());
          snackbar_class.show("Error - "+e.getMessage(), "ERROR", "LENGTH_LONG", compressor_user_images_container.getRootView());
        }

        compressor_user_image_loader.setVisibility(View.GONE);
      }
    }
    else{
      APP_COMMONS.app_error_dialog(context, "Storage Error", "Unable to get save directory", false);
    }
  }});

  compressor_user_image_loader.setVisibility(View.GONE);

  // openEditModal decides which overlay the card shows first: the edit form or the save controls.
  if(openEditModal){
    compressor_user_image_imgview_overlay_edit.setVisibility(View.VISIBLE);
    compressor_user_image_imgview_overlay_final_save.setVisibility(View.GONE);
  }
  else{
    compressor_user_image_imgview_overlay_edit.setVisibility(View.GONE);
    compressor_user_image_imgview_overlay_final_save.setVisibility(View.VISIBLE);
  }

  if(scrollToSelf){
    // The scroll waits 100 ms so the new card has been laid out and getTop returns its real
    // position. new Handler() binds to the calling thread's looper, which is the main thread here.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        int scroll_y = compressor_user_image_item.getTop();
        content_scroll.smoothScrollTo(0, scroll_y);
      }
    }, 100);
  }

  // Refreshes the bulk buttons so they include this new card.
  after_add_remove_image(context);
    }
    else{
        // Reached when the formatted size unit is neither KB nor MB; the copied file is deleted
        // and reported.
        snackbar_class.show(m_filename[0] + " unable to detect file size", "ERROR", "LENGTH_LONG", compressor_user_images_container.getRootView());
        image[0].delete();
    }
}

  /**
   * Gets a display name from a Uri. For content Uris it is the provider's
   * OpenableColumns.DISPLAY_NAME; for file Uris it is the last path segment. Any other scheme, a
   * missing scheme, or an empty cursor gives null, which callers treat as an invalid name.
   */
  private static String get_file_name_from_uri(Uri uri, Context context) {
      String filename = null;
      String scheme = uri.getScheme();
      if (scheme != null) {
          if (scheme.equals("content")) {
              ContentResolver resolver = context.getContentResolver();
              Cursor cursor = resolver.query(uri, null, null, null, null);
              if (cursor != null && cursor.moveToFirst()) {
                  int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                  if (nameIndex >= 0) {
                      filename = cursor.getString(nameIndex);
                  }
                  cursor.close();
              }
          } else if (scheme.equals("file")) {
              filename = new File(uri.getPath()).getName();
          }
      }
      return filename;
  }

  /**
   * Shows a message in the main alert line, or hides and clears it when msg is null. "ERROR" uses
   * an eight-digit color that Color.parseColor reads with its first pair as alpha; "NORMAL" and
   * every other type share one color. It relies on init having stored the view.
   */
  public static void show_main_alert(Spanned msg, String alert_type){
    TextView compressor_main_alert = app_compressor_view.findViewWithTag("compressor_main_alert");
    if(msg == null){
      compressor_main_alert.setText("");
      compressor_main_alert.setVisibility(View.GONE);
      return;
    }

    compressor_main_alert.setText(msg);
    switch(alert_type){
        case "NORMAL":
            compressor_main_alert.setTextColor(Color.parseColor("#9F9F9F"));
            break;
        case "ERROR":
            compressor_main_alert.setTextColor(Color.parseColor("#AEC50404"));
            break;
        default:
            compressor_main_alert.setTextColor(Color.parseColor("#9F9F9F"));
    }
    compressor_main_alert.setVisibility(View.VISIBLE);
  }

  /**
   * Returns the absolute save directory, or a code: "101" when read or write storage permission is
   * missing below API 29, "102" when Pictures cannot be created, "104" when DCIM/Camera cannot be
   * created, and "103" when Pictures/ASUIC cannot be created. From API 29 it creates nothing and
   * returns the path anyway, because the MediaStore insert places the file through RELATIVE_PATH.
   * cameraSave false gives ".../Pictures/ASUIC"; true gives ".../DCIM/Camera".
   */
  public static String get_save_dir_path(Context context, boolean cameraSave){
  // For Android below 10 (API < 29)
  if (Build.VERSION.SDK_INT < 29) {
      int storage_permission_read = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE);
      int storage_permission_write = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
      if (storage_permission_read != PackageManager.PERMISSION_GRANTED || storage_permission_write != PackageManager.PERMISSION_GRANTED) {
          // You do not have the required permissions
          return "101";
      }
  }
  
  // Save in Pictures Directory
  File picturesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
  // Below API 29 the Pictures directory is checked and created even for a Camera save, so a
  // failure there returns "102" before the Camera path is tried.
  if (Build.VERSION.SDK_INT < 29) {
      if (!picturesDirectory.exists()) {
          if (!picturesDirectory.mkdirs()) {
              return "102";
          }
      }
  }

  // Save in Camera Directory
  if(cameraSave){
      picturesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM+"/Camera");
      if(Build.VERSION.SDK_INT < 29){
          if (!picturesDirectory.exists()) {
              if (!picturesDirectory.mkdirs()) {
                  return "104";
              }
          }
      }
  }

  // Pictures saves go into a subdirectory, Camera saves directly into the Camera directory
  File asuicDirectory = picturesDirectory;
  // Pictures saves go into the ASUIC subdirectory, while Camera saves go straight into
  // DCIM/Camera.
  if(!cameraSave){
      asuicDirectory = new File(picturesDirectory, user_files_save_dir_name);
  }

  if (Build.VERSION.SDK_INT < 29) {
      if (!asuicDirectory.exists()) {
          if (!asuicDirectory.mkdirs()) {
              return "103";
          }
      }
  }

  return asuicDirectory.getAbsolutePath();
}

  /**
   * Shrinks an image file in place. It returns "OK", "100" for a missing file, "101" for a type
   * other than JPEG or PNG, or a descriptive error text. It resizes first when both target sides
   * are positive, then stops if the file already fits max_filesize (in bytes) or the target is
   * below 1. JPEGs next try re-encoding at falling qualities; if that is not enough, both types
   * are scaled down in steps until one fits, keeping the smallest step when none does.
   */
  public static String auto_compress(String filepath, float max_filesize, int targetWidth, int targetHeight) {
    // Array to store image qualities
    int qualities[] = { 95, 90, 85, 80 };
    float filesize = max_filesize;

    File file = new File(filepath);
    // File.length returns 0 for a missing file, and the existence check right after returns "100"
    // in that case.
    long file_size = file.length();

    if(!file.exists() || !file.isFile()){
        return "100";
    }

    String file_abspath = file.getAbsolutePath();
    
    // Read image mimetype
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(file_abspath, options);
    String img_mime = options.outMimeType;

    if (img_mime.equals("image/jpeg") || img_mime.equals("image/png")) {} else {
        return "101";
    }

    // The resize is saved over the original with quality 100. file_size is then refreshed, so the
    // size test below measures the resized file.
    if(targetWidth > 0 && targetHeight > 0){
        try {
            BasicImageEdit editor = new BasicImageEdit(file_abspath);
            editor.resize(targetWidth, targetHeight);
            editor.save(file_abspath, 100);
            
            // update file
            file = new File(file_abspath);
            file_size = file.length();
        } catch (Exception e) {
            // Editor errors whose message is "100" or "101" pass through as the same codes; any
            // other message is wrapped into descriptive text, which the apply handler does not map
            // to a dialog.
            switch(e.getMessage()){
              case "100":
                return "100";
              case "101":
                return "101";
              default:
                return "Error resizing image with the given width and height - "+file.getAbsolutePath()+" - "+e.getMessage(); 
            }
        }
    }

    // A 600000-byte file with a 512000-byte target goes on to compression; a target of 0 returns
    // "OK" right after any resize.
    if ((file_size <= filesize) || (filesize < 1)) {
        return "OK";
    }

    // Each JPEG quality re-encodes the untouched original into a sibling temp file. The first
    // result at or under the target replaces the original and returns, so if quality 90 yields
    // 480000 bytes against a 512000 target, 85 and 80 are never tried. Temp files that are too big
    // are deleted before the next try.
    if (img_mime.equals("image/jpeg")) {
        for (int quality : qualities) {
            try {
                CompressJPEG cjpeg = new CompressJPEG(file_abspath);
                cjpeg.setImgQualityPercent(quality);

                // Save new Image to Temporary file
                cjpeg.setSaveImgPath(file_abspath + ".temp_CompressJPEG.jpg");
                cjpeg.press();

                // Get the file after compression
                File tempCompressedFile = new File(file_abspath + ".temp_CompressJPEG.jpg");

                // Get new Image Filesize check if the filesize is higher than the
                // "filesize". If the filesize is not less than the "filesize"
                // delete the compressed image else replace the original image with the
                // compressed image one.
                if (tempCompressedFile.length() <= filesize) {
                    // Delete the original big sized file and replace it with the compressed one.
                    new File(file_abspath).delete();
                    tempCompressedFile.renameTo(file);
                    tempCompressedFile.delete();

                    // updating file
                    file = new File(file_abspath);
                    file.length();

                    return "OK";
                }

                // Delete the temporary compressed file since the file size is higher than the
                // "filesize".
                tempCompressedFile.delete();
            } catch (Exception e) {
                switch(e.getMessage()){
                  case "100":
                    return "100";
                  case "101":
                    return "101";
                  case "102":
                    return "Error compressing JPEG image -  "+file.getAbsolutePath()+" - IMAGE QUALITY PERCENT INVALID";
                  case "103":
                    return "Error compressing JPEG image -  "+file.getAbsolutePath()+" - SAVE IMAGE SHOULD BE A VALID NON-EMPTY STRING";
                  default:
                    return "Error compressing JPEG image -  "+file.getAbsolutePath()+" - " + e.getMessage();
                }
            }
        }
    }

    // Scaling fallback in 19 steps from 95% down to 5%. Each pass scales the unchanged file into a
    // temp file, saving at quality 80 for JPEGs (the last entry of qualities) or 90 otherwise. The
    // first pass at or under the target replaces the file; the 5% pass is kept even if still too
    // large.
    int scale_ratio_percentages[] = { 95, 90, 85, 80, 75, 70, 65, 60, 55, 50, 45, 40, 35, 30, 25, 20, 15, 10, 5 };
    int scaled_image_quality = 90;
    if (img_mime.equals("image/jpeg")) {
        scaled_image_quality = qualities[3];
    }

    for (int scaleRatioPercentage : scale_ratio_percentages) {
        try {
            BasicImageEdit editor = new BasicImageEdit(file_abspath);
            editor.scale(scaleRatioPercentage);
            // Save to a temporary file, so that the next pass scales the image as it was, not this pass's one
            File tempScaledFile = new File(file_abspath + ".temp_scale");
            editor.save(tempScaledFile.getAbsolutePath(), scaled_image_quality);

            file = new File(file_abspath);
            // The last pass is kept even when it is still above the "filesize"
            if (tempScaledFile.length() <= filesize || scaleRatioPercentage == scale_ratio_percentages[scale_ratio_percentages.length - 1]) {
                tempScaledFile.renameTo(file);
                file.length();
                return "OK";
            }
            tempScaledFile.delete();
        } catch (Exception e) {
            switch(e.getMessage()){
              case "100":
                return "100";
              case "101":
                return "101";
              default:
                return "Error scale image -  "+file.getAbsolutePath()+" - " + e.getMessage();
            }
        }
    }

    return "OK";
  }

  /**
   * Asks for read and write external storage permissions; the activity's permission result
   * callback receives user_files_save_permission_request_code, 8127.
   */
  public static void request_external_read_write_permissions(Activity activity){
    ActivityCompat.requestPermissions(
        activity,
        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
        user_files_save_permission_request_code
    );
  }

  /**
   * Reacts to the permission outcome. If permission_req_show_rational_result is true, the
   * permission modal is hidden. Otherwise the modal is shown and its allow button is rewired: with
   * no_permission it opens this app's details page in system settings, where the user can grant
   * access; without it, it requests the permissions again. The listener is replaced on every call,
   * and permission_modal_global must have been built by init.
   */
  public static void on_external_read_write_permissions(boolean permission_req_show_rational_result, boolean no_permission, Activity activity){
    if(permission_req_show_rational_result){
      permission_modal_global.hide();
    }
    else{
      permission_modal_global.show();
      View permission_modal = app_compressor_view.getRootView().findViewById(R.id.modal_permission);
      if(no_permission){
        if(permission_modal != null){
          View permission_storage_allow_button = permission_modal.findViewWithTag("permission_storage_allow_button");
          if(permission_storage_allow_button != null){
            permission_storage_allow_button.setOnClickListener(new View.OnClickListener(){
              @Override
              public void onClick(View view) {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
              }
            });
          }
        }
      }
      else{
        if(permission_modal != null){
          View permission_storage_allow_button = permission_modal.findViewWithTag("permission_storage_allow_button");
          if(permission_storage_allow_button != null){
            permission_storage_allow_button.setOnClickListener(new View.OnClickListener(){
              @Override
              public void onClick(View view) {
                AppCompressor.request_external_read_write_permissions(activity);
              }
            });
          }
        }
      }
    }
  }
}
