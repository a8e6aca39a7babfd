/*
 * Lists items as rows, each with an image and a title button, with alternate rows shaded. Tapping
 * the title reports the row position to an itemAdapterListener. The type passed in picks the look:
 * 0 gives taller rows with unpadded images, and any other value gives shorter rows whose images
 * are padded.
 */
package com.melsatra.jcp.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.jcp.Interfaces.itemAdapterListener;
import com.melsatra.jcp.Models.ItemCell;
import com.melsatra.jcp.R;

import java.util.ArrayList;

public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.MyViewHolder> {

    private ArrayList<ItemCell> cellList;
    private itemAdapterListener listener;
    /**
     * 0 fits seven rows per parent height. Any other value fits ten rows and pads the images.
     */
    private int type;

    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public View mainView;
        public TextView title;

        public MyViewHolder(View view) {
            super(view);
            mainView = view;
            image = view.findViewById(R.id.candle_image);
            title = view.findViewById(R.id.candle_button);
        }

    }

    public ItemListAdapter(Context context, ArrayList<ItemCell> cellList, itemAdapterListener listener, int type) {
        this.type = type;
        this.context = context;
        this.cellList = cellList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View cell = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.candlestick_cell, parent, false);
        // Row height comes from the parent's current height. A 700 px parent gives 100 px rows for
        // type 0 and 70 px rows otherwise, so the parent must already be laid out.
        if (type == 0){
            int height = parent.getHeight();
            cell.setLayoutParams(
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            height / 7)
            );
        }else {
            int height = parent.getHeight();
            cell.setLayoutParams(
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            height / 10)
            );
        }
        return new MyViewHolder(cell);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        ItemCell cell = cellList.get(position);
        holder.image.setImageResource(cell.getImg_id());
        // Even positions (0, 2, ...) get lighterGray and odd ones clear the background. Both
        // branches are needed because recycled holders would otherwise keep the previous row's
        // color.
        if (position % 2 == 0) {
            holder.mainView.setBackgroundColor(ContextCompat.getColor(context, R.color.lighterGray));
        } else {
            holder.mainView.setBackground(null);
        }
        int margin = (int) context.getResources().getDimension(R.dimen.list_rows_margin_padding);
        // type is fixed for the adapter's life, so either every row gets this padding or none
        // does.
        if (type != 0){
            holder.image.setPadding(margin,margin,margin,margin);
        }
        holder.title.setText(cell.getTitle());
        // The listener reports the position this row was bound with, captured through the final
        // parameter.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cellList.size();
    }
}
