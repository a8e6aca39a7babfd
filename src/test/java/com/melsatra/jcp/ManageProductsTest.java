/*
 * Drives the manage-products and update-payment screens for a signed-up member whose plans are set
 * by plan(). dialogText() and closeDialog() read and dismiss the one-button dialog each action
 * shows, and payWithCard() fills fixed card fields and proceeds. The first test cancels and
 * resumes the bundle and then sees a card update refused. The second shows each product's own
 * status and buttons, and a past-due bundle made active by a payment once BillingBackend accepts
 * payments.
 */
package com.melsatra.jcp;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.melsatra.jcp.Activities.MainActivity;
import com.melsatra.jcp.Helpers.StatusUtil;

import org.junit.Test;

import billing.BillingBackend;

public class ManageProductsTest extends MemberRun {

    private static String dialogText() {
        return ((TextView) dialog().findViewById(R.id.one_button_dialog_title)).getText().toString();
    }

    private static void closeDialog() {
        dialog().findViewById(R.id.alert_dialog_first_button).performClick();
        AppStart.run(1000);
    }

    private static void payWithCard() {
        ((TextView) view(R.id.credit_card_num)).setText("4242424242424242");
        ((TextView) view(R.id.credit_card_expiry)).setText("1230");
        ((TextView) view(R.id.credit_card_cvc)).setText("123");
        click(R.id.credit_card_proceed);
        AppStart.run(1000);
    }

    private static int shown(View row, int id) {
        // Returns a View visibility constant, compared below with VISIBLE or GONE.
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void aSubscriberCancelsAndResumesThenTheUnpaidCardUpdateIsRefused() {
        plan("premium", signUp(), "active");
        features();
        click(R.id.manageProductsLayout);
        assertEquals(str(R.string.manage_products_title), title());
        View bundle = row("JCP Bundle");
        assertEquals(str(R.string.manage_products_product_auto_renew), ((TextView) bundle.findViewById(R.id.product_cell_end)).getText().toString());

        click(R.id.product_cell_cancel);
        assertEquals(str(R.string.subscription_action_done), dialogText());
        closeDialog();
        // The row is looked up again after the dialog; the cancel button is gone while the plan is
        // canceled and visible again after resuming.
        assertEquals(View.GONE, shown(row("JCP Bundle"), R.id.product_cell_cancel));
        click(R.id.product_cell_resume);
        assertEquals(str(R.string.subscription_action_done), dialogText());
        closeDialog();
        assertEquals(View.VISIBLE, shown(row("JCP Bundle"), R.id.product_cell_cancel));

        AppStart.top().onBackPressed();
        AppStart.run(1000);
        click(R.id.update_payment_details_layout);
        assertEquals(str(R.string.update_payment_title), title());
        payWithCard();
        // Without the acceptPayments(true) call the second test makes, this same card is refused
        // with the invalid-card message.
        assertEquals(str(R.string.stripe_payment_invalid_card_data), dialogText());
    }

    @Test
    public void eachProductShowsItsOwnStatusAndAPastDueOnesUpdateRestoresIt() {
        String uid = signUp();
        plan("premium", uid, "past_due");
        plan("premium_other", uid, "active");
        features();
        click(R.id.manageProductsLayout);
        View bundle = row("JCP Bundle");
        View other = row("Other");
        // The past-due bundle shows update and hides cancel, while the active "Other" product
        // shows the reverse.
        assertEquals(str(R.string.sub_detail_account_status_past_due), ((TextView) bundle.findViewById(R.id.product_cell_status)).getText().toString());
        assertEquals(View.VISIBLE, shown(bundle, R.id.product_cell_update));
        assertEquals(View.GONE, shown(bundle, R.id.product_cell_cancel));
        assertEquals(View.GONE, shown(other, R.id.product_cell_update));
        assertEquals(View.VISIBLE, shown(other, R.id.product_cell_cancel));

        BillingBackend.acceptPayments(true);
        bundle.findViewById(R.id.product_cell_update).performClick();
        AppStart.run(1000);
        assertEquals(str(R.string.update_payment_title), title());
        payWithCard();
        assertEquals(str(R.string.manage_sub_update_success), dialogText());
        // A successful update also changes the status MainActivity reports to ACTIVE.
        assertEquals(StatusUtil.SUB_STATUS.ACTIVE, MainActivity.getSubscriptionStatus());
    }
}
