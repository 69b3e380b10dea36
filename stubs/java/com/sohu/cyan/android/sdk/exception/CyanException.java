// Stand-in for the Cyan comment SDK (an outside service, not rebuilt): its error, with the message read.
package com.sohu.cyan.android.sdk.exception;

public class CyanException extends Exception {
    public String error_msg;

    public CyanException(String errorMsg) {
        super(errorMsg);
        this.error_msg = errorMsg;
    }
}
