/*
 * Login screen. It reads the email and password, requires both to be non-empty, shows the global
 * progress dialog and runs the inherited login flow. The dialog is hidden when login fails or once
 * the user load finishes. A successful user load returns RESULT_OK and closes the screen. A link
 * opens the register screen.
 */
package com.torbetia.alexandrov.library.activities.authorization;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.dialog.GlobalProgressDialog;
import com.torbetia.alexandrov.library.widget.EditWidget;
import com.torbetia.alexandrov.library.widget.button.ButtonWidget;

public class LoginActivity extends AuthorizationActivity {

    EditWidget wEmail;
    EditWidget wPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        setTitlebarTitle(R.string.title_login);

        wEmail = findViewById(R.id.w_email);
        wPassword = findViewById(R.id.w_password);

        // In debug builds both fields are prefilled with fixed values.
        if (LibraryApplication.isDebug()) {
            wEmail.setValue("user@mail.example");
            wPassword.setValue("PASSWORD_PLACEHOLDER");
        }

        ((ButtonWidget)findViewById(R.id.btn_login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        ((TextView)findViewById(R.id.tv_register)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(RegisterActivity.getStartIntent(LoginActivity.this));
            }
        });
    }

    private void login() {
        // When a field is empty, nothing else happens and no message is shown.
        if (validate()) {
            GlobalProgressDialog.activate(this, true);

            login(wEmail.getValue(), wPassword.getValue());
        }
    }

    /**
     * On success the dialog stays up because loadUser is still running; onGetUserEnd hides it.
     */
    void onLoginEnd(boolean success) {
        super.onLoginEnd(success);
        if (!success) {
            GlobalProgressDialog.activate(this, false);
        }
    }

    /**
     * Ends the login flow: hides the dialog and, when the user was loaded, returns RESULT_OK
     * to the caller and leaves the screen.
     */
    @Override
    void onGetUserEnd(boolean success) {
        super.onGetUserEnd(success);

        GlobalProgressDialog.activate(this, false);

        if (success) {
            setResult(RESULT_OK);
            // Finishes the activity, so the caller receives the result set just above.
            onBackPressed();
        }
    }

    /**
     * Returns false as soon as either field is empty, so login runs only when both are filled.
     */
    private boolean validate() {
        if (TextUtils.isEmpty(wEmail.getValue())) {
            return false;
        }
        if (TextUtils.isEmpty(wPassword.getValue())) {
            return false;
        }

        return true;
    }

    public static Intent getStartIntent(Activity context) {
        Intent i = new Intent(context, LoginActivity.class);
        return i;
    }
}
