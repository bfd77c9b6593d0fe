/*
 * Login screen that checks the e-mail and password fields, signs in with Firebase Authentication,
 * and then hands over to Launcher.openHome. The loading dialog is shown before the sign-in call.
 * The failure listener, the runnable given to openHome and onDestroy are the places that dismiss
 * it. A separate button sends a password reset to the typed e-mail, and another opens
 * Registration.
 */
package com.seltaLix.stdachievements.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.seltaLix.stdachievements.AccountSettings.AccountHelper;
import com.seltaLix.stdachievements.Launcher;
import com.seltaLix.stdachievements.LoadingDialog;
import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Reg_wizard.Registration;

/**
 * E-mail and password sign in; on success the profile loads and the user's home opens.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText emailText;
    private EditText pwdText;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        emailText = findViewById(R.id.login_email);
        pwdText = findViewById(R.id.login_pwd);
        // Created once here; onDestroy dismisses this same instance.
        loadingDialog = new LoadingDialog(this);

        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        findViewById(R.id.login_forgot_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
        findViewById(R.id.login_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No finish() follows, so the login screen stays on the back stack under
                // Registration.
                startActivity(new Intent(LoginActivity.this, Registration.class));
            }
        });
    }

    private void signIn() {
        // Only the e-mail is trimmed; the password is used as typed, so leading or trailing spaces
        // count as part of it.
        String email = emailText.getText().toString().trim();
        String pwd = pwdText.getText().toString();
        // The e-mail is checked first: with both fields empty only the e-mail shows the error, and
        // nothing is sent.
        if (TextUtils.isEmpty(email)) {
            emailText.setError(getString(R.string.login_field_required));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            pwdText.setError(getString(R.string.login_field_required));
            return;
        }
        // Shown only after both checks pass, so a field error never leaves the dialog open.
        loadingDialog.show();
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, pwd)
                .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {
                        // On success the dialog is not dismissed here. The runnable handed to
                        // openHome dismisses it and shows the profile error toast, and onDestroy
                        // dismisses it otherwise.
                        Launcher.openHome(LoginActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                Toast.makeText(LoginActivity.this, R.string.start_profile_error, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Every failure gives the same login_failed message, whatever the
                        // exception, and ends the wait so the user can try again.
                        loadingDialog.dismiss();
                        Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void resetPassword() {
        // Uses the same e-mail field as sign-in, with no loading dialog while the request runs.
        String email = emailText.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            emailText.setError(getString(R.string.login_field_required));
            return;
        }
        AccountHelper.resetPWD(email, new AccountHelper.OnUpdateListener() {
            @Override
            public void onUpdate() {
                Toast.makeText(LoginActivity.this, R.string.login_reset_sent, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(int errorCode) {
                // The error code is not read; each error gives the same toast.
                Toast.makeText(LoginActivity.this, R.string.login_reset_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Covers the activity going away while the dialog still shows, as on the success path
        // where no listener closes it.
        loadingDialog.dismiss();
        super.onDestroy();
    }
}
