/*
 * One comment entry, used as an element of the comment list results, with nested user and book
 * plus flat ids.
 */
package com.torbetia.alexandrov.library.api.model;

import com.google.gson.annotations.SerializedName;

public class Comments {

    public int id;

    public User user;

    public Book book;

    @SerializedName("value_comment") public String comment;

    @SerializedName("user_id") public int userId;

    @SerializedName("book_id") public int bookId;

}
