/*
 * Shows a live chat from the Firebase node returned by FirebaseUtil.getMessagesRef in a ChatKit
 * MessagesList, with an input that sends text through BasicUtil.sendMessage. onCreateView wires
 * the input to this fragment, records the signed-in user's id and runs checkPremium, which only
 * shows errors. loadMessage builds the list in onResume: it attaches a child listener plus a
 * one-time listener for the empty case, and onPause detaches the child listener. The send and
 * delete callbacks are empty, so the list changes only through that child listener.
 */
package com.melsatra.jcp.Fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.melsatra.jcp.Activities.MainActivity;
import com.melsatra.jcp.Helpers.BasicUtil;
import com.melsatra.jcp.Helpers.DialogUtil;
import com.melsatra.jcp.Helpers.FirebaseUtil;
import com.melsatra.jcp.Helpers.StatusUtil;
import com.melsatra.jcp.Interfaces.msgDeleteListener;
import com.melsatra.jcp.Interfaces.sendMessageListener;
import com.melsatra.jcp.Models.ChatUser;
import com.melsatra.jcp.Models.Message;
import com.melsatra.jcp.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class ChatFragment extends UltimateBaseFragment implements
        MessageInput.InputListener, MessageInput.AttachmentsListener, DialogInterface.OnClickListener,
        MessagesListAdapter.OnMessageLongClickListener{
    private final String TAG = "ChatFragment";
    private static final int TOTAL_MESSAGES_COUNT = 100;
    private ImageLoader imageLoader;
    private MessagesListAdapter<Message> messagesAdapter;
    /**
     * Fetched once, when the fragment object is created; every use below checks it for null first.
     */
    private DatabaseReference msgRef = FirebaseUtil.getMessagesRef();
    private ChildEventListener messageEventListener;
    private ValueEventListener msgListener;
    private ArrayList<Message> messages = new ArrayList<>();
    private RelativeLayout loading;
    private MessagesList messagesList;
    private TextView noChatTV;
    private String senderId;
    private MessageInput messageInput;

    public ChatFragment() {
        // Required empty public constructor
    }

    public static ChatFragment newInstance() {
        return new ChatFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_chat, container, false);
        noChatTV = view.findViewById(R.id.chat_no_chat);
        loading = view.findViewById(R.id.chat_loading_layout);
        messagesList = view.findViewById(R.id.chat_messagesList);
        messageInput = view.findViewById(R.id.chat_input);
        setupViews(view);
        messageInput.setInputListener(this);
        messageInput.setAttachmentsListener(this);
        subStatus = MainActivity.getSubscriptionStatus();

        if (FirebaseUtil.getCurrentUser() != null) {
            // The adapter built in loadMessage uses senderId to tell the user's own messages from
            // everyone else's; it stays null when nobody is signed in.
            senderId = FirebaseUtil.getCurrentUserID();
            checkPremium();
        }else {
            loading.setVisibility(View.GONE);
            noChatTV.setText(getString(R.string.error_login_required));
            noChatTV.setVisibility(View.VISIBLE);
        }
        //Show no internet connection error
        if (!BasicUtil.getOnlineStatus(mContext)){
            loading.setVisibility(View.GONE);
            noChatTV.setText(getString(R.string.login_no_internet_connection));
            noChatTV.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void checkPremium(){
        if (subStatus != null){
            // Only LOGIN_REQUIRE, ERROR and a null status change the screen. Every other value,
            // the active ones included, is only logged, and the loading layout and message list
            // are left to loadMessage.
            switch (subStatus) {
                case LOGIN_REQUIRE:
                    //Show login required error
                    loading.setVisibility(View.GONE);
                    noChatTV.setText(getString(R.string.error_login_required));
                    noChatTV.setVisibility(View.VISIBLE);
                    break;
                case ERROR:
                    //Show generic error
                    loading.setVisibility(View.GONE);
                    noChatTV.setText(getString(R.string.error_others));
                    noChatTV.setVisibility(View.VISIBLE);
                    break;
                default:
                    Log.e(TAG, "Invalid Sub status");
                    break;
            }
        }else {
            //Show generic error
            loading.setVisibility(View.GONE);
            noChatTV.setText(getString(R.string.error_others));
            noChatTV.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Called on every resume, so each call makes a fresh adapter and a new child listener; the
     * previous child listener was removed in onPause. No image loader is given to the adapter.
     */
    private void loadMessage(){
        messagesAdapter = new MessagesListAdapter<>(senderId, null);
        messagesAdapter.setOnMessageLongClickListener(this);
        messagesList.setAdapter(messagesAdapter);

        messageEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                Log.d(TAG, "onChildAdded:" + dataSnapshot.getKey());
                if (dataSnapshot.getValue() != null){
                    //Stop loading indicator
                    loading.setVisibility(View.GONE);
                    noChatTV.setVisibility(View.GONE);
                }
                Message message = dataSnapshot.getValue(Message.class);
                messages.add(message);
                messagesAdapter.addToStart(message, true);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                Log.d(TAG, "onChildChanged:" + dataSnapshot.getKey());
                Message updatedMessage = dataSnapshot.getValue(Message.class);
                // A null value is only logged; otherwise the rebuilt message goes to the adapter's
                // update.
                if (updatedMessage != null) {
                    messagesAdapter.update(updatedMessage);
                } else {
                    Log.w(TAG, "onChildChanged:null_child:");
                }
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                Log.d(TAG, "onChildRemoved:" + dataSnapshot.getKey());
                //Get message object and use recyclerview's delete method
                Message message = dataSnapshot.getValue(Message.class);
                messagesAdapter.delete(message);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                Log.d(TAG, "onChildMoved:" + dataSnapshot.getKey());
                Message movedMessage = dataSnapshot.getValue(Message.class);
                String messageKey = dataSnapshot.getKey();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.w(TAG, "postMessages:onCancelled", error.toException());
            }
        };
        if (msgRef != null){
            msgRef.addChildEventListener(messageEventListener);
            // Needed because onChildAdded never fires for an empty node, which would leave the
            // loading layout showing. This listener fires once and shows the no-messages text when
            // there are zero children.
            msgRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getChildrenCount() == 0){
                        //Stop loading indicator
                        loading.setVisibility(View.GONE);
                        noChatTV.setText(R.string.chat_list_no_msg);
                        noChatTV.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Log.w(TAG, "postMessages:onCancelled", databaseError.toException());
                }
            });
        }
    }

    @Subscribe()
    public void onSubStatusEvent(StatusUtil.SUB_STATUS status) {
        subStatus = status;
        checkPremium();
    }

    @Override
    public void onAddAttachments() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(R.array.view_types_dialog, this);
        builder.show();
    }

    @Override
    public boolean onSubmit(CharSequence input) {
        BasicUtil.sendMessage(input.toString(), mContext, new sendMessageListener() {
            @Override
            public void sendMessageCallback() {

            }
        });

        return true;
    }

    /**
     * The message id is the current time in milliseconds as a string, and a second clock read
     * gives its creation time, so the two can differ by a millisecond. The sender is the current
     * user's id with a fixed display name and an empty avatar.
     */
    public static Message getTextMessage(String text) {
        ChatUser senderUser = new ChatUser(FirebaseUtil.getCurrentUserID(),
                "Demo User", "");
        return new Message(Long.toString(System.currentTimeMillis()), text,
                System.currentTimeMillis(), "", senderUser);
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // i is the index of the tapped item in R.array.view_types_dialog; index 0 does nothing and
        // any other index is logged.
        switch (i) {
            case 0:
                break;
            default:
                Log.e(TAG, "Invalid dialog interface onclick");
        }
    }

    /**
     * Message delete dialog
     *
     * @param iMessage
     */
    @Override
    public void onMessageLongClick(IMessage iMessage) {
        // Only the author's own messages open the delete dialog, which receives the message id;
        // long clicks on other people's messages do nothing. The callback is empty, so any change
        // to the list comes from the child listener.
        if (iMessage.getUser().getId().equals(FirebaseUtil.getCurrentUserID())) {
            DialogUtil.msgLongClickDialog(mContext, iMessage.getId(), new msgDeleteListener() {
                @Override
                public void onMsgDeleteCallback(StatusUtil.MSG_RESULT deleteResult) {

                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume builds a fresh adapter and attaches the listeners again, which loads every
        // stored message again through onChildAdded.
        loadMessage();
    }

    @Override
    public void onPause() {
        // Paired with the add in loadMessage, so listeners do not pile up across resumes. The
        // single-value listener removes itself once it has fired, and reads the text through its
        // view, so it also runs after the fragment has gone.
        if (msgRef != null && messageEventListener != null) {
            msgRef.removeEventListener(messageEventListener);
        }
        super.onPause();

    }


}
