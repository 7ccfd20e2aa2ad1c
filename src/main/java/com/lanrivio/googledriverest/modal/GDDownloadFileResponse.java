/*
 * Callback for a download result: success delivers a java.io.File, while failure passes a
 * GDException rather than a plain Exception.
 */
package com.lanrivio.googledriverest.modal;

import com.lanrivio.googledriverest.Helper.GDException;

import java.io.File;

public class GDDownloadFileResponse {
    public interface OnDownloadFileCompleteListener {
        void onSuccess(File response);

        void onError(GDException error);
    }
}
