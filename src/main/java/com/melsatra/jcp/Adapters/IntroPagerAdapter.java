/*
 * Feeds a ViewPager of intro slides, each with an image resource, a title and a detail text
 * rendered from HTML by BasicUtil.fromHtml. Pages are inflated on demand in instantiateItem, added
 * to the container and removed in destroyItem. The returned page view itself serves as the page's
 * key object, which isViewFromObject matches by identity.
 */
package com.melsatra.jcp.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.melsatra.jcp.Helpers.BasicUtil;
import com.melsatra.jcp.Models.Intro;
import com.melsatra.jcp.R;

import java.util.List;

public class IntroPagerAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    private List<Intro> introList;

    public IntroPagerAdapter(Context context, List<Intro> introList){
        this.mContext = context;
        this.introList = introList;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return introList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key is the page view itself, so identity is enough. The cast requires the root of
        // intro_cell to be a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching. The adapter adds the page to the container itself below, as
        // a PagerAdapter must.
        View itemView = mLayoutInflater.inflate(R.layout.intro_cell, container, false);
        Intro cell = introList.get(position);
        ImageView introImage = itemView.findViewById(R.id.intro_image);
        TextView introTitle = itemView.findViewById(R.id.intro_title);
        TextView introDetail = itemView.findViewById(R.id.intro_detail);
        introImage.setImageResource(cell.imageID);
        introTitle.setText(BasicUtil.fromHtml(cell.title));
        introDetail.setText(BasicUtil.fromHtml(cell.detail));
        container.addView(itemView);
        itemView.setTag(position);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem returned as the key.
        container.removeView((LinearLayout) object);
    }
}
