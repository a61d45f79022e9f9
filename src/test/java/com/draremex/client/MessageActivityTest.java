/*
 * Follows dispatcher messages through the app. A message sent to the driver opens a popup with a
 * sound; typing an answer sends set_message with the message's id, and closing without one sends
 * nothing; the history screen then lists both, newest first. From the history the driver can send
 * his own message, an empty one is refused with a toast, and a "#clear" message empties the
 * message file without opening any screen. Pending sends are read through the app's message URL,
 * which is empty when nothing is waiting.
 */
package com.draremex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draremex.DriverAppTest;
import com.draremex.stub.Dispatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Messages from the dispatcher: kept in the message file, played, answered; the history screen. */
public class MessageActivityTest extends DriverAppTest {

    @Test
    public void aMessageIsKeptPlayedAndAnswered() {
        recordSounds();
        goOnline();

        Dispatch.Message first = dispatch.sendMessage(driver.login, "Road closed on Main st");
        NewMessageActivity popup = open(NewMessageActivity.class,
                waitForStart(NewMessageActivity.class)).get();
        assertTrue(played(R.raw.message));
        assertEquals(first.text, ((TextView) popup.findViewById(R.id.textMessage)).getText().toString());
        ((EditText) popup.findViewById(R.id.editAnswer)).setText("Понял, объеду");
        popup.findViewById(R.id.button1).performClick();
        // Done only when the dispatch side has the command and the app's pending URL has been
        // emptied again.
        waitFor("the answer", () -> !driver.sent("set_message").isEmpty() && gv.getURL_message().isEmpty());
        // id_msg ties the answer to the message it replies to.
        assertEquals(String.valueOf(first.id), driver.sent("set_message").get(0).get("id_msg"));
        assertEquals("Понял, объеду", driver.sent("set_message").get(0).get("text"));

        // closing the second one with no answer sends nothing
        dispatch.sendMessage(driver.login, "Meeting at 18:00");
        popup = open(NewMessageActivity.class, waitForStart(NewMessageActivity.class)).get();
        popup.findViewById(R.id.button1).performClick();
        assertTrue(popup.isFinishing());
        // Still empty right after closing, so nothing was queued.
        assertEquals("", gv.getURL_message());

        // the history shows both, newest first
        ListView list = open(MessageActivity.class, null).get().findViewById(R.id.listMessage);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Meeting at 18:00", text(list, 0));
        assertEquals(first.text, text(list, 1));
    }

    @Test
    public void theHistorySendsAMessageAndClearEmptiesIt() {
        goOnline();
        dispatch.sendMessage(driver.login, "Fuel card ready");
        waitForStart(NewMessageActivity.class);

        MessageActivity screen = open(MessageActivity.class, null).get();
        ListView list = screen.findViewById(R.id.listMessage);
        assertEquals(1, list.getAdapter().getCount());
        // an empty message is not sent
        screen.findViewById(R.id.btn_send_message).performClick();
        assertEquals("Message is empty!!!", ShadowToast.getTextOfLatestToast());
        assertEquals("", gv.getURL_message());

        ((EditText) screen.findViewById(R.id.EditMessage)).setText("Taking a break at 14:00");
        screen.findViewById(R.id.btn_send_message).performClick();
        waitFor("the message", () -> !driver.sent("set_message").isEmpty());
        List<Dispatch.Command> sent = driver.sent("set_message");
        // "0" as id_msg marks a message that answers no earlier one.
        assertEquals("0", sent.get(0).get("id_msg"));
        assertEquals("Taking a break at 14:00", sent.get(0).get("text"));

        // #clear is a command: it empties the history and is not shown
        dispatch.sendMessage(driver.login, "#clear");
        // Checked through the file itself, which messageFile reads.
        waitFor("the history cleared", () -> messageFile().isEmpty());
        // Nothing started proves that "#clear" was not shown as a new message.
        assertNull(shadowOf(gv).getNextStartedActivity());
        list = open(MessageActivity.class, null).get().findViewById(R.id.listMessage);
        assertEquals(0, list.getAdapter().getCount());
    }

    private String messageFile() {
        try (InputStream in = gv.openFileInput(gv.getF_message())) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing or unreadable file fails the test instead of reading as empty, so the
            // clear wait cannot pass before the file exists.
            throw new AssertionError(e);
        }
    }

    private static String text(ListView list, int row) {
        // Builds the row's view through the adapter without attaching it, so the row's text can be
        // read whatever the list has laid out.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.text2)).getText().toString();
    }
}
