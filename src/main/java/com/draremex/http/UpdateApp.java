/*
 * Downloads an update package on a background thread and passes it to the system installer.
 * setContext and setVersion must be called before execute, whose first argument is the package
 * URL. doInBackground saves the reply in the app's external Downloads folder and returns the file,
 * or null on any failure. onPostExecute then runs on the main thread and, for a file, starts the
 * installer.
 */
package com.draremex.http;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the new version's package and hands it to the system installer.
 */
public class UpdateApp extends AsyncTask<String, Void, File> {
    /**
     * Used in both phases: to find storage in the background and to start the installer on the
     * main thread.
     */
    private Context context;
    private double version;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setVersion(double version) {
        this.version = version;
    }

    @Override
    protected File doInBackground(String... urls) {
        // The installer must be able to read the file: app files on external storage
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            Log.e("UpdateApp", "No storage for the update");
            return null;
        }
        // The name comes from the double, so version 2.5 gives "2.5.apk" and an unset version
        // gives "0.0.apk"; a file of the same name is overwritten.
        File apk = new File(dir, version + ".apk");
        // Only urls[0] is fetched; try-with-resources closes the response on every path.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(urls[0]).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                Log.e("UpdateApp", "Download failed: " + response.code());
                return null;
            }
            dir.mkdirs();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return apk;
        } catch (IOException e) {
            Log.e("UpdateApp", "Download failed: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(File apk) {
        super.onPostExecute(apk);
        // Null covers every failure, which has already been logged; the user sees nothing.
        if (apk == null) return;
        // From Android 7 a file is passed to another app through the FileProvider (res/xml/update_paths.xml)
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk)
                : Uri.fromFile(apk);
        // NEW_TASK allows a non-activity context to start the activity; the read grant lets the
        // installer open the content URI.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
