/*
 * Checks that the drawer's Messages entry opens the conversation list and that a row opens its
 * messages. row polls the recycler view until a shown row carries the given party's name and
 * returns that row, and text reads one of a row's text views; MessagesTest uses both. The test
 * stores a login, finds a seeded conversation, checks its last message and checks the extras that
 * a row click puts on the messages intent.
 */
package com.alvalia.alvalia.Messages;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvalia.alvalia.AdSteps;
import com.alvalia.alvalia.AppTestBase;
import com.alvalia.alvalia.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** The drawer's Messages lists the user's conversations; one opens its messages. */
public class ConversationsTest extends AppTestBase {

    /** Waits for the list and returns the row of the conversation with that party. */
    static View row(ConversationsActivity list, String party) {
        RecyclerView rows = list.findViewById(R.id.conversation_recycler_view);
        // A one-element array lets the lambda hand the row back, because a lambda can only capture
        // effectively final locals.
        final View[] found = new View[1];
        waitFor(() -> {
            // Only rows attached to the recycler view are searched, so a conversation scrolled out
            // of view is never found, and when several rows match, the last one wins.
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                if (party.equals(((TextView) row.findViewById(R.id.conversationUsername)).getText().toString())) {
                    found[0] = row;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerOpensTheListAndAConversationOpensItsMessages() {
        storeLogin("ahmed", "ahmed123", "103");
        Intent open = AdSteps.fromDrawer(R.id.myMessages);
        assertEquals(ConversationsActivity.class.getName(), open.getComponent().getClassName());

        ConversationsActivity list = Robolectric.buildActivity(ConversationsActivity.class, open).setup().get();
        View row = row(list, "معرض الأمانة للسيارات");
        assertEquals("وعليكم السلام، نعم متوفرة ويمكنك معاينتها في المعرض", text(row, R.id.conversationLastMessage));

        row.performClick();
        Intent messages = nextStarted(list);
        assertEquals(MessagesActivity.class.getName(), messages.getComponent().getClassName());
        // The row click passes the conversation id, the other party's name and the listing id.
        assertEquals("1", messages.getStringExtra("convId"));
        assertEquals("معرض الأمانة للسيارات", messages.getStringExtra("username"));
        assertEquals("1001", messages.getStringExtra("itemId"));
    }
}
