// Stand-in for the Appodeal SDK, which no registry serves: told when initialisation has finished, with its errors (none in the stand-in).
package com.appodeal.ads.initializing;

import java.util.List;

public interface ApdInitializationCallback {
    void onInitializationFinished(List<ApdInitializationError> errors);
}
