package com.as.app.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.as.app.AsApp;
import com.as.app.R;
import com.as.app.rxandroid.RxLocalBroadReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * App-wide helpers: the local home page and its downloadable resources, the app's version and
 * channel, the login-status broadcast, the UI thread, and Uri-to-path resolution.
 * <p>
 * The page resources ship in the assets under {@link #HTML_ASSET_DIR}. A downloaded resource zip
 * holds the same files at its root; once unpacked into files/{@link #HTML_ASSET_DIR} it replaces
 * the shipped pages.
 */
public class AppUtils {

    /** Folder of the page resources, both in the assets and in the app's files dir. */
    private static final String HTML_ASSET_DIR = "html";
    /** The home page inside that folder. */
    private static final String HTML_INDEX = "index.html";
    /** Written beside the unpacked pages: the resource version (zyvsn) they came with. */
    private static final String RESOURCE_VSN_FILE = ".zyvsn";
    /** Resource version reported while only the shipped pages are present. */
    private static final String NO_DOWNLOADED_RESOURCE_VSN = "0";

    /**
     * Path of the home page, to be wrapped as a file:// URL: the downloaded copy when one has
     * been unpacked, else the copy in the assets ("/android_asset/html/index.html").
     */
    public static String getCacheHtml() {
        File index = new File(getHtmlDir(), HTML_INDEX);
        if (index.isFile()) {
            return index.getAbsolutePath();
        }
        return "/android_asset/" + HTML_ASSET_DIR + "/" + HTML_INDEX;
    }

    /** The distribution channel sent with the version check (string setting app_channel). */
    public static String getChannel() {
        return AsApp.getInstance().getString(R.string.app_channel);
    }

    public static String getVersionName() {
        return UpdateUtils.getVersionName();
    }

    /** Version (zyvsn) of the unpacked page resources, or "0" while the shipped ones are used. */
    public static String getDownloadResourceVsn() {
        File vsnFile = new File(getHtmlDir(), RESOURCE_VSN_FILE);
        if (new File(getHtmlDir(), HTML_INDEX).isFile() && vsnFile.isFile()) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(vsnFile);
                String vsn = new String(IOUtils.toByteArray(in), "UTF-8").trim();
                if (!TextUtils.isEmpty(vsn)) {
                    return vsn;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(in);
            }
        }
        return NO_DOWNLOADED_RESOURCE_VSN;
    }

    /**
     * Folder for the resource zip of one version, e.g. cache/download/12; created if missing.
     * {@link #updateCacheFile(File)} takes the version from this folder's name.
     */
    public static String getDownloadCacheDir(String zyvsn) {
        File dir = new File(AsApp.getInstance().getCacheDir(), "download" + File.separator + zyvsn);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Unpacks a downloaded resource zip so that it replaces the current pages. The zip is unpacked
     * into a fresh folder first, and only a complete unpack replaces the pages, so a broken zip
     * leaves them as they were. Works on the io scheduler and emits true (replaced) or false on
     * the main thread. The zip is deleted afterwards either way.
     */
    public static Observable<Boolean> updateCacheFile(final File zipFile) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                File filesDir = AsApp.getInstance().getFilesDir();
                File tmpDir = new File(filesDir, HTML_ASSET_DIR + "_tmp");
                File htmlDir = getHtmlDir();
                File oldDir = new File(filesDir, HTML_ASSET_DIR + "_old");
                try {
                    deleteRecursively(tmpDir);
                    unzip(zipFile, tmpDir);
                    if (!new File(tmpDir, HTML_INDEX).isFile()) {
                        throw new IOException("no " + HTML_INDEX + " at the root of " + zipFile);
                    }
                    File parent = zipFile.getParentFile();
                    writeText(new File(tmpDir, RESOURCE_VSN_FILE), parent == null ? "" : parent.getName());

                    deleteRecursively(oldDir);
                    if (htmlDir.exists() && !htmlDir.renameTo(oldDir)) {
                        throw new IOException("cannot move " + htmlDir);
                    }
                    if (!tmpDir.renameTo(htmlDir)) {
                        oldDir.renameTo(htmlDir);
                        throw new IOException("cannot move " + tmpDir);
                    }
                    deleteRecursively(oldDir);
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    deleteRecursively(tmpDir);
                    return false;
                } finally {
                    zipFile.delete();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Emits each ACTION_LOGIN_USER_CHANGED local broadcast while subscribed. */
    public static Observable<RxLocalBroadReceiver.IntentWithContext> getLoginStatusBroadcast() {
        return RxLocalBroadReceiver.fromBroadcast(AsApp.getInstance(),
                new IntentFilter("ACTION_LOGIN_USER_CHANGED"));
    }

    /** Runs at once when called on the main thread, else posts to it. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * A local file path for a Uri: file:// Uris directly; documents of the external-storage,
     * downloads and media providers and other content Uris through their _data column; content
     * that has no such column is copied into the cache folder and that copy's path returned.
     * Null when the Uri cannot be read.
     */
    @SuppressLint("NewApi")
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            return null;
        }

        String path = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String authority = uri.getAuthority();
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(authority)) {
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    path = Environment.getExternalStorageDirectory() + File.separator + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                if (docId.startsWith("raw:")) {
                    path = docId.substring("raw:".length());
                } else {
                    try {
                        Uri contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                        path = getDataColumn(context, contentUri, null, null);
                    } catch (NumberFormatException e) {
                        path = null;
                    }
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = docId.split(":");
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri != null && split.length > 1) {
                    path = getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                }
            }
        } else {
            path = getDataColumn(context, uri, null, null);
        }

        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // the provider has no _data column or refuses the query
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** Copies readable content into cache/picked/ under its display name. */
    private static String copyToCache(Context context, Uri uri) {
        String name = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    name = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // no display name: a generated one is used
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        // only the last part of the name, so the copy stays inside the folder
        name = TextUtils.isEmpty(name) ? "picked" : new File(name).getName();
        if (TextUtils.isEmpty(name) || "..".equals(name)) {
            name = "picked";
        }

        File dir = new File(context.getCacheDir(), "picked" + File.separator + System.currentTimeMillis());
        dir.mkdirs();
        File target = new File(dir, name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(target);
            IOUtils.copy(in, out);
            return target.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            target.delete();
            return null;
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }

    private static File getHtmlDir() {
        return new File(AsApp.getInstance().getFilesDir(), HTML_ASSET_DIR);
    }

    /** Unpacks every entry under dir; an entry whose path leads outside dir fails the unpack. */
    private static void unzip(File zipFile, File dir) throws IOException {
        String dirPath = dir.getCanonicalPath() + File.separator;
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                if (!target.getCanonicalPath().startsWith(dirPath)) {
                    throw new IOException("zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!target.isDirectory() && !target.mkdirs()) {
                        throw new IOException("cannot create " + target);
                    }
                } else {
                    File parent = target.getParentFile();
                    if (!parent.isDirectory() && !parent.mkdirs()) {
                        throw new IOException("cannot create " + parent);
                    }
                    OutputStream out = new FileOutputStream(target);
                    try {
                        IOUtils.copy(zis, out);
                    } finally {
                        IOUtils.closeQuietly(out);
                    }
                }
                zis.closeEntry();
            }
        } finally {
            IOUtils.closeQuietly(zis);
        }
    }

    private static void writeText(File file, String text) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
