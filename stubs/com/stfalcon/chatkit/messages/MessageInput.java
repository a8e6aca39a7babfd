// Stand-in for ChatKit's MessageInput: an attachment button, a text field and a send button.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MessageInput extends LinearLayout {
    private final EditText input;
    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;

    public interface InputListener {
        /** Returns true when the input is accepted; the field is then cleared. */
        boolean onSubmit(CharSequence input);
    }

    public interface AttachmentsListener {
        void onAddAttachments();
    }

    public MessageInput(Context context) {
        this(context, null);
    }

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The attachment button always shows and ChatKit's XML attributes are ignored, unlike
        // ChatKit, which hides this button unless showAttachmentButton is set.
        ImageButton attach = new ImageButton(context);
        attach.setImageResource(android.R.drawable.ic_input_add);
        attach.setContentDescription("Attach");
        attach.setOnClickListener(v -> {
            if (attachmentsListener != null) attachmentsListener.onAddAttachments();
        });
        input = new EditText(context);
        input.setHint("Message");
        input.setMaxLines(4);
        ImageButton send = new ImageButton(context);
        send.setImageResource(android.R.drawable.ic_menu_send);
        send.setContentDescription("Send");
        send.setOnClickListener(v -> {
            CharSequence text = input.getText();
            if (text.toString().trim().length() > 0 && inputListener != null && inputListener.onSubmit(text)) {
                input.setText("");
            }
        });
        addView(attach);
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(send);
    }

    public void setInputListener(InputListener listener) {
        inputListener = listener;
    }

    public void setAttachmentsListener(AttachmentsListener listener) {
        attachmentsListener = listener;
    }
}
