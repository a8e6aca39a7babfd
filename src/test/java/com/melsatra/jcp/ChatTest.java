/*
 * Drives the Ask chat screen for a subscriber on the "premium" plan, with messages written
 * straight into the database under messages/<uid>. The first test checks that messages written
 * there appear live and that a sent message is stored and can be deleted by long-press. It also
 * checks that another sender's messages offer no dialog and that the attachment button lists one
 * entry per view_types_dialog item. Finally, after the profile button, Ask leads to the login
 * action. The second test closes the app while an empty chat's first read is pending, and passes
 * if nothing throws afterwards.
 */
package com.melsatra.jcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melsatra.jcp.Fragments.MenuFragment;
import com.stfalcon.chatkit.messages.MessageInput;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

public class ChatTest extends MemberRun {

    /**
     * Writes one message from the user with id "pro", keyed and identified by the same key, so
     * each distinct key adds one entry to the chat.
     */
    private static void proSays(String uid, String key, String text) {
        db("messages/" + uid + "/" + key).setValue(Map.of("id", key, "text", text, "timestamp", 1000L,
                "user", Map.of("id", "pro", "name", "Pro")));
    }

    @Test
    public void aSubscriberChatsLiveDeletesOwnMessagesAndOpensTheAttachments() {
        String uid = signUp();
        plan("premium", uid, "active");
        proSays(uid, "m1", "Welcome");
        features();
        tap("Ask");
        assertEquals(str(R.string.ask_chriis_title), title());
        assertNotNull(find("Welcome"));
        proSays(uid, "m2", "Any questions?");
        AppStart.run(500);
        assertNotNull(find("Any questions?"));

        // The chat input's children are used by position: child 1 is the text field, child 2
        // sends, and child 0 opens the attachment choices.
        MessageInput input = view(R.id.chat_input);
        ((EditText) input.getChildAt(1)).setText("How do I read a doji?");
        input.getChildAt(2).performClick();
        AppStart.run(1000);
        // Two "pro" messages plus the one just sent make three stored entries, and deleting it
        // brings the count back to two.
        assertEquals(3, ((Map<?, ?>) read("messages/" + uid)).size());
        row("How do I read a doji?").performLongClick();
        AppStart.run(500);
        tap(str(R.string.chat_delete_msg_confirm));
        assertNull(find("How do I read a doji?"));
        assertEquals(2, ((Map<?, ?>) read("messages/" + uid)).size());

        row("Welcome").performLongClick();
        AppStart.run(500);
        // Long-pressing a message from "pro" opens no dialog, so only the member's own messages
        // offer deletion.
        assertNull(dialog());

        input.getChildAt(0).performClick();
        AppStart.run(500);
        AlertDialog attachments = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(attachments.isShowing());
        assertEquals(AppStart.top().getResources().getStringArray(R.array.view_types_dialog).length,
                attachments.getListView().getCount());

        attachments.dismiss();
        AppStart.top().onBackPressed();
        AppStart.run(1000);
        // After the profile screen's button, Ask shows the login action instead of the chat, and
        // back returns to the menu that lists Ask.
        click(R.id.userProfileLayout);
        click(R.id.user_profile_button);
        AppStart.top().onBackPressed();
        AppStart.run(1000);
        tap("Ask");
        assertNotNull(find(str(R.string.subscription_action_login)));
        AppStart.top().onBackPressed();
        AppStart.run(1000);
        assertNotNull(find("Ask"));
    }

    @Test
    public void closingTheAppBeforeAnEmptyChatsFirstReadAnswers() {
        plan("premium", signUp(), "active");
        features();
        press("Ask");
        // the chat opens at once, and the app is closed before the database answers
        for (Fragment f : ((FragmentActivity) AppStart.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof MenuFragment) {
                f.getChildFragmentManager().executePendingTransactions();
            }
        }
        AppStart.close();
        // Nothing is asserted: the test passes as long as running the clock after closing raises
        // no exception.
        AppStart.run(1000);
    }
}
