/*
 * Uploads a local image file as the user's avatar with a multipart PATCH and, on success, stores
 * the returned user through UserUtils.
 */
package com.torbetia.alexandrov.library.api.call;

import com.torbetia.alexandrov.library.api.ApiCall;
import com.torbetia.alexandrov.library.api.ApiServer;
import com.torbetia.alexandrov.library.api.data.responce.UserApiResponseData;
import com.torbetia.alexandrov.library.utils.UserUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UpdateUserApiCall extends ApiCall<UserApiResponseData> {
    private int m_userId;
    private String m_filePath;

    public UpdateUserApiCall(int userId, String filePath) {
        m_userId = userId;
        m_filePath = filePath;
    }

    @Override
    public void execute() {
        File file = new File(m_filePath);
        // The body reads the file when the request is written, not here, so the path must still
        // point to a readable file at send time.
        RequestBody body = RequestBody.create(file, MediaType.parse("image/*"));
        // The avatar field name and the file's own name go into this part's form-data header.
        MultipartBody.Part file_upload = MultipartBody.Part.createFormData("avatar", file.getName(), body);
        call(ApiServer.getApi().updateUser(m_userId, file_upload));
    }

    @Override
    protected void end() {
        super.end();
        if (isSuccess()) UserUtils.setUser(m_response);
    }
}
