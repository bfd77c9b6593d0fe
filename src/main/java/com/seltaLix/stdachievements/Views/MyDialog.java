/*
 * A transparent-backed dialog with one continue button. A click is reported through
 * MyDialogListener. The button does not close the dialog itself, so the listener must call
 * dismiss, as NavigationBuilder does.
 */
package com.seltaLix.stdachievements.Views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;

import com.seltaLix.stdachievements.R;

public class MyDialog extends Dialog {

    private Context context;
    private MyDialogListener myDialogListener;

    public MyDialog(final Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.mydialog_layout);
        // The window background is made transparent so only the shapes drawn by the layout are
        // visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((Button) findViewById(R.id.content_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
               // With no listener set, clicking the button does nothing and the dialog stays open.
               if(myDialogListener != null){
                   myDialogListener.onClickedContinue();
               }
            }
        });

    }

    public void setMyDialogListener(final MyDialogListener myDialogListener) {
        this.myDialogListener = myDialogListener;
    }

    public interface MyDialogListener{
        void onClickedContinue();
    }
}
