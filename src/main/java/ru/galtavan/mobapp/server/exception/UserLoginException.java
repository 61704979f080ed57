/*
 * A checked exception whose four constructors forward an optional message and cause unchanged to
 * Exception, so callers must catch or declare it.
 */
package ru.galtavan.mobapp.server.exception;

public class UserLoginException extends Exception {

    public UserLoginException() {
        super();
    }

    public UserLoginException(String detailMessage) {
        super(detailMessage);
    }

    public UserLoginException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UserLoginException(Throwable throwable) {
        super(throwable);
    }
}
