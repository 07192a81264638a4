/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk, vendor AAR not served), as far as the
 * first commit's BluetoothDfuHelper and the dial push reach: what ImageChecker looks at.
 */
package com.realsil.sdk.dfu.image;

import android.content.Context;

import com.realsil.sdk.dfu.model.OtaDeviceInfo;

public class ImageCheckParams {
    final String filePath;
    final String fileSuffix;

    private ImageCheckParams(Builder b) {
        filePath = b.filePath;
        fileSuffix = b.fileSuffix;
    }

    public static class Builder {
        private String filePath;
        private String fileSuffix;

        public Builder setContext(Context context) {
            return this;
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder setFileLocation(int location) {
            return this;
        }

        public Builder setFileSuffix(String suffix) {
            this.fileSuffix = suffix;
            return this;
        }

        public Builder setFileIndicator(int indicator) {
            return this;
        }

        public Builder setIcCheckEnabled(boolean enabled) {
            return this;
        }

        public Builder setVersionCheckEnabled(boolean enabled) {
            return this;
        }

        public Builder setOtaDeviceInfo(OtaDeviceInfo info) {
            return this;
        }

        public ImageCheckParams build() {
            return new ImageCheckParams(this);
        }
    }
}
