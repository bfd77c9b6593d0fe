/*
 * Lets the signed-in user edit their profile: name, email, phone with country code, an admin
 * description for admins, password and profile picture. The fields are filled from the details
 * held by the UserProperties singleton, and any edit enables the save button. Saving runs the
 * annotation validator, asks for the current password, reauthenticates with Firebase, then starts
 * one AccountHelper update for each field that differs from the loaded details. A shared counter
 * tracks the pending updates; when it reaches zero the UserProperties singleton is rebuilt and the
 * user is sent to the screen for their account type. The picture changes through an avatar chooser
 * for "G" accounts, or otherwise through an image picker, a square crop and a FilesServer upload.
 */
package com.seltaLix.stdachievements.AccountSettings;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.seltaLix.stdachievements.Adminstrator.UserDetails;
import com.seltaLix.stdachievements.Gamification.Avatars.AvatarsChoese;
import com.seltaLix.stdachievements.LoadingDialog;
import com.seltaLix.stdachievements.Missions.Posts.Files.FilesServer;
import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Reg_wizard.RegistrationInterface;
import com.seltaLix.stdachievements.Utilities;
import com.seltaLix.stdachievements.Views.DisconnectedDialog;
import com.seltaLix.stdachievements.Views.FireImage;
import com.seltaLix.stdachievements.backend.LoginManager;
import com.seltaLix.stdachievements.backend.UserProperties;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.hbb20.CountryCodePicker;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.yalantis.ucrop.UCrop;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.List;

/**
 * Implements RegistrationInterface only with empty callbacks; the Saripaar validation listener
 * drives the save flow.
 */
public class Account_activity extends AppCompatActivity implements Validator.ValidationListener,
        RegistrationInterface {
    /**
     * Request codes let onActivityResult tell the photo picker's result apart from the avatar
     * chooser's result.
     */
    private static final int PICK_IMAGE_REQUEST = 424;
    private static final int PICK_AVATAR_REQUEST = 425;

    /**
     * The Saripaar validator reads these annotations on the field and reports broken rules to
     * onValidationFailed with the given messages.
     */
    @Email(message = "البريد الإلكترونى مكتوب بطريقة غير صحيحة")
    @NotEmpty(message = "لا يمكنك ترك هذا الحقل فارغ")
    EditText emailEdit;

    /**
     * The length rule applies to the phone field's own text. The country picker uses that field as
     * the carrier number, so the country code is not counted.
     */
    @Length(min = 10, max = 11, message = "رقم الهاتف غير صحيح")
    @NotEmpty(message = "لا يمكنك ترك هذا الحقل فارغ")
    EditText phoneEdit;

    @Length(min = 3, message = "الإسم قصير جدا")
    @NotEmpty(message = "لا يمكنك ترك هذا الحقل فارغ")
    EditText displayNameEdit;


    private EditText aboutAdminEdit;
    private View aboutAdminRow;
    private EditText newPwdEdit;
    private EditText newPwdEdit2;

    RelativeLayout editPpic;
    private CountryCodePicker ccp;
    /**
     * Snapshot read once in onCreate. The save flow compares the edited fields against it to
     * decide which updates to start.
     */
    private UserDetails myDetails;
    private FireImage ppicView;

    private String uid;
    private Button saveBtn;
    private Validator validator;
    /**
     * One dialog is shared by the picture upload and the save flow, and each path dismisses it on
     * both success and failure.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump can intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // Colors the activity according to the account type of the current user.
        Utilities.coloActivity(this,
                UserProperties.getInstance().getUserDetails().getAccountType());

        myDetails = UserProperties.getInstance().getUserDetails();
        uid = myDetails.getUid();

        ppicView = findViewById(R.id.ppicView);

        validator = new Validator(this);
        validator.setValidationListener(this);

        editPpic = findViewById(R.id.editppic);
        editPpic.setOnClickListener(onPicImage);

        displayNameEdit = findViewById(R.id.acc_name);
        // The text is set before the watcher is added, so filling in the stored value does not
        // enable the save button.
        displayNameEdit.setText(myDetails.getName());
        displayNameEdit.addTextChangedListener(genralTextWatcher);

        emailEdit = findViewById(R.id.acc_email);
        emailEdit.setText(myDetails.getEmail());
        emailEdit.addTextChangedListener(genralTextWatcher);

        phoneEdit = findViewById(R.id.acc_phone);

        ccp = findViewById(R.id.ccp);
        // Binds the phone field to the picker so that getFullNumber joins the chosen country code
        // with this field's digits.
        ccp.registerCarrierNumberEditText(phoneEdit);
        ccp.setNumberAutoFormattingEnabled(false);
        // Splits the stored full number into the picker's country code and the carrier digits
        // shown in phoneEdit. The watcher is added only afterwards, so this does not enable
        // saving.
        ccp.setFullNumber(myDetails.getPhone());
        phoneEdit.addTextChangedListener(genralTextWatcher);

        aboutAdminRow = findViewById(R.id.about_admin_feild);
        aboutAdminEdit = findViewById(R.id.acc_about_admin);

        // Only admins see and edit the description, and only for them does typing in it enable
        // saving.
        if (myDetails.isAdmin()) {
            aboutAdminRow.setVisibility(View.VISIBLE);
            aboutAdminEdit.setText(myDetails.getAdminDesc());
            aboutAdminEdit.addTextChangedListener(genralTextWatcher);
        } else {
            aboutAdminRow.setVisibility(View.GONE);
        }

        newPwdEdit = findViewById(R.id.new_pwd);
        newPwdEdit.addTextChangedListener(genralTextWatcher);

        newPwdEdit2 = findViewById(R.id.new_pwd2);
        newPwdEdit2.addTextChangedListener(genralTextWatcher);

        saveBtn = findViewById(R.id.savebtn);
        saveBtn.setOnClickListener(onSaveClick);
        // Saving starts disabled and greyed; the shared text watcher turns it on after the first
        // edit.
        saveBtn.setEnabled(false);
        saveBtn.setBackgroundColor(getResources().getColor(R.color.colorBG));
        saveBtn.setTextColor(getResources().getColor(R.color.subDarkText));
        loadingDialog = new LoadingDialog(this);

        reloadPpic();

        // The connection check is started with empty callbacks, so nothing on this screen reacts
        // to its result.
        new DisconnectedDialog(this).CheckConnection(new DisconnectedDialog.onConnectedListener() {
            @Override
            public void onConnected() {

            }

            @Override
            public void onDisconnected() {
            }
        });

    }

    private View.OnClickListener onPicImage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // "G" accounts pick from the avatar chooser; all other accounts upload a photo of
            // their own.
            if (myDetails.getAccountType().equals("G")) {
                pickAvatar();
            } else {
                pickImage();
            }
        }
    };

    private void pickAvatar() {
        startActivityForResult(new Intent(this, AvatarsChoese.class), PICK_AVATAR_REQUEST);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For the avatar chooser this activity only refreshes the picture view and uploads nothing
        // itself.
        if (resultCode == RESULT_OK && requestCode == PICK_AVATAR_REQUEST) {
            reloadPpic();
        }

        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK
                && data != null
                && data.getData() != null) {

            try {
                Uri srcUri = data.getData();
                // The crop output always goes to the same "ppics" file in the cache directory, so
                // each crop overwrites the previous one.
                Uri destUri = Uri.fromFile(new File(getCacheDir(), "ppics"));


                UCrop.Options options = new UCrop.Options();
                options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                options.setToolbarTitle(getResources().getString(R.string.pick_ppick));
                UCrop.of(srcUri, destUri)
                        .withOptions(options)
                        .withAspectRatio(6, 6)
                        .withMaxResultSize(500, 500)
                        .start(Account_activity.this);
            } catch (Exception ex) {
                ex.printStackTrace();

            }
        }

        // A finished crop is uploaded from its output URI. The loading dialog blocks the screen
        // until FilesServer reports success or failure.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri resultUri = UCrop.getOutput(data);
            loadingDialog.show();
            FilesServer.setPpic(myDetails.getUid(), resultUri,
                    new FilesServer.PpicListener() {
                        @Override
                        public void onPicSaved() {
                            // After the upload the cached picture state for this uid is reset and
                            // the view is reloaded so the new image shows.
                            UserProperties.getInstance().setUserPpicFromTemp(uid, null);
                            reloadPpic();
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onFailed() {
                            Toast.makeText(Account_activity.this, R.string.error_image_loading,
                                    Toast.LENGTH_SHORT).show();
                            loadingDialog.dismiss();
                        }
                    });
        } else if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data);
            Toast.makeText(this, R.string.error_image_loading, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 15 is the request code pickImage uses for its permission request.
        if (requestCode == 15 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only the first result, the read permission, is checked. When it is granted the
            // picker is opened again, since the earlier call only asked for permission.
            pickImage();
        }
    }

    private void pickImage() {
        try {
            // Without read permission, both read and write permissions are requested with code 15
            // and no picker opens on this call. The picker opens later from
            // onRequestPermissionsResult.
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        15);
            } else {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Opens a chooser for any image type; its result comes back in onActivityResult
                // under PICK_IMAGE_REQUEST and then goes to cropping.
                startActivityForResult(Intent.createChooser(intent,
                        getResources().getString(R.string.pick_ppick)),
                        PICK_IMAGE_REQUEST);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void reloadPpic() {
        // Handing the uid to FireImage makes it load that user's current picture.
        ppicView.setUid(myDetails.getUid());
    }

    private View.OnClickListener onSaveClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (newPwdEdit.getText().toString().isEmpty()) {

            }
            // Validation reports back through onValidationSucceeded or onValidationFailed, which
            // receives the list of broken rules.
            validator.validate();
        }
    };

    TextWatcher genralTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any change in any watched field enables saving. The button is never disabled again,
            // even when a field is changed back to its old value.
            saveBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            saveBtn.setTextColor(getResources().getColor(R.color.white));
            saveBtn.setEnabled(true);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Takes the caller's count and returns it decreased by one, and the caller stores the result
     * back. At zero or below, the user data is reloaded and the listener finishes the flow. For
     * example, with three changed fields the count starts at 3, and the three callbacks return 2,
     * 1 and then 0, which triggers the reload. Error callbacks also call this method, so a failed
     * update still lets the flow finish.
     */
    private synchronized int checkIfAllTasksEnd(int taskCount) {
        taskCount--;
        if (taskCount <= 0) {
            // Clearing the singleton before getInstance makes it build a new instance, which loads
            // the updated user details instead of returning the old ones.
            UserProperties.clearInstance();
            UserProperties userProperties = UserProperties.getInstance();
            userProperties.setListener(new UserProperties.UserProListener() {
                @Override
                public void onReady() {
                    Toast.makeText(Account_activity.this,
                            R.string.account_saved,
                            Toast.LENGTH_SHORT).show();
                    String accountType = userProperties.getUserDetails().getAccountType();

                    loadingDialog.dismiss();

                    // Leaves this screen for the home activity matching the account type of the
                    // reloaded details.
                    LoginManager.startActivityForAccountType(Account_activity.this, accountType);
                }

                @Override
                public void onError() {
                    Toast.makeText(Account_activity.this,
                            R.string.start_profile_error,
                            Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }
            });
        }
        return taskCount;
    }

    @Override
    public void onValidationSucceeded() {
        // A one-element array lets the anonymous callbacks change the shared counter, which a
        // local int captured by them could not.
        final int[] taskCount = {0};
        // Changes are saved only through onSaveClick, which runs after the entered password has
        // reauthenticated the user.
        showDialog(new pwdDialogInterface() {
            @Override
            public void onSaveClick(String pwd) {
                // Only fields whose text differs from the loaded snapshot start an update, and
                // each started update adds one to the counter.
                if (!displayNameEdit.getText().toString().equals(myDetails.getName())) {
                    taskCount[0]++;
                    AccountHelper.updateDisplayName(uid,
                            displayNameEdit.getText().toString(),
                            new AccountHelper.OnUpdateListener() {
                                @Override
                                public void onUpdate() {
                                    taskCount[0] = checkIfAllTasksEnd(taskCount[0]);
                                }

                                @Override
                                public void onError(int code) {
                                    Toast.makeText(Account_activity.this,
                                            "حدث خطأ فى تحديث الإسم", Toast.LENGTH_SHORT).show();
                                    taskCount[0] = checkIfAllTasksEnd(taskCount[0]);
                                }
                            });
                }

                if (!emailEdit.getText().toString().equals(myDetails.getEmail())) {
                    taskCount[0]++;
                    // Changing the email needs the current password and the old email along with
                    // the new one.
                    AccountHelper.updateEmail(
                            pwd,
                            myDetails.getEmail(),
                            emailEdit.getText().toString(),
                            new AccountHelper.OnUpdateListener() {
                                @Override
                                public void onUpdate() {
                                    taskCount[0] = checkIfAllTasksEnd(taskCount[0]);
                                }

                                @Override
                                public void onError(int code) {
                                    Toast.makeText(Account_activity.this,
                                            R.string.email_not_updated,
                                            Toast.LENGTH_SHORT).show();
                                    taskCount[0] = checkIfAllTasksEnd(taskCount[0]);
                                }
                            });
                }

                // The picker's full number, with the country code, is what is stored, so it is
                // both compared and sent.
                if (!ccp.getFullNumber().equals(myDetails.getPhone())) {
                    taskCount[0]++;
                    AccountHelper.updatePhone(
                            uid,
                            ccp.getFullNumber(),
                            new AccountHelper.OnUpdateListener() {
                                @Override
                                public void onUpdate() {
                                    taskCount[0] = checkIfAllTasksEnd(taskCount[0]);
                                }

                                @Override
                                public void onError(int code) {
                                    Toast.makeText(Account_activity.this,
                                            "حدث خطأ فى تحديث رقم الهاتف",
                                            Toast.LENGTH_SHORT).show();
                                    taskCount[0] = checkIfAllTasksEnd(taskCount[0]);
                                }
                            });
                }

                // The text of this field is compared with the stored admin description, and a
                // difference starts an update.
                if (!aboutAdminEdit.getText().toString().equals(myDetails.getAdminDesc())) {
                    taskCount[0]++;
                    AccountHelper.updateAdminDesc(
                            uid,
                            aboutAdminEdit.getText().toString(),
                            new AccountHelper.OnUpdateListener() {
                                @Override
                                public void onUpdate() {
                                    taskCount[0] = checkIfAllTasksEnd(taskCount[0]);
                                }

                                @Override
                                public void onError(int code) {
                                    Toast.makeText(Account_activity.this,
                                            "حدث خطأ فى تحديث نبذة عن المشرف",
                                            Toast.LENGTH_SHORT).show();
                                    taskCount[0] = checkIfAllTasksEnd(taskCount[0]);
                                }
                            });
                }

                // Filling in either password field triggers the checks. A mismatch or a password
                // shorter than 6 characters only shows a toast and adds no task, while the other
                // updates still run. For example, "abc12" typed in both fields has length 5 and
                // gives pwd_short.
                if (!newPwdEdit.getText().toString().isEmpty()
                        || !newPwdEdit2.getText().toString().isEmpty()) {
                    if (newPwdEdit.getText().toString().equals(newPwdEdit2.getText().toString())) {
                        if (newPwdEdit.getText().length() >= 6) {

                            taskCount[0]++;
                            // The new password is taken from the second field, which the check
                            // above has already matched against the first.
                            AccountHelper.updatePWD(
                                    pwd,
                                    myDetails.getEmail(),

                                    newPwdEdit2.getText().toString(),
                                    new AccountHelper.OnUpdateListener() {
                                        @Override
                                        public void onUpdate() {
                                            taskCount[0] = checkIfAllTasksEnd(taskCount[0]);
                                        }

                                        @Override
                                        public void onError(int code) {
                                            Toast.makeText(Account_activity.this,
                                                    R.string.email_not_updated,
                                                    Toast.LENGTH_SHORT).show();
                                            taskCount[0] = checkIfAllTasksEnd(taskCount[0]);
                                        }
                                    });
                        } else {
                            Toast.makeText(Account_activity.this,
                                    R.string.pwd_short,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(Account_activity.this,
                                R.string.pwds_not_matched,
                                Toast.LENGTH_SHORT).show();
                    }
                }

                // With no update started, no callback will dismiss the loading dialog.
                if (taskCount[0] == 0) {
                    loadingDialog.dismiss();
                }
            }

            // Cancelling saves nothing and leaves the save button enabled, so the user can try
            // again.
            @Override
            public void onCancel() {

            }
        });

    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each broken rule is reported once. Messages for an EditText appear inline on that field,
        // and any other view gets a long toast.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            // Display error messages ;)
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Callback for the password prompt: onSaveClick receives the password after it has
     * reauthenticated the user, and onCancel fires when the prompt is dismissed.
     */
    private interface pwdDialogInterface {
        void onSaveClick(String pwd);

        void onCancel();
    }

    /**
     * Asks for the current password and reauthenticates with it before handing control back. A
     * wrong password shows a toast, clears the field and opens the prompt again, so the listener
     * runs only after a correct password or a cancel.
     */
    public void showDialog(final pwdDialogInterface dialogListener) {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.password_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);
        final EditText userInput = promptsView.findViewById(R.id.pwd_input);

        alertDialogBuilder
                .setTitle(R.string.pwd_title)
                .setCancelable(false)
                .setNegativeButton(R.string.save,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String pwd = userInput.getText().toString();
                                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

                                // The credential pairs the email from the snapshot with the typed
                                // password, so reauthentication checks the current password of
                                // that address.
                                AuthCredential credential = EmailAuthProvider
                                        .getCredential(myDetails.getEmail(), pwd);

                                // The loading dialog stays up after a successful reauthentication
                                // and is dismissed later by checkIfAllTasksEnd, or at once when
                                // nothing needs updating.
                                loadingDialog.show();
                                user.reauthenticate(credential)
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                // Passes the password just used for reauthentication
                                                // on to the save flow, which needs it again for the
                                                // email and password updates.
                                                dialogListener.onSaveClick(userInput.getText().toString());
                                            }
                                        })
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                userInput.setText("");
                                                Toast.makeText(Account_activity.this,
                                                        R.string.pwd_is_wrong,
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                                loadingDialog.dismiss();
                                                // Reopens the prompt with the same listener, so the
                                                // user can retry until the password is right or they
                                                // cancel.
                                                showDialog(dialogListener);
                                            }
                                        });
                            }
                        }
                ).setPositiveButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        dialogListener.onCancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Both registration callbacks are left empty; this screen does nothing with them.
     */
    @Override
    public void RegistrationTaskFinished(int state) {

    }

    @Override
    public void RegCodeChecked(int state, String regcodeType, String regcodeGroup) {

    }

    @Override
    public void onBackPressed() {
        // Back does not just close the activity; it opens the home activity for the user's account
        // type.
        LoginManager.startActivityForAccountType(this, myDetails.getAccountType());
    }

}
