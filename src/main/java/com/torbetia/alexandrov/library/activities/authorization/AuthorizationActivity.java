/*
 * Shared base for the login and register screens. Login clears the avatar cache, sends the
 * credentials and, on success, goes on to load the user. If either step fails, the server error is
 * shown as a long toast. Subclasses react through the onLoginEnd and onGetUserEnd hooks, which run
 * after each call finishes whatever its outcome; onGetUserEnd is reached only when login
 * succeeded.
 */
package com.torbetia.alexandrov.library.activities.authorization;

import android.view.View;
import android.widget.Toast;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.TitlebarWallpaperActivity;
import com.torbetia.alexandrov.library.api.call.GetUserApiCall;
import com.torbetia.alexandrov.library.api.call.LoginApiCall;
import com.torbetia.alexandrov.library.manager.AvatarManager;
import com.torbetia.alexandrov.library.utils.ToastUtils;
import com.torbetia.alexandrov.library.widget.button.ButtonWidget;

class AuthorizationActivity extends TitlebarWallpaperActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        ((ButtonWidget)findViewById(R.id.btn_vk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        ((ButtonWidget)findViewById(R.id.btn_facebook)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        ((ButtonWidget)findViewById(R.id.btn_google)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    void login(String email, String password) {
        // Cleared before the request so that avatars cached for a previous account are not shown
        // for the new one.
        AvatarManager.getInstance().cleanCache();

        new LoginApiCall(email, password) {
            @Override
            protected void end() {
                super.end();

                if (isSuccess()) {
                    AuthorizationActivity.this.loadUser();
                } else {
                    ToastUtils.showToast(AuthorizationActivity.this, getError(), Toast.LENGTH_LONG);
                }

                // On success this hook fires after loadUser has only been started, so the user
                // request is still running when subclasses see it.
                onLoginEnd(isSuccess());
            }
        }.execute();
    }

    void onLoginEnd(boolean success) {

    }

    void loadUser() {
        new GetUserApiCall() {
            @Override
            protected void end() {
                super.end();

                if (!isSuccess()) {
                    ToastUtils.showToast(AuthorizationActivity.this, getError(), Toast.LENGTH_LONG);
                }

                // Fires for both outcomes, after any error toast, so subclasses decide how to
                // close the screen.
                onGetUserEnd(isSuccess());
            }
        }.execute();
    }

    void onGetUserEnd(boolean success) {

    }
}
