/*
 * Request body for posting a comment. The ids go as user_id and book_id and the text as
 * value_comment, alongside user and book objects.
 */
package com.torbetia.alexandrov.library.api.data.request;

import com.google.gson.annotations.SerializedName;
import com.torbetia.alexandrov.library.api.model.Book;
import com.torbetia.alexandrov.library.api.model.User;

public class SetCommentApiRequestData {
    @SerializedName("user_id")
    public int userId;
    public User user;
    @SerializedName("book_id")
    public int bookId;
    public Book book;
    @SerializedName("value_comment")
    public String comment;
}
