/*
 * Copies files from the app's assets into local storage, opens a zip stream positioned at its
 * first entry, and builds a timestamped path for a new PCM audio file. copyAssetsFilesInDir lists
 * an asset folder and passes each name to copyAssetsFile, which streams one asset into a file.
 */
package com.as.app.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetUtil {
  //复制assets文件到本地
  public static boolean copyAssetsFile(Context context, String assetFilePath, String extractedFile) throws IOException {
    // An empty target path returns false without touching the assets. An I/O failure throws after
    // both streams are closed.
    if (TextUtils.isEmpty(extractedFile)) {
      return false;
    }
    boolean success = false;

    AssetManager assetManager = context.getAssets();
    InputStream in = null;
    OutputStream out = null;

    try {
      in = assetManager.open(assetFilePath);

      in.available();
      out = new FileOutputStream(extractedFile);
      IOUtils.copy(in, out);

      success = true;
    } finally {
      IOUtils.closeQuietly(in);
      IOUtils.closeQuietly(out);
    }

    return success;
  }

  public static boolean copyAssetsFilesInDir(Context context, String fileDir, String extractDirectory) throws IOException {
    if (TextUtils.isEmpty(extractDirectory)) {
      return false;
    }

    AssetManager assetManager = context.getAssets();

    String[] files = assetManager.list(fileDir);

    // Each entry is copied to extractDirectory/name. The method returns true whenever the loop
    // ends, whatever each copy returned, and an IOException from one file ends the loop and
    // propagates.
    for (String fileName : files) {
      String extractFilePath = extractDirectory + File.separator + fileName;
      String assetFilePath = fileDir + File.separator + fileName;
      copyAssetsFile(context, assetFilePath, extractFilePath);
    }

    return true;
  }

  //读取zip资源，返回定位到第一个条目的流，没有条目时返回null
  public static ZipInputStream getFileFromZip(InputStream zipFileStream) throws IOException {
    ZipInputStream zis = new ZipInputStream(zipFileStream);

    ZipEntry ze = zis.getNextEntry();

    if (ze != null) {
      LogUtil.i("extracting file: %s", ze.getName());

      return zis;
    } else {
      return null;
    }
  }

  public static String createNewAudioFilePath(Context context) {
    // The path is the files dir plus the current time in milliseconds, followed by ".PCM". Two
    // calls in the same millisecond give the same path.
    String fileName = System.currentTimeMillis() + ".PCM";
    return context.getFilesDir() + File.separator + fileName;
  }
}
