/*
 * Request body for setting a rating. The ids go as user_id and book_id, and the rating number is
 * sent as is_favorite.
 */
package com.torbetia.alexandrov.library.api.data.request;

import com.google.gson.annotations.SerializedName;
import com.torbetia.alexandrov.library.api.model.Book;
import com.torbetia.alexandrov.library.api.model.User;

public class SetRatingApiRequestData {
    @SerializedName("user_id")
    public int userId;
    public User user;
    @SerializedName("book_id")
    public int bookId;
    public Book book;
    @SerializedName("is_favorite")
    public int rating;
}
