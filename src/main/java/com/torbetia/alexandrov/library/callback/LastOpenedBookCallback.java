/*
 * One-method callback that asks its implementer to open the last book.
 */
package com.torbetia.alexandrov.library.callback;

public interface LastOpenedBookCallback {
    void openLastBook();
}
