/*
 * A FileProvider subclass that adds nothing beyond a default constructor.
 */
package com.torbetia.alexandrov.library.provider;

import androidx.core.content.FileProvider;

public class RestoreAppFileProvider extends FileProvider {

    public RestoreAppFileProvider() {
        super();
    }
}
