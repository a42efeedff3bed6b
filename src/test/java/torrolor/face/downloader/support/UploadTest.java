/*
 * Walks the UP upload screen from the home menu through picking and sending a file. Pressing
 * upload with nothing chosen must only warn. A file picked by file URI must reach the test server
 * byte for byte. A content URI whose provider gives a display name and a stream but no path must
 * still show that name and send the stream's contents. Stored uploads are read back from the
 * server's folder under the JVM temp directory.
 */
package torrolor.face.downloader.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import torrolor.face.downloader.R;
import torrolor.face.downloader.TestServer;
import torrolor.face.downloader.roundZone;
import torrolor.face.downloader.support.upnp.event.UP;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Test
    public void chosenFileArrivesWholeAtTheServerAndItsAnswerIsShown() throws Exception {
        TestServer.baseUrl();
        roundZone home = Robolectric.buildActivity(roundZone.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_upload);
        UP upload = Robolectric.buildActivity(UP.class, shadowOf(home).getNextStartedActivity()).setup().get();

        upload.findViewById(R.id.btn_upload).performClick();
        assertEquals("Please select a Video File", ShadowToast.getTextOfLatestToast());

        // 150000 bytes where byte i is (i * 31) mod 256, so any cut or reordering changes the
        // comparison.
        byte[] content = new byte[150000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 31);
        }
        // The nanoTime suffix keeps the name unique, since the stored copy is found by file name.
        File chosen = new File(upload.getCacheDir(), "clip-" + System.nanoTime() + ".bin");
        Files.write(chosen.toPath(), content);
        upload.findViewById(R.id.btn_choose_file).performClick();
        Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Delivers the picker result the screen asked for, as a file URI.
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));

        upload.findViewById(R.id.btn_upload).performClick();
        // String.valueOf turns a missing toast into the text null instead of throwing while
        // polling.
        assertTrue(TestServer.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Upload stored")));
        // The test expects the server to keep this upload under replacement-server-uploads/null
        // with its original file name.
        File stored = new File(System.getProperty("java.io.tmpdir"), "replacement-server-uploads/null/" + chosen.getName());
        assertArrayEquals(content, Files.readAllBytes(stored.toPath()));

        // a file picked through a provider that gives no path
        String name = "notes-" + System.nanoTime() + ".txt";
        Uri picked = Uri.parse("content://documents.example/document/41");
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        // The cursor has only name and size columns, so the screen must take the name from
        // DISPLAY_NAME.
        MatrixCursor row = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}); // no "_data" path
        row.addRow(new Object[] {name, 37});
        // Forwards moveToFirst, getColumnIndex, getString and close to the MatrixCursor.
        resolver.setCursor(picked, new BaseCursor() {
            @Override public boolean moveToFirst() { return row.moveToFirst(); }
            @Override public int getColumnIndex(String column) { return row.getColumnIndex(column); }
            @Override public String getString(int column) { return row.getString(column); }
            @Override public void close() { row.close(); }
        });
        // The upload must read its bytes from this registered stream, since the URI maps to no
        // file.
        resolver.registerInputStream(picked, new ByteArrayInputStream("Notes picked from a document provider".getBytes()));
        upload.findViewById(R.id.btn_choose_file).performClick();
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(name, ((TextView) upload.findViewById(R.id.tv_file_name)).getText().toString());

        upload.findViewById(R.id.btn_upload).performClick();
        // The toast names the display name, so the upload kept it as the stored file name.
        assertTrue(TestServer.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Upload stored: " + name)));
        stored = new File(System.getProperty("java.io.tmpdir"), "replacement-server-uploads/null/" + name);
        assertEquals("Notes picked from a document provider", new String(Files.readAllBytes(stored.toPath())));
    }
}
