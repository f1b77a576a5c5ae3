/*
 * Since the class is itself an ArrayList of User, a bare JSON array parses into it directly.
 */
package com.torbetia.alexandrov.library.api.data.responce;

import com.torbetia.alexandrov.library.api.ApiResponseData;
import com.torbetia.alexandrov.library.api.model.User;

import java.util.ArrayList;

public class UserListApiResponseData  extends ArrayList<User> implements ApiResponseData  {
}
