/*
 * Holds a list of Rating results, along with a count and the next and previous strings.
 */
package com.torbetia.alexandrov.library.api.data.responce;

import com.torbetia.alexandrov.library.api.ApiResponseData;
import com.torbetia.alexandrov.library.api.model.Rating;

import java.util.List;

public class RatingListApiResponseData implements ApiResponseData {
    int count;
    String next;
    String previous;
    List<Rating> results;
}
