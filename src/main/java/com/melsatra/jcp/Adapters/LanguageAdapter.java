/*
 * Lists languages as rows, shows a tick on the row at index currentLang and shades alternate rows.
 * Tapping any other row passes its index back through itemAdapterListener. currentLang is fixed at
 * construction and has no setter, so moving the tick takes a new adapter.
 */
package com.melsatra.jcp.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.jcp.Interfaces.itemAdapterListener;
import com.melsatra.jcp.R;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.MyViewHolder> {

    private ArrayList<String> cellList;
    private itemAdapterListener listener;

    private Context context;
    /**
     * Index into cellList of the language in use. A value outside 0 to size - 1 leaves every tick
     * hidden and every row tappable.
     */
    private int currentLang;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView title;
        public ImageView image;
        public View itemView;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.language_button);
            image = view.findViewById(R.id.language_tick);
            itemView = view;
        }
    }

    public LanguageAdapter(Context context, ArrayList<String> cellList, itemAdapterListener listener, int currentLang) {
        this.context = context;
        this.cellList = cellList;
        this.listener = listener;
        this.currentLang = currentLang;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View cell = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.language_cell, parent, false);
            // Ten rows per parent height, so an 800 px parent gives 80 px rows. The parent must
            // already be laid out.
            int height = parent.getHeight();
            cell.setLayoutParams(
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            height / 10)
            );
        return new MyViewHolder(cell);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        String cell = cellList.get(position);
        // INVISIBLE rather than GONE keeps the tick's space in the layout on every row.
        if (position == currentLang){
            holder.image.setVisibility(View.VISIBLE);
        } else {
            holder.image.setVisibility(View.INVISIBLE);
        }
        // Both branches are needed because recycled holders would keep the previous row's
        // background.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.lighterGray));
        } else {
            holder.itemView.setBackground(null);
        }
        holder.title.setText(cell);
        // Tapping the current language does nothing, because no listener is attached to that row.
        // Other rows reuse onItemClick to pass back the chosen index.
        if (position != currentLang){
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position);
                }
            });
        } else {
            // Clearing the listener matters for recycled holders. A holder that earlier showed
            // another row would otherwise keep that row's click handler.
            holder.title.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return cellList.size();
    }
}
