/*
 * Shows a static article made of an image, chosen by a resource name, and HTML-formatted text,
 * both read from string resources. onAttach stores the context in mContext before onCreateView
 * runs. onCreateView then looks up the drawable id from the name in R.string.basic_image and
 * renders R.string.basic_details through BasicUtil.fromHtml.
 */
package com.melsatra.jcp.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melsatra.jcp.Helpers.BasicUtil;
import com.melsatra.jcp.R;

public class BasicFragment extends Fragment {
    private Context mContext;
    private ImageView basicImage;
    private TextView textView;

    public static BasicFragment newInstance(){
        return new BasicFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_basic, container, false);
        // Set article image
        String imageName = mContext.getResources().getString(R.string.basic_image);
        String packName = this.getContext().getPackageName();

        // getIdentifier finds the drawable by name at runtime and returns 0 when the package has
        // no drawable of that name.
        int resId = getResources().getIdentifier(imageName , "drawable", packName);
        basicImage = view.findViewById(R.id.basic_image);
        basicImage.setImageResource(resId);
        // Set article details
        textView = view.findViewById(R.id.basicDetails);
        textView.setText(BasicUtil.fromHtml(mContext.getResources().getString(R.string.basic_details)));

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

}
