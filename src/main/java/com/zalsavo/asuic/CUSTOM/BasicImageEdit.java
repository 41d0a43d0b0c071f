/*
 * Holds one decoded JPEG or PNG bitmap and edits it in place. The constructor checks the file,
 * records its MIME type, decodes it and applies the EXIF orientation, so later edits see the
 * upright image. Each edit replaces imgBitmap with a new bitmap, edits chain in call order, and
 * save writes the current bitmap in the recorded format. Every edit and save does nothing while
 * the bitmap is null.
 */
package com.zalsavo.asuic.CUSTOM;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;

public class BasicImageEdit {
    /**
     * Set only by the constructor, to image/jpeg or image/png, and read by save to pick the
     * compression format.
     */
    private String img_mime_type;
    private Bitmap imgBitmap;

    /**
     * Reads only the header, because inJustDecodeBounds allocates no pixels; returns null when the
     * type cannot be read or on any exception.
     */
    public static String get_image_mime(String path){
        try{
            BitmapFactory.Options opt=new BitmapFactory.Options();
            opt.inJustDecodeBounds=true;
            BitmapFactory.decodeFile(path, opt);
            return opt.outMimeType;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Throws "100" when the path does not exist and "101" when the MIME type is missing or is not
     * JPEG or PNG, compared case-insensitively.
     */
    public BasicImageEdit(String sourceImgPath) throws Exception {

        //Check if file exist
        if(!new File(sourceImgPath).exists())throw new Exception("100");

        //Get Image mime
        String image_mime=get_image_mime(sourceImgPath);

        //Check if file is jpeg or png
        if(image_mime==null || (!image_mime.equalsIgnoreCase("image/jpeg") && !image_mime.equalsIgnoreCase("image/png")))throw new Exception("101");
        img_mime_type=image_mime;

        imgBitmap=BitmapFactory.decodeFile(sourceImgPath);

        ExifInterface exif=new ExifInterface(sourceImgPath);
        int get_orientation=exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // Rotating here, before any edit, makes crop coordinates refer to the image as shown:
        // ORIENTATION_ROTATE_90 turns a 4000x3000 bitmap into 3000x4000.
        imgBitmap=rotateBitmap(imgBitmap,get_orientation);
    }

    /**
     * Maps each EXIF orientation to a matrix; an unlisted value keeps the identity matrix.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int orientation){

        Matrix matrix=new Matrix();
        switch (orientation){
            case ExifInterface.ORIENTATION_NORMAL:
                //Do nothing
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1,1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
        }

        Bitmap result_bm=Bitmap.createBitmap(bitmap, 0,0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        // createBitmap can hand back the same object for an identity matrix, so the source is
        // recycled only when a new bitmap was made; otherwise the returned image itself would be
        // freed.
        if(bitmap!=result_bm)bitmap.recycle();

        return result_bm;
    }

    public void resize(int new_width,int new_height)throws Exception{
        if(imgBitmap!=null){
            // Only shrinking is allowed, and both sides must be strictly smaller: on 800x600,
            // 800x400 throws.
            if(new_width>=imgBitmap.getWidth() || new_height>=imgBitmap.getHeight())throw new Exception("Resize width or height exceed the original dimensions");
            imgBitmap=Bitmap.createScaledBitmap(imgBitmap, new_width, new_height,true);
        }
    }

    public void freecrop(int startX,int startY,int width,int height)throws Exception{

        if(imgBitmap!=null){
            if(width>imgBitmap.getWidth() || height>imgBitmap.getHeight())throw new Exception("Crop width or height exceed the original dimensions");
            // The region must end inside the bitmap: on 800x600, startX 500 with width 400 reaches
            // 900 and throws.
            if((startX+width)>imgBitmap.getWidth() || (startY+height)>imgBitmap.getHeight())throw new Exception("Crop X or Y should be less than x+width, y+height");
            Bitmap crop_bm=Bitmap.createBitmap(imgBitmap, startX, startY, width, height);
            imgBitmap.recycle();
            imgBitmap=crop_bm;
        }

    }

    public void crop(int width,int height,String position)throws Exception{

        if(imgBitmap!=null){
            if(width>imgBitmap.getWidth() || height>imgBitmap.getHeight())throw new Exception("Crop width or height exceed the original dimensions");
            Bitmap crop_bm;
            int X,Y;

            // Anchors align edges or halve the leftover space: CENTER cropping 400x400 from
            // 1000x600 gives X=300, Y=100, and integer division puts an odd leftover pixel on the
            // right or bottom side.
            if(position.equals("CENTER")) {
                X = (imgBitmap.getWidth() - width) / 2;
                Y = (imgBitmap.getHeight() - height) / 2;
            }else if(position.equals("TOP-LEFT")){
                X=0;
                Y=0;
            }else if(position.equals("TOP")){
                X=(imgBitmap.getWidth() - width) / 2;;
                Y=0;
            }else if(position.equals("TOP-RIGHT")){
                X=imgBitmap.getWidth()-width;
                Y=0;
            }else if(position.equals("CENTER-LEFT")){
                X=0;
                Y=(imgBitmap.getHeight()-height)/2;
            }else if(position.equals("CENTER-RIGHT")){
                X=imgBitmap.getWidth()-width;
                Y=(imgBitmap.getHeight()-height)/2;
            }else if(position.equals("BOTTOM")){
                X=(imgBitmap.getWidth() - width) / 2;
                Y=imgBitmap.getHeight()-height;
            }else if(position.equals("BOTTOM-LEFT")){
                X=0;
                Y=imgBitmap.getHeight()-height;
            }else if(position.equals("BOTTOM-RIGHT")){
                X=imgBitmap.getWidth()-width;;
                Y=imgBitmap.getHeight()-height;
            }else{
                // Matching is case-sensitive, so "center" also throws.
                throw new Exception("Crop position '"+position+"' is not supported");
            }

            crop_bm=Bitmap.createBitmap(imgBitmap, X, Y, width, height);
            imgBitmap.recycle();
            imgBitmap=crop_bm;
        }
    }

    public void scale(float scale_percent){
        if(imgBitmap!=null){
            // Takes a percentage: 50 becomes 0.5 and halves each side.
            scale_percent=scale_percent/100;
            Matrix matrix=new Matrix();
            matrix.postScale(scale_percent,scale_percent);
            imgBitmap=Bitmap.createBitmap(imgBitmap, 0,0,imgBitmap.getWidth(), imgBitmap.getHeight(), matrix, true);
        }
    }

    public void flip(String direction)throws Exception{
        if(imgBitmap!=null) {
            Matrix matrix = new Matrix();
            if (direction.equals("HORIZONTAL")) {
                matrix.preScale(-1, 1);
            } else if (direction.equals("VERTICAL")) {
                matrix.preScale(1, -1);
            } else {
                throw new Exception("Flip type '" + direction + "' is not supported");
            }
            imgBitmap = Bitmap.createBitmap(imgBitmap, 0, 0, imgBitmap.getWidth(), imgBitmap.getHeight(), matrix, true);
        }
    }

    public void rotate(int degree){
        if(imgBitmap!=null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // createBitmap sizes the output to the turned bounds, so 90 swaps width and height and
            // 45 gives a larger bitmap.
            imgBitmap = Bitmap.createBitmap(imgBitmap, 0, 0, imgBitmap.getWidth(), imgBitmap.getHeight(), matrix, true);
        }
    }

    public Bitmap getBitmap(){
        // Returns the held bitmap itself; a later crop or freecrop recycles it.
        return imgBitmap;
    }

    /**
     * PNG is lossless, so quality only affects JPEG output.
     */
    public void save(String save_path,int quality)throws Exception{
        if(imgBitmap!=null){
            File file=new File(save_path);
            FileOutputStream fos=new FileOutputStream(file);
            switch (img_mime_type){
                case "image/jpeg":
                    imgBitmap.compress(Bitmap.CompressFormat.JPEG, quality,fos);
                    break;
                case "image/png":
                    imgBitmap.compress(Bitmap.CompressFormat.PNG, quality,fos);
                    break;
            }
            fos.close();
        }
    }
}
