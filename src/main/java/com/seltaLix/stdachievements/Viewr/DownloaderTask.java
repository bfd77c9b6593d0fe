/*
 * Downloads one file in the background into an app-named folder under the public Downloads
 * directory, reporting progress through a single notification. onPreExecute builds the
 * notification. doInBackground streams the URL's bytes to a file named from the URL and publishes
 * percentages. onPostExecute turns the same notification into a completed or failed state and
 * shows a toast. Notification id 14 is shared by all three steps, so each update replaces the
 * previous one. downloadsDir is set in the background step and read in onPostExecute.
 */
package com.seltaLix.stdachievements.Viewr;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Utilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

public class DownloaderTask extends AsyncTask<String, Integer, File> {
    private Context context;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    private File downloadsDir;
    /**
     * Returns the lower-cased extension of a URL's last part, or null when there is no dot. For
     * example, "a/report.PDF%20v2?dl=1" loses the query, yields "PDF%20v2", is cut at the percent
     * sign and returns "pdf".
     */
    private String fileExt(String url) {
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf(".") + 1);
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();

        }
    }

    public DownloaderTask(Context context){
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        super.onPreExecute();
        // From Android 8 a notification needs a channel, so the channel is created before the
        // builder that names it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Utilities.createNotificationChannel(context, "StdAndroid");
            mBuilder = new NotificationCompat.Builder(context, "StdAndroid");

        }else{
            mBuilder = new  NotificationCompat.Builder(context);

        }
         mBuilder.setContentTitle(context.getResources().getString(R.string.app_name))
                 .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                 .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_rd))
                 .setSmallIcon(R.drawable.file_download)
                 .setAutoCancel(true)
                 .setContentText(context.getResources().getString(R.string.loading));
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        mBuilder.setProgress(100, values[0], false);
        mNotificationManager.notify(14, mBuilder.build());
    }

    @Override
    protected File doInBackground(String... params) {
        InputStream in = null;
        OutputStream out = null;
        File fout = null;
        try {
            String url = params[0];
            URLConnection conn = new URL(url).openConnection();
            conn.connect();
            // This is -1 when the server sends no length, which turns progress publishing off
            // below.
            final int contentLength = conn.getContentLength();

            in = new BufferedInputStream(conn.getInputStream());
            // The folder is created on demand. The file name is guessed from the URL, so an
            // existing file with the same name is overwritten.
            downloadsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()+"/"+context.getResources().getString(R.string.app_name));
            if (!downloadsDir.exists()) {
                downloadsDir.mkdirs();
            }
            fout = new File(downloadsDir,URLUtil.guessFileName(url, null,null));
            out = new FileOutputStream(fout);
            byte data[] = new byte[1024];
            long total = 0;
            long lastSent = 0;
            long pastTime = 0;
            int count;
            // Progress is published at most once every two seconds, and only when the server
            // sent a length.
            while ((count = in.read(data)) != -1) {
                total += count;

                out.write(data, 0, count);
                // pastTime is the gap since the last publish and is measured on each chunk that
                // does not publish. lastSent starts at 0, so the second chunk already publishes.
                // Example: 512,000 of 1,024,000 bytes gives 51,200,000 / 1,024,000 = 50 percent.
                if (pastTime > 2000 && contentLength > 0) {
                    int curr = Math.round((total * 100)/ contentLength);
                    publishProgress(curr);
                    lastSent = System.currentTimeMillis();
                    pastTime = 0;
                }else
                    pastTime = new Date().getTime() - lastSent;
            }

            out.flush();
            out.close();
            in.close();
            return fout;

        } catch (IOException e) {
            e.printStackTrace();
            // Both streams are closed and the partial file is dropped.
            try {
                if (out != null) out.close();
                if (in != null) in.close();
            } catch (IOException ignored) {
            }
            // out is non-null only once the output file was opened, so only then is there a
            // partial file to delete.
            if (out != null) fout.delete();
            return null;
        }
    }

    @Override
    protected void onPostExecute(File result) {
        // A null result stands for any IO failure in doInBackground.
        if(result!=null) {
            Uri path = Uri.fromFile(result);
            Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
            pdfOpenintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pdfOpenintent.setDataAndType(path, context.getContentResolver().getType(path));


            Intent openFileLoction = new Intent(Intent.ACTION_VIEW);
            // Tapping the finished notification asks for a viewer of the download folder under the
            // "resource/folder" type. Request code 15 with FLAG_UPDATE_CURRENT replaces any
            // earlier intent with the same code.
            openFileLoction.setDataAndType(Uri.parse(downloadsDir.getPath()), "resource/folder");
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 15, openFileLoction, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.setProgress(100, 100, false);
            mBuilder.setContentText(context.getResources().getString(R.string.doanload_comleted));
            mNotificationManager.notify(14, mBuilder.build());
            Toast.makeText(context, R.string.doanload_comleted, Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(context, R.string.download_error, Toast.LENGTH_SHORT).show();
            // Progress 0 of 100 resets the bar, while the same notification shows the error text.
            mBuilder.setProgress(100, 0, false);
            mBuilder.setContentText(context.getResources().getString(R.string.download_error));
            mNotificationManager.notify(14, mBuilder.build());


        }

    }
}
