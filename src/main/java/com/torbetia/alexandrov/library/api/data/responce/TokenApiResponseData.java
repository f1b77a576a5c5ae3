/*
 * Holds two token strings, reading the JSON key access into token and refresh into refreshToken.
 */
package com.torbetia.alexandrov.library.api.data.responce;

import com.google.gson.annotations.SerializedName;
import com.torbetia.alexandrov.library.api.ApiResponseData;

public class TokenApiResponseData implements ApiResponseData {
    @SerializedName("access") public String token;

    @SerializedName("refresh") public String refreshToken;

}
