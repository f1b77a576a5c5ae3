/*
 * Request body for login, serialized with its field names unchanged.
 */
package com.torbetia.alexandrov.library.api.data.request;

public class LoginApiRequestData {
    public String email;
    public String password;
}
