/*
 * Reuses every User field unchanged, so a single user can pass as ApiResponseData.
 */
package com.torbetia.alexandrov.library.api.data.responce;

import com.torbetia.alexandrov.library.api.ApiResponseData;
import com.torbetia.alexandrov.library.api.model.User;

public class UserApiResponseData extends User implements ApiResponseData {
}
