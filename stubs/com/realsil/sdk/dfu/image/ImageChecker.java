/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk, vendor AAR not served), as far as the
 * first commit's BluetoothDfuHelper and the dial push reach: checks that the image file is there, readable, not empty and has the expected suffix.
 */
package com.realsil.sdk.dfu.image;

import com.realsil.sdk.dfu.DfuConstants;
import com.realsil.sdk.dfu.DfuException;

import java.io.File;

public class ImageChecker {
    public static BinInfo check(ImageCheckParams params) throws DfuException {
        if (params.filePath == null) {
            throw new DfuException("no file", DfuConstants.ERROR_FILE_NOT_FOUND);
        }
        File file = new File(params.filePath);
        if (!file.isFile() || !file.canRead()) {
            throw new DfuException("file not found: " + params.filePath, DfuConstants.ERROR_FILE_NOT_FOUND);
        }
        if (file.length() == 0) {
            return null;
        }
        if (params.fileSuffix != null && !params.fileSuffix.isEmpty()
                && !file.getName().toLowerCase().endsWith("." + params.fileSuffix.toLowerCase())) {
            return null;
        }
        return new BinInfo(file.getAbsolutePath(), file.length());
    }
}
