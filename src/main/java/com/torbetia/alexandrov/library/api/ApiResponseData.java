/*
 * Marker type bounding the response types an ApiCall may hold.
 */
package com.torbetia.alexandrov.library.api;

public interface ApiResponseData {
}
