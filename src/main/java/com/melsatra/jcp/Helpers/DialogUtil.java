/*
 * Builds and shows the app's dialogs: one-button notices, a message-delete confirmation, coupon
 * price and subscription upgrade screens, a PDF and full-size image viewer, and about, terms,
 * intro, language, exit and update prompts, plus a loading spinner. Most public methods create a
 * fresh Dialog, set its theme, content layout and window animation, wire the buttons and call
 * show(), and no state is kept between calls; loadingDialog instead returns its dialog unshown.
 * Results leave the dialogs as EventBus posts of ViewpagerPos and PlanType, as listener callbacks,
 * or by opening another dialog here. The upgrade screens pass taps to upgradeDialogAction or
 * upgradeDialogActionOther, which route by sign-in and subscription status into payment, success,
 * expired-coupon or restore dialogs.
 */
package com.melsatra.jcp.Helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.link.DefaultLinkHandler;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.jsibbold.zoomage.ZoomageView;
import com.stripe.android.model.Card;
import com.tooltip.Tooltip;
import com.melsatra.jcp.Activities.MainActivity;
import com.melsatra.jcp.Adapters.IntroPagerAdapter;
import com.melsatra.jcp.Interfaces.dialogButtonListener;
import com.melsatra.jcp.Interfaces.msgDeleteListener;
import com.melsatra.jcp.Models.Coupon;
import com.melsatra.jcp.Models.Intro;
import com.melsatra.jcp.Models.PlanType;
import com.melsatra.jcp.Models.ViewpagerPos;
import com.melsatra.jcp.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds only static methods; each takes the Context its dialog is built in, and that Context must
 * be able to host a window, such as an Activity, for show() to work.
 */
public class DialogUtil {

    /**
     *
     * Delete Msg Dialog
     */

    public static void msgLongClickDialog(Context context, String msgKey, msgDeleteListener listener) {
        // The dialog is built in three steps: theme at construction, layout through
        // setContentView, then the window animation on the window attributes. Most dialogs below
        // repeat this setup.
        final Dialog dialog = new Dialog(context, R.style.AboutDialogTheme);
        dialog.setContentView(R.layout.alert_dialog_delete);
        dialog.getWindow().getAttributes().windowAnimations = R.style.UpgradeDialogAnimation;

        ImageView imageView = dialog.findViewById(R.id.alert_dialog_image);
        TextView description = dialog.findViewById(R.id.two_button_dialog_title);
        Button firstBtn = dialog.findViewById(R.id.alert_dialog_first_button);
        Button secondBtn = dialog.findViewById(R.id.alert_dialog_second_button);

        imageView.setImageResource(R.drawable.ic_delete);
        description.setText(BasicUtil.getStringXML(context, R.string.chat_delete_msg));
        secondBtn.setText(BasicUtil.getStringXML(context, R.string.chat_delete_msg_confirm));
        // The cancel button only closes the dialog; nothing is deleted and the listener is not
        // called.
        firstBtn.setOnClickListener(v -> {
            dialog.dismiss();
        });
        secondBtn.setOnClickListener(v -> {
            // The dialog closes before the Firebase removal finishes, so a failure shows only as a
            // toast after it is gone. The listener gets DONE only on success and is never called
            // on failure.
            dialog.dismiss();
            //firebase
            FirebaseUtil.getMessagesRef().child(msgKey)
                    .removeValue()
                    .addOnSuccessListener(aVoid -> listener.onMsgDeleteCallback(StatusUtil.MSG_RESULT.DONE))
                    .addOnFailureListener(e -> BasicUtil.customToast(context, BasicUtil.getStringXML(context, R.string.chat_delete_msg_failed)));

        });
        dialog.show();
    }

    /**
     * Shows desc with the image hidden. Its button closes both this dialog and the upgrade dialog
     * passed in, then posts ViewpagerPos 16, so the upgrade screen does not stay open behind the
     * navigation.
     */
    public static void subSuccessDialogCustomerOnly(Context context, String desc, Dialog dialogUpgrade) {
        final Dialog dialog = new Dialog(context, R.style.AboutDialogTheme);
        dialog.setContentView(R.layout.alert_dialog_one_button);
        dialog.getWindow().getAttributes().windowAnimations = R.style.UpgradeDialogAnimation;

        ImageView imageView = dialog.findViewById(R.id.alert_dialog_image);
        TextView description = dialog.findViewById(R.id.one_button_dialog_title);
        Button firstBtn = dialog.findViewById(R.id.alert_dialog_first_button);
        imageView.setVisibility(View.GONE);
        description.setText(desc);
        firstBtn.setOnClickListener(v -> {
            // The upgrade dialog may already be closed when the payment result arrives, which is
            // why it is checked before dismiss.
            if(dialogUpgrade.isShowing()){
                dialogUpgrade.dismiss();
            }
            dialog.dismiss();
            EventBus.getDefault().post(new ViewpagerPos(16));
        });
        dialog.show();
    }

    /**
     * Shows a notice with the other-online image that cannot be cancelled by the back key or an
     * outside tap. Its button is the only way out, and it finishes the given activity.
     */
    public static void otherOnlineDialog(Context context, Activity activity) {
        final Dialog dialog = new Dialog(context, R.style.AboutDialogTheme);
        dialog.setContentView(R.layout.alert_dialog_one_button);
        dialog.getWindow().getAttributes().windowAnimations = R.style.OtherLoginDialogAnimation;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        ImageView imageView = dialog.findViewById(R.id.alert_dialog_image);
        TextView description = dialog.findViewById(R.id.one_button_dialog_title);
        Button firstBtn = dialog.findViewById(R.id.alert_dialog_first_button);

        imageView.setImageResource(R.drawable.ic_other_online);
        imageView.setVisibility(View.VISIBLE);
        description.setText(context.getString(R.string.other_online_title));
        firstBtn.setText(context.getString(R.string.other_online_button));
        firstBtn.setOnClickListener(v -> {
            dialog.dismiss();
            activity.finish();
        });
        dialog.show();
    }

    /**
     * Same success notice as subSuccessDialogCustomerOnly, but with no upgrade dialog to close:
     * the button dismisses and posts ViewpagerPos 16. invalidCouponHandling opens it after a DONE
     * payment.
     */
    public static void subSuccessDialog(Context context, String desc) {
        final Dialog dialog = new Dialog(context, R.style.AboutDialogTheme);
        dialog.setContentView(R.layout.alert_dialog_one_button);
        dialog.getWindow().getAttributes().windowAnimations = R.style.UpgradeDialogAnimation;

        ImageView imageView = dialog.findViewById(R.id.alert_dialog_image);
        TextView description = dialog.findViewById(R.id.one_button_dialog_title);
        Button firstBtn = dialog.findViewById(R.id.alert_dialog_first_button);
        imageView.setVisibility(View.GONE);
        description.setText(desc);
        firstBtn.setOnClickListener(v -> {
            dialog.dismiss();
            EventBus.getDefault().post(new ViewpagerPos(16));
        });
        dialog.show();
    }

    /**
     * Plain notice: desc is shown without an image, and the button keeps its text from the layout
     * and only dismisses.
     */
    public static void manageSubDialogError(Context context, String desc) {
        final Dialog dialog = new Dialog(context, R.style.AboutDialogTheme);
        dialog.setContentView(R.layout.alert_dialog_one_button);
        dialog.getWindow().getAttributes().windowAnimations = R.style.UpgradeDialogAnimation;

        ImageView imageView = dialog.findViewById(R.id.alert_dialog_image);
        TextView description = dialog.findViewById(R.id.one_button_dialog_title);
        Button firstBtn = dialog.findViewById(R.id.alert_dialog_first_button);
        imageView.setVisibility(View.GONE);
        description.setText(desc);
        firstBtn.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Behaves exactly like manageSubDialogError, so a change meant for both has to be made in
     * both.
     */
    public static void manageSubDialog(Context context, String desc) {
        final Dialog dialog = new Dialog(context, R.style.AboutDialogTheme);
        dialog.setContentView(R.layout.alert_dialog_one_button);
        dialog.getWindow().getAttributes().windowAnimations = R.style.UpgradeDialogAnimation;

        ImageView imageView = dialog.findViewById(R.id.alert_dialog_image);
        TextView description = dialog.findViewById(R.id.one_button_dialog_title);
        Button firstBtn = dialog.findViewById(R.id.alert_dialog_first_button);
        imageView.setVisibility(View.GONE);
        description.setText(desc);
        firstBtn.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     *
     * Case 0 : JCP USER -> Upgrade JCP Alert Dialog
     * Case 1 : JCP OTHER USER -> Upgrade OTHER Alert Dialog
     */
    public static void restoreNoSubscribeDialog(Context context, String desc, int type) {
        final Dialog dialog = new Dialog(context, R.style.AboutDialogTheme);
        dialog.setContentView(R.layout.alert_dialog_one_button);
        dialog.getWindow().getAttributes().windowAnimations = R.style.UpgradeDialogAnimation;

        ImageView imageView = dialog.findViewById(R.id.alert_dialog_image);
        TextView description = dialog.findViewById(R.id.one_button_dialog_title);
        Button firstBtn = dialog.findViewById(R.id.alert_dialog_first_button);
        // The button label is replaced with the unlock text, because this notice leads on to an
        // upgrade screen rather than just closing.
        firstBtn.setText(BasicUtil.getStringXML(context, R.string.alert_dialog_sign_in_success_unlock_now));
        imageView.setVisibility(View.GONE);
        description.setText(desc);
        // The dialog is dismissed before the upgrade screen opens. Only types 0 and 1 lead
        // anywhere; any other type just closes it.
        firstBtn.setOnClickListener(v -> {
            dialog.dismiss();
            //proceed to upgrade
            if(type == 0)
                upgradeJCPBundleAlertDialog(context);
            else if(type == 1)
                upgradeOtherAlertDialog(context);
        });
        dialog.show();
    }

    /**
     * Shown when a signed-in user with status NONE taps restore on an upgrade screen. Its button,
     * relabelled with the dismiss text, only closes the dialog.
     */
    public static void restoreNoSubscribeDialogSignedIn(Context context, String desc) {
        final Dialog dialog = new Dialog(context, R.style.AboutDialogTheme);
        dialog.setContentView(R.layout.alert_dialog_one_button);
        dialog.getWindow().getAttributes().windowAnimations = R.style.UpgradeDialogAnimation;

        ImageView imageView = dialog.findViewById(R.id.alert_dialog_image);
        TextView description = dialog.findViewById(R.id.one_button_dialog_title);
        Button firstBtn = dialog.findViewById(R.id.alert_dialog_first_button);
        firstBtn.setText(BasicUtil.getStringXML(context, R.string.traders_lab_fts_dismiss_button));
        imageView.setVisibility(View.GONE);
        description.setText(desc);
        firstBtn.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Success notice whose proceed button routes by state. The state values fall into three
     * groups, and each group posts its own page position.
     */
    public static void signInSuccessDialog(Context context, int state) {
        final Dialog dialog = new Dialog(context, R.style.AboutDialogTheme);
        dialog.setContentView(R.layout.alert_dialog_one_button);
        dialog.getWindow().getAttributes().windowAnimations = R.style.UpgradeDialogAnimation;

        ImageView imageView = dialog.findViewById(R.id.alert_dialog_image);
        TextView description = dialog.findViewById(R.id.one_button_dialog_title);
        Button firstBtn = dialog.findViewById(R.id.alert_dialog_first_button);
        imageView.setImageResource(R.drawable.ic_success);
        description.setText(BasicUtil.getStringXML(context, R.string.alert_dialog_sign_in_success));
        firstBtn.setText(BasicUtil.getStringXML(context, R.string.alert_dialog_proceed));
        firstBtn.setOnClickListener(v -> {
            dialog.dismiss();
            // State 1, 10 or 20 posts 15; 2, 11 or 21 posts 19; 3, 12 or 22 posts 31. Any other
            // state, such as 0 or 4, closes the dialog without posting anything.
            switch (state){
                case 1 :
                case 10 :
                case 20 :
                    EventBus.getDefault().post(new ViewpagerPos(15));
                    break;
                case 2 :
                case 11 :
                case 21 :
                    EventBus.getDefault().post(new ViewpagerPos(19));
                    break;
                case 3 :
                case 12 :
                case 22 :
                    EventBus.getDefault().post(new ViewpagerPos(31));
                    break;
            }
        });
        dialog.show();
    }

    /**
     * Same success notice as signInSuccessDialog, but the caller decides what proceed does: the
     * listener runs after the dialog is dismissed, and no event is posted.
     */
    public static void signInSuccessDialogLoginActivity(Context context, dialogButtonListener listener) {
        final Dialog dialog = new Dialog(context, R.style.AboutDialogTheme);
        dialog.setContentView(R.layout.alert_dialog_one_button);
        dialog.getWindow().getAttributes().windowAnimations = R.style.UpgradeDialogAnimation;

        ImageView imageView = dialog.findViewById(R.id.alert_dialog_image);
        TextView description = dialog.findViewById(R.id.one_button_dialog_title);
        Button firstBtn = dialog.findViewById(R.id.alert_dialog_first_button);

        imageView.setImageResource(R.drawable.ic_success);
        description.setText(BasicUtil.getStringXML(context, R.string.alert_dialog_sign_in_success));
        firstBtn.setText(BasicUtil.getStringXML(context, R.string.alert_dialog_proceed));
        firstBtn.setOnClickListener(v -> {
            dialog.dismiss();
            listener.dialogButtonCallback();

        });
        dialog.show();
    }


    /**
     * Past-due notice whose proceed button dismisses and posts ViewpagerPos 18.
     */
    public static void pastDueNavigateUpdateDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.AboutDialogTheme);
        dialog.setContentView(R.layout.alert_dialog_one_button);
        dialog.getWindow().getAttributes().windowAnimations = R.style.UpgradeDialogAnimation;

        ImageView imageView = dialog.findViewById(R.id.alert_dialog_image);
        TextView description = dialog.findViewById(R.id.one_button_dialog_title);
        Button firstBtn = dialog.findViewById(R.id.alert_dialog_first_button);
        imageView.setVisibility(View.GONE);
        description.setText(BasicUtil.getStringXML(context, R.string.alert_dialog_past_due));
        firstBtn.setText(BasicUtil.getStringXML(context, R.string.alert_dialog_proceed));
        firstBtn.setOnClickListener(v -> {
            dialog.dismiss();
            EventBus.getDefault().post(new ViewpagerPos(18));
        });
        dialog.show();
    }

    /**
     * Same flow as pastDueNavigateUpdateDialog, including position 18; only the message string
     * differs.
     */
    public static void pastDueOtherNavigateUpdateDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.AboutDialogTheme);
        dialog.setContentView(R.layout.alert_dialog_one_button);
        dialog.getWindow().getAttributes().windowAnimations = R.style.UpgradeDialogAnimation;

        ImageView imageView = dialog.findViewById(R.id.alert_dialog_image);
        TextView description = dialog.findViewById(R.id.one_button_dialog_title);
        Button firstBtn = dialog.findViewById(R.id.alert_dialog_first_button);
        imageView.setVisibility(View.GONE);
        description.setText(BasicUtil.getStringXML(context, R.string.alert_dialog_past_due_other));
        firstBtn.setText(BasicUtil.getStringXML(context, R.string.alert_dialog_proceed));
        firstBtn.setOnClickListener(v -> {
            dialog.dismiss();
            EventBus.getDefault().post(new ViewpagerPos(18));
        });
        dialog.show();
    }

    public static void validCouponHandling(Context context, int planType, Coupon coupon, dialogButtonListener listener) {
        // Uses the promotion layout, whose three text views show the original price, the discount
        // with its duration suffix, and the final price. The listener runs only when the user
        // confirms.
        final Dialog dialog = new Dialog(context, R.style.AboutDialogTheme);
        dialog.setContentView(R.layout.promotion_confirm_dialog);
        dialog.getWindow().getAttributes().windowAnimations = R.style.UpgradeDialogAnimation;

        //initialize widgets
        TextView oriPrice = dialog.findViewById(R.id.promotion_confirm_dialog_ori_price);
        TextView discount = dialog.findViewById(R.id.promotion_confirm_dialog_discount);
        TextView finalPrice = dialog.findViewById(R.id.promotion_confirm_dialog_final_price);
        Button button = dialog.findViewById(R.id.promotion_confirm_dialog_button);

        //calc
        String discountStr = "";
        double price = 0;
        double finalAmount = 0;
        // Plan type 0 is priced at 188.11 and every other plan type at 300.00.
        switch (planType) {
            case 0:
                price = 188.11;
                break;
            default:
                price = 300.00;
                break;
        }
        // A value of -1 marks a coupon field as unused. amount_off is checked first, so a coupon
        // that sets both fields is treated as a fixed amount.
        if (coupon.getAmount_off() != -1) {
            //amount off
            double discountAmount = coupon.getAmount_off() / 100.0;
            // A discount equal to or above the price, such as 30000 (300.00) on plan 1, shows an
            // error toast and returns before show(), so the dialog never appears and the listener
            // is never reached.
            if (discountAmount >= price) {
                BasicUtil.customToast(context, BasicUtil.getStringXML(context, R.string.promotion_confirm_error));
                return;
            }
            finalAmount = price - discountAmount;
            discountStr = "-USD $" + String.format("%.2f", discountAmount);
        } else if (coupon.getPercent_off() != -1) {
            //percentage off
            double percentageOff = coupon.getPercent_off();
            // The percentage is applied to the base price. For example, 25 on plan 0 gives 188.11
            // - 47.0275 = 141.0825, shown as 141.08; the label reads -25.0% because percentageOff
            // is a double.
            finalAmount = price - ((percentageOff / 100) * price);
            discountStr = "-" + percentageOff + "%";
        }
        // The duration picks the text suffix. Repeating coupons pass their month count into a
        // singular or plural format string, and any other duration value leaves the suffix empty.
        String subUntil = "";
        if (coupon.getDuration().equals("once")) {
            subUntil = context.getString(R.string.promotion_confirm_once);
        } else if (coupon.getDuration().equals("forever")) {
            subUntil = context.getString(R.string.promotion_confirm_forever);
        } else if (coupon.getDuration().equals("repeating")) {
            if (coupon.getDuration_in_months() == 1) {
                subUntil = context.getString(R.string.promotion_confirm_repeating_one, coupon.getDuration_in_months());
            } else {
                subUntil = context.getString(R.string.promotion_confirm_repeating_multiple, coupon.getDuration_in_months());
            }
        }

        //display
        oriPrice.setText("USD $" + price);
        // The amount or percentage is joined to the duration suffix with a space, for example -USD
        // $20.00 followed by the once text.
        discount.setText(discountStr + " " +  subUntil);
        finalPrice.setText("USD $" + String.format("%.2f", finalAmount));

        //onclick
        button.setOnClickListener(v -> {
            dialog.dismiss();
            listener.dialogButtonCallback();
        });
        dialog.show();
    }

    /**
     * Tells the user the coupon is invalid. The back button only closes the dialog and starts
     * nothing else.
     */
    public static void invalidCouponHandlingCustomerOnly(Context context) {
        final Dialog dialog = new Dialog(context, R.style.AboutDialogTheme);
        dialog.setContentView(R.layout.alert_dialog_one_button);
        dialog.getWindow().getAttributes().windowAnimations = R.style.UpgradeDialogAnimation;

        ImageView imageView = dialog.findViewById(R.id.alert_dialog_image);
        TextView description = dialog.findViewById(R.id.one_button_dialog_title);
        Button firstBtn = dialog.findViewById(R.id.alert_dialog_first_button);
        imageView.setVisibility(View.GONE);
        description.setText(BasicUtil.getStringXML(context, R.string.alert_dialog_invalid_coupon));
        firstBtn.setText(BasicUtil.getStringXML(context, R.string.alert_dialog_back));
        firstBtn.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    public static void expiredCouponHandlingCustomerOnly(Context context, int planType) {
        final Dialog dialog = new Dialog(context, R.style.AboutDialogTheme);
        dialog.setContentView(R.layout.alert_dialog_one_button);
        dialog.getWindow().getAttributes().windowAnimations = R.style.UpgradeDialogAnimation;

        ImageView imageView = dialog.findViewById(R.id.alert_dialog_image);
        TextView description = dialog.findViewById(R.id.one_button_dialog_title);
        Button firstBtn = dialog.findViewById(R.id.alert_dialog_first_button);
        imageView.setVisibility(View.GONE);
        description.setText(BasicUtil.getStringXML(context, R.string.alert_dialog_expired_coupon));
        firstBtn.setText(BasicUtil.getStringXML(context, R.string.alert_dialog_proceed));
        firstBtn.setOnClickListener(v -> {
            dialog.dismiss();
            // PlanType is posted with the plan and an empty discount code before ViewpagerPos 33,
            // so the plan posted carries no coupon text.
            EventBus.getDefault().post(new PlanType(planType, ""));
            EventBus.getDefault().post(new ViewpagerPos(33));
        });
        dialog.show();
    }

    /**
     * Lets the user go on after an invalid coupon: proceed starts payment for the plan with the
     * given card and an empty discount code. The callback below reacts to each status it reports.
     */
    public static void invalidCouponHandling(Context context, int planType, Card card) {
        final Dialog dialog = new Dialog(context, R.style.AboutDialogTheme);
        dialog.setContentView(R.layout.alert_dialog_one_button);
        dialog.getWindow().getAttributes().windowAnimations = R.style.UpgradeDialogAnimation;

        ImageView imageView = dialog.findViewById(R.id.alert_dialog_image);
        TextView description = dialog.findViewById(R.id.one_button_dialog_title);
        Button firstBtn = dialog.findViewById(R.id.alert_dialog_first_button);
        imageView.setVisibility(View.GONE);
        description.setText(BasicUtil.getStringXML(context, R.string.alert_dialog_invalid_coupon));
        firstBtn.setText(BasicUtil.getStringXML(context, R.string.alert_dialog_proceed));
        // Created before the click listener so the same loader can be handed to the payment call
        // and closed from its callback.
        Dialog loadingDialog = loadingDialog(context);
        firstBtn.setOnClickListener(v -> {
            dialog.dismiss();
            SubscriptionUtil.proceedPaymentWithCallback(context, "", planType, card, loadingDialog, status -> {
                // DONE closes the loader and opens subSuccessDialog, and INVALID_COUPON only
                // closes the loader. INVALID and TIME_OUT show toasts, and any other status is
                // logged.
                switch (status) {
                    case DONE:
                        if (loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                        //display success dialog
                        subSuccessDialog(context, context.getString(R.string.stripe_payment_success));
                        break;
                    case INVALID_COUPON:
                        if (loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                        break;
                    case INVALID:
                        BasicUtil.customToast(context, BasicUtil.getStringXML(context, R.string.stripe_payment_invalid_card_data));
                        break;
                    case TIME_OUT:
                        BasicUtil.customToast(context, BasicUtil.getStringXML(context, R.string.error_time_out));
                        break;
                    default:
                        Log.e("invalidCouponHandling", "Invalid payment status");
                        break;
                }
            });
        });
        dialog.show();
    }



    /**
     * Download a pdf from Firebase Storage and show it
     */
    public static void pdfViewer(Context mContext, String url) {
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Light_NoTitleBar);
        // On Lollipop and later the window draws the status bar background itself. That flag is
        // needed before setStatusBarColor has any effect, and here it turns the bar white.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.white));
        }
        dialog.setContentView(R.layout.pdf_viewer);
        dialog.getWindow().getAttributes().windowAnimations = R.style.UpgradeDialogAnimation;
        PDFView pdfView = dialog.findViewById(R.id.pdfView);
        // url must be a Firebase Storage address that getReferenceFromUrl accepts, since the
        // reference is resolved from it before any download starts.
        StorageReference storageReference = FirebaseStorage.getInstance().getReferenceFromUrl(url);
        try {
            final File localFile = File.createTempFile("images", "pdf");
            // The dialog is shown right away, and the pages appear once the download finishes. A
            // failed download closes it with a message.
            storageReference.getFile(localFile).addOnFailureListener(e -> {
                dialog.dismiss();
                BasicUtil.customToast(mContext, BasicUtil.getStringXML(mContext, R.string.error_others));
            }).addOnSuccessListener(taskSnapshot -> {
                // Pages snap and fling one at a time and are fitted to the view width. Links
                // inside the PDF go through the library's default handler.
                pdfView.fromFile(localFile)
                        .pageSnap(true)
                        .autoSpacing(true)
                        .pageFling(true)
                        .pageFitPolicy(FitPolicy.WIDTH)
                        .linkHandler(new DefaultLinkHandler(pdfView))
                        .load();
            });
        } catch (IOException e) {
            // If the temp file cannot be created, a message is shown instead of an empty viewer.
            e.printStackTrace();
            BasicUtil.customToast(mContext, BasicUtil.getStringXML(mContext, R.string.error_others));
            return;
        }

        // The dialog is shown even though the download may still be running.
        dialog.show();
    }

    /**
     * Full-screen upgrade page like upgradeJCPBundleAlertDialog, but with the no-animation window
     * style. The discount field is not read, and both the button and the restore link only close
     * the page and post ViewpagerPos 12, without checking subscription status.
     */
    public static void upgradeAlertDialogNoAnimation(Context context) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.white));
        }
        dialog.setContentView(R.layout.upgrade_dialog);
        dialog.getWindow().getAttributes().windowAnimations = R.style.UpgradeDialogNoAnimation;

        //-- Upgrade dialog features --
        AppCompatTextView feature1 = dialog.findViewById(R.id.upgrade_feature_1);
        AppCompatTextView feature2 = dialog.findViewById(R.id.upgrade_feature_2);
        AppCompatTextView feature3 = dialog.findViewById(R.id.upgrade_feature_3);
        AppCompatTextView feature4 = dialog.findViewById(R.id.upgrade_feature_4);

        //button
        Button button = dialog.findViewById(R.id.upgrade_button);

        //restore purchase
        TextView restorePurchase = dialog.findViewById(R.id.upgrade_restore_purchase);

        //buttons tooltips
        ImageButton dialogTooltips = dialog.findViewById(R.id.upgrade_dialog_tooltips);
        // A new tooltip is built on each tap, placed above the tapped icon, with the upgrade
        // button help text and rounded corners.
        dialogTooltips.setOnClickListener(v -> {
            new Tooltip.Builder(v, R.style.tooltipStyle)
                    .setCancelable(true)
                    .setDismissOnClick(false)
                    .setGravity(Gravity.TOP)
                    .setCornerRadius(10f)
                    .setText(R.string.upgrade_button_tooltips)
                    .show();
        });

        //init features text
        List<AppCompatTextView> upgradeView = new ArrayList<>();
        upgradeView.add(feature1);
        upgradeView.add(feature2);
        upgradeView.add(feature3);
        upgradeView.add(feature4);
        String[] upgradeStr = new String[]{"upgrade_features_1", "upgrade_features_2", "upgrade_features_3", "upgrade_features_4"};
        // Feature texts are found by resource name at runtime and rendered from HTML. upgradeStr
        // must hold one existing string name per view, because an unknown name resolves to id 0
        // and getString then throws.
        for (int i = 0; i < upgradeView.size(); i++) {
            int drawableId = context.getResources().getIdentifier(upgradeStr[i], "string", context.getPackageName());
            Spanned features = BasicUtil.fromHtml(context.getResources().getString(drawableId));
            upgradeView.get(i).setText(features);
        }

        // Upgrade and restore do the same thing here, so both go to position 12.
        button.setOnClickListener(v -> {
            dialog.dismiss();
            EventBus.getDefault().post(new ViewpagerPos(12));
        });

        restorePurchase.setOnClickListener(v -> {
            dialog.dismiss();
            EventBus.getDefault().post(new ViewpagerPos(12));
        });
        dialog.show();
    }

    /**
     * Full-screen upgrade page for plan type 1, on its own layout. The discount code is read at
     * tap time, and both buttons go to upgradeDialogActionOther, with userAction 1 for upgrade and
     * 2 for restore.
     */
    public static void upgradeOtherAlertDialog(Context context) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.white));
        }
        dialog.setContentView(R.layout.upgrade_other_dialog);
        dialog.getWindow().getAttributes().windowAnimations = R.style.UpgradeDialogAnimation;

        //-- Upgrade dialog features --
        AppCompatTextView feature1 = dialog.findViewById(R.id.upgrade_feature_1);
        AppCompatTextView feature2 = dialog.findViewById(R.id.upgrade_feature_2);
        AppCompatTextView feature3 = dialog.findViewById(R.id.upgrade_feature_3);
        AppCompatTextView feature4 = dialog.findViewById(R.id.upgrade_feature_4);

        //button
        Button button = dialog.findViewById(R.id.upgrade_button);

        //restore purchase
        TextView restorePurchase = dialog.findViewById(R.id.upgrade_restore_purchase);

        //discount code
        EditText discountCode = dialog.findViewById(R.id.upgrade_discount_code);

        //buttons tooltips
        ImageButton dialogTooltips = dialog.findViewById(R.id.upgrade_dialog_tooltips);
        dialogTooltips.setOnClickListener(v -> {
            new Tooltip.Builder(v, R.style.tooltipStyle)
                    .setCancelable(true)
                    .setDismissOnClick(false)
                    .setGravity(Gravity.TOP)
                    .setCornerRadius(10f)
                    .setText(R.string.upgrade_button_tooltips)
                    .show();
        });

        //init features text
        List<AppCompatTextView> upgradeView = new ArrayList<>();
        upgradeView.add(feature1);
        upgradeView.add(feature2);
        upgradeView.add(feature3);
        upgradeView.add(feature4);
        String[] upgradeStr = new String[]{"upgrade_features_1", "upgrade_features_2", "upgrade_features_3", "upgrade_features_4"};
        for (int i = 0; i < upgradeView.size(); i++) {
            int drawableId = context.getResources().getIdentifier(upgradeStr[i], "string", context.getPackageName());
            Spanned features = BasicUtil.fromHtml(context.getResources().getString(drawableId));
            upgradeView.get(i).setText(features);
        }

        button.setOnClickListener(v -> {
            // The field is read inside the listener so the code typed just before the tap is used,
            // not the empty value at creation.
            String discount = discountCode.getText().toString();
            upgradeDialogActionOther(context, dialog, discount, 1, 1);
        });

        restorePurchase.setOnClickListener(v -> {
            String discount = discountCode.getText().toString();
            upgradeDialogActionOther(context, dialog, discount, 1, 2);
        });
        dialog.show();
    }
    /**
     *
     * Purchase Type -> 0 (JCP BUNDLE)
     * Purchase Type -> 1 (Others)
     *
     */
    public static void upgradeJCPBundleAlertDialog(Context context) {
        // Built the same way as upgradeOtherAlertDialog, but on the bundle layout with plan type
        // 0. Its buttons go through upgradeDialogAction, which checks the bundle subscription
        // status.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.white));
        }
        dialog.setContentView(R.layout.upgrade_dialog);
        dialog.getWindow().getAttributes().windowAnimations = R.style.UpgradeDialogAnimation;

        //-- Upgrade dialog features --
        AppCompatTextView feature1 = dialog.findViewById(R.id.upgrade_feature_1);
        AppCompatTextView feature2 = dialog.findViewById(R.id.upgrade_feature_2);
        AppCompatTextView feature3 = dialog.findViewById(R.id.upgrade_feature_3);
        AppCompatTextView feature4 = dialog.findViewById(R.id.upgrade_feature_4);

        //button
        Button button = dialog.findViewById(R.id.upgrade_button);

        //restore purchase
        TextView restorePurchase = dialog.findViewById(R.id.upgrade_restore_purchase);

        //discount code
        EditText discountCode = dialog.findViewById(R.id.upgrade_discount_code);

        //buttons tooltips
        ImageButton dialogTooltips = dialog.findViewById(R.id.upgrade_dialog_tooltips);
        dialogTooltips.setOnClickListener(v -> {
            new Tooltip.Builder(v, R.style.tooltipStyle)
                    .setCancelable(true)
                    .setDismissOnClick(false)
                    .setGravity(Gravity.TOP)
                    .setCornerRadius(10f)
                    .setText(R.string.upgrade_button_tooltips)
                    .show();
        });

        //init features text
        List<AppCompatTextView> upgradeView = new ArrayList<>();
        upgradeView.add(feature1);
        upgradeView.add(feature2);
        upgradeView.add(feature3);
        upgradeView.add(feature4);
        String[] upgradeStr = new String[]{"upgrade_features_1", "upgrade_features_2", "upgrade_features_3", "upgrade_features_4"};
        for (int i = 0; i < upgradeView.size(); i++) {
            int drawableId = context.getResources().getIdentifier(upgradeStr[i], "string", context.getPackageName());
            Spanned features = BasicUtil.fromHtml(context.getResources().getString(drawableId));
            upgradeView.get(i).setText(features);
        }

        // The page itself is passed along so later steps can close it, either directly or through
        // the success dialog.
        button.setOnClickListener(v -> {
            String discount = discountCode.getText().toString();
            upgradeDialogAction(context, dialog, discount, 0, 1);
        });

        restorePurchase.setOnClickListener(v -> {
            String discount = discountCode.getText().toString();
            upgradeDialogAction(context, dialog, discount, 0, 2);
        });
        dialog.show();
    }

    /**
     * Decides what an upgrade (userAction 1) or restore (userAction 2) tap does, based on sign-in
     * state and the bundle subscription status. Any other userAction shows an error toast in every
     * branch that reads it.
     */
    private static void upgradeDialogAction(Context context, Dialog dialog, String discountCode, int planType, int userAction) {
        // A signed-out user skips the status check. The page is closed and PlanType with the code
        // is posted, then position 12 for upgrade or 31 for restore.
        if (FirebaseUtil.getCurrentUser() != null) {
            //existing user
            switch (MainActivity.getSubscriptionStatus()) {
                // Only NONE starts payment from here: upgrade calls the payment helper with the
                // typed code and handles its status below, and restore shows the signed-in
                // no-subscription notice. The upgrade page stays open while payment runs.
                case NONE:
                    if (userAction == 1) {
                        SubscriptionUtil.proceedPaymentWithCallbackCustomerOnly(context, discountCode, planType, status -> {
                            switch (status) {
                                // On DONE the success dialog closes this upgrade page once its own
                                // button is tapped.
                                case DONE:
                                    //display success dialog
                                    subSuccessDialogCustomerOnly(context, context.getString(R.string.stripe_payment_success), dialog);
                                    break;
                                // An invalid coupon opens the expired-coupon notice, which posts
                                // the plan without a code and moves to position 33.
                                case INVALID_COUPON:
                                    //display expired coupon dialog
                                    expiredCouponHandlingCustomerOnly(context, planType);
                                    break;
                                case TIME_OUT:
                                    BasicUtil.customToast(context, BasicUtil.getStringXML(context, R.string.error_time_out));
                                    break;
                                case INVALID:
                                    BasicUtil.customToast(context, BasicUtil.getStringXML(context, R.string.stripe_payment_invalid_card_data));
                                    break;
                                // A payment ERROR closes the page and posts the plan and code with
                                // position 32, instead of showing a toast.
                                case ERROR:
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    EventBus.getDefault().post(new PlanType(planType, discountCode));
                                    EventBus.getDefault().post(new ViewpagerPos(32));
                                    break;
                                default:
                                    Log.e("upgradeJCPBundleDialog", "Invalid payment status");
                                    break;
                            }
                        });
                    } else if (userAction == 2) {
                        //restore error handling
                        restoreNoSubscribeDialogSignedIn(context, context.getString(R.string.alert_dialog_restore_no_sub_sign_in));
                    } else {
                        BasicUtil.customToast(context, BasicUtil.getStringXML(context, R.string.subscription_action_error));
                    }
                    break;
                // ACTIVE, PAST_DUE and ACTIVE_END behave the same: close the page, post the plan
                // and code, and move to position 12.
                case ACTIVE:
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    EventBus.getDefault().post(new PlanType(planType, discountCode));
                    EventBus.getDefault().post(new ViewpagerPos(12));
                    break;
                case PAST_DUE:
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    EventBus.getDefault().post(new PlanType(planType, discountCode));
                    EventBus.getDefault().post(new ViewpagerPos(12));
                    break;
                case ACTIVE_END:
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    EventBus.getDefault().post(new PlanType(planType, discountCode));
                    EventBus.getDefault().post(new ViewpagerPos(12));
                    break;
                // LOGIN_REQUIRE is routed like a signed-out user: position 12 for upgrade and 31
                // for restore.
                case LOGIN_REQUIRE:
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (userAction == 1) {
                        //upgrade
                        EventBus.getDefault().post(new PlanType(planType, discountCode));
                        EventBus.getDefault().post(new ViewpagerPos(12));
                    } else if (userAction == 2) {
                        //restore purchase
                        EventBus.getDefault().post(new PlanType(planType, discountCode));
                        EventBus.getDefault().post(new ViewpagerPos(31));
                    } else {
                        BasicUtil.customToast(context, BasicUtil.getStringXML(context, R.string.subscription_action_error));
                    }
                    break;
                // A status ERROR only shows a toast, and the upgrade page stays open for another
                // try.
                case ERROR:
                    BasicUtil.customToast(context, BasicUtil.getStringXML(context, R.string.subscription_action_error));
                    break;
                default:
                    Log.e("upgradeDialogAction", "Invalid sub status");
                    break;
            }
        } else {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (userAction == 1) {
                //upgrade
                EventBus.getDefault().post(new PlanType(planType, discountCode));
                EventBus.getDefault().post(new ViewpagerPos(12));
            } else if (userAction == 2) {
                //restore purchase
                EventBus.getDefault().post(new PlanType(planType, discountCode));
                EventBus.getDefault().post(new ViewpagerPos(31));
            } else {
                BasicUtil.customToast(context, BasicUtil.getStringXML(context, R.string.subscription_action_error));
            }
        }
    }

    /**
     *
     * Purchase Type -> 0 (JCP BUNDLE)
     * Purchase Type -> 1 (Others)
     *
     */
    private static void upgradeDialogActionOther(Context context, Dialog dialog, String discountCode, int planType, int userAction) {
        // Follows upgradeDialogAction case for case; the only difference is that the status comes
        // from getSubscriptionStatusOther. A change to the routing in one method usually needs the
        // same change in the other.
        if (FirebaseUtil.getCurrentUser() != null) {
            //existing user
            switch (MainActivity.getSubscriptionStatusOther()) {
                case NONE:
                    if (userAction == 1) {
                        // As in the bundle flow, NONE with upgrade starts payment with the typed
                        // code, and the upgrade page is passed on so the success dialog can close
                        // it.
                        SubscriptionUtil.proceedPaymentWithCallbackCustomerOnly(context, discountCode, planType, status -> {
                            switch (status) {
                                case DONE:
                                    //display success dialog
                                    subSuccessDialogCustomerOnly(context, context.getString(R.string.stripe_payment_success), dialog);
                                    break;
                                case INVALID_COUPON:
                                    //display expired coupon dialog
                                    expiredCouponHandlingCustomerOnly(context, planType);
                                    break;
                                case TIME_OUT:
                                    BasicUtil.customToast(context, BasicUtil.getStringXML(context, R.string.error_time_out));
                                    break;
                                case INVALID:
                                    BasicUtil.customToast(context, BasicUtil.getStringXML(context, R.string.stripe_payment_invalid_card_data));
                                    break;
                                case ERROR:
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    EventBus.getDefault().post(new PlanType(planType, discountCode));
                                    EventBus.getDefault().post(new ViewpagerPos(32));
                                    break;
                                default:
                                    Log.e("upgradeJCPBundleDialog", "Invalid payment status");
                                    break;
                            }
                        });
                    } else if (userAction == 2) {
                        //restore error handling
                        restoreNoSubscribeDialogSignedIn(context, context.getString(R.string.alert_dialog_restore_no_sub_sign_in));
                    } else {
                        BasicUtil.customToast(context, BasicUtil.getStringXML(context, R.string.subscription_action_error));
                    }
                    break;
                case ACTIVE:
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    EventBus.getDefault().post(new PlanType(planType, discountCode));
                    EventBus.getDefault().post(new ViewpagerPos(12));
                    break;
                case PAST_DUE:
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    EventBus.getDefault().post(new PlanType(planType, discountCode));
                    EventBus.getDefault().post(new ViewpagerPos(12));
                    break;
                case ACTIVE_END:
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    EventBus.getDefault().post(new PlanType(planType, discountCode));
                    EventBus.getDefault().post(new ViewpagerPos(12));
                    break;
                case LOGIN_REQUIRE:
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (userAction == 1) {
                        //upgrade
                        EventBus.getDefault().post(new PlanType(planType, discountCode));
                        EventBus.getDefault().post(new ViewpagerPos(12));
                    } else if (userAction == 2) {
                        //restore purchase
                        EventBus.getDefault().post(new PlanType(planType, discountCode));
                        EventBus.getDefault().post(new ViewpagerPos(31));
                    } else {
                        BasicUtil.customToast(context, BasicUtil.getStringXML(context, R.string.subscription_action_error));
                    }
                    break;
                case ERROR:
                    BasicUtil.customToast(context, BasicUtil.getStringXML(context, R.string.subscription_action_error));
                    break;
                default:
                    Log.e("upgradeDialogAction", "Invalid sub status");
                    break;
            }
        } else {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (userAction == 1) {
                //upgrade
                EventBus.getDefault().post(new PlanType(planType, discountCode));
                EventBus.getDefault().post(new ViewpagerPos(12));
            } else if (userAction == 2) {
                //restore purchase
                EventBus.getDefault().post(new PlanType(planType, discountCode));
                EventBus.getDefault().post(new ViewpagerPos(31));
            } else {
                BasicUtil.customToast(context, BasicUtil.getStringXML(context, R.string.subscription_action_error));
            }
        }
    }

    public static void resetPasswordDialog(Context context) {
        // Uses the default dialog theme with a transparent window background, so only the layout's
        // own shape is visible.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.password_reset_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.AboutDialogAnimation;

        EditText email = dialog.findViewById(R.id.email_et);
        Button button = dialog.findViewById(R.id.reset_password_button);

        button.setOnClickListener(v -> {
            String emailString = email.getText().toString();
            // An empty field marks the input with an error and stops. A filled field clears any
            // earlier error first so an old message does not stay on screen.
            if (TextUtils.isEmpty(emailString)) {
                email.setError(context.getString(R.string.error_email_password_field_required));
            } else {
                email.setError(null);
                // Offline taps only show a toast, and nothing is sent.
                if (BasicUtil.getOnlineStatus(context)) {
                    // The email is checked before anything is sent. GOOGLE_EXIST shows the
                    // email-exists toast, EMAIL_EXIST sends the reset mail, and VALID shows the
                    // email-not-exist toast.
                    BasicUtil.checkGoogleSignIn(context, email.getText().toString(), check -> {
                        switch (check) {
                            case GOOGLE_EXIST:
                                //display google exist
                                BasicUtil.customToast(context, BasicUtil.getStringXML(context, R.string.error_email_exist));
                                break;
                            case EMAIL_EXIST:
                                //proceed reset password
                                FirebaseUtil.getAuth().sendPasswordResetEmail(emailString).addOnCompleteListener(task -> {
                                    // The dialog closes only after a successful send. On failure
                                    // it stays open and shows the exception's message, or a
                                    // generic one when there is none.
                                    if (task.isSuccessful()) {
                                        dialog.dismiss();
                                        BasicUtil.customToast(context, BasicUtil.getStringXML(context, R.string.email_sign_in_reset_password_success));
                                    } else {
                                        if (task.getException() != null)
                                            BasicUtil.customToast(context, task.getException().getLocalizedMessage());
                                        else
                                            BasicUtil.customToast(context, BasicUtil.getStringXML(context, R.string.error_others));
                                    }
                                });
                                break;
                            case VALID:
                                BasicUtil.customToast(context, context.getString(R.string.error_email_not_exist));
                                break;
                            default:
                                Log.e("ResetPassword", "Invalid email check status");
                                break;
                        }
                    });

                } else {
                    BasicUtil.customToast(context, BasicUtil.getStringXML(context, R.string.login_no_internet_connection));
                }
            }
        });
        // The window is stretched to full screen width with a wrapped height after the content is
        // set and before show().
        int width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(width, height);
        dialog.show();
    }


    /**
     * data holds the image URL at index 0 and the text at index 1. With null data the dialog keeps
     * the layout's defaults and tapping the image does nothing. The window fills the screen.
     */
    public static void postAlertDialog(Context context, String[] data) {
        final Dialog dialog = new Dialog(context, R.style.AboutDialogTheme);
        dialog.setContentView(R.layout.post_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.AboutDialogAnimation;

        //Views Init
        TextView textView = dialog.findViewById(R.id.post_dialog_text);
        ImageView imageView = dialog.findViewById(R.id.post_dialog_image);
        if (data != null) {
            String url = data[0];
            GlideUtil.loadFullImage(url, imageView);
            textView.setText(data[1]);
        }

        AppCompatTextView button = dialog.findViewById(R.id.post_dialog_button);

        button.setOnClickListener(v -> {
            dialog.dismiss();
        });
        int width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setLayout(width, height);
        // Tapping the image opens loadFullImageDialog on top, and this dialog stays open
        // underneath.
        imageView.setOnClickListener(v -> {
            if (data != null) {
                String url = data[0];
                loadFullImageDialog(url, context);
            }

        });
        dialog.show();
    }

    /**
     * Full-screen zoomable image viewer. The bitmap is loaded by Glide into a hand-written Target,
     * the spinner hides whether loading succeeds or fails, and the cancel button closes the
     * dialog.
     */
    public static void loadFullImageDialog(String url, Context context) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.white));
        }
        dialog.setContentView(R.layout.full_image_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.FullImageDialogAnimation;

        ZoomageView imageView = dialog.findViewById(R.id.full_image_view);
        ProgressBar progressBar = dialog.findViewById(R.id.full_image_progress_bar);
        ImageButton cancel = dialog.findViewById(R.id.full_image_cancel);
        // A custom Target is used so the bitmap can be rotated before it is set. Its empty start,
        // stop, clear and destroy methods leave the image view unchanged on those events.
        Glide.with(context).asBitmap().load(url).into(new Target<Bitmap>() {
            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // On failure the dialog stays open with an empty view and an error toast.
                BasicUtil.customToast(context, BasicUtil.getStringXML(context, R.string.error_others));
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                progressBar.setVisibility(View.GONE);
                // Images wider than they are tall are rotated 90 degrees to fill the portrait
                // screen, so a 1600x900 bitmap becomes 900x1600. Square and tall images are set
                // unchanged.
                if (resource.getWidth() > resource.getHeight()) {
                    //is landscape, handle rotation
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    // With the filter flag set to true, the rotated copy is smoothed; it is a new
                    // bitmap, and the original is not set on the view.
                    Bitmap rotatedBitmap = Bitmap.createBitmap(resource , 0, 0, resource.getWidth(), resource.getHeight(), matrix, true);
                    imageView.setImageBitmap(rotatedBitmap);
                } else {
                    //is portrait
                    imageView.setImageBitmap(resource);
                }

            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void getSize(@NonNull SizeReadyCallback cb) {
                // Reporting SIZE_ORIGINAL makes Glide decode the image at full resolution instead
                // of the view's size, so zooming keeps detail.
                cb.onSizeReady(SIZE_ORIGINAL, SIZE_ORIGINAL);
            }

            @Override
            public void removeCallback(@NonNull SizeReadyCallback cb) {
            }

            @Override
            public void setRequest(@Nullable Request request) {
            }

            @Nullable
            @Override
            public Request getRequest() {
                return null;
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onDestroy() {
            }
        });
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * About dialog. The about text is rendered from HTML, the version line comes from the
     * installed package, and the terms and privacy titles inside one string become tappable links.
     */
    public static void aboutAlertDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.AboutDialogTheme);
        dialog.setContentView(R.layout.about_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.AboutDialogAnimation;

        TextView versionView = dialog.findViewById(R.id.custom_dialog_version_text);
        TextView aboutView = dialog.findViewById(R.id.custom_dialog_text);
        TextView tncView = dialog.findViewById(R.id.custom_dialog_tnc_pp);
        aboutView.setText(BasicUtil.fromHtml(BasicUtil.getStringXML(context, R.string.jcp_about)));
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            versionView.setText(BasicUtil.getStringXML(context, R.string.jcp_about_version) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SpannableString spannableString = SpannableString.valueOf(BasicUtil.getStringXML(context, R.string.jcp_about_tnc_pp));
        // applySpan puts each ClickableSpan on its title within the string. The terms title opens
        // disclaimerAlertDialog with type 0, and the privacy title with type 1.
        BasicUtil.applySpan(spannableString, BasicUtil.getStringXML(context, R.string.jcp_about_tnc_title), new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                disclaimerAlertDialog(context, 0);
            }
        });
        BasicUtil.applySpan(spannableString, BasicUtil.getStringXML(context, R.string.jcp_about_pp_title), new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                disclaimerAlertDialog(context, 1);
            }
        });
        tncView.setText(spannableString);
        // Without LinkMovementMethod, the TextView would not pass taps on to the ClickableSpans.
        tncView.setMovementMethod(LinkMovementMethod.getInstance());
        AppCompatTextView button = dialog.findViewById(R.id.custom_dialog_ButtonOK);
        button.setOnClickListener(v -> {
            dialog.dismiss();
        });
        int width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(width, height);

        dialog.show();
    }

    //Reusable Dialog
    public static void disclaimerAlertDialog(Context context, int type) {

        // Shows a bundled HTML page full screen in a WebView. Type 0 loads the terms file and any
        // other type loads the privacy file; both file names come from string resources.
        String disclaimer = context.getResources().getString(R.string.disclaimer_text);
        final Dialog dialog = new Dialog(context, R.style.AboutDialogTheme);
        dialog.setContentView(R.layout.disclaimer_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.AboutDialogAnimation;

        WebView webView = dialog.findViewById(R.id.disclaimer_dialog_webView);
        String tncFileName = context.getString(R.string.tnc_name);
        String ppFileName = context.getString(R.string.pp_name);
        if (type == 0) {
            webView.loadUrl("file:///android_asset/html/" + tncFileName);
        } else {
            webView.loadUrl("file:///android_asset/html/" + ppFileName);
        }

        AppCompatTextView button = dialog.findViewById(R.id.disclaimer_dialog_ButtonOK);

        button.setOnClickListener(v -> {
            dialog.dismiss();
        });
        int width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setLayout(width, height);
        dialog.show();
    }

    /**
     * Full-screen intro with five pages and a page indicator. Skip and start both just close the
     * dialog.
     */
    public static void introDialog(Context context) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.white));
        }
        dialog.setContentView(R.layout.intro_layout);
        dialog.getWindow().getAttributes().windowAnimations = R.style.IntroDialogAnimation;

        RelativeLayout skip = dialog.findViewById(R.id.skip_button_layout);
        RelativeLayout start = dialog.findViewById(R.id.intro_start_button_layout);
        AppCompatTextView startText = dialog.findViewById(R.id.intro_start_button);
        ViewPager introViewPager = dialog.findViewById(R.id.intro_viewpager);
        TabLayout introIndicator = dialog.findViewById(R.id.intro_indicator);
        // Passing autoRefresh true keeps the indicator in step with the adapter, which is set
        // further down.
        introIndicator.setupWithViewPager(introViewPager, true);
        List<Intro> introList = new ArrayList<>();
        //intro 1
        introList.add(new Intro(R.drawable.ic_trandll_jcp_logo,
                BasicUtil.getStringXML(context, R.string.intro_welcome_title),
                BasicUtil.getStringXML(context, R.string.intro_welcome_desc)
        ));

        //intro 2
        introList.add(new Intro(R.drawable.ic_study,
                BasicUtil.getStringXML(context, R.string.intro_candlestick_title),
                BasicUtil.getStringXML(context, R.string.intro_candlestick_desc)
        ));

        //intro 3
        introList.add(new Intro(R.drawable.ic_pdt,
                BasicUtil.getStringXML(context, R.string.intro_pdt_title),
                BasicUtil.getStringXML(context, R.string.intro_pdt_desc)
        ));

        //intro 4
        introList.add(new Intro(R.drawable.ic_simulator_new,
                BasicUtil.getStringXML(context, R.string.intro_simulator_title),
                BasicUtil.getStringXML(context, R.string.intro_simulator_desc)
        ));

        //intro 5
        introList.add(new Intro(R.drawable.ic_lab,
                BasicUtil.getStringXML(context, R.string.intro_traders_lab_title),
                BasicUtil.getStringXML(context, R.string.intro_traders_lab_desc)
        ));

        // The adapter shows the Intro items in list order, so page order follows the order they
        // are added above.
        introViewPager.setAdapter(new IntroPagerAdapter(context, introList));
        introViewPager.setPageTransformer(false, new IntroPageTransformer());
        introViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled reports the leftmost visible page. With five pages, skip shows
                // for positions 0 to 3, and start shows only at position 4, once the last page has
                // settled.
                if (position < introList.size() - 1) {
                    skip.setVisibility(View.VISIBLE);
                    start.setVisibility(View.GONE);
                } else {
                    skip.setVisibility(View.GONE);
                    start.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        skip.setOnClickListener(v -> dialog.dismiss());
        // The start listener is on the text view, not on the start layout, so only taps on the
        // text close the dialog.
        startText.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }


    //Language Change Dialog
    public static void languageChangeDialog(Context context, int type) {
        String dialogTitle = context.getResources().getString(R.string.lang_change_title);
        String dialogContent = context.getResources().getString(R.string.lang_change_details);
        String dialogPosButton = context.getResources().getString(R.string.lang_change_yes);
        String dialogNegButton = context.getResources().getString(R.string.lang_change_no);
        // type indexes this array, so 0 selects en and 1 selects zh; type must be one of those
        // two.
        String[] langList = new String[]{"en", "zh"};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(dialogTitle);
        // Not cancelable, so the user has to choose a button. The no button closes the dialog
        // through cancel().
        builder.setMessage(dialogContent)
                .setCancelable(false)
                .setPositiveButton(dialogPosButton, (dialog, which) -> {
                    // The locale is set and the activity recreated only when context is an
                    // Activity. With any other context, confirming only closes the dialog.
                    if (context instanceof Activity) {
                        LocaleHelper.setLocale(context, langList[type]);
                        ((Activity) context).recreate();
                    }
                })
                .setNegativeButton(dialogNegButton, (dialog, which) -> dialog.cancel());
        final AlertDialog alert = builder.create();
        alert.show();
    }

    //Exit App
    public static void exitAlertDialog(Context context) {
        // Confirming finishes the hosting activity when context is one. With any other context the
        // yes button only closes the dialog.
        String dialogTitle = context.getResources().getString(R.string.quit_title);
        String dialogContent = context.getResources().getString(R.string.quit_details);
        String dialogPosButton = context.getResources().getString(R.string.quit_yes);
        String dialogNegButton = context.getResources().getString(R.string.quit_no);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(dialogTitle);
        builder.setMessage(dialogContent)
                .setCancelable(false)
                .setPositiveButton(dialogPosButton, (dialog, which) -> {
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                })
                .setNegativeButton(dialogNegButton, (dialog, which) -> dialog.cancel());
        final AlertDialog alert = builder.create();
        alert.show();
    }



    /**
     * Update prompt with three choices. Skip stores latestVersion under skip_version in the shared
     * preferences, update opens this package's store listing, and later only cancels.
     */
    public static void showUpdateDialog(Context context, String latestVersion) {
        String dialogTitle = context.getResources().getString(R.string.version_title);
        String dialogContent = context.getResources().getString(R.string.version_details);
        String dialogPosButton = context.getResources().getString(R.string.version_update);
        String dialogNegButton = context.getResources().getString(R.string.version_later);
        String dialogNeuButton = context.getResources().getString(R.string.version_skip);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(dialogTitle);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(dialogContent)
                .setCancelable(false)
                .setNeutralButton(dialogNeuButton, (dialog, which) ->
                        BasicUtil.getSharedPreferences(context).edit().putString("skip_version", latestVersion).commit()
                )
                .setPositiveButton(dialogPosButton, (dialog, which) -> {
                    final String appPackageName = context.getPackageName();
                    // The store app's market URI is tried first. If no app can handle it, the same
                    // listing opens through the web store address.
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }


                })
                .setNegativeButton(dialogNegButton, (dialog, which) -> dialog.cancel());
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds a transparent, untitled spinner dialog but does not show it. Callers show and dismiss
     * it themselves; invalidCouponHandling, for example, closes it from the payment callback.
     */
    public static Dialog loadingDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // requestFeature must come before setContentView, because Android rejects window features
        // once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress);
        // Outside taps do not close it, but setCancelable is left unchanged, so the back key still
        // can.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
