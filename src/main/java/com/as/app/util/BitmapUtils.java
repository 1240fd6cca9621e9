/*
 * Converts between Bitmap and Base64 text: encoding compresses the bitmap to JPEG bytes and
 * Base64-encodes them, and decoding reverses the two steps.
 */
package com.as.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * 图片转base64
     */
    public static String bitmapToBase64(Bitmap bitmap){
        String result = null;
        ByteArrayOutputStream baos = null;
        try{
            if(bitmap != null){
                baos = new ByteArrayOutputStream();
                // Quality 100 keeps JPEG loss lowest, but JPEG has no alpha channel, so
                // transparency does not survive a round trip.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                // DEFAULT inserts line breaks in the output, and base64ToBitmap decodes with the
                // same flag, which accepts them.
                result = Base64.encodeToString(bitmapBytes,Base64.DEFAULT);
            }
        }catch (IOException e){
            e.printStackTrace();
        }finally{
            try{
                if(baos != null){
                    baos.flush();
                    baos.close();
                }
            }catch(IOException e){
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * base64转图片
     */
    public static Bitmap base64ToBitmap(String base64String){
        // Malformed Base64 makes decode throw IllegalArgumentException, and bytes that are not an
        // image make decodeByteArray return null.
        byte[] imageBytes = Base64.decode(base64String,Base64.DEFAULT);
        return  BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
    }
}
