/*
 * Shows every avatar thumbnail in a grid and, when one is tapped, saves its code through
 * AccountHelper.updateAvatar and returns to the caller. The adapter and the click handler each
 * build their own copy of the list from AvatarsList, and a tapped position maps to the right code
 * only because both copies are built in the same fixed order. On success the result Intent carries
 * the code under "avatar" with RESULT_OK. On error it returns RESULT_CANCELED with no extra.
 * Either way the loading dialog is dismissed before the activity finishes.
 */
package com.seltaLix.stdachievements.Gamification.Avatars;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltaLix.stdachievements.AccountSettings.AccountHelper;
import com.seltaLix.stdachievements.Adminstrator.UserDetails;
import com.seltaLix.stdachievements.LoadingDialog;
import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Utilities;
import com.seltaLix.stdachievements.backend.UserProperties;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class AvatarsChoese extends AppCompatActivity {

    LoadingDialog loadingDialog;
    RecyclerView recyclerView;

    // wraps the base context with ViewPump
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_avatars_choese);

        UserDetails myDetails = UserProperties.getInstance().getUserDetails();
        // The user details must already be held by UserProperties, since the result is
        // dereferenced without a check; the account type is passed to Utilities.coloActivity.
        Utilities.coloActivity(this, myDetails.getAccountType());


        loadingDialog = new LoadingDialog(this);
        recyclerView = (RecyclerView) findViewById(R.id.gridview);
        recyclerView.setHasFixedSize(true); // for performance
        recyclerView.setItemViewCacheSize(20); // for performance
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        AvatarsAdapter avatarsAdapter = new AvatarsAdapter(this);
        // Each grid column is sized for 110 dp, so the span count follows the screen width.
        recyclerView.setLayoutManager(new GridLayoutManager(this, calculateNoOfColumns(this, 110)));
        recyclerView.setAdapter(avatarsAdapter);

        avatarsAdapter.setClickListener(new AvatarsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The dialog stays up until one of the two callbacks below dismisses it.
                loadingDialog.show();
                // Indexes a freshly built list rather than the adapter's copy, which works because
                // both lists hold the same entries in the same order.
                final String avatar_code = AvatarsList.getAvatarsList().get(position).getAvatarCode();
                AccountHelper.updateAvatar(avatar_code, new AccountHelper.OnUpdateListener() {
                    @Override
                    public void onUpdate() {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("avatar", avatar_code);
                        // The caller gets the chosen code back so it can show the new avatar
                        // without reloading the user.
                        setResult(Activity.RESULT_OK, returnIntent);

                        loadingDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onError(int errorCode) {
                        Intent returnIntent = new Intent();
                        // An empty Intent is returned, so the caller sees a cancel and no "avatar"
                        // extra.
                        setResult(Activity.RESULT_CANCELED, returnIntent);
                        loadingDialog.dismiss();
                        finish();
                    }
                });
            }
        });
    }


    /**
     * Converts the screen width from pixels to dp, then divides by the column width and rounds to
     * the nearest whole column.
     */
    public int calculateNoOfColumns(Context context, float columnWidthDp) { // For example columnWidthdp=180
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        // Adding 0.5 before the int cast rounds to nearest: 360 dp / 110 = 3.27 + 0.5 = 3.77 gives
        // 3 columns, while 400 dp / 110 = 3.64 + 0.5 = 4.14 gives 4.
        int noOfColumns = (int) (screenWidthDp / columnWidthDp + 0.5); // +0.5 for correct rounding to int.
        return noOfColumns;
    }
}
