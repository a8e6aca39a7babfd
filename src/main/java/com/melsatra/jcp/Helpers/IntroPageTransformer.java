package com.melsatra.jcp.Helpers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.melsatra.jcp.R;

public class IntroPageTransformer implements ViewPager.PageTransformer {

    public IntroPageTransformer() { }

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        // 0 is the center page. Less than zero is to the left, greater than zero is to the right.
        int tag = (int)view.getTag();
        float transX = pageWidth * position;
        float positionOffset = Math.abs(position);
        // Only pages partly on screen are changed. The rest keep their last values.
        if (position <= -1.0f || position >= 1.0f) {

        } else if (position == 0.0f) {

        } else {
            // Obtain the views
            View detailLayout = view.findViewById(R.id.intro_detail);

            // Example: width 1080, position 0.5 gives transX 540. The detail layout moves up 270
            // px and has alpha 0.5.
            detailLayout.setTranslationY(-transX/2);
            detailLayout.setAlpha(1-positionOffset);
        }
    }
}
