/*
 * Carries one rating record: its id, the nested user and book, and flat user and book ids.
 */
package com.torbetia.alexandrov.library.api.data.responce;

import com.google.gson.annotations.SerializedName;
import com.torbetia.alexandrov.library.api.ApiResponseData;
import com.torbetia.alexandrov.library.api.model.Book;
import com.torbetia.alexandrov.library.api.model.User;

public class SetRatingApiResponseData implements ApiResponseData {
    public int id;
    public User user;
    public Book book;
    /**
     * The JSON key is is_favorite, but the value is stored as an int, so the payload must send a
     * number here.
     */
    @SerializedName("is_favorite") public int rating;
    @SerializedName("user_id") public int userId;
    @SerializedName("book_id") public int bookId;
}
