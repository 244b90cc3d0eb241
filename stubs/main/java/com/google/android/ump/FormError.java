// Stand-in for the User Messaging Platform's FormError.
package com.google.android.ump;

public class FormError {

    private final int error_code;
    private final String message;

    public FormError(int errorCode, String message) {
        error_code = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return error_code;
    }

    public String getMessage() {
        return message;
    }
}
