/*
 * Runs one Retrofit request asynchronously and records its outcome in instance fields: the HTTP
 * status, a parsed error, and the body on success. A subclass builds the request in execute and
 * hands it to call or callVoid. The callback fills the fields and then runs end, which subclasses
 * override to act on the result after calling super.end. isSuccess and getError read these fields,
 * so they only mean something once end has run.
 */
package com.torbetia.alexandrov.library.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.utils.SingletonGson;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiCall<T extends ApiResponseData> {
    /**
     * Stays 0 if no response arrives, so a network failure also counts as an HTTP error.
     */
    private int m_status = 0;
    private ApiErrorData m_error = null;
    protected T m_response = null;

    public abstract void execute();

    protected void call(Call<T> call) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                m_status = response.code();
                // Only codes 200 to 299 take the success path, and the body is stored only there.
                if (isHttpError()) processError(response);
                else processSuccess(response);
                end();
            }

            @Override
            public void onFailure(Call<T> call, Throwable e) {
                m_error = new ApiErrorData(e.getMessage());
                end();
            }
        });
    }

    protected void callVoid(Call<Void> call) {
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                m_status = response.code();
                end();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable e) {
                end();
            }
        });
    }

    protected void processSuccess(Response<T> response) {
        m_response = response.body();
    }

    @SuppressWarnings("rawtypes")
    protected void processError(Response response) {
        String errorBody = null;
        try {
            errorBody = response.errorBody().string();
            // A body that is not JSON makes the parse throw, and the catch below keeps the raw
            // text as the message instead.
            JsonElement element = JsonParser.parseString(errorBody);
            m_error = SingletonGson.getInstance().fromJson(element, ApiErrorData.class);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
            m_error = new ApiErrorData(errorBody);
        }
    }

    public boolean isSuccess() {
        return !isHttpError() && m_response != null;
    }

    protected boolean isHttpError() {
        // Integer division keeps the hundreds digit: 204 gives 2, 404 gives 4, and 0 gives 0.
        return m_status / 100 != 2;
    }

    /**
     * Prefers the server's detail text, then a message with the status code, then a generic server
     * error. The generic case covers a 2xx response with an empty body.
     */
    protected String getError() {
        if (m_error != null) return m_error.message;
        if (isHttpError()) return getContext().getString(R.string.error_http, m_status);
        return getContext().getString(R.string.error_server);
    }

    protected void end() {
        if (isSuccess()) Log.d("ApiCall", "success");
        else Log.d("ApiCall", "error: " + getError());
    }

    protected Context getContext() {
        return LibraryApplication.getInstance();
    }
}
