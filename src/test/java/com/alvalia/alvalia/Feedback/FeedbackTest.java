/*
 * Opens the contact screen from the drawer with a stored login. It shows that sending with no text
 * only toasts and starts nothing. It then sends a typed message and checks both the return to the
 * home list and the JSON line the server appended to its feedback file.
 */
package com.alvalia.alvalia.Feedback;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.alvalia.alvalia.AdSteps;
import com.alvalia.alvalia.AppTestBase;
import com.alvalia.alvalia.GlobalList.GlobalListActivity;
import com.alvalia.alvalia.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's contact screen sends a typed message of a chosen type; an empty one is refused. */
public class FeedbackTest extends AppTestBase {

    @Test
    public void typedMessageIsSentAndAnEmptyOneRefused() throws Exception {
        storeLogin("ahmed", "ahmed123", "103");
        Intent open = AdSteps.fromDrawer(R.id.contact);
        assertEquals(FeedbackActivity.class.getName(), open.getComponent().getClassName());
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();

        screen.findViewById(R.id.sendMessage).performClick();
        assertEquals("ألرجاء قم بادخال الرسالة", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        Spinner type = screen.findViewById(R.id.messageType);
        // Position 2 of the type spinner is the entry asserted as messageType further down.
        type.setSelection(2);
        // The nanoTime suffix makes the message unique across runs, so the file search matches
        // only this send.
        String message = "أقترح إضافة فلتر للون السيارة " + System.nanoTime();
        ((EditText) screen.findViewById(R.id.messageInfo)).setText(message);
        screen.findViewById(R.id.sendMessage).performClick();
        Intent next = nextStarted(screen);
        assertEquals(GlobalListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("تم ألارسال بنجاح", ShadowToast.getTextOfLatestToast());

        List<String> lines = Files.readAllLines(Paths.get("target/stub-server/feedback.txt"), StandardCharsets.UTF_8);
        JSONObject sent = null;
        // The file holds one JSON object per line. If several lines contain the message, the last
        // one read wins.
        for (String line : lines) {
            if (line.contains(message)) {
                sent = new JSONObject(line);
            }
        }
        assertTrue("feedback.txt holds the message", sent != null);
        assertEquals("استفسار", sent.getString("messageType"));
        // The email field carries the stored userId, 103, rather than an address.
        assertEquals("103", sent.getString("email"));
    }
}
