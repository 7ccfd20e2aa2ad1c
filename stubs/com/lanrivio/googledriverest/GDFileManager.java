package com.lanrivio.googledriverest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanrivio.googledriverest.Helper.GDException;
import com.lanrivio.googledriverest.modal.GDDeleteFileResponse;
import com.lanrivio.googledriverest.modal.GDDownloadFileResponse;
import com.lanrivio.googledriverest.modal.GDUploadFileResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the com.lanrivio.googledriverest Drive REST client (outside code, and a Drive
 * server that can't be had here). The folder "drive" in the app's own files plays the signed-in
 * Drive account: files are uploaded to it, downloaded from it into the cache folder and deleted
 * from it by name. Every answer reaches its listener on a later turn of the main looper, as the
 * real client's network answers do.
 */
public class GDFileManager {
    private final File driveFolder;
    private final File downloadFolder;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public GDFileManager(Context context) {
        driveFolder = new File(context.getFilesDir(), "drive");
        downloadFolder = context.getCacheDir();
    }

    /**
     * Stores a copy of file on Drive under fileName, replacing one of the same name.
     */
    public void uploadFile(File file, String fileName, final GDUploadFileResponse.OnUploadFileCompleteListener listener) {
        final File driveFile = new File(driveFolder, fileName);
        driveFolder.mkdirs();
        final String message = copy(file, driveFile);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (message == null) {
                    listener.onSuccess(driveFile);
                } else {
                    listener.onError(new GDException(message));
                }
            }
        });
    }

    /**
     * Copies the Drive file fileName into the cache folder; a missing file is an error.
     */
    public void downloadFile(String fileName, final GDDownloadFileResponse.OnDownloadFileCompleteListener listener) {
        File driveFile = new File(driveFolder, fileName);
        final File localFile = new File(downloadFolder, fileName);
        final String message = driveFile.exists() ? copy(driveFile, localFile)
                : "No file named " + fileName + " on Drive";
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (message == null) {
                    listener.onSuccess(localFile);
                } else {
                    listener.onError(new GDException(message));
                }
            }
        });
    }

    /**
     * Deletes the Drive file fileName. When there is none, there is nothing to delete and that
     * counts as done.
     */
    public void deleteFile(String fileName, final GDDeleteFileResponse.OnDeleteFileListener listener) {
        File driveFile = new File(driveFolder, fileName);
        final boolean deleted = !driveFile.exists() || driveFile.delete();
        final String message = "Could not delete " + fileName + " on Drive";
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (deleted) {
                    listener.onSucess();
                } else {
                    listener.onError(new Exception(message));
                }
            }
        });
    }

    /**
     * Copies from into to; returns null when done, otherwise what went wrong.
     */
    private static String copy(File from, File to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return null;
        } catch (IOException e) {
            return e.getMessage();
        }
    }
}
