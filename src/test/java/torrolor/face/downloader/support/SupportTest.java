/*
 * Exercises the SUPPORT chat screen opened from the home menu. It covers sending a message, the
 * status changing from pending to success on the ChatMessage and in the support table, the stored
 * answer seen after reopening, clearing, retrying after a failed send, and the row layout. send
 * types into the input, calls addbtn and reads the last adapter item; storedStatus reads the user
 * row's status straight from the database. TestServer.stop and restart force a send to fail.
 */
package torrolor.face.downloader.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import torrolor.face.downloader.R;
import torrolor.face.downloader.TestServer;
import torrolor.face.downloader.roundZone;
import torrolor.face.downloader.support.model.DatabaseHelper;
import torrolor.face.downloader.support.model.ChatMessage;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    private SUPPORT openChatFromHome() {
        TestServer.baseUrl();
        roundZone home = Robolectric.buildActivity(roundZone.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_support);
        Intent started = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(SUPPORT.class, started).setup().get();
    }

    private ChatMessage send(SUPPORT chat, String text) {
        ((EditText) chat.findViewById(R.id.ev)).setText(text);
        // Called directly with a null view in place of a tap.
        chat.addbtn(null);
        ListView list = chat.findViewById(R.id.lv);
        // The message just sent is the adapter's last item.
        return (ChatMessage) list.getAdapter().getItem(list.getCount() - 1);
    }

    private String storedStatus(SUPPORT chat, String text) {
        Cursor cursor = new DatabaseHelper().getDatabase(chat)
                .rawQuery("SELECT status FROM support WHERE text=? AND sender='user'", new String[]{text});
        // Assumes a matching row exists; with none, moveToFirst returns false and getString
        // throws.
        cursor.moveToFirst();
        String status = cursor.getString(0);
        cursor.close();
        return status;
    }

    @Test
    public void sentMessageIsStoredMarkedSuccessAndAnsweredAfterARestart() {
        SUPPORT chat = openChatFromHome();
        ChatMessage message = send(chat, "Where are my downloads?");
        // The status starts as pending and must turn to success on the same object the list holds.
        assertEquals("pending", message.status);
        assertTrue(TestServer.idleUntil(() -> "success".equals(message.status)));
        assertEquals("success", storedStatus(chat, "Where are my downloads?"));

        // A new SUPPORT instance reloads from the database: two rows, the user's message and then
        // the support answer at index 1.
        ListView reopened = Robolectric.buildActivity(SUPPORT.class).setup().get().findViewById(R.id.lv);
        assertEquals(2, reopened.getCount());
        assertEquals("support", ((ChatMessage) reopened.getAdapter().getItem(1)).sender);

        // ClearData empties the stored chat, so a newly opened screen lists nothing.
        chat.ClearData(null);
        assertEquals(0, Robolectric.buildActivity(SUPPORT.class).setup().get().<ListView>findViewById(R.id.lv).getCount());
        chat.OnBack(null);
        assertEquals(roundZone.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedMessageStaysPendingAndItsRetrySucceeds() throws Exception {
        SUPPORT chat = openChatFromHome();
        TestServer.stop();
        ChatMessage message = send(chat, "Hello?");
        // Gives the failing send time to end before the main looper delivers its result.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("pending", message.status);
        TestServer.restart();

        ListView list = chat.findViewById(R.id.lv);
        // Builds row 0's view straight from the adapter to reach its retry button.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.retry).performClick();
        assertTrue(TestServer.idleUntil(() -> "success".equals(message.status)));
        assertEquals("success", storedStatus(chat, "Hello?"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longMessagesWrapWithinTheScreenAndShortOnesKeepToTheirSides() {
        String text = "A question long enough to take two lines or more on a phone: where do the downloads go?";
        // Each row is a text and a sender: two long rows to force wrapping and two short ones to
        // check which side they keep to.
        String[][] rows = {{text, "user"}, {text + " Here is the answer.", "support"}, {"Hi", "user"}, {"Hello", "support"}};
        for (String[] row : rows) {
            // Inserted before the screen opens so that it loads them; the four values fill the
            // table's columns in order, with the status fixed to success.
            new DatabaseHelper().getDatabase(RuntimeEnvironment.getApplication())
                    .execSQL("INSERT INTO support VALUES(?,?,'success','2026-12-15 [10:00]')", row);
        }
        ListView list = openChatFromHome().findViewById(R.id.lv);
        shadowOf(Looper.getMainLooper()).idle();

        int[] at = new int[2];
        // Every avatar, text, date and status view of every row must lie within the list's width.
        for (int i = 0; i < rows.length; i++) {
            for (int id : new int[]{R.id.RoundImage1, R.id.msg, R.id.date, R.id.status}) {
                View view = list.getChildAt(i).findViewById(id);
                view.getLocationInWindow(at);
                assertTrue(rows[i][1] + " " + i, at[0] >= 0 && at[0] + view.getWidth() <= list.getWidth());
            }
        }
        // The long support reply must wrap to more than one line.
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.msg)).getLineCount() > 1);
        View row = list.getChildAt(2), avatar = row.findViewById(R.id.RoundImage1);
        avatar.getLocationInWindow(at);
        // In a short user row the avatar starts at the row's left padding.
        assertEquals(row.getPaddingLeft(), at[0]);
        row = list.getChildAt(3);
        View retry = row.findViewById(R.id.retry);
        retry.getLocationInWindow(at);
        // In a short support row the retry view ends at the right padding edge.
        assertEquals(list.getWidth() - row.getPaddingRight(), at[0] + retry.getWidth());
    }
}
