/*
 * Collects sign-up details, validates them through Saripaar field annotations, checks the entered
 * registration code and then creates the account. Tapping the register button runs a connection
 * check, then validator.validate(), which calls back onValidationSucceeded or onValidationFailed.
 * On success RegCodePumper.CheckRegCode looks up the code. A usable code has its type and group
 * passed to RegistrationHelper.RegisterNewUser and is remembered in usedRegCode. The helper
 * answers through RegistrationTaskFinished, which waits for UserProperties, marks the code with
 * the new user's uid and then opens the screen for the account type.
 */
package com.seltaLix.stdachievements.Reg_wizard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.seltaLix.stdachievements.LoadingDialog;
import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.RegCodes.RegCodeDetails;
import com.seltaLix.stdachievements.RegCodes.RegCodePumper;
import com.seltaLix.stdachievements.Views.DisconnectedDialog;
import com.seltaLix.stdachievements.backend.LoginManager;
import com.seltaLix.stdachievements.backend.UserProperties;
import com.seltaLix.stdachievements.ui.login.LoginActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hbb20.CountryCodePicker;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Checked;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;

public class Registration extends AppCompatActivity implements Validator.ValidationListener, RegistrationInterface {
    //ui views
    @Length(min = 6, max = 6 ,  message = "كود التسجيل خاطئ")
    @NotEmpty(message = "يجب ادخال كود التسجيل")
    private EditText RegCode;

    @NotEmpty(message = "لا يمكنك ترك هذا الحقل فارغ")
    private EditText RegName ;

    @Email(message = "البريد الإلكترونى مكتوب بطريقة غير صحيحة")
    @NotEmpty(message = "لا يمكنك ترك هذا الحقل فارغ")
    private EditText RegEmail ;

    @NotEmpty(message = "لا يمكنك ترك هذا الحقل فارغ")
    private EditText RegPhone ;

    @Password(min = 6 , message = "يجب ان لا يقل عدد الاحرف عن 6 أحرف")
    @NotEmpty(message = "لا يمكنك ترك هذا الحقل فارغ")
    private EditText RegPWD ;

    @ConfirmPassword(message = "كلمة السر غير متطابقة")
    @NotEmpty(message = "لا يمكنك ترك هذا الحقل فارغ")
    private EditText RegRPWD ;
    /**
     * Linked to RegPhone in onCreate so getFullNumber() combines the picked country code with the
     * typed digits.
     */
    private CountryCodePicker ccp ;

    private TextView privacypolicy;

    /**
     * Validation fails until the terms box is ticked; since a CheckBox is not an EditText,
     * onValidationFailed shows this message as a toast.
     */
    @Checked(message = "يجب ان توافق علي الشروط و سياسية الإستخدام!")
    private CheckBox checkBox;

    //loading dialog
    private LoadingDialog loadingDialog ;

    //firebase analytics
    private FirebaseAnalytics mFirebaseAnalytics ;

    //validator
    Validator validator ;

    //registration helper class
    private RegistrationHelper regHelper ;

    //this var hold the current reg_code that user had provided to authenticate him self
    private String usedRegCode = null ;

    //account type
    private String account_type ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //init the privacy view
        privacypolicy = findViewById(R.id.privacypolicy);
        privacypolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Registration.this);
                builder.setTitle(R.string.pivacypolicy);

                WebView wv = new WebView(Registration.this);
                // The policy page is loaded from the app's bundled assets, so it shows without a
                // network request.
                wv.loadUrl("file:///android_asset/html/privacy.html");
                wv.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Loading the link in the same WebView and returning true keeps navigation
                        // inside the dialog instead of handing the link to another app.
                        view.loadUrl(url);

                        return true;
                    }

                });
                builder.setView(wv);
                builder.show();
            }
        });

        RegCode = findViewById(R.id.reg_code);
        RegName = findViewById(R.id.reg_name);
        RegEmail = findViewById(R.id.reg_email);
        RegPhone = findViewById(R.id.reg_phone);
        ccp = findViewById(R.id.ccp) ;
        // Registering the EditText lets ccp read its digits when getFullNumber() is called in
        // onValidationSucceeded.
        ccp.registerCarrierNumberEditText(RegPhone);
        RegPWD = findViewById(R.id.reg_pwd);
        RegRPWD = findViewById(R.id.reg_rpwd);
        checkBox = findViewById(R.id.terms);

        //init the validator
        validator = new Validator(this);
        validator.setValidationListener(this);

        //inti registration helper
        regHelper = new RegistrationHelper(this);

        //init loading dialog
        loadingDialog = new LoadingDialog(this);



        // Get reference of widgets from XML layout
        final Button registerButton = findViewById(R.id.regbtn);
        // Set a Click Listener
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisconnectedDialog disconnectedDialog = new DisconnectedDialog(Registration.this);
                // Validation and the code lookup only start once a connection is confirmed; when
                // disconnected nothing further happens here.
                disconnectedDialog.CheckConnection(new DisconnectedDialog.onConnectedListener() {
                    @Override
                    public void onConnected() {
                        validator.validate();
                    }

                    @Override
                    public void onDisconnected() {

                    }
                });

            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onValidationSucceeded() {


        // Stays up across the code check and account creation; each branch that ends the flow
        // dismisses it.
        loadingDialog.show();
        //check if the reg code is valid
        RegCodePumper.CheckRegCode(RegCode.getText().toString().trim(), new RegCodePumper.OnCodeCheckedListener() {
            @Override
            public void onCheckFinisghed(RegCodeDetails codeDetails) {
                // A true state is taken to mean the code can still be used for registration.
                if (codeDetails.getRegCode_State()) {
                    //regcode is okay
                    String Email = RegEmail.getText().toString().trim();
                    // Read from the confirm field; validation has already proven it equals RegPWD.
                    String Password = RegRPWD.getText().toString();
                    String Name = RegName.getText().toString();
                    String Phone = ccp.getFullNumber();
                    account_type = codeDetails.getRegCode_type();
                    usedRegCode = codeDetails.getRegCode();

                    regHelper.RegisterNewUser(Email, Password, Name, Phone  ,account_type , codeDetails.getRegCode_group());

            }else if (codeDetails.getRegCode() != null){
                //this reg code was used before
                loadingDialog.dismiss();
                // A non-null code with a false state is reported as already used.
                Toast.makeText(getBaseContext(), R.string.used_regcode, Toast.LENGTH_LONG).show();
            }

                // This check runs after the branches above rather than as part of them, so a
                // result without a code string always ends with the invalid-code message.
                if (codeDetails.getRegCode() == null){
                    loadingDialog.dismiss();
                    Toast.makeText(getBaseContext(), R.string.invalid_regcode, Toast.LENGTH_LONG).show();

                }


            }

            @Override
            public void onError(int errorcode) {
                loadingDialog.dismiss();

                // Error code 4002 is shown as an invalid code; every other failure gets the
                // general failure message.
                if (errorcode == 4002) {
                    Toast.makeText(getBaseContext(), R.string.invalid_regcode, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getBaseContext(), R.string.faield_regcode, Toast.LENGTH_LONG).show();
                }


            }
        });

    }


    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with a jump to the login screen, clearing the
        // activities above it.
        Intent intent = new Intent(Registration.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }


    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            // The collated message joins every rule message that failed for this view.
            String message = error.getCollatedErrorMessage(this);

            // Display error messages
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                // Views other than EditText, such as the terms CheckBox, cannot show an inline
                // error, so their message is toasted; EditText fields get theirs through setError.
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }

    }


    @Override
    public void RegistrationTaskFinished(int state) {
        if (state == RegistrationHelper.REG_STATE_SUCCESS){
            //user account created successfully, then we redirect him based on his account type

            //after that, if the user is authenticated we update the status of the reg code we used
            final UserProperties userProperties = UserProperties.getInstance();
            // Waits until UserProperties has loaded the signed-in user, because both the uid and
            // the account type used below come from it.
            userProperties.setListener(new UserProperties.UserProListener() {
                @Override
                public void onReady() {

                    if (usedRegCode != null) {
                        // Records the new user's uid against the used code; navigation waits for
                        // this write, so the user only leaves the screen once the code has been
                        // marked.
                        RegCodePumper.updateRegCodeState(usedRegCode, userProperties.getUserDetails().getUid(), new RegCodePumper.RegCodeSetListener() {
                            @Override
                            public void onCodeSet(RegCodeDetails codeDetails) {
                                //update the code state successfully

                                    String accountType = userProperties.getUserDetails().getAccountType();
                                    // The account type is read from the loaded user details rather
                                    // than from the code, and only after the code update has
                                    // succeeded.
                                    if (accountType == null || accountType.equals("A")){
                                        //account type "A" or unknown
                                        LoginManager.startActivityForAccountType(Registration.this, accountType);

                                    }else{
                                        //any other account type goes to the welcome screen
                                        Intent home = new Intent(Registration.this, WelcomeActivity.class);
                                        // NEW_TASK together with CLEAR_TASK starts a fresh task,
                                        // so back navigation does not return to the registration
                                        // screen.
                                        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(home);
                                    }


                                // Dismissed after navigation has started in either routing branch.
                                loadingDialog.dismiss();

                            }

                            @Override
                            public void onError(int errorcode) {
                                //update the code state faield
                                Toast.makeText(getBaseContext(), R.string.faield_regcode, Toast.LENGTH_LONG).show();
                                loadingDialog.dismiss();
                            }
                        });

                    }

                }

                @Override
                public void onError() {
                    // Shown when UserProperties cannot load the user after the account was
                    // created.
                    Toast.makeText(Registration.this, "حدث خطأ اثناء تسجيل الدخول، الرجاء اعادة تشغيل التطبيق و محاولة تسجيل الدخول", Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();

                }
            });

        }else if (state == RegistrationHelper.REG_STATE_EXISTED){
            //user account was authenticated before
            loadingDialog.dismiss();
            // REG_STATE_EXISTED arrives from the helper when the e-mail already belongs to an
            // account.
            Toast.makeText(getBaseContext(), "هذا المستخدم مسجل لدينا من قبل", Toast.LENGTH_LONG).show();

        }else if (state == RegistrationHelper.REG_STATE_ERROR){
            //any error occurred
            loadingDialog.dismiss();
            Toast.makeText(getBaseContext(), "هناك خطأ، تواصل مع المشرف.", Toast.LENGTH_LONG).show();

        }

    }

    @Override
    public void RegCodeChecked(int state, String regcodetype, String regCodeGroup) {

    }

}
