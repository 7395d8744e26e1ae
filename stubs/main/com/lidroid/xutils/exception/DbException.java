// Stand-in for xUtils 2 (com.lidroid.xutils): the checked error of DbUtils.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    public DbException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
