// Stand-in for the payment backend (a billing service): answers unpaid unless a test calls acceptPayments(true).
package billing;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Listens under billing_requests and writes each request's "answer": "done", "declined",
 * "invalid_coupon", "no_customer", "no_subscription", "invalid" or "error". Payments are
 * declined, coupons invalid; cancel, resume and card update find no subscription unless one was
 * written. Subscriptions live under premium/<uid> (plan 0) and premium_other/<uid> (plan 1).
 */
public final class BillingBackend {

    private static final String[] PLAN_NODES = {"premium", "premium_other"};
    private static FirebaseDatabase listeningOn;
    private static boolean accepting;

    /**
     * For tests only: accepted payments create the subscription as a paid backend would.
     */
    public static void acceptPayments(boolean accept) {
        accepting = accept;
    }

    public static synchronized void start() {
        if (listeningOn == FirebaseDatabase.getInstance()) {
            return;
        }
        listeningOn = FirebaseDatabase.getInstance();
        listeningOn.getReference("billing_requests").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot request, String previousChildName) {
                if (request.child("answer").getValue() == null) {
                    answerWithData(request);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    private static void answerWithData(final DataSnapshot request) {
        final DatabaseReference answerRef = request.getRef().child("answer");
        FirebaseDatabase.getInstance().getReference().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot root) {
                answerRef.setValue(answer(root, request));
            }

            @Override
            public void onCancelled(DatabaseError error) {
                answerRef.setValue("error");
            }
        });
    }

    private static String answer(DataSnapshot root, DataSnapshot request) {
        String action = request.child("action").getValue(String.class);
        String uid = request.child("uid").getValue(String.class);
        String coupon = request.child("coupon").getValue(String.class);
        String subId = request.child("sub_id").getValue(String.class);
        if (action == null || uid == null) {
            return "error";
        }
        switch (action) {
            case "coupon":
                return "invalid";
            case "subscribe_card":
            case "subscribe_customer":
                if (coupon != null && !coupon.isEmpty()) {
                    return "invalid_coupon";
                }
                if (!accepting) {
                    return action.equals("subscribe_card") ? "declined" : "no_customer";
                }
                Long plan = request.child("plan").getValue(Long.class);
                Map<String, Object> created = new HashMap<>();
                created.put("status", "active");
                created.put("current_period_end", System.currentTimeMillis() / 1000 + 30L * 24 * 3600);
                created.put("sub_id", "sub_" + request.getKey());
                created.put("cancel_at_period_end", false);
                root.child(PLAN_NODES[plan != null && plan == 1 ? 1 : 0]).child(uid).getRef().setValue(created);
                return "done";
            case "update_card":
                boolean found = false;
                for (String node : PLAN_NODES) {
                    DataSnapshot sub = root.child(node).child(uid);
                    if (sub.getValue() != null) {
                        found = true;
                        if (accepting) {
                            sub.getRef().child("status").setValue("active");
                        }
                    }
                }
                return !found ? "no_subscription" : accepting ? "done" : "declined";
            case "cancel":
            case "resume":
                for (String node : PLAN_NODES) {
                    DataSnapshot sub = root.child(node).child(uid);
                    if (subId != null && subId.equals(sub.child("sub_id").getValue(String.class))) {
                        sub.getRef().child("cancel_at_period_end").setValue(action.equals("cancel"));
                        return "done";
                    }
                }
                return "no_subscription";
            default:
                return "error";
        }
    }
}
