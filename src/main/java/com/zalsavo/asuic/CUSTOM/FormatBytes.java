package com.zalsavo.asuic.CUSTOM;

public class FormatBytes {
    public static final String[] units={"B","KB","MB","GB","TB"};
    public static String format(String bytes,int decimal)throws Exception{
        //Throw if param bytes is null or empty
        if(bytes==null || bytes.isEmpty())throw new Exception("bytes param is empty");
        //Check if decimal param is valid (non-negative)
        if(decimal<0)throw new Exception("Invalid decimal param");

        // The input must be a whole number; any other text throws NumberFormatException. 1536 with
        // decimal 1 gives "1.5 KB", and values stay in TB beyond 1024 TB.
        double fBytes=Long.parseLong(bytes);
        int d_i = 0;
        while(fBytes >= 1024 && d_i < units.length-1){
            fBytes /= 1024;
            d_i++;
        }

        // Formats with the default locale, so the separator may be a comma.
        return String.format("%."+decimal+"f %s",fBytes,units[d_i]);
    }
}
