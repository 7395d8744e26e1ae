// Stand-in for xUtils 2 (com.lidroid.xutils): the checked error of HttpUtils (neither an IOException nor unchecked).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
