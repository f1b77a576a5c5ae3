/*
 * One rating entry, used as an element of the rating list results; the JSON is_favorite number is
 * read into rating.
 */
package com.torbetia.alexandrov.library.api.model;

import com.google.gson.annotations.SerializedName;

public class Rating {

    public int id;

    public User user;

    public Book book;

    @SerializedName("is_favorite") public int rating;

    @SerializedName("user_id") public int userId;

    @SerializedName("book_id") public int bookId;

}
