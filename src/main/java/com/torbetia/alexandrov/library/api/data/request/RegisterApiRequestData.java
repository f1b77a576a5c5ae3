/*
 * Request body for registration, where name and nick go out as first_name and username.
 */
package com.torbetia.alexandrov.library.api.data.request;

import com.google.gson.annotations.SerializedName;

public class RegisterApiRequestData {
    public String email;
    public String password;
    @SerializedName("first_name")
    public String name;
    @SerializedName("username")
    public String nick;
}
