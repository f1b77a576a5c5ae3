/*
 * Holds a list of Comments results, along with a count and the next and previous strings.
 */
package com.torbetia.alexandrov.library.api.data.responce;

import com.torbetia.alexandrov.library.api.ApiResponseData;
import com.torbetia.alexandrov.library.api.model.Comments;

import java.util.List;

public class CommentListApiResponseData implements ApiResponseData {
    int count;
    String next;
    String previous;
    List<Comments> results;
}
