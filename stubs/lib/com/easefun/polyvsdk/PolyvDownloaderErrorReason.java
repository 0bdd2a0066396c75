package com.easefun.polyvsdk;

/** Stand-in for the Polyv VOD SDK download error (com.easefun.polyvsdk.PolyvDownloaderErrorReason). */
public class PolyvDownloaderErrorReason {
    public enum ErrorType {
        VID_IS_EMPTY(1), DOWNLOAD_DIR_IS_NULL(2), WRITE_FILE_FAILED(3);

        private final int code;

        ErrorType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private final ErrorType type;

    public PolyvDownloaderErrorReason(ErrorType type) {
        this.type = type;
    }

    public ErrorType getType() {
        return type;
    }
}
