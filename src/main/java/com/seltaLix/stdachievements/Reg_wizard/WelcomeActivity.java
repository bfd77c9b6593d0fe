/*
 * Lets a user set a profile picture or skip to the next screen. Tapping the picture area branches
 * on account type: "G" accounts open an avatar chooser, and all others pick an image from the
 * device once storage permission is granted. Results come back in stages through onActivityResult.
 * A picked image is handed to uCrop, the crop result is uploaded through FilesServer under the
 * user's uid while a loading dialog shows, and success refreshes the picture view. Skip hands
 * control to LoginManager, which starts the screen for the account type.
 */
package com.seltaLix.stdachievements.Reg_wizard;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.seltaLix.stdachievements.Adminstrator.UserDetails;
import com.seltaLix.stdachievements.Gamification.Avatars.AvatarsChoese;
import com.seltaLix.stdachievements.LoadingDialog;
import com.seltaLix.stdachievements.Missions.Posts.Files.FilesServer;
import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Utilities;
import com.seltaLix.stdachievements.Views.FireImage;
import com.seltaLix.stdachievements.backend.LoginManager;
import com.seltaLix.stdachievements.backend.UserProperties;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yalantis.ucrop.UCrop;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;

public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * onActivityResult tells its flows apart by request code alone, so these two codes must stay
     * distinct from each other and from UCrop.REQUEST_CROP.
     */
    private static final int PICK_IMAGE_REQUEST = 424 ;
    private static final int PICK_AVATAR_REQUEST = 425 ;
    private UserDetails myDetails;
    private FireImage ppicView ;
    private RelativeLayout editPpic ;
    private Button skip ;

    private LoadingDialog loadingDialog;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so every view this activity inflates passes through
        // its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }




    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_welcome);
        // getUserDetails() is dereferenced at once, so UserProperties must already hold the
        // signed-in user's details before this activity starts.
        Utilities.coloActivity(this, UserProperties.getInstance().getUserDetails().getAccountType());

        myDetails = UserProperties.getInstance().getUserDetails();

        ppicView =  findViewById(R.id.ppicView);
        editPpic = findViewById(R.id.editppic);
        editPpic.setOnClickListener(this);

        loadingDialog = new LoadingDialog(WelcomeActivity.this);


        skip = findViewById(R.id.skip );
        skip.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        if (view.getId()== R.id.editppic){
            // Only the exact account type "G" takes the avatar path; any other value picks an
            // image from the device.
            if (myDetails.getAccountType().equals("G"))
                pickAvatar();
            else{
                pickImage();
            }
        }

        if(view.getId()== R.id.skip) {
            LoginManager.startActivityForAccountType(this, myDetails.getAccountType());
        }
    }

    /**
     * The avatar result carries no data this activity reads; on RESULT_OK it only reloads the
     * picture view.
     */
    private void pickAvatar() {
        startActivityForResult(new Intent(this, AvatarsChoese.class), PICK_AVATAR_REQUEST);
    }


    private void pickImage() {
        try {

            // Without read permission, both storage permissions are requested under code 15 and no
            // picker opens yet; onRequestPermissionsResult calls this method again once read
            // access is granted.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 15);

            } else {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.pick_ppick)), PICK_IMAGE_REQUEST);
            }
        }catch (Exception ee){
            ee.printStackTrace();
        }
    }

    private void reloadPpic(){
        ppicView.setUid(myDetails.getUid());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == PICK_AVATAR_REQUEST) {
            reloadPpic();
        }



        // The picked image goes to uCrop, which writes to the fixed cache file
        // "ppics", so each crop overwrites the last one.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                Uri sourceUri = data.getData();
                Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "ppics"));
                UCrop.Options options = new UCrop.Options();
                options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                options.setToolbarTitle(getResources().getString(R.string.pick_ppick));


                UCrop.of(sourceUri, destinationUri)
                        .withOptions(options)
                        .withAspectRatio(6, 6)
                        .withMaxResultSize(500, 500)
                        .start(WelcomeActivity.this);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }


        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri resultUri = UCrop.getOutput(data);
            // The loading dialog shown here is dismissed in both upload callbacks. On success that
            // happens after the local picture state is updated and the view is reloaded.
            loadingDialog.show();
            FilesServer.setPpic(myDetails.getUid(), resultUri, new FilesServer.PpicListener() {
                @Override
                public void onPicSaved() {
                    UserProperties.getInstance().setUserPpicFromTemp(myDetails.getUid(), null);
                    reloadPpic();
                    loadingDialog.dismiss();
                }

                @Override
                public void onFailed() {
                    Toast.makeText(WelcomeActivity.this, R.string.error_image_loading, Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }


            });
        } else if ((resultCode == UCrop.RESULT_ERROR)) {
            UCrop.getError(data);
            Toast.makeText(this, R.string.error_image_loading, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 15 is the request code pickImage uses for its permission request.
        if (requestCode == 15 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickImage();
        }
    }
}
