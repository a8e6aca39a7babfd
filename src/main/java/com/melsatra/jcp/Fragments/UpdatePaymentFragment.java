/*
 * Reuses the card form of StripePaymentFragment to replace the stored payment card instead of
 * buying a plan. It overrides setData to point ref at the update reference and to set the update
 * texts without reading any arguments. It also overrides onClick, so a valid card goes to
 * SubscriptionUtil.updatePaymentInfoWithCallback together with the loading dialog. The callback
 * shows an error dialog for INVALID and the success dialog for DONE; ERROR is caught with no
 * reaction, and other statuses are logged.
 */
package com.melsatra.jcp.Fragments;

import android.util.Log;
import android.view.View;

import com.stripe.android.model.Card;
import com.tooltip.Tooltip;
import com.melsatra.jcp.Helpers.BasicUtil;
import com.melsatra.jcp.Helpers.DialogUtil;
import com.melsatra.jcp.Helpers.FirebaseUtil;
import com.melsatra.jcp.Helpers.StatusUtil;
import com.melsatra.jcp.Helpers.SubscriptionUtil;
import com.melsatra.jcp.Interfaces.paymentListener;
import com.melsatra.jcp.R;

public class UpdatePaymentFragment extends StripePaymentFragment {

    /**
     * The parent's TAG is private, so this class keeps its own for its log lines.
     */
    private final String TAG = "UpdatePaymentFragment";

    public UpdatePaymentFragment() {

    }

    /**
     * Sets no arguments, so the parent's planType and discountCode keep their defaults; the
     * overriding setData does not read them.
     */
    public static UpdatePaymentFragment newInstance() {
        return new UpdatePaymentFragment();
    }

    @Override
    public void setData() {

        ref = FirebaseUtil.getUpdatePaymentRef();

        buttonText = getString(R.string.subscription_update);

        successMsg = getString(R.string.manage_sub_update_success);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        switch (id) {
            case R.id.credit_card_proceed:

                //Check for login
                if (FirebaseUtil.getCurrentUser() != null) {

                    //Check valid card number and expiry date
                    if (!cardNum.isCardNumberValid() || !cardExpiry.isDateValid()) {

                        BasicUtil.customToast(mContext, BasicUtil.getStringXML(mContext, R.string.stripe_payment_invalid_card_data));

                        return;
                    }

                    //Getting information from card
                    String num = cardNum.getCardNumber();
                    int[] date = cardExpiry.getValidDateFields();
                    String cvc = cardCVC.getText().toString();

                    //Get card
                    Card cardToSave = SubscriptionUtil.validateCard(num, date[0], date[1], cvc);

                    // Only the card and the loading dialog are passed; no plan or discount code is
                    // part of an update.
                    SubscriptionUtil.updatePaymentInfoWithCallback(mContext, cardToSave, loadingDialog, new paymentListener() {
                        @Override
                        public void onPaymentCallback(StatusUtil.PAYMENT_STATUS status) {

                            switch (status) {

                                // An invalid card shows an error dialog here, where the purchase
                                // screen uses a toast.
                                case INVALID:
                                    //Error card number error

                                    DialogUtil.manageSubDialogError(mContext, getString(R.string.stripe_payment_invalid_card_data));

                                    break;

                                case ERROR:

                                    //Try again

                                    break;

                                case DONE:

                                    //Show success dialog
                                    DialogUtil.subSuccessDialog(mContext, successMsg);

                                    break;

                                default:
                                    Log.e(TAG, "Invalid payment status");
                                    break;
                            }
                        }
                    });

                } else {
                    BasicUtil.customToast(mContext, BasicUtil.getStringXML(mContext, R.string.error_login_required));
                }

                break;

            case R.id.security_code_tooltip:

                // Same CVC hint as the parent, anchored to the clicked help button.
                new Tooltip.Builder(view, R.style.tooltipStyle)
                        .setCancelable(true)
                        .setDismissOnClick(false)
                        .setCornerRadius(10f)
                        .setText(R.string.stripe_payment_cvv_tooltips)
                        .show();

                break;

            default:
                Log.e(TAG, "Invalid view id");
                break;
        }
    }

}
