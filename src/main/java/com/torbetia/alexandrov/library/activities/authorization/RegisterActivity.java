/*
 * Registration screen. After checking that name, email and password are non-empty, it shows the
 * progress dialog and sends all four fields, including the nick even when it is empty. A
 * successful registration logs in with the same email and password through the inherited flow, so
 * the user is signed in without filling a second form. A failed registration hides the dialog and
 * shows the server error. Once the user load finishes, the screen returns RESULT_OK and closes,
 * whatever the outcome of that load.
 */
package com.torbetia.alexandrov.library.activities.authorization;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.api.call.RegisterApiCall;
import com.torbetia.alexandrov.library.dialog.GlobalProgressDialog;
import com.torbetia.alexandrov.library.utils.ToastUtils;
import com.torbetia.alexandrov.library.widget.EditWidget;
import com.torbetia.alexandrov.library.widget.button.ButtonWidget;

public class RegisterActivity extends AuthorizationActivity {

    EditWidget wName;
    EditWidget wNick;
    EditWidget wEmail;
    EditWidget wPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);
        setTitlebarTitle(R.string.title_register);

        wName = findViewById(R.id.w_name);
        wNick = findViewById(R.id.w_nick);
        wEmail = findViewById(R.id.w_email);
        wPassword = findViewById(R.id.w_password);

        ((ButtonWidget)findViewById(R.id.btn_register)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });

        ((TextView)findViewById(R.id.tv_login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(LoginActivity.getStartIntent(RegisterActivity.this));
            }
        });
    }

    private void register() {
        if (validate()) {
            GlobalProgressDialog.activate(this, true);

            // Kept as finals so the anonymous call logs in with exactly the values that were
            // registered, even if the fields change while the request runs.
            final String email = wEmail.getValue();
            final String password = wPassword.getValue();

            new RegisterApiCall(email, password, wName.getValue(), wNick.getValue()) {
                @Override
                protected void end() {
                    super.end();

                    if (isSuccess()) {
                        // The progress dialog stays visible through this login and the following
                        // user load.
                        login(email, password);
                    } else {
                        GlobalProgressDialog.activate(RegisterActivity.this, false);

                        ToastUtils.showToast(RegisterActivity.this, getError(), Toast.LENGTH_LONG);
                    }
                }
            }.execute();
        }
    }

    @Override
    void onLoginEnd(boolean success) {
        super.onLoginEnd(success);

        if (!success) {
            GlobalProgressDialog.activate(this, false);

            setResult(RESULT_OK);
            onBackPressed();
        }
    }

    @Override
    void onGetUserEnd(boolean success) {
        super.onGetUserEnd(success);

        // On the success path, this is where the dialog opened by register is finally hidden.
        GlobalProgressDialog.activate(this, false);

        setResult(RESULT_OK);
        onBackPressed();
    }

    /**
     * The nick is optional; the other three fields must be non-empty, and the first empty one
     * stops validation.
     */
    private boolean validate() {
        if (TextUtils.isEmpty(wName.getValue())) {
            return false;
        }
        if (TextUtils.isEmpty(wEmail.getValue())) {
            return false;
        }
        if (TextUtils.isEmpty(wPassword.getValue())) {
            return false;
        }

        return true;
    }

    public static Intent getStartIntent(Activity context) {
        Intent i = new Intent(context, RegisterActivity.class);
        return i;
    }
}
