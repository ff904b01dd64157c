// Stand-in for Play services' ApiException (not on Maven Central): the error of a failed sign-in.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
}
