package com.zenvozo.ade.core;

/**
 * Outcome of an operation: either data or the exception that stopped it.
 */
public class Result<T> {
    private T data;
    private Exception exception;

    public Result(T data) {
        this.data = data;
    }

    public Result(Exception exception) {
        this.exception = exception;
    }

    public boolean isError() {
        return exception != null;
    }

    public T getData() {
        return data;
    }

    public Exception getException() {
        return exception;
    }

    /** The exception's message, null when there is no error. */
    public String getMessage() {
        return exception != null ? exception.getMessage() : null;
    }
}
