/*
 * Request body for a token refresh, with the token sent under the key refresh.
 */
package com.torbetia.alexandrov.library.api.data.request;

import com.google.gson.annotations.SerializedName;

public class RefreshTokenApiRequestData {
    @SerializedName("refresh")
    public String token;
}
