package com.seltaLix.stdachievements.Views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;

import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.backend.UserProperties;

public class MissionsFinishedDialog extends Dialog {

    private Context context;

    public MissionsFinishedDialog(final Context context) {
        super(context);
        this.context = context;

        // Account type "G" picks the g layout and every other type the e layout. Both layouts must
        // contain content_button, which is looked up below.
        if(UserProperties.getInstance().getUserDetails().getAccountType().equals( "G")){
            setContentView(R.layout.g_missios_finished_dialog);

        }else {
            setContentView(R.layout.e_missios_finished_dialog);

        }
        // A transparent window background lets only the layout's own shape show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((Button) findViewById(R.id.content_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                MissionsFinishedDialog.this.dismiss();
            }
        });

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                // The sound plays on every show, and the player is stopped and released when
                // playback completes.
                final MediaPlayer mp = MediaPlayer.create(context, R.raw.tada);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(final MediaPlayer mp) {
                        mp.stop();
                        mp.release();
                    }
                });

                mp.start();
            }
        });
    }

    /**
     * Shows only once: the first call with 4 or more finished missions sets a flag in the
     * "seltaLix" preferences. The flag is written when the dialog is shown, not when it is
     * dismissed, so later calls stay silent.
     */
    public void tryShow(){
        final int finishedMissions = UserProperties.getInstance().getUserDetails().getScore().getFinishedMissions();

        final boolean dismissed = context.getSharedPreferences("seltaLix", Context.MODE_PRIVATE).getBoolean("dialogDismissed",false);
        if(!dismissed && finishedMissions >= 4){
            show();
            context.getSharedPreferences("seltaLix", Context.MODE_PRIVATE).edit().putBoolean("dialogDismissed",true).apply();
        }
    }

    @Override
    public void setOnShowListener(final DialogInterface.OnShowListener listener) {
        super.setOnShowListener(listener);
    }

}
