package com.zenvozo.web_utils.exception;

/**
 * Thrown when there is no network connection.
 */
public class ConnectionException extends Exception {
}
