/*
 * Holds an error message, read by Gson from the JSON detail field or set directly.
 */
package com.torbetia.alexandrov.library.api;

import com.google.gson.annotations.SerializedName;

public class ApiErrorData {
    @SerializedName("detail")
    public String message;

    public ApiErrorData() {
    }

    public ApiErrorData(String message) {
        this.message = message;
    }
}
