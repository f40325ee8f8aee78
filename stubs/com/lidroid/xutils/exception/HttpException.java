// Stand-in for the outside xUtils library, written from this project's callers only.
package com.lidroid.xutils.exception;

/** The failure handed to RequestCallBack.onFailure. */
public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
