package com.lanrivio.googledriverest.modal;

import com.lanrivio.googledriverest.Helper.GDException;

import java.io.File;

/**
 * Stand-in for the upload answer of the com.lanrivio.googledriverest Drive REST client (outside
 * code that can't be had here), shaped like GDDownloadFileResponse beside it.
 */
public class GDUploadFileResponse {
    /**
     * Success delivers the file as stored on Drive; errors arrive as GDException.
     */
    public interface OnUploadFileCompleteListener {
        void onSuccess(File response);

        void onError(GDException error);
    }
}
