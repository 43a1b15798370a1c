/* Small working replacement of xUtils for this project (no registry serves it). */
package com.lidroid.xutils.exception;

/** Thrown by DbUtils when a statement fails. */
public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
