/*
 * Shows a card entry form that starts a subscription payment through Stripe for the signed-in
 * user. onCreateView runs setData first, which reads the plan type and discount code from the
 * arguments and sets the button text and success message. It then runs the base setupViews for the
 * shared overlays, then setupChildViews, which binds the card fields, the disclaimer link and the
 * pay button. A pay click checks sign-in, then the card number and expiry, then connectivity,
 * builds a Card and hands it with the plan, code and loading dialog to SubscriptionUtil, whose
 * status callback picks a dialog or a toast. Subclasses change the texts by overriding setData and
 * the action by overriding onClick.
 */
package com.melsatra.jcp.Fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.google.firebase.database.DatabaseReference;
import com.stripe.android.model.Card;
import com.stripe.android.view.CardNumberEditText;
import com.stripe.android.view.ExpiryDateEditText;
import com.stripe.android.view.StripeEditText;
import com.tooltip.Tooltip;
import com.melsatra.jcp.Helpers.BasicUtil;
import com.melsatra.jcp.Helpers.DialogUtil;
import com.melsatra.jcp.Helpers.FirebaseUtil;
import com.melsatra.jcp.Helpers.StatusUtil;
import com.melsatra.jcp.Helpers.SubscriptionUtil;
import com.melsatra.jcp.Interfaces.paymentListener;
import com.melsatra.jcp.R;

public class StripePaymentFragment extends UltimateBaseFragment implements View.OnClickListener {

    /**
     * Bundle key for the plan type, written by newInstance and read back in setData.
     */
    private static final String PLAN_TYPE = "planType";

    private static final String DISCOUNT_CODE = "discountCode";

    private final String TAG = "StripePaymentFragment";

    //Layout
    public Dialog loadingDialog;

    /**
     * Public so the subclass's onClick can read the card fields; they are only set once
     * setupChildViews has run.
     */
    public CardNumberEditText cardNum;

    public ExpiryDateEditText cardExpiry;

    public StripeEditText cardCVC;

    private ImageButton tooltips;

    private AppCompatTextView payButton;

    private TextView disclaimer;

    //Data
    public String buttonText;
    /**
     * Read inside the payment callback on DONE, so it must be set before the first click; setData
     * does this.
     */
    public String successMsg;

    /**
     * Stays null when the fragment has no arguments or the key is absent, and is passed on
     * unchanged to the payment call.
     */
    private String discountCode;

    /**
     * Keeps its default of 0 when the fragment has no arguments.
     */
    private int planType;

    /**
     * Filled by setData; here it is the signed-in user's child of the payment reference, while the
     * update subclass points it at the update reference instead.
     */
    public DatabaseReference ref;

    public StripePaymentFragment() {
    }

    /**
     * Stores the values in the arguments bundle rather than in fields, so setData reads them back
     * when the view is created, also after the fragment is recreated.
     */
    public static StripePaymentFragment newInstance(int type, String code) {

        StripePaymentFragment fragment = new StripePaymentFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(PLAN_TYPE, type);
        bundle.putString(DISCOUNT_CODE, code);

        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.credit_card_detail_layout, container, false);

        // Must run before setupChildViews, because the pay button's label is taken from buttonText
        // there.
        setData();

        // The base class binds the offline and blocked overlays and the retry button, so the card
        // layout must hold those same view ids or that setup fails.
        setupViews(view);

        setupChildViews(view);

        return view;
    }


    public void setData() {

        //Getting arguments
        if (getArguments() != null) {
            planType = getArguments().getInt(PLAN_TYPE);

            discountCode = getArguments().getString(DISCOUNT_CODE);
        }

        ref = FirebaseUtil.getPaymentRef().child(FirebaseUtil.getCurrentUserID());

        buttonText = getString(R.string.stripe_payment_pay);

        successMsg = getString(R.string.stripe_payment_success);
    }

    private void setupChildViews(View view) {

        //Init loading dialog
        loadingDialog = DialogUtil.loadingDialog(mContext);

        //Setup credit card view
        cardNum = view.findViewById(R.id.credit_card_num);
        cardNum.setErrorColor(ContextCompat.getColor(mContext, R.color.red));
        cardExpiry = view.findViewById(R.id.credit_card_expiry);
        cardExpiry.setErrorColor(ContextCompat.getColor(mContext, R.color.red));
        cardCVC = view.findViewById(R.id.credit_card_cvc);
        cardCVC.setErrorColor(ContextCompat.getColor(mContext, R.color.red));

        tooltips = view.findViewById(R.id.security_code_tooltip);
        tooltips.setOnClickListener(this);

        //Stripe privacy policy
        disclaimer = view.findViewById(R.id.stripe_payment_disclaimer);

        // The clickable span covers only the keyword text inside the disclaimer; a click on it
        // opens Stripe's privacy page in the in-app web view.
        SpannableString spannableString = SpannableString.valueOf(getString(R.string.stripe_payment_disclaimer));
        BasicUtil.applySpan(spannableString, getString(R.string.stripe_payment_disclaimer_keyword), new ClickableSpan() {
            @Override
            public void onClick(View view) {
                BasicUtil.openFinestWebView(mContext, "https://stripe.com/us/privacy");
            }
        });

        disclaimer.setText(spannableString);
        // Without a link movement method the TextView does not pass taps to the ClickableSpan, so
        // the keyword would not react.
        disclaimer.setMovementMethod(LinkMovementMethod.getInstance());

        //Other setup
        payButton = view.findViewById(R.id.credit_card_proceed);
        payButton.setText(buttonText);
        payButton.setOnClickListener(this);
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

                        // Card data is checked before connectivity, so an invalid number or date
                        // is reported even when offline and no payment starts.
                        BasicUtil.customToast(mContext, BasicUtil.getStringXML(mContext, R.string.stripe_payment_invalid_card_data));

                        return;
                    }

                    if (!BasicUtil.getOnlineStatus(mContext)) {
                        BasicUtil.customToast(mContext, BasicUtil.getStringXML(mContext, R.string.login_no_internet_connection));
                        return;
                    }

                    //Getting information from card
                    String num = cardNum.getCardNumber();
                    // Only reached after isDateValid passed; its first two entries go to
                    // validateCard in that order.
                    int[] date = cardExpiry.getValidDateFields();
                    String cvc = cardCVC.getText().toString();

                    //Get card
                    Card cardToSave = SubscriptionUtil.validateCard(num, date[0], date[1], cvc);

                    // The loading dialog is handed to the helper together with the card; the
                    // result arrives later through the listener, which maps each status to the
                    // reaction below.
                    SubscriptionUtil.proceedPaymentWithCallback(mContext, discountCode, planType, cardToSave, loadingDialog, new paymentListener() {

                        @Override
                        public void onPaymentCallback(StatusUtil.PAYMENT_STATUS status) {
                            switch (status) {
                                case DONE:

                                    DialogUtil.subSuccessDialog(mContext, successMsg);
                                    break;

                                case TIME_OUT:

                                    //Error time out
                                    BasicUtil.customToast(mContext, BasicUtil.getStringXML(mContext, R.string.error_time_out));

                                    break;

                                case INVALID:
                                    //Error invalid card
                                    BasicUtil.customToast(mContext, BasicUtil.getStringXML(mContext, R.string.stripe_payment_invalid_card_data));

                                    break;

                                // The coupon dialog receives the same plan type and the card built
                                // above.
                                case INVALID_COUPON:

                                    //There will be warning that the discount code will be invalid
                                    DialogUtil.invalidCouponHandling(mContext, planType, cardToSave);

                                    break;

                                // Any other status, ERROR included, is only logged and gives the
                                // user no message here.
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

            // The tooltip is anchored to the clicked help button and shows the CVC hint string.
            case R.id.security_code_tooltip:

                //Display tool tip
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
