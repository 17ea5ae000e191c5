/*
 * Follows a conversation from a listing's chat button through both sides. A fresh buyer opens
 * listing 1007, waits for the owner's name and presses chat. The messages screen starts empty,
 * refuses a blank message, and send posts a message and waits for it to show as the user's own.
 * The conversation then appears in the buyer's list and, after the stored login switches to the
 * shop, in the shop's list, where opening it shows the buyer's message on the other side before
 * the shop answers.
 */
package com.alvalia.alvalia.Messages;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvalia.alvalia.AdSteps;
import com.alvalia.alvalia.AppTestBase;
import com.alvalia.alvalia.InnerPage.InnerPageActivity;
import com.alvalia.alvalia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A first message from a listing's chat button starts a conversation both parties then read and answer. */
public class MessagesTest extends AppTestBase {

    /**
     * The listing owner's name as shown on the listing page, as the messages title and as the
     * party in the buyer's list.
     */
    private static final String SHOP = "معرض النور للسيارات";

    /** Types and sends a message, then waits until the conversation shows that many messages, the last one it. */
    private static void send(MessagesActivity screen, String message, int count) {
        ((EditText) screen.findViewById(R.id.messageInput)).setText(message);
        // count is the total expected after sending, so the wait ends when the rows reach it and
        // the new message is checked at the last index, e.g. count 2 checks index 1.
        screen.findViewById(R.id.sendMessageBtn).performClick();
        RecyclerView shown = screen.findViewById(R.id.messagesRecyclerView);
        waitFor(() -> shown.getChildCount() == count);
        assertEquals(message, ((TextView) shown.getChildAt(count - 1).findViewById(R.id.messageText)).getText().toString());
        assertEquals(Gravity.END, side(shown.getChildAt(count - 1)));   // the user's own message
    }

    private static int side(View row) {
        // Masking keeps only the relative horizontal part of the gravity, so START and END compare
        // equal whatever vertical bits the layout sets.
        return ((LinearLayout) row.findViewById(R.id.messageItemLayout)).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
    }

    @Test
    public void firstMessageFromAListingStartsAConversation() throws Exception {
        String[] buyer = AdSteps.newUser("buyer");
        InnerPageActivity page = Robolectric.buildActivity(InnerPageActivity.class,
                new Intent().putExtra("itemId", "1007")).setup().get();
        TextView ownerName = page.findViewById(R.id.username);
        // The owner's name being shown means the listing has loaded before chat is pressed.
        waitFor(() -> SHOP.equals(ownerName.getText().toString()));
        page.findViewById(R.id.contactBtnChat).performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(MessagesActivity.class.getName(), chat.getComponent().getClassName());
        // Before any conversation exists, the id is item| followed by the owner's id, here 102,
        // the id the shop logs in with later.
        assertEquals("item|102", chat.getStringExtra("convId"));
        assertEquals("1007", chat.getStringExtra("itemId"));

        MessagesActivity screen = Robolectric.buildActivity(MessagesActivity.class, chat).setup().get();
        assertEquals(SHOP, String.valueOf(screen.getTitle()));
        // A request count of 1 means the first load has finished, so the empty adapter is the
        // answer and not a load still in progress.
        waitFor(() -> screen.requestCount == 1);   // nothing said yet
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.messagesRecyclerView)).getAdapter().getItemCount());
        ((EditText) screen.findViewById(R.id.messageInput)).setText("   ");
        screen.findViewById(R.id.sendMessageBtn).performClick();
        // A blank message is refused at once, so the toast is read directly without waiting and
        // nothing is sent.
        assertEquals("الرجاء كتابة الرسالة", ShadowToast.getTextOfLatestToast());
        // Appending buyer[0] makes the question unique to this run, so the last-message checks
        // can't match an earlier run's text.
        String question = "هل السعر قابل للتفاوض؟ " + buyer[0];
        send(screen, question, 1);

        // the buyer's list now has the conversation
        ConversationsActivity mine = Robolectric.buildActivity(ConversationsActivity.class).setup().get();
        assertEquals(question, ConversationsTest.text(ConversationsTest.row(mine, SHOP), R.id.conversationLastMessage));

        // and so has the shop's, where the shop reads it and answers
        storeLogin("alnoor", "noor2024", "102");
        ConversationsActivity theirs = Robolectric.buildActivity(ConversationsActivity.class).setup().get();
        // The shop's list names the buyer by buyer[3].
        View row = ConversationsTest.row(theirs, buyer[3]);
        assertEquals(question, ConversationsTest.text(row, R.id.conversationLastMessage));
        row.performClick();
        Intent open = nextStarted(theirs);
        assertEquals("1007", open.getStringExtra("itemId"));
        MessagesActivity reply = Robolectric.buildActivity(MessagesActivity.class, open).setup().get();
        RecyclerView shown = reply.findViewById(R.id.messagesRecyclerView);
        waitFor(() -> shown.getChildCount() == 1);
        assertEquals(question, ((TextView) shown.getChildAt(0).findViewById(R.id.messageText)).getText().toString());
        // On the shop's screen the buyer's message sits at START, the other party's side.
        assertEquals(Gravity.START, side(shown.getChildAt(0)));   // the other party's
        // The answer is the second message, and send checks that it shows at END as the shop's
        // own.
        send(reply, "نعم، تفضل بزيارتنا", 2);
    }
}
