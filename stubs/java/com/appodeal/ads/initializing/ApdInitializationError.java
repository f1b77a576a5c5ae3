// Stand-in for the Appodeal SDK, which no registry serves: an initialisation error; the stand-in's initialisation has none.
package com.appodeal.ads.initializing;

public class ApdInitializationError {
    private ApdInitializationError() {
    }
}
