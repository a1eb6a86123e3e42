package com.zenvidor.hongyan.android.utils.http;

/**
 * A failed request: the server's error code and message, or -1 when no answer could be read.
 */
public class ApiError extends Exception {

    private final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
