package com.obbebex.android.hermione.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 파일관련 비즈니스로직 Class
 */
public class FileUtils {
    /**
     * 고유 ID 생성
     * @return 고유 ID
     */
    public static String generateUniqueID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Check directory and create if needed
     * @param path         - 패스
     * @return boolean     - 폴더 생성성공여부
     */
    public static boolean createDirIfNotExists(String path) {
        // Also true when the path already exists, whether it is a directory or a file.
        boolean ret = true;

        File file = new File(path);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.e("Hermione :: ", "Problem creating frames folder");
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Save byte array to file
     * @param directoryPath - directory path
     * @param filename      - file path
     * @param data          - data byte array
     * @throws IOException
     */
    public static void saveBytes(String directoryPath, String filename, byte[] data) throws IOException {
        // Everything is stored under the "Sonon300c" folder of external storage. directoryPath is
        // appended as is, so it needs a leading "/", e.g. "/frames" gives ".../Sonon300c/frames".
        String path = Environment.getExternalStorageDirectory().toString() + "/Sonon300c";
        createDirIfNotExists(path);
        path += directoryPath;
        createDirIfNotExists(path);
        path = path + "/" + filename;
        File file = new File(path);
        file.createNewFile();
        // Opening the stream truncates any existing file, so an old file of the same name is
        // overwritten.
        FileOutputStream output = new FileOutputStream(file);
        try {
            output.write(data);
            output.flush();
        } finally {
            output.close();
        }
    }

    /**
     * Save bitmap to file
     * @param path      - path
     * @param filename  - file name
     * @param bitmap    - bitmap Image
     * @return          - resource path
     * @throws IOException
     */
    public static String saveBitmapAsJpeg(String path, String filename, android.graphics.Bitmap bitmap) throws IOException {
        String dirPath = Environment.getExternalStorageDirectory().toString() + "/Sonon300c";
        createDirIfNotExists(dirPath);
        dirPath += path;
        createDirIfNotExists(dirPath);
        dirPath = dirPath + "/" + filename;
        File file = new File(dirPath);
        file.createNewFile();
        FileOutputStream output = new FileOutputStream(file);
        try {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 90, output);
            // The bitmap is recycled here, so callers must not use it after this call.
            bitmap.recycle();
            output.flush();
        } finally {
            output.close();
        }

        // Returns the full file path, not a content Uri.
        return dirPath;
    }

    /**
     * Reads all files from given path
     * @param path - path where files exists
     * @return String[] - array of filenames if files found
     * <p/>
     * null if no files found
     */
    public static String[] loadAllFilesFromPath(String path) {
        String dirpath = Environment.getExternalStorageDirectory().toString() + "/Sonon300c" + path;
        File dir = new File(dirpath);
        // list() gives null when the folder is missing or unreadable, and an empty array when it
        // holds no files.
        String[] files = dir.list();
        return files;
    }

    /**
     * 컨텐츠Uri 생성
     * @param context       - 컨텍스트
     * @param imageFile     - 이미지 File
     * @return              - 컨텐츠 Uri
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();

        // Looks for an existing MediaStore row whose DATA column holds this exact absolute path.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);

        Uri baseUri = Uri.parse("content://media/external/images/media");

        if (cursor != null && cursor.moveToFirst()) {
            int id;
            try {
                id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
            } finally {
                cursor.close();
            }

            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // If no row is found, a new one is inserted only when the file exists; otherwise the
            // result is null.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);

                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }
}
