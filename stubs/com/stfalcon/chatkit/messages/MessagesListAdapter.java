// Stand-in for ChatKit's MessagesListAdapter: rows of text and time, the sender's own on the right.
package com.stfalcon.chatkit.messages;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.List;

public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MessagesListAdapter.Holder> {
    private final String senderId;
    private final List<MESSAGE> items = new ArrayList<>();
    private OnMessageLongClickListener<MESSAGE> longClickListener;
    private RecyclerView recyclerView;

    public MessagesListAdapter(String senderId, ImageLoader imageLoader) {
        // The image loader is ignored, so no avatars load, unlike ChatKit, which uses it for
        // incoming senders' avatars.
        this.senderId = senderId;
    }

    public interface OnMessageLongClickListener<MESSAGE extends IMessage> {
        void onMessageLongClick(MESSAGE message);
    }

    public void setOnMessageLongClickListener(OnMessageLongClickListener<MESSAGE> listener) {
        longClickListener = listener;
    }

    /** Adds the message as the newest one (shown at the bottom). */
    public void addToStart(MESSAGE message, boolean scroll) {
        if (message == null) return;
        // Unlike ChatKit, no date header rows are inserted between days, so every row is a
        // message.
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && recyclerView != null) recyclerView.scrollToPosition(0);
    }

    public void update(MESSAGE message) {
        int i = indexOf(message);
        if (i < 0) return;
        items.set(i, message);
        notifyItemChanged(i);
    }

    public void delete(MESSAGE message) {
        int i = indexOf(message);
        if (i < 0) return;
        items.remove(i);
        notifyItemRemoved(i);
    }

    private int indexOf(MESSAGE message) {
        if (message == null) return -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(message.getId())) return i;
        }
        return -1;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One layout serves both sides, with alignment and colour set at bind time, unlike
        // ChatKit, which uses separate incoming and outgoing view types.
        return new Holder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MESSAGE message = items.get(position);
        boolean own = senderId != null && message.getUser() != null && senderId.equals(message.getUser().getId());
        holder.text.setText(message.getText());
        holder.time.setText(message.getCreatedAt() == null ? ""
                : DateFormat.getTimeFormat(holder.itemView.getContext()).format(message.getCreatedAt()));
        ((FrameLayout.LayoutParams) holder.bubble.getLayoutParams()).gravity = own ? Gravity.END : Gravity.START;
        holder.bubble.requestLayout();
        holder.time.setGravity(own ? Gravity.END : Gravity.START);
        ((GradientDrawable) holder.bubble.getBackground()).setColor(own ? 0xFFDCF1FF : 0xFFF0F0F0);
        holder.itemView.setOnLongClickListener(v -> {
            if (longClickListener != null) longClickListener.onMessageLongClick(message);
            return longClickListener != null;
        });
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final LinearLayout bubble;
        final TextView text;
        final TextView time;

        Holder(ViewGroup parent) {
            super(new FrameLayout(parent.getContext()));
            float dp = parent.getResources().getDisplayMetrics().density;
            int pad = (int) (8 * dp);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            itemView.setPadding(pad, pad / 2, pad, pad / 2);
            bubble = new LinearLayout(parent.getContext());
            bubble.setOrientation(LinearLayout.VERTICAL);
            bubble.setPadding(pad, pad, pad, pad);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(12 * dp);
            bubble.setBackground(background);
            text = new TextView(parent.getContext());
            text.setTextColor(Color.BLACK);
            text.setMaxWidth(parent.getResources().getDisplayMetrics().widthPixels * 3 / 4);
            time = new TextView(parent.getContext());
            time.setTextColor(Color.GRAY);
            time.setTextSize(11);
            bubble.addView(text);
            bubble.addView(time, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((FrameLayout) itemView).addView(bubble, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
