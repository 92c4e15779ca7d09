/*
 * Stores strings and bitmaps on the device through the application context from QuinielaApp.
 * Strings go to the app's private files under the given name and are read back as one string.
 * Bitmaps go to the cache directory as PNG, under the Data.MD5 of their key, and BitmapFactory
 * decodes them back. Each method returns false or null when no context is available.
 */
package com.fendanex.quiniela.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.fendanex.quiniela.QuinielaApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class Cache {

    private static final String TAG = "Cache";

    /**
     * Writes data with the platform default charset, replacing any file of that name. A failed
     * write is only logged; the result is false only when there is no context.
     */
    public static boolean addToCache(String name, String data) {
        Context context = QuinielaApp.getAppContext();
        if (context == null) return false;

        try {
            FileOutputStream outputStream = context.openFileOutput(name, Context.MODE_PRIVATE);
            outputStream.write(data.getBytes());
            outputStream.close();
            Log.d(TAG, "[CACHE] File write to cache: " + name);
        } catch (IOException io) {
            Log.e(TAG, "[CACHE] File write failed: " + io.toString());
        }
        return true;
    }

    /**
     * Returns null when there is no context, or when the file cannot be opened or read, e.g. when
     * it was never written.
     */
    public static String getFromCache(String name) {
        Context context = QuinielaApp.getAppContext();
        if (context == null) return null;

        try (FileInputStream inputStream = context.openFileInput(name)) {

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // readLine drops line terminators, so text written as "a\nb" comes back as "ab".
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }
                Log.d(TAG, "[CACHE] File read from cache: " + name);
                return stringBuilder.toString();
            }
        } catch (IOException io) {
            Log.e(TAG, "[CACHE] File read failed: " + io.toString());
            return null;
        }
        return null;
    }

    /**
     * Returns false for a null bitmap, a missing context or a failed write, and true only after
     * the PNG has been written.
     */
    public static boolean addToCache(String key, Bitmap bitmap) {
        Context context = QuinielaApp.getAppContext();
        if (context == null) return false;
        if (bitmap == null) return false;

        String etag = Data.MD5(key);
        File file = new File(context.getCacheDir(), etag);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
            Log.d(TAG, "[CACHE] File write to cache: " + etag);
            return true;
        } catch (IOException io) {
            Log.e(TAG, "[CACHE] File write failed: " + io.toString());
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Returns null when the file is missing, cannot be decoded, or decoding runs out of memory.
     * The OutOfMemoryError is caught, so a large image does not crash the caller.
     */
    public static Bitmap getBitmapFromCache(String key) {
        Bitmap bitmap = null;
        Context context = QuinielaApp.getAppContext();
        if (context == null) return null;
        String etag = Data.MD5(key);
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            File file = new File(context.getCacheDir(), etag);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                if (bitmap == null) {
                    Log.d(TAG, "[CACHE] Bitmap cannot be read from cache: " + etag);
                } else {
                    Log.d(TAG, "[CACHE] Bitmap read from cache: " + etag);
                }
            } else {
                Log.d(TAG, "[CACHE] Bitmap not found in cache: " + etag);
            }
        } catch (OutOfMemoryError exc) {
            Log.d(TAG, "[CACHE] Out of memory: " + exc);
        }
        return bitmap;
    }

}
