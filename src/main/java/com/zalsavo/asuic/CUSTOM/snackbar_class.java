package com.zalsavo.asuic.CUSTOM;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;

public class snackbar_class {

    // -Text color
    // -Text bold
    // -Action text color
    // -Action text bold
    // -Action text name
    // -Background color
    public static HashMap<String,Object[]> themes=new HashMap<>();

    /**
     * Each row is the name plus the six fields, comma separated. Exactly seven parts are required,
     * so no field may contain a comma.
     */
    public static final String[] default_themes={
            "DEFAULT,#FFFFFF,false,#FFFFFF,true,OK,#595959"
    };

    private static void add_default_themes_to_hashmap(){
        rows:
        for (String row:default_themes){
            String[] parts=row.split(",");
            if(parts.length!=7)continue;
            //Skip the theme if any part is missing
            for (String part:parts){
                if(part=="" || part==null)continue rows;
            }
            String theme_name=parts[0];
            // Anything other than "true" (any case) parses as false.
            themes.put(theme_name,new Object[]{parts[1], Boolean.parseBoolean(parts[2]), parts[3], Boolean.parseBoolean(parts[4]),parts[5],parts[6]});
        }
    }

    /**
     * Add theme to the hashMap
     * @param name Name of the theme
     * @param text_color Text color in #HEX format
     * @param text_bold Bold text
     * @param action_text_color Action text color in #HEX format
     * @param action_text_bold Bold action text
     * @param action_text Action text
     * @param bg_color Background Color in #HEX format
     */
    public static void add_theme(String name, String text_color, boolean text_bold, String action_text_color,boolean action_text_bold,String action_text,String bg_color){
        //Add default themes if no theme is loaded yet
        if (themes.size() < 1) {
            // Defaults go in before the put, so a theme named DEFAULT passed here replaces the
            // built-in one.
            add_default_themes_to_hashmap();
        }
        themes.put(name,new Object[]{text_color,text_bold,action_text_color,action_text_bold,action_text,bg_color});
    }

    /**
     * Display snackbar
     * @param text Text of the snackbar
     * @param theme_name Theme name you want to use
     * @param duration Duration time of the snackbar (LENGTH_LONG, LENGTH_SHORT, LENGTH_INDEFINITE)
     * @param root Invoker View
     */
    public static void show(String text,String theme_name,String duration,View root){

        //Add default themes if no theme is loaded yet
        if(themes.size()<1){
            add_default_themes_to_hashmap();
        }

        //Check if root is not null
        if(root==null)return;

        // An unknown theme, a null or empty argument, or an unsupported duration makes the call
        // silently do nothing.
        if(text!=null && theme_name != null && !theme_name.isEmpty() && duration!=null && (duration.equals("LENGTH_LONG") || duration.equals("LENGTH_SHORT") || duration.equals("LENGTH_INDEFINITE")) && themes.get(theme_name)!=null){
            Object[] theme=themes.get(theme_name);
            String theme_text_color=theme[0].toString();
            boolean theme_text_bold=(boolean)theme[1];
            String theme_action_text_color=theme[2].toString();
            boolean theme_action_text_bold=(boolean)theme[3];
            String theme_action_text=theme[4].toString();
            String theme_bg_color=theme[5].toString();

            int duration_value;

            switch (duration){
                case "LENGTH_LONG":
                    duration_value=Snackbar.LENGTH_LONG;
                    break;
                case "LENGTH_SHORT":
                    duration_value=Snackbar.LENGTH_SHORT;
                    break;
                case "LENGTH_INDEFINITE":
                    duration_value=Snackbar.LENGTH_INDEFINITE;
                    break;
                // Unreachable after the check above, but it keeps duration_value definitely
                // assigned.
                default:
                    duration_value=Snackbar.LENGTH_LONG;
                    break;
            }


            Snackbar snackbar=Snackbar.make(root,text,duration_value);

            View contentView=snackbar.getView();

            // Colours are parsed only here, so a bad hex value in a theme throws at show time, not
            // when it is added.
            snackbar.setBackgroundTint(Color.parseColor(theme_bg_color));
            // R is Material's resource class, which supplies the snackbar_text and snackbar_action
            // ids.
            TextView snackTextView=contentView.findViewById(R.id.snackbar_text);
            snackTextView.setTextColor(Color.parseColor(theme_text_color));
            if(theme_text_bold){
                snackTextView.setTypeface(snackTextView.getTypeface(), Typeface.BOLD);
            }
            snackbar.setActionTextColor(Color.parseColor(theme_action_text_color));

            if(theme_action_text_bold){
                TextView snackbarActionTextView=contentView.findViewById(R.id.snackbar_action);
                snackbarActionTextView.setTypeface(Typeface.DEFAULT_BOLD);
            }

            // Every snackbar gets an action with the theme's text, and it only dismisses the bar.
            snackbar.setAction(theme_action_text, view -> {
                snackbar.dismiss();
            });

            snackbar.show();
        }
    }
}
