/*
 * Keeps a list of the chat manager's conversations that have at least one message, rebuilt by
 * refresh and shown by the inner adapter as name, last message text, relative time and unread
 * badge. The base class runs initView and setUpView once the activity exists, and setUpView
 * creates the adapter; refresh does nothing before that. Between onResume and onStop the fragment
 * is registered as a chat event listener, and each event rebuilds the list on the UI thread. Taps
 * go to the listener set through setConversationListItemClickListener, if one was set.
 */
package com.velvatra.commonlib.applib.easelib.easeui.ui;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.velvatra.commonlib.applib.easelib.easeui.utils.EaseSmileUtils;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The chat conversations of the logged-in account, latest message first, each with its last
 * message, time and unread count. It follows new messages while shown. A tap is handed to the
 * EaseConversationListItemClickListener.
 */
public class EaseConversationListFragment extends EaseBaseFragment implements EMEventListener {

    /**
     * Shared by refresh, the click handler and the adapter, which reads it directly; refresh
     * refills it in place, and the views see the change after notifyDataSetChanged.
     */
    protected final List<EMConversation> conversationList = new ArrayList<EMConversation>();
    protected ListView conversationListView;
    protected TextView emptyView;
    private ConversationAdapter adapter;
    private EaseConversationListItemClickListener listItemClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ease_fragment_conversation_list, container, false);
    }

    @Override
    protected void initView() {
        // getView is not null here because the base class calls initView from onActivityCreated,
        // after onCreateView has returned the inflated layout.
        conversationListView = (ListView) getView().findViewById(R.id.ease_conversation_list);
        emptyView = (TextView) getView().findViewById(R.id.ease_conversation_empty);
    }

    @Override
    protected void setUpView() {
        // refresh reads a null adapter as "views not ready yet", so the list is only filled from
        // this point on.
        adapter = new ConversationAdapter();
        conversationListView.setAdapter(adapter);
        conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, taps are ignored; position indexes conversationList
                // directly because this list view gets no header rows here.
                if (listItemClickListener != null) {
                    listItemClickListener.onListItemClicked(conversationList.get(position));
                }
            }
        });
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts from each resume until onStop, so events are handled only while the
        // fragment is shown; the refresh picks up messages that arrived while it was stopped.
        EMChatManager.getInstance().registerEventListener(this);
        refresh();
    }

    @Override
    public void onStop() {
        EMChatManager.getInstance().unregisterEventListener(this);
        super.onStop();
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        // runOnUiThread puts the rebuild on the UI thread, where the list and adapter are used; an
        // event that arrives while the fragment has no activity is dropped.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    /**
     * Reloads the conversations that have messages.
     */
    protected void refresh() {
        if (adapter == null) {
            return;
        }
        conversationList.clear();
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            // Conversations with no last message are left out, so the comparator below can call
            // getLastMessage without a null check.
            if (conversation.getLastMessage() != null) {
                conversationList.add(conversation);
            }
        }
        Collections.sort(conversationList, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                // b is compared before a to get descending order: if a's message time is 1000 and
                // b's is 2000, the result is positive, so b (the newer one) comes first.
                return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
            }
        });
        adapter.notifyDataSetChanged();
        // The empty view is optional in the layout; when present it shows only while no
        // conversation has a message.
        if (emptyView != null) {
            emptyView.setVisibility(conversationList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The listener is read at tap time, so it can be set or replaced at any point.
     */
    public void setConversationListItemClickListener(EaseConversationListItemClickListener listItemClickListener) {
        this.listItemClickListener = listItemClickListener;
    }

    public interface EaseConversationListItemClickListener {
        /**
         * A conversation was tapped.
         */
        void onListItemClicked(EMConversation conversation);
    }

    private class ConversationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return conversationList.size();
        }

        @Override
        public Object getItem(int position) {
            return conversationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view in the row is looked up and overwritten for each
            // position, and no old text is left behind.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ease_row_chat_history, parent, false);
            }
            EMConversation conversation = conversationList.get(position);
            EMMessage last = conversation.getLastMessage();
            TextView name = (TextView) convertView.findViewById(R.id.ease_conversation_name);
            TextView message = (TextView) convertView.findViewById(R.id.ease_conversation_message);
            TextView time = (TextView) convertView.findViewById(R.id.ease_conversation_time);
            TextView unread = (TextView) convertView.findViewById(R.id.ease_conversation_unread);
            name.setText(conversation.getUserName());
            String text = "";
            // Text bodies show their text; any other body that has a type shows that enum
            // constant's name in brackets; with neither, the line stays empty.
            if (last != null && last.getBody() instanceof TextMessageBody) {
                text = ((TextMessageBody) last.getBody()).getMessage();
            } else if (last != null && last.getType() != null) {
                text = "[" + last.getType().name() + "]";
            }
            // Emoji codes in the text become pictures at EaseSmileUtils' default size.
            message.setText(EaseSmileUtils.getSmiledText(parent.getContext(), text));
            time.setText(last == null ? "" : DateUtils.getRelativeTimeSpanString(last.getMsgTime()));
            int count = conversation.getUnreadMsgCount();
            unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            // The badge is capped: 120 unread shows "99+" and 5 shows "5"; at 0 it is hidden, but
            // its text is still set.
            unread.setText(count > 99 ? "99+" : String.valueOf(count));
            return convertView;
        }
    }
}
