/*
 * Posts the new account's email, password, name and nick to the register endpoint. It does not
 * override end, so the outcome is only logged and left in the fields for callers of isSuccess and
 * getError.
 */
package com.torbetia.alexandrov.library.api.call;

import com.torbetia.alexandrov.library.api.ApiCall;
import com.torbetia.alexandrov.library.api.ApiServer;
import com.torbetia.alexandrov.library.api.data.request.RegisterApiRequestData;
import com.torbetia.alexandrov.library.api.data.responce.RegisterApiResponseData;

public class RegisterApiCall extends ApiCall<RegisterApiResponseData> {
    private String m_email, m_password, m_name, m_nick;

    public RegisterApiCall(String email, String password, String name, String nick) {
        this.m_email = email;
        this.m_password = password;
        this.m_name = name;
        this.m_nick = nick;
    }

    @Override
    public void execute() {
        RegisterApiRequestData data = new RegisterApiRequestData();
        data.email = m_email;
        data.password = m_password;
        data.name = m_name;
        data.nick = m_nick;
        call(ApiServer.getApi().register(data));
    }
}
