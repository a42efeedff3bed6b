/*
 * Lets the user pick any file and upload it to the app's server with progress. onActivityResult
 * turns the picked URI into a File, copying provider content into the cache when there is no path.
 * UploadTask then posts the file as multipart from a background thread. Progress goes from
 * ProgressHttpEntity through publishProgress to the dialog text and an UploadNotifier
 * notification. The views move between a choose state and an upload state: picking a file shows
 * the upload controls, and the task's end restores the choose button.
 */
package torrolor.face.downloader.support.upnp.event;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import torrolor.face.downloader.R;
import torrolor.face.downloader.mobile.AppPrefs;
import torrolor.face.downloader.support.files.FileCopier;
import torrolor.face.downloader.zoom.zone.recyclerview.ApiConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UP extends AppCompatActivity {
    Button chooseButton;
    Button uploadButton;
    ImageView previewView;
    String fileName;
    TextView fileNameView;
    TextView statusView;
    Dialog dialog;
    private static final String TAG = "UP";
    Uri file;
    private File selectedFile;
    UploadNotifier notifier;
    Context appContext;

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.up_load);





        chooseButton = this.findViewById(R.id.btn_choose_file);
        uploadButton = this.findViewById(R.id.btn_upload);
        previewView = (ImageView) this.findViewById(R.id.iv_preview);
        fileNameView = (TextView) this.findViewById(R.id.tv_file_name);
        // The loading dialog cannot be closed by touching outside it, but the back key can cancel
        // it. Its status text is the label that onProgressUpdate rewrites.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custimg_loading);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        statusView = (TextView) dialog.findViewById(R.id.status);
        statusView.setText("Uploading..");
        // The activity itself is used as the context for the upload task and for the notifier.
        appContext = this;
        chooseButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                Intent intent = new Intent();

                intent.setType("*/*");

                intent.setAction(Intent.ACTION_GET_CONTENT);

                // Request code 200 is the one onActivityResult checks; any other result is
                // ignored.
                startActivityForResult(intent, 200);

            }

        });

        uploadButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                // selectedFile is set only after onActivityResult has resolved a readable path.
                if (selectedFile != null) {

                    new UploadTask(appContext).execute();

                } else {

                    Toast.makeText(getApplicationContext(), "Please select a Video File", Toast.LENGTH_LONG).show();

                }

            }

        });

    }


    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 200 && resultCode == RESULT_OK) {

            file = data.getData();

            Uri selectedFileUri = data.getData();

            // The upload needs a File for FileBody, so the content URI is turned into a filesystem
            // path here; a content that cannot be read leaves the selection unchanged.
            String selectedFilePath = getFilePath(getApplicationContext(), selectedFileUri);

            if (selectedFilePath == null) {

                Toast.makeText(getApplicationContext(), "Unable to read the chosen file", Toast.LENGTH_LONG).show();

                return;

            }

            selectedFile = new File(selectedFilePath);

            new StringBuilder("Filename ").append(selectedFile.getName());

            fileNameView.setText(selectedFile.getName());
            fileName = selectedFile.getName();

            ContentResolver contentResolver = getContentResolver();

            String mimeType = contentResolver.getType(selectedFileUri);

            // inSampleSize 8 decodes at one eighth of the width and height. For example, a
            // 4000x3000 image becomes 500x375. Non-images, or a null MIME type, get a fixed icon
            // instead.
            if (null != mimeType && mimeType.contains("image")) {

                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

                bitmapOptions.inSampleSize = 8;

                Bitmap bitmap = BitmapFactory.decodeFile(selectedFilePath,

                        bitmapOptions);

                previewView.setImageBitmap(bitmap);

            } else {

                previewView.setImageResource(R.mipmap.ui_mixj_triangle_up);

            }

            // Switches to the upload state. onPostExecute switches back after the upload.
            chooseButton.setVisibility(View.GONE);

            uploadButton.setVisibility(View.VISIBLE);

            fileNameView.setVisibility(View.VISIBLE);

            previewView.setVisibility(View.VISIBLE);

        }

    }


    // Resolves the picked URI to a file path through its "_data" column, or the URI path when no cursor is returned.
    // A provider that gives no path has its content copied into the cache under its display name; null if it cannot be read.
    private static String getFilePath(Context context, Uri uri) {

        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        String path;

        if (cursor == null) {

            path = uri.getPath();

        } else {

            cursor.moveToFirst();

            // getColumnIndex returns -1 when the provider has no "_data" column, and that case
            // counts as having no path.
            int column = cursor.getColumnIndex("_data");

            path = column < 0 ? null : cursor.getString(column);

            if (path == null) {

                String name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));

                // Taking getName of the display name drops any directory parts. For example,
                // "a/b.mp4" becomes cacheDir/b.mp4, so the copy stays in the cache directory.
                File copy = new File(context.getCacheDir(), new File(name).getName());

                try (InputStream in = context.getContentResolver().openInputStream(uri)) {

                    // path becomes the copy's path only when the copy succeeds. A failed copy or
                    // an IOException leaves it null, and the caller then shows an error.
                    if (FileCopier.copy(in, copy)) {

                        path = copy.getPath();

                    }

                } catch (IOException e) {

                    e.printStackTrace();

                }

            }

        }

        // The cursor is closed on both the path branch and the copy branch.
        if (cursor != null) {

            cursor.close();

        }

        return path;

    }


    /**
     * AsyncTask whose progress values are whole percentages and whose result is the text to toast.
     * The HttpClient is created per task and shut down at the end of upload, so each task makes
     * one request.
     */
    private final class UploadTask extends AsyncTask<Void, Integer, String> {
        private Context context;


        /**
         * Written in the background when upload catches an exception. It is read in onPostExecute
         * only when the result is null.
         */
        private Exception error;
        HttpClient httpClient = new DefaultHttpClient();

        private UploadTask(Context context) {

            this.context = context;

        }


        @Override

        protected void onPreExecute() {

            // The notifier is built on the UI thread before doInBackground starts. It sets
            // UploadNotifier's static builder and manager, which update and cancel depend on.
            notifier = new UploadNotifier(appContext);

            dialog.show();

        }


        @Override

        protected String doInBackground(Void... params) {

            return upload();

        }


        @Override

        protected void onProgressUpdate(Integer... values) {
            // For example, a value of 37 shows "Uploading..37%".
            statusView.setText("Uploading.." + values[0] + "%");
            // The percent is passed as a String because UploadNotifier parses it. A value of 100
            // also removes the notification.
            notifier.update(values[0] + "", fileName, "File Uploading");
        }


        @Override

        protected void onPostExecute(String result) {

            // The dialog and the notification are cleared on every outcome, success or failure.
            dialog.dismiss();

            notifier.cancel();

            // result is the server body on status 200, an error line for other status codes, or
            // null when an exception was caught; the caught exception is then shown.
            Toast.makeText(getApplicationContext(), result != null ? result : "Upload failed: " + error, Toast.LENGTH_LONG).show();

            // Returns the views to the choose state. selectedFile keeps its last value.
            chooseButton.setVisibility(View.VISIBLE);

            uploadButton.setVisibility(View.GONE);

            fileNameView.setVisibility(View.GONE);

            previewView.setVisibility(View.GONE);

        }


        private String upload() {

            String responseString = null;

            try {
                // The user id comes from AppPrefs under "userid", and "null" is sent when it is
                // not stored.
                HttpPost httpPost = new HttpPost(ApiConfig.baseUrl +"/upload_files/index.php?uid="+AppPrefs.getString(UP.this, "userid", "null"));

                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.addPart("file", new FileBody(selectedFile));
                // Called on the background thread from the stream writes. publishProgress passes
                // the value to the UI thread, and the int cast truncates, so 99.7 becomes 99.
                ProgressHttpEntity.ProgressListener listener=new ProgressHttpEntity.ProgressListener() {
                    @Override
                    public void onProgress(float progress) {
                        publishProgress((int) progress);
                    }
                };
                // Wrapping the multipart entity makes each chunk the client writes count toward
                // the percentage, measured against the multipart entity's content length.
                httpPost.setEntity(new ProgressHttpEntity(builder.build(), listener));
                // Making server call

                HttpResponse httpResponse = httpClient.execute(httpPost);

                HttpEntity entity = httpResponse.getEntity();


                int statusCode = httpResponse.getStatusLine().getStatusCode();

                // Only status 200 returns the body. Any other status returns an error line, so the
                // result is non-null whenever no exception was thrown.
                if (statusCode == HttpStatus.SC_OK) {

                    // Server response
                    responseString = EntityUtils.toString(entity);

                } else {

                    responseString = "Error occurred! Http Status Code: "

                            + statusCode;

                }

            } catch (UnsupportedEncodingException | ClientProtocolException e) {

                e.printStackTrace();

                e.getMessage();
                error=e;

            } catch (IOException e) {

                e.printStackTrace();

                error = e;

            } finally {

                // The connection manager is shut down on every path, after the body has been read
                // inside the try.
                httpClient.getConnectionManager().shutdown();

            }


            return responseString;

        }


    }


}
