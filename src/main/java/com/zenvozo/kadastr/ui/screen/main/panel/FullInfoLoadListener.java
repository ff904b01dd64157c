/*
 * Callback for the outcome of loading a feature's full info: the loaded result or a failure, each
 * with the onlyFromCache flag.
 */
package com.zenvozo.kadastr.ui.screen.main.panel;

import com.zenvozo.kadastr.core.main.entity.FeatureFullInfo;

public interface FullInfoLoadListener {
    void onFullInfoLoaded(FeatureFullInfo fullInfo, boolean onlyFromCache);
    void onFullInfoFailed(boolean onlyFromCache);
}
