/*
 * Static helpers over one private SharedPreferences file named from the package name followed by
 * the String class name, so every method reaches the same store. Writes go through apply, which
 * saves in the background, and each boolean result is always true.
 */
package com.zalsavo.asuic.CUSTOM;

import android.content.Context;
import android.content.SharedPreferences;

public class KeyValue {
    private static SharedPreferences getSharedPreferences(Context context)throws Exception{
        return context.getSharedPreferences(context.getPackageName()+".".getClass().getName(),Context.MODE_PRIVATE);
    }
    public static boolean set_key_value(Context context, String key, String value) throws Exception{
        SharedPreferences.Editor editor=getSharedPreferences(context).edit();
        editor.putString(key,value);
        editor.apply();
        return true;
    }

    public static String get(Context context,String key) throws Exception{
        // Returns null when the key was never set, was deleted or was flushed.
        return getSharedPreferences(context).getString(key,null);
    }

    public static boolean delete(Context context,String key)throws Exception{
        SharedPreferences.Editor editor=getSharedPreferences(context).edit();
        editor.remove(key);
        editor.apply();
        return true;
    }

    public static boolean flush(Context context)throws Exception{
        SharedPreferences.Editor editor=getSharedPreferences(context).edit();
        editor.clear();
        editor.apply();
        return true;
    }
}
