/* Stand-in for xUtils 2, which no registry here serves: a failed DbUtils call. */
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    public DbException(Throwable cause) {
        super(cause);
    }
}
