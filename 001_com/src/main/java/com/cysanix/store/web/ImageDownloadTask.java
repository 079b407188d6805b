/*
 * Downloads one image URL in the background into the imagnet folder on external storage, showing a
 * horizontal percentage dialog that the user can't cancel. The URL is the first argument to
 * execute: onPreExecute shows the dialog, doInBackground streams the bytes and publishes
 * percentages as strings, onProgressUpdate parses them into the dialog, and onPostExecute
 * dismisses it. The saved file is added to the gallery through AppUtil before the timestamp id is
 * returned.
 */
package com.cysanix.store.web;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.cysanix.launcher.R;
import com.cysanix.store.common.log.Logger2;
import com.cysanix.store.common.util.AppUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageDownloadTask extends AsyncTask<String, String, String> {
    private Activity activity = null;
    private ProgressDialog progressDialog = null;

    public ImageDownloadTask(Activity activity) {
        this.activity = activity;

        // The dialog's range is 0 to 100, so every published progress value is a whole percentage.
        this.progressDialog = new ProgressDialog(this.activity);
        this.progressDialog.setMessage(this.activity.getString(R.string.store_imagnet_0001));
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.setProgress(0);
        this.progressDialog.setMax(100);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            this.progressDialog.setProgress(0);
            this.progressDialog.show();
        } catch (Exception e) {
            Logger2.e("", e);
        }
    }

    @Override
    protected String doInBackground(String... param) {
        InputStream is = null;
        OutputStream os = null;
        try {
            // The current time in milliseconds names the file imagnet_<id>.jpg and is also
            // returned as the result.
            long id = System.currentTimeMillis();

            URL url = new URL(param[0]);
            URLConnection conn = url.openConnection();
            conn.connect();
            // This is -1 when the server sends no length; then no progress is published and the
            // bar stays at 0.
            int lenghtOfFile = conn.getContentLength();

            is = new BufferedInputStream(url.openStream(), 8192);
            // The imagnet directory is not created here; if it is absent this constructor throws,
            // the exception is logged and the task returns null.
            os = new FileOutputStream(Environment.getExternalStorageDirectory() + "/imagnet/imagnet_" + id + ".jpg");

            byte data[] = new byte[1024];

            long total = 0;
            int count;
            while ((count = is.read(data)) != -1) {
                total += count;
                // Example: 30720 of 61440 bytes gives 30720*100/61440 = 50; total is a long, so
                // total*100 does not overflow for large files.
                if (lenghtOfFile > 0) publishProgress(String.valueOf((int) (total * 100 / lenghtOfFile)));

                os.write(data, 0, count);
            }

            os.flush();
            AppUtil.addImageGallery(activity, new File(Environment.getExternalStorageDirectory() + "/imagnet/imagnet_" + id + ".jpg"));
            return String.valueOf(id);
        } catch (Exception e) {
            Logger2.e("", e);
        } finally {
            // Closes the output before the input; errors while closing are ignored.
            try {
                if (os != null) os.close();
                if (is != null) is.close();
            } catch (Exception e2) { }
        }
        // Null only when the download failed, so onPostExecute shows the saved toast only on
        // success.
        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        try {
            // Turns the string percentage from doInBackground back into an int for the dialog.
            this.progressDialog.setProgress(Integer.parseInt(values[0]));
        } catch (Exception e) {
            Logger2.e("", e);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            // Dismissed first, whether or not the download succeeded.
            this.progressDialog.dismiss();

            if (result != null) Toast.makeText(this.activity, R.string.store_imagnet_0004, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger2.e("", e);
        }
    }
}
