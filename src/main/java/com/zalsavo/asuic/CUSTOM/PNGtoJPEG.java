package com.zalsavo.asuic.CUSTOM;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;

public class PNGtoJPEG {

    public static boolean is_png(String path){
        try{
            BitmapFactory.Options opt=new BitmapFactory.Options();
            opt.inJustDecodeBounds=true;
            BitmapFactory.decodeFile(path, opt);
            return opt.outMimeType != null && opt.outMimeType.equalsIgnoreCase("image/png");
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Returns "OK" or an error message. "OK" is also returned when the PNG fails to decode and
     * nothing is written.
     */
    public static String convert(String png_path, String save_path, String background_color){

        //Check if png file exist
        File file=new File(png_path);
        if(!file.exists())return "PNG file not exist";

        //Check if png file is valid
        if(!is_png(png_path))return "PNG filepath is not an valid png image file";

        //Get PNG as bitmap
        Bitmap png_bitmap=BitmapFactory.decodeFile(png_path);

        //If png bitmap is loaded
        if(png_bitmap!=null){

            //Get Color Integer
            int bg_color=Color.parseColor(background_color);

            //Create result bitmap
            Bitmap result_bitmap=Bitmap.createBitmap(png_bitmap.getWidth(), png_bitmap.getHeight(), Bitmap.Config.ARGB_8888);

            //Create Canvas For Drawing
            Canvas canvas=new Canvas(result_bitmap);

            //Set Background Color
            canvas.drawColor(bg_color);

            //Draw PNG into the Canvas
            canvas.drawBitmap(png_bitmap,new Rect(0,0,png_bitmap.getWidth(), png_bitmap.getHeight()),new Rect(0,0,result_bitmap.getWidth(), result_bitmap.getHeight()),new Paint());

            //Save bitmap as jpeg
            try{
                FileOutputStream fos=new FileOutputStream(save_path);
                result_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            }catch (Exception e){
                // The exception message may be null.
                return e.getMessage();
            }
        }
        return "OK";
    }
}
