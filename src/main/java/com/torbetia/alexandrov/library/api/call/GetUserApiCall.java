/*
 * Fetches the profile list and, once the call ends successfully, stores its first non-null user
 * through UserUtils.
 */
package com.torbetia.alexandrov.library.api.call;

import com.torbetia.alexandrov.library.api.ApiCall;
import com.torbetia.alexandrov.library.api.ApiServer;
import com.torbetia.alexandrov.library.api.data.responce.UserListApiResponseData;
import com.torbetia.alexandrov.library.api.model.User;
import com.torbetia.alexandrov.library.utils.UserUtils;

public class GetUserApiCall extends ApiCall<UserListApiResponseData> {
    @Override
    public void execute() {
        call(ApiServer.getApi().getUser());
    }

    @Override
    protected void end() {
        super.end();
        if (isSuccess()) {
            // An empty list still counts as success, so this check keeps get(0) from throwing.
            if (!m_response.isEmpty()) {
                User user = m_response.get(0);
                if (user != null) UserUtils.setUser(user);
            }
        }
    }
}
