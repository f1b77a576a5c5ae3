/*
 * Carries username, first name, email and password; Gson reads the username and first_name keys
 * into nick and name.
 */
package com.torbetia.alexandrov.library.api.data.responce;

import com.google.gson.annotations.SerializedName;
import com.torbetia.alexandrov.library.api.ApiResponseData;

public class RegisterApiResponseData implements ApiResponseData {
    @SerializedName("username") public String nick;
    @SerializedName("first_name") public String name;
    public String email;
    public String password;

}
