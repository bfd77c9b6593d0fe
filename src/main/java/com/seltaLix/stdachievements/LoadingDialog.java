/*
 * Builds a modal progress dialog in code, with a spinner and a wait message side by side, and
 * declares the interface through which adapters ask their screen to show or hide it. PostsActivity
 * keeps one instance and calls show and dismiss on it.
 */
package com.seltaLix.stdachievements;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal, not cancelable "please wait" dialog with a spinner.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With both cancel paths off, back and outside touches leave it open; only dismiss closes
        // it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // 16 dp in pixels: at density 2.0 this is 32.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(R.string.pleasewait);
        text.setPadding(pad, 0, pad, 0);
        layout.addView(text);
        setContentView(layout);
    }

    /**
     * Implemented by screens that let their adapters show and hide a loading dialog.
     */
    public interface LoadingInterface {
        void showLoadingDialog();

        void hideLoadingDialog();
    }
}
