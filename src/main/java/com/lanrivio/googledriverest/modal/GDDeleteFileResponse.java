/*
 * Callback for a delete request's outcome: success carries no data, failure passes the Exception.
 */
package com.lanrivio.googledriverest.modal;

public class GDDeleteFileResponse {
    public interface OnDeleteFileListener {
        void onSucess();
        void onError(Exception e);
    }
}
