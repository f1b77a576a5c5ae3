/*
 * Exchanges a refresh token for a new access token and saves it in the settings manager under the
 * token key.
 */
package com.torbetia.alexandrov.library.api.call;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.api.ApiCall;
import com.torbetia.alexandrov.library.api.ApiServer;
import com.torbetia.alexandrov.library.api.data.request.RefreshTokenApiRequestData;
import com.torbetia.alexandrov.library.api.data.responce.TokenApiResponseData;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.utils.UserUtils;

public class RefreshTokenApiCall extends ApiCall<TokenApiResponseData> {
    private String m_token;

    public RefreshTokenApiCall(String token) {
        m_token = token;
    }

    @Override
    public void execute() {
        RefreshTokenApiRequestData data = new RefreshTokenApiRequestData();
        data.token = m_token;
        call(ApiServer.getApi().refreshToken(data));
    }

    @Override
    protected void end() {
        super.end();
        if (isSuccess()) {
            LibrarySettingsManager settingsManager = LibraryApplication.getInstance().getSettingsManager();
            // Only the access token is replaced, and the stored refresh_token entry keeps its
            // value.
            settingsManager.set("token", m_response.token);
        } else UserUtils.resetUser();
    }
}
