/*
 * Sends email and password to the token endpoint. On success, it saves both returned tokens in the
 * settings manager under the keys refresh_token and token.
 */
package com.torbetia.alexandrov.library.api.call;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.api.ApiCall;
import com.torbetia.alexandrov.library.api.ApiServer;
import com.torbetia.alexandrov.library.api.data.request.LoginApiRequestData;
import com.torbetia.alexandrov.library.api.data.responce.TokenApiResponseData;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;

public class LoginApiCall extends ApiCall<TokenApiResponseData> {
    private String m_email, m_password;

    public LoginApiCall(String email, String password) {
        m_email = email;
        m_password = password;
    }

    @Override
    public void execute() {
        LoginApiRequestData data = new LoginApiRequestData();
        data.email = m_email;
        data.password = m_password;
        call(ApiServer.getApi().login(data));
    }

    @Override
    protected void end() {
        // super.end runs first so the outcome is logged. The tokens are written only when
        // isSuccess confirms a 2xx status and a non-null body, so a failed login leaves the stored
        // tokens untouched.
        super.end();
        if (isSuccess()) {
            LibrarySettingsManager settingsManager = LibraryApplication.getInstance().getSettingsManager();
            settingsManager.set("refresh_token", m_response.refreshToken);
            settingsManager.set("token", m_response.token);
        }
    }
}
