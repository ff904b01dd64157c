// Stand-in for Facebook's CallbackManager (not on Maven Central); the app only names the type.
package com.facebook;

public interface CallbackManager {
}
