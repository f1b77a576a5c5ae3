/*
 * Carries one comment record: its id, the nested user and book, the text read from value_comment,
 * and flat user and book ids.
 */
package com.torbetia.alexandrov.library.api.data.responce;

import com.google.gson.annotations.SerializedName;
import com.torbetia.alexandrov.library.api.ApiResponseData;
import com.torbetia.alexandrov.library.api.model.Book;
import com.torbetia.alexandrov.library.api.model.User;

public class SetCommentApiResponseData implements ApiResponseData {
    public int id;
    public User user;
    public Book book;
    @SerializedName("value_comment") public String comment;
    /**
     * Read from user_id separately from the nested user object, so both are filled only if the
     * JSON sends both.
     */
    @SerializedName("user_id") public int userId;
    @SerializedName("book_id") public int bookId;
}
