/*
 * Turns a list of history items into rows, each a MessageViewHolder inflated from
 * fragment_history_message. The constructor reads the signed-in user's id once and hands it, with
 * the listener and fragment manager, to every holder it creates. onBindViewHolder passes the item
 * at each position to the holder's bind. setItems swaps in a new list and redraws everything.
 */
package com.ixdaza.ui.common.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdaza.R;
import com.ixdaza.data.loader.BaseHistoryLoader;
import com.ixdaza.data.stores.UserStore;
import com.ixdaza.ui.common.messages.HistoryMessageInteractionListener;
import com.ixdaza.ui.common.messages.MessageViewHolder;

import java.util.List;

/**
 * Adapter for a chat or conversation history, one MessageViewHolder row per message. The fragment
 * manager goes to the rows, which open attachment dialogs with it.
 */
public class MessageRecyclerViewAdapter extends RecyclerView.Adapter<MessageViewHolder> {

    private final HistoryMessageInteractionListener listener;
    private final FragmentManager fragmentManager;
    /**
     * The signed-in user, so the rows can tell the likes given by this user.
     */
    private final String myUserId;

    private List<BaseHistoryLoader.HistoryItem> items;

    public MessageRecyclerViewAdapter(Context context, HistoryMessageInteractionListener listener,
                                      FragmentManager fragmentManager) {
        this.listener = listener;
        this.fragmentManager = fragmentManager;
        // Read once here, so a change of user after construction is not seen by rows created
        // later.
        this.myUserId = UserStore.getUserId(context);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_history_message, parent, false);
        // All rows share one layout and view type, so any holder can be reused for any message.
        return new MessageViewHolder(view, fragmentManager, listener, myUserId);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        // items is non-null here, because getItemCount returns 0 until setItems has supplied a
        // list.
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        // Before the first setItems the list is null, and it counts as empty.
        return items != null ? items.size() : 0;
    }

    /**
     * Replaces the whole list, kept by reference, and redraws every row.
     */
    public void setItems(List<BaseHistoryLoader.HistoryItem> items) {
        // Later changes to this same list are read on the next bind but are not announced. The
        // caller must call setItems again, or notify, to show them.
        this.items = items;
        notifyDataSetChanged();
    }
}
