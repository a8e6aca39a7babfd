/*
 * Shows the user's premium products as a vertical list, built from the two premium statuses that
 * MainActivity exposes through static getters. onCreateView inflates and binds the views, then
 * setAdapter builds a fresh product list and adapter. A subscription-status event rebuilds
 * everything the same way, so the list follows status changes while the fragment receives events.
 */
package com.melsatra.jcp.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.jcp.Activities.MainActivity;
import com.melsatra.jcp.Adapters.ProductAdapter;
import com.melsatra.jcp.Helpers.StatusUtil;
import com.melsatra.jcp.Models.PremiumStatus;
import com.melsatra.jcp.Models.Product;
import com.melsatra.jcp.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class ManageProductsFragment extends UltimateBaseFragment {

    private final String TAG = ManageProductsFragment.class.getSimpleName();

    private RecyclerView rv;
    private ProductAdapter productAdapter;
    private TextView noProductTV;

    /**
     * Kept across rebuilds; setAdapter clears it first so repeated events never stack duplicate
     * rows.
     */
    private ArrayList<Product> products = new ArrayList<>();

    public ManageProductsFragment() {

    }

    public static ManageProductsFragment newInstance() {
        return new ManageProductsFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_manage_products, container, false);

        rv = v.findViewById(R.id.manage_products_rv);
        noProductTV = v.findViewById(R.id.manage_products_no_product);

        // rv and noProductTV must be bound before setAdapter, which dereferences both.
        setupViews(v);

        setAdapter();

        return v;
    }

    private void setAdapter() {
        products.clear();

        PremiumStatus premiumStatus = MainActivity.getPremiumStatus();
        PremiumStatus premiumStatusOther = MainActivity.getPremiumStatusOther();
        Product productJCP = null;
        Product productOther = null;

        // Each status that is present adds one product, JCP first, so the list holds zero, one or
        // two rows; for example, if only the other status is set, there is a single "Other" row.
        if(premiumStatus != null) {
            productJCP = new Product(premiumStatus, "JCP Bundle");
            products.add(productJCP);
        }

        if(premiumStatusOther != null) {
            productOther = new Product(premiumStatusOther, "Other");
            products.add(productOther);
        }

        productAdapter = new ProductAdapter(mContext, products);

        LinearLayoutManager llm = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(llm);

        // With both statuses null the list is empty and the no-product text shows instead.
        if(products.size() > 0) {
            noProductTV.setVisibility(View.GONE);
        } else {
            noProductTV.setText(getString(R.string.manage_products_product_title_no_product));
            noProductTV.setVisibility(View.VISIBLE);
        }

        if(productAdapter != null) {

            rv.setAdapter(productAdapter);
            productAdapter.notifyDataSetChanged();

        } else {
            noProductTV.setText(getString(R.string.manage_products_product_title_no_product));
            noProductTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * EventBus calls this when a SUB_STATUS value is posted while the fragment is registered; the
     * value is stored and the list is rebuilt from MainActivity's current statuses.
     */
    @Subscribe
    public void onSubStatusEvent(StatusUtil.SUB_STATUS subStatus) {
        this.subStatus = subStatus;
        setAdapter();
    }
}
