// Stand-in for Facebook login's CallbackManager, a sign-in service not rebuilt here; the app only names the type.
package com.facebook;

public interface CallbackManager {
}
