/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk, vendor AAR not served), as far as the
 * first commit's BluetoothDfuHelper and the dial push reach: an upgrade or image check failure.
 */
package com.realsil.sdk.dfu;

public class DfuException extends Exception {
    private final int errType;
    private final int errCode;

    public DfuException(String message, int errCode) {
        this(message, DfuConstants.ERROR_TYPE, errCode);
    }

    public DfuException(String message, int errType, int errCode) {
        super(message);
        this.errType = errType;
        this.errCode = errCode;
    }

    public int getErrType() {
        return errType;
    }

    public int getErrCode() {
        return errCode;
    }

    public int getErrorNumber() {
        return errCode;
    }
}
