/*
 * A dialog that shows the bundled privacy page in a WebView. It reports through its own
 * MyDialogListener when the dialog is dismissed, for whatever reason.
 */
package com.seltaLix.stdachievements.Views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;

import com.seltaLix.stdachievements.R;

public class PrivacyDialog extends Dialog {

    private WebView webView;
    private Context context;
    private MyDialogListener myDialogListener;

    public PrivacyDialog(final Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.privacy_layout);
        // Leaving the dialog is how the user continues past it.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                // This fires on every kind of dismissal, such as back, a touch outside or an
                // explicit dismiss, so the listener cannot tell them apart.
                if (myDialogListener != null) myDialogListener.onClickedContinue();
            }
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = findViewById(R.id.webview);
        // The page is loaded from the app's assets folder, and onCreate runs when the dialog is
        // first shown, not when it is constructed.
        webView.loadUrl("file:///android_asset/html/privacy.html");

    }

    public void setMyDialogListener(final MyDialogListener myDialogListener) {
        this.myDialogListener = myDialogListener;
    }

    public interface MyDialogListener{
        void onClickedContinue();
    }
}
