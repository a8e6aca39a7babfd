// Stand-in for StickyHeader's StickHeaderItemDecoration: draws the top item's section header over the list.
package com.shuhart.stickyheader;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class StickHeaderItemDecoration extends RecyclerView.ItemDecoration {
    private final StickyAdapter adapter;
    private RecyclerView.ViewHolder header;
    private int boundPosition = RecyclerView.NO_POSITION;

    public StickHeaderItemDecoration(StickyAdapter adapter) {
        this.adapter = adapter;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        View top = parent.getChildAt(0);
        int position = top == null ? RecyclerView.NO_POSITION : parent.getChildAdapterPosition(top);
        if (position == RecyclerView.NO_POSITION) return;
        int headerPosition = adapter.getHeaderPositionForItem(position);
        if (header == null) header = adapter.onCreateHeaderViewHolder(parent);
        View view = header.itemView;
        if (headerPosition != boundPosition || view.getWidth() != parent.getWidth()) {
            adapter.onBindHeaderViewHolder(header, headerPosition);
            boundPosition = headerPosition;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int height = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;
            view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                    height > 0 ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                            : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // The next section's header pushes this one up as it arrives.
        float offset = 0;
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int p = parent.getChildAdapterPosition(child);
            if (p != RecyclerView.NO_POSITION && p != headerPosition && adapter.getHeaderPositionForItem(p) == p) {
                if (child.getTop() < view.getHeight()) offset = child.getTop() - view.getHeight();
                break;
            }
        }
        c.save();
        c.translate(0, offset);
        view.draw(c);
        c.restore();
    }
}
