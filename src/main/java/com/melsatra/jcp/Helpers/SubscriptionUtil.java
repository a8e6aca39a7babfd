/*
 * Turns the user's premium node into a status, and runs billing actions as a request and an answer
 * through the database. Each public action checks sign-in, builds a map with action and uid, and
 * hands it to a new BillingRequest. That request waits for the backend's word or 30 seconds and
 * calls its AnswerListener exactly once. Each public method then maps the word to its own status
 * enum.
 */
package com.melsatra.jcp.Helpers;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.melsatra.jcp.Interfaces.couponActionListener;
import com.melsatra.jcp.Interfaces.getPremiumStatusListener;
import com.melsatra.jcp.Interfaces.paymentListener;
import com.melsatra.jcp.Interfaces.subActionListener;
import com.melsatra.jcp.Models.Coupon;
import com.melsatra.jcp.Models.PremiumStatus;
import com.stripe.android.model.Card;

import java.util.HashMap;
import java.util.Map;

import billing.BillingBackend;

/**
 * Subscription status and requests to the payment backend. A request is written under
 * billing_requests/<key> and the backend writes its answer into the request's "answer" child.
 * Every callback runs on the main thread.
 */
public class SubscriptionUtil {

    /**
     * 30000 ms is 30 seconds per request, counted from its creation.
     */
    private static final long TIME_OUT_MS = 30000;

    /**
     * Maps the premium node to a status. With nobody signed in LOGIN_REQUIRE is delivered at
     * once, since the callers then have no node to listen on. The flag's meaning is not visible
     * (every caller passes false) and it is not read.
     */
    public static ValueEventListener setEventListener(Context context, boolean flag, final getPremiumStatusListener listener) {
        if (FirebaseUtil.getCurrentUser() == null) {
            listener.getPremiumCallback(StatusUtil.SUB_STATUS.LOGIN_REQUIRE, null);
        }
        return new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing node reads as null and maps to NONE.
                PremiumStatus premiumStatus = snapshot.getValue(PremiumStatus.class);
                listener.getPremiumCallback(toSubStatus(premiumStatus), premiumStatus);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A denied or failed listen reports ERROR with no status.
                listener.getPremiumCallback(StatusUtil.SUB_STATUS.ERROR, null);
            }
        };
    }

    private static StatusUtil.SUB_STATUS toSubStatus(PremiumStatus premiumStatus) {
        if (premiumStatus == null || premiumStatus.getStatus() == null) {
            return StatusUtil.SUB_STATUS.NONE;
        }
        // Example: trialing with cancel_at_period_end true gives ACTIVE_END, and active without it
        // gives ACTIVE. canceled, incomplete or any other word gives NONE.
        switch (premiumStatus.getStatus()) {
            case "active":
            case "trialing":
                return premiumStatus.isCancel_at_period_end() ? StatusUtil.SUB_STATUS.ACTIVE_END : StatusUtil.SUB_STATUS.ACTIVE;
            case "past_due":
                return StatusUtil.SUB_STATUS.PAST_DUE;
            default:
                return StatusUtil.SUB_STATUS.NONE;
        }
    }

    /**
     * Only builds the card; the validity check is cardAccepted's call to validateCard.
     */
    public static Card validateCard(String number, int expMonth, int expYear, String cvc) {
        return Card.create(number, expMonth, expYear, cvc);
    }

    /**
     * Subscribes to plan planType (0 JCP bundle, 1 other) with a new card and an optional coupon.
     */
    public static void proceedPaymentWithCallback(Context context, String discountCode, int planType, Card card, Dialog loadingDialog, paymentListener listener) {
        // Signed out, ERROR comes at once and the dialog is left as it is.
        if (FirebaseUtil.getCurrentUser() == null) {
            listener.onPaymentCallback(StatusUtil.PAYMENT_STATUS.ERROR);
        } else if (cardAccepted(card, loadingDialog, listener)) {
            // The request carries action, uid, plan and coupon.
            new BillingRequest(subscribeRequest("subscribe_card", discountCode, planType), loadingDialog,
                    (answer, request) -> listener.onPaymentCallback(toPaymentStatus(answer)));
        }
    }

    /**
     * False, with the dialog dismissed and INVALID reported, when the card data is not valid.
     */
    private static boolean cardAccepted(Card card, Dialog loadingDialog, paymentListener listener) {
        if (card != null && card.validateCard()) {
            return true;
        }
        // Dismissed only if showing, so callers may pass a dialog they never opened.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        listener.onPaymentCallback(StatusUtil.PAYMENT_STATUS.INVALID);
        return false;
    }

    /**
     * Subscribes with the card the backend already has for this customer.
     */
    public static void proceedPaymentWithCallbackCustomerOnly(Context context, String discountCode, int planType, paymentListener listener) {
        if (FirebaseUtil.getCurrentUser() == null) {
            listener.onPaymentCallback(StatusUtil.PAYMENT_STATUS.ERROR);
        } else {
            // A null dialog means no loading dialog is shown or dismissed for this request.
            new BillingRequest(subscribeRequest("subscribe_customer", discountCode, planType), null,
                    (answer, request) -> listener.onPaymentCallback(toPaymentStatus(answer)));
        }
    }

    public static void updatePaymentInfoWithCallback(Context context, Card card, Dialog loadingDialog, paymentListener listener) {
        if (FirebaseUtil.getCurrentUser() == null) {
            listener.onPaymentCallback(StatusUtil.PAYMENT_STATUS.ERROR);
        } else if (cardAccepted(card, loadingDialog, listener)) {
            // This request carries only action and uid.
            new BillingRequest(request("update_card"), loadingDialog,
                    (answer, request) -> listener.onPaymentCallback(toPaymentStatus(answer)));
        }
    }

    /**
     * Cancels the subscription with this id at the end of its period.
     */
    public static void unsubscribeWithCallback(Context context, String subId, subActionListener listener) {
        subscriptionAction("cancel", subId, listener);
    }

    /**
     * Undoes a cancel at period end.
     */
    public static void resumeSubscribeWithCallback(Context context, String subId, subActionListener listener) {
        subscriptionAction("resume", subId, listener);
    }

    /**
     * Shared by cancel and resume; only the action word differs.
     */
    private static void subscriptionAction(String action, String subId, final subActionListener listener) {
        if (FirebaseUtil.getCurrentUser() == null) {
            // Returned at once, with no request written.
            listener.onSubActionCallback(StatusUtil.SUB_ACTION.LOGIN_REQUIRE);
            return;
        }
        Map<String, Object> request = request(action);
        // Example: cancel for sub_x writes action cancel, the uid, and sub_id sub_x.
        request.put("sub_id", subId);
        new BillingRequest(request, null, (answer, snapshot) -> {
            switch (answer) {
                case "done":
                    listener.onSubActionCallback(StatusUtil.SUB_ACTION.DONE);
                    break;
                case "time_out":
                    listener.onSubActionCallback(StatusUtil.SUB_ACTION.TIME_OUT);
                    break;
                // Anything else, including the error word from a cancelled read, becomes ERROR.
                default:
                    listener.onSubActionCallback(StatusUtil.SUB_ACTION.ERROR);
            }
        });
    }

    public static void couponValidationWithCallback(Context context, String couponCode, final couponActionListener listener) {
        if (FirebaseUtil.getCurrentUser() == null) {
            listener.onCouponActionCallback(StatusUtil.COUPON_ACTION.LOGIN_REQUIRE, null);
            return;
        }
        Map<String, Object> request = request("coupon");
        request.put("coupon", couponCode);
        new BillingRequest(request, null, (answer, snapshot) -> {
            switch (answer) {
                case "valid":
                    // Only a backend answer reaches this case, so snapshot is non-null. A missing
                    // coupon_detail reads as a null Coupon.
                    listener.onCouponActionCallback(StatusUtil.COUPON_ACTION.VALID, snapshot.child("coupon_detail").getValue(Coupon.class));
                    break;
                case "invalid":
                    listener.onCouponActionCallback(StatusUtil.COUPON_ACTION.INVALID, null);
                    break;
                case "time_out":
                    listener.onCouponActionCallback(StatusUtil.COUPON_ACTION.TIME_OUT, null);
                    break;
                default:
                    listener.onCouponActionCallback(StatusUtil.COUPON_ACTION.ERROR, null);
            }
        });
    }

    private static Map<String, Object> request(String action) {
        Map<String, Object> request = new HashMap<>();
        request.put("action", action);
        // Read when the map is built. Every caller checks sign-in first, so it is not null there.
        request.put("uid", FirebaseUtil.getCurrentUserID());
        return request;
    }

    private static Map<String, Object> subscribeRequest(String action, String discountCode, int planType) {
        Map<String, Object> request = request(action);
        request.put("plan", planType);
        // A null code is sent as an empty one, so the coupon key is always present.
        request.put("coupon", discountCode != null ? discountCode : "");
        return request;
    }

    private static StatusUtil.PAYMENT_STATUS toPaymentStatus(String answer) {
        switch (answer) {
            case "done":
                return StatusUtil.PAYMENT_STATUS.DONE;
            case "declined":
                // A backend decline reports the same INVALID as a card that fails the local check.
                return StatusUtil.PAYMENT_STATUS.INVALID;
            case "invalid_coupon":
                return StatusUtil.PAYMENT_STATUS.INVALID_COUPON;
            case "time_out":
                return StatusUtil.PAYMENT_STATUS.TIME_OUT;
            default:
                return StatusUtil.PAYMENT_STATUS.ERROR;
        }
    }

    /**
     * Implemented by lambdas that map the word to a status. request is read only for a valid
     * coupon.
     */
    private interface AnswerListener {
        /**
         * answer is the backend's word, "time_out" or "error"; request is null then.
         */
        void onAnswer(String answer, DataSnapshot request);
    }

    /**
     * One request: written on creation, answered once, by the backend or by the time-out.
     */
    private static class BillingRequest implements ValueEventListener, Runnable {
        /**
         * push gives each request its own key, so concurrent requests never share an answer.
         */
        private final DatabaseReference ref = FirebaseUtil.getBillingRef().push();
        /**
         * Bound to the main looper, so both the time-out and the final callback run on the main
         * thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Dialog loadingDialog;
        private final AnswerListener listener;
        /**
         * Set and read only in finish, on the main thread, where Firebase callbacks and this
         * handler both run.
         */
        private boolean answered;

        BillingRequest(Map<String, Object> request, Dialog loadingDialog, AnswerListener listener) {
            this.loadingDialog = loadingDialog;
            this.listener = listener;
            BillingBackend.start();
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            // The timer is armed before the write, so a write or a backend that never answers
            // still ends in time_out.
            handler.postDelayed(this, TIME_OUT_MS);
            // Listening starts before the write so an answer cannot slip past. The first events
            // show the request without an answer and are ignored.
            ref.addValueEventListener(this);
            ref.setValue(request);
        }

        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            // The snapshot is the whole request node, and answer stays null until the backend adds
            // it.
            String answer = snapshot.child("answer").getValue(String.class);
            if (answer != null) {
                finish(answer, snapshot);
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            finish("error", null);
        }

        @Override
        public void run() {
            finish("time_out", null);
        }

        private void finish(final String answer, final DataSnapshot snapshot) {
            // Whichever of answer, cancel or time-out comes first wins; any later one returns
            // here.
            if (answered) {
                return;
            }
            answered = true;
            // Removing the listener and the timer stops further events for this request.
            ref.removeEventListener(this);
            handler.removeCallbacks(this);
            // Posting defers the callback to a later turn of the main loop, after the removals
            // above. The dialog is dismissed before the listener runs.
            handler.post(() -> {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                listener.onAnswer(answer, snapshot);
            });
        }
    }
}
