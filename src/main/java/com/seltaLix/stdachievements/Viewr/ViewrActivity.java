/*
 * Shows a stored file inside a WebView and lets the user save it. onCreate takes a storage path
 * from the launching intent, resolves it through FilesPumper and loads the resulting URL. A
 * WebViewClient switches between the page, a no-preview message and a progress bar as loading
 * finishes or fails. fileUrl is shared between the loader and the download menu; once resolved it
 * holds the download URL. A DownloaderTask fetches that URL after the storage write permission is
 * confirmed, possibly through a permission request whose result restarts the download.
 */
package com.seltaLix.stdachievements.Viewr;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.seltaLix.stdachievements.LoadingDialog;
import com.seltaLix.stdachievements.Missions.Posts.Files.FilesPumper;
import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Utilities;
import com.seltaLix.stdachievements.backend.UserProperties;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ViewrActivity extends AppCompatActivity {
    /**
     * Intent extra key whose value is a storage path, not a web URL. Without it, or with an empty
     * value, the activity closes with an error toast.
     */
    public static final String FILE_URL_KEY = "file_url";
    /**
     * Request code that ties onRequestPermissionsResult back to the download menu's request.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITESTOREAGE = 40;
    private WebView webView;
    private String fileUrl = "";

    private ProgressBar progressBar;
    private TextView noPreview;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewr);
        FirebaseAnalytics.getInstance(this);

        Utilities.coloActivity(this, UserProperties.getInstance().getUserDetails().getAccountType());

        noPreview = findViewById(R.id.nopreview);
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webview);
        // Overview mode together with a wide viewport zooms the page out to fit the screen width.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.setWebViewClient(new WebViewClient() {
            // Any main-frame load failure lands here and replaces the viewer with the no-preview
            // text.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                webView.setVisibility(View.INVISIBLE);
                noPreview.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The request-based overload forwards to the older one so both error paths share
                // the same handling. This overload is also called for failing subresources, which
                // leave the page shown.
                if (request.isForMainFrame())
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                return super.onRenderProcessGone(view, detail);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Dismisses the loading dialog, then shows the page only when the WebView holds a
                // non-empty original URL; otherwise it shows the no-preview text.
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
                if (view.getOriginalUrl() != null && !view.getOriginalUrl().isEmpty() && view.getOriginalUrl().length() > 0) {
                    webView.setVisibility(View.VISIBLE);
                    noPreview.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    webView.setVisibility(View.INVISIBLE);
                    noPreview.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
        // The dialog is created before any load can start, so onPageFinished finds it set.
        loadingDialog = new LoadingDialog(this);
        // Start state: only the progress bar shows until the page finishes or fails.
        webView.setVisibility(View.INVISIBLE);
        noPreview.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            fileUrl = intent.getExtras().getString(FILE_URL_KEY);
            if (fileUrl != null && !fileUrl.isEmpty() && fileUrl != "") {
                try {
                    if (!loadingDialog.isShowing())
                        loadingDialog.show();
                    // The extra holds a storage path; resolve it to a download URL first
                    FilesPumper.GetDownloadUrlByPath(fileUrl, new FilesPumper.FileUrlListener() {
                        @Override
                        public void onUrlLoaded(String url) {
                            // The viewer may have been closed while the path resolved.
                            if (webView == null) return;
                            // A null URL means the path could not be resolved, so the activity
                            // closes after an error toast.
                            if (url != null) {
                                fileUrl = url;
                                webView.loadUrl(fileUrl);
                            } else {
                                Toast.makeText(ViewrActivity.this, R.string.error_open_file, Toast.LENGTH_SHORT).show();
                                loadingDialog.dismiss();
                                finish();

                            }

                        }
                    });

                } catch (Exception e) {
                    webView.setVisibility(View.INVISIBLE);
                    noPreview.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            } else {
                // finish only schedules the close, so the toast after it still appears.
                finish();
                Toast.makeText(ViewrActivity.this, R.string.error_open_file, Toast.LENGTH_SHORT).show();
            }
        } else {
            finish();
            Toast.makeText(ViewrActivity.this, R.string.error_open_file, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        // pauseTimers pauses JavaScript and layout timers for every WebView in the process, so
        // onResume must undo it. The order is mirrored there, with the WebView resumed after
        // super.onResume.
        webView.onPause();
        webView.pauseTimers();

        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.resumeTimers();
        webView.onResume();

    }

    @Override
    protected void onDestroy() {
        // Clearing the field after destroy is what the null check in onUrlLoaded relies on when
        // the path resolves after the activity closed.
        webView.destroy();
        webView = null;

        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to this
        // activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.viewr_menu, menu);
        MenuItem downloadItem = menu.findItem(R.id.download_item);
        downloadItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Without the write permission, the download waits for onRequestPermissionsResult;
                // with it, the download starts at once with the current fileUrl.
                if (ContextCompat.checkSelfPermission(ViewrActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    RequestPermission();
                } else {
                    download(fileUrl);
                    Toast.makeText(ViewrActivity.this, R.string.loading, Toast.LENGTH_SHORT).show();

                }


                // Returning false leaves the click unconsumed, so normal menu handling still runs.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    private void RequestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITESTOREAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITESTOREAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Resumes the download that the menu click asked for before permission was
                    // granted.
                    download(fileUrl);

                } else {
                    Toast.makeText(this, R.string.write_premissions_needed, Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }

    }

    /**
     * Each call starts a new DownloaderTask, so repeated clicks run separate downloads that share
     * one notification id.
     */
    private void download(String url) {
        new DownloaderTask(this).execute(url);
    }
}
