/*
 * Shows one card per Product with a title, a status, an end date and three buttons (cancel,
 * resume, update), and works out which button to show from a subscription status held in
 * MainActivity rather than from the Product itself. A "JCP Bundle" row reads one status and every
 * other row reads a second one. Cancel and resume first check connectivity, then pass the row's
 * subscription id to SubscriptionUtil. The status that comes back is mapped to a string and shown
 * in a dialog. Update only posts a ViewpagerPos event on the default EventBus, so another screen
 * does the page switch.
 */
package com.melsatra.jcp.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.jcp.Activities.MainActivity;
import com.melsatra.jcp.Helpers.BasicUtil;
import com.melsatra.jcp.Helpers.DialogUtil;
import com.melsatra.jcp.Helpers.StatusUtil;
import com.melsatra.jcp.Helpers.SubscriptionUtil;
import com.melsatra.jcp.Interfaces.subActionListener;
import com.melsatra.jcp.Models.Product;
import com.melsatra.jcp.Models.ViewpagerPos;
import com.melsatra.jcp.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.MyViewHolder> {

    /**
     * Needed for every string lookup, the connectivity check, toasts and dialogs, both while
     * binding and later inside the click callbacks.
     */
    private Context context;
    /**
     * Stored as passed, so the adapter reads the caller's list directly, and getItemCount and
     * binding follow any later change to it.
     */
    private ArrayList<Product> cellList;

    public ProductAdapter(Context context, ArrayList<Product> cellList) {
        this.context = context;
        this.cellList = cellList;
    }

    /**
     * Looks up each view once per inflated cell, so later binds of a recycled cell skip
     * findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public View mainView;
        public TextView sub_title, sub_status, sub_end_date;
        public Button cancel, resume, update;

        public MyViewHolder(View view) {
            super(view);
            this.mainView = view;
            sub_title = view.findViewById(R.id.product_cell_title);
            sub_status = view.findViewById(R.id.product_cell_status);
            sub_end_date = view.findViewById(R.id.product_cell_end);
            cancel = view.findViewById(R.id.product_cell_cancel);
            resume = view.findViewById(R.id.product_cell_resume);
            update = view.findViewById(R.id.product_cell_update);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the returned view to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_cell, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Product cell = cellList.get(position);

        holder.sub_title.setText(cell.getProductType());
        // This is a fallback. The switch below replaces it with a localized string for the three
        // known statuses, so the raw model status only shows in the default case.
        holder.sub_status.setText(cell.getPremiumStatus().getStatus());

        StatusUtil.SUB_STATUS subStatus;
        // Exact, case-sensitive match. Any other product type, including a different spelling of
        // the bundle, uses the second status.
        if(cell.getProductType().equals("JCP Bundle"))
            subStatus = MainActivity.getSubscriptionStatus();
        else
            subStatus = MainActivity.getSubscriptionStatusOther();

        // The default branch only logs. End date text and button visibility then keep whatever the
        // layout or an earlier bind of this recycled cell left.
        switch (subStatus){
            // Past due shows only the update button and shows the period end as the end date.
            case PAST_DUE:
                holder.sub_status.setText(context.getString(R.string.sub_detail_account_status_past_due));
                holder.sub_end_date.setText(BasicUtil.convertTimeWithTimeZone(cell.getPremiumStatus().getCurrent_period_end()));
                holder.cancel.setVisibility(View.GONE);
                holder.resume.setVisibility(View.GONE);
                holder.update.setVisibility(View.VISIBLE);
                break;

            // The subscription is active but ends at the period end, so resuming is the only
            // action offered.
            case ACTIVE_END:
                holder.sub_status.setText(context.getString(R.string.sub_detail_account_status_active));
                holder.sub_end_date.setText(BasicUtil.convertTimeWithTimeZone(cell.getPremiumStatus().getCurrent_period_end()));
                holder.cancel.setVisibility(View.GONE);
                holder.resume.setVisibility(View.VISIBLE);
                holder.update.setVisibility(View.GONE);
                break;

            // Auto-renewing, so no end date is shown. The end-date field gets the auto-renew text
            // and only cancel is visible.
            case ACTIVE:
                holder.sub_status.setText(context.getString(R.string.sub_detail_account_status_active));
                holder.sub_end_date.setText(context.getString(R.string.manage_products_product_auto_renew));
                holder.cancel.setVisibility(View.VISIBLE);
                holder.resume.setVisibility(View.GONE);
                holder.update.setVisibility(View.GONE);
                break;

            default:
                Log.e("ProductAdapter", "Invalid Sub Status");
                break;
        }


        // Listeners are set again on every bind, so each click uses the cell of the row the holder
        // currently shows and not a recycled one. This holds even when the button is hidden.
        holder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, only a toast is shown and no subscription call is made.
                if(!BasicUtil.getOnlineStatus(context)){
                    BasicUtil.customToast(context, BasicUtil.getStringXML(context, R.string.login_no_internet_connection));
                } else {
                    // The callback may arrive after the row has been recycled. It only uses the
                    // captured context and the message, never the holder.
                    SubscriptionUtil.unsubscribeWithCallback(context, cell.getPremiumStatus().getSub_id(), new subActionListener() {
                        @Override
                        public void onSubActionCallback(StatusUtil.SUB_ACTION status) {
                            // Stays empty if the status hits the default branch, and the dialog is
                            // still opened with that empty text.
                            String message = "";
                            switch (status){
                                case LOGIN_REQUIRE:
                                    message = context.getString(R.string.subscription_action_login);
                                    break;
                                case IN_PROGRESS:
                                    message = context.getString(R.string.subscription_action_in_progress);
                                    break;
                                case DONE:
                                    message = context.getString(R.string.subscription_action_done);
                                    break;
                                case ERROR:
                                    message = context.getString(R.string.error_others);
                                    break;
                                case TIME_OUT:
                                    message = context.getString(R.string.subscription_action_timeout);
                                    break;
                                default:
                                    Log.e("ProductAdapter", "Invalid sub action type");
                                    break;
                            }

                            // Opened for every callback status, IN_PROGRESS included.
                            DialogUtil.manageSubDialog(context, message);
                        }
                    });
                }
            }
        });

        // Same offline check and status-to-message mapping as cancel, but it calls the resume
        // action on the same subscription id.
        holder.resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!BasicUtil.getOnlineStatus(context)){
                    BasicUtil.customToast(context, BasicUtil.getStringXML(context, R.string.login_no_internet_connection));
                } else {
                    SubscriptionUtil.resumeSubscribeWithCallback(context, cell.getPremiumStatus().getSub_id(), new subActionListener() {
                        @Override
                        public void onSubActionCallback(StatusUtil.SUB_ACTION status) {
                            String message = "";
                            switch (status){
                                case LOGIN_REQUIRE:
                                    message = context.getString(R.string.subscription_action_login);
                                    break;
                                case IN_PROGRESS:
                                    message = context.getString(R.string.subscription_action_in_progress);
                                    break;
                                case DONE:
                                    message = context.getString(R.string.subscription_action_done);
                                    break;
                                case ERROR:
                                    message = context.getString(R.string.error_others);
                                    break;
                                case TIME_OUT:
                                    message = context.getString(R.string.subscription_action_timeout);
                                    break;
                                default:
                                    Log.e("ProductAdapter", "Invalid sub action type");
                                    break;
                            }

                            DialogUtil.manageSubDialog(context, message);
                        }
                    });
                }
            }
        });

        holder.update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends only the page number 18. Whatever subscribes to ViewpagerPos does the
                // navigation.
                EventBus.getDefault().post(new ViewpagerPos(18));
            }
        });

    }

    @Override
    public int getItemCount() {
        return cellList.size();
    }

}
