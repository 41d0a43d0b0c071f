package com.zalsavo.asuic.CUSTOM;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Re-encodes one JPEG to a separate path at a quality from 1 to 100 (default 80).
 */
public class CompressJPEG {
    public static final int IMG_QUALITY_PERCENT_MAX=100;
    public static final int IMG_QUALITY_PERCENT_MIN=1;
    private String sourceImgPath,saveImgPath;
    private FileInputStream fis;
    private int imgQualityPercent=80;

    public static boolean is_jpeg(String path){
        try{
            BitmapFactory.Options opt=new BitmapFactory.Options();
            opt.inJustDecodeBounds=true;
            BitmapFactory.decodeFile(path, opt);
            return opt.outMimeType != null && opt.outMimeType.equalsIgnoreCase("image/jpeg");
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Throws "100" when the file is missing and "101" when its header is not JPEG.
     */
    public CompressJPEG(String sourceImgPath) throws Exception {

        //Check if file exist
        if(!new File(sourceImgPath).exists())throw new Exception("100");

        //Check if file is jpeg
        if(!is_jpeg(sourceImgPath))throw new Exception("101");
        this.sourceImgPath=sourceImgPath;
    }

    /**
     * Set path to save compressed JPEG
     * @param saveImgPath Path to be save
     */
    public void setSaveImgPath(String saveImgPath) {
        this.saveImgPath = saveImgPath;
    }

    /**
     * Set compression percentage
     * @param imgQualityPercent Percentage of compression (DEFAULT=80)
     */
    public void setImgQualityPercent(int imgQualityPercent) throws Exception {

        //Check if percent is between 1 to 100
        if(imgQualityPercent<IMG_QUALITY_PERCENT_MIN || imgQualityPercent>IMG_QUALITY_PERCENT_MAX)throw new Exception("102");

        this.imgQualityPercent = imgQualityPercent;
    }

    /**
     * Compress the source file and save the result JPEG at specified location
     */
    public void press() throws Exception {

        //Check if percent is between 1 to 100
        if(imgQualityPercent<IMG_QUALITY_PERCENT_MIN || imgQualityPercent>IMG_QUALITY_PERCENT_MAX)throw new Exception("102");

        // "103" means no save path was set.
        if(saveImgPath==null || saveImgPath.isEmpty())throw new Exception("103");

        //Compress
        File source_file=new File(sourceImgPath);
        File save_file=new File(saveImgPath);
        InputStream ips=new FileInputStream(source_file);
        OutputStream ops=new FileOutputStream(save_file);
        // The whole source image is decoded into memory before it is re-encoded.
        BitmapFactory.decodeStream(ips).compress(Bitmap.CompressFormat.JPEG,imgQualityPercent,ops);
        ips.close();
        ops.close();
    }
}
