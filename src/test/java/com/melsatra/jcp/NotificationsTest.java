/*
 * Checks the notifications list. The notifications helper writes typed entries with rising
 * timestamps under the user's node, and each test signs up, reaches the features list and opens
 * the list from its header shortcut. The first test checks newest-first order and where tapping
 * each kind leads. The second walks every type through the RecyclerView, comparing title text,
 * badge drawable and clickability against parallel tables indexed by position.
 */
package com.melsatra.jcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class NotificationsTest extends MemberRun {

    private static void notifications(String uid, String... types) {
        Map<String, Object> list = new HashMap<>();
        for (int i = 0; i < types.length; i++) {
            // The last type gets the newest time: with four types n00 is four minutes old and n03
            // one minute old, so newest-first puts the last argument on top.
            list.put(String.format("n%02d", i), Map.of("type", types[i], "timestamp", System.currentTimeMillis() - 60000 * (types.length - i)));
        }
        // Replaces the user's whole notifications node, so only these entries are listed.
        db("notifications/" + uid).setValue(list);
    }

    private static void openList() {
        click(R.id.notificationsLayout);
        assertEquals(str(R.string.notification_title), title());
    }

    private static void backToFeaturesAndList() {
        AppStart.top().onBackPressed();
        AppStart.run(1000);
        openList();
    }

    @Test
    public void aMemberSeesNotificationsNewestFirstAndTheirTapsLeadToCardProductsOrUpgrade() {
        String uid = signUp();
        plan("premium", uid, "active");
        notifications(uid, "paidJCPBundle", "paidFailedJCPBundle", "subCancelledJCPBundle", "subDeletedJCPBundle");
        features();
        openList();
        // subDeleted was written last and paid first, so the lower getTop shows newest first.
        assertTrue(row(str(R.string.notification_sub_deleted)).getTop() < row(str(R.string.notification_paid)).getTop());
        // A paid notice leads nowhere, so its row takes no click.
        assertFalse(row(str(R.string.notification_paid)).isClickable());

        tap(str(R.string.notification_paid_failed));
        assertEquals(str(R.string.update_payment_title), title());
        backToFeaturesAndList();
        tap(str(R.string.notification_sub_cancelled));
        assertEquals(str(R.string.manage_products_title), title());
        backToFeaturesAndList();
        tap(str(R.string.notification_sub_deleted));
        // A deleted subscription answers with the upgrade dialog instead of a new screen.
        assertNotNull(find(str(R.string.upgrade_title)));
    }

    @Test
    public void eachTypeHasItsTitleBadgeAndTapAndTheOtherProductsEndOffersItsUpgrade() {
        String[] types = {"createdJCPBundle", "paidJCPBundle", "paidFailedJCPBundle", "subCancelledJCPBundle",
                "subResumedJCPBundle", "subDeletedJCPBundle", "createdOthers", "paidOthers", "paidFailedOthers",
                "subCancelledOthers", "subResumedOthers", "subDeletedOthers", "paymentUpdated", "unknown"};
        int[] titles = {R.string.notification_created, R.string.notification_paid, R.string.notification_paid_failed,
                R.string.notification_sub_cancelled, R.string.notification_sub_resumed, R.string.notification_sub_deleted,
                R.string.notification_created_others, R.string.notification_paid_others, R.string.notification_paid_failed_others,
                R.string.notification_sub_cancelled_others, R.string.notification_sub_resumed_others,
                R.string.notification_sub_deleted_others, R.string.notification_payment_updated, 0};
        // g is green, y yellow and any other letter the plain badge; index 3,
        // subCancelledJCPBundle, is y.
        String badges = "ggpygpggpygpgp";
        // A plus marks a clickable row; the string is one shorter than the types, so the unknown
        // type's clickability goes unchecked.
        String taps = "--++-+--++-+-";
        notifications(signUp(), types);
        features();
        openList();
        RecyclerView list = view(R.id.notifications_rv);
        for (int i = 0; i < types.length; i++) {
            // Rows exist only near the visible range, so scrolling to i and letting the app run
            // makes its view holder available.
            list.scrollToPosition(i);
            AppStart.run(100);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // The unknown type has title id 0 and must show empty text.
            assertEquals(types[i], titles[i] == 0 ? "" : str(titles[i]), ((TextView) row.findViewById(R.id.notification_title)).getText().toString());
            int badge = badges.charAt(i) == 'g' ? R.drawable.notification_badge_green
                    : badges.charAt(i) == 'y' ? R.drawable.notification_badge_yellow : R.drawable.notification_badge;
            // Equal constant states show the badge is backed by that very drawable resource.
            assertSame(types[i], ContextCompat.getDrawable(AppStart.top(), badge).getConstantState(),
                    row.findViewById(R.id.notification_badge).getBackground().getConstantState());
            if (i < taps.length()) {
                assertEquals(types[i], taps.charAt(i) == '+', row.isClickable());
            }
        }
        // A deleted other-product subscription offers the other product's upgrade, not the
        // bundle's.
        tap(str(R.string.notification_sub_deleted_others));
        assertNotNull(find(str(R.string.upgrade_other_title)));
    }
}
