/*
 * User profile record; Gson reads the username, first_name and avatar_url keys into nick, name and
 * avatarUrl.
 */
package com.torbetia.alexandrov.library.api.model;

import com.google.gson.annotations.SerializedName;

public class User {

    public int id;

    @SerializedName("username") public String nick;

    @SerializedName("first_name") public String name;

    public String last_name;

    @SerializedName("avatar_url") public String avatarUrl;
}
