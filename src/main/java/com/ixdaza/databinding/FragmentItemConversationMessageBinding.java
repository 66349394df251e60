/*
 * Data-binding class for a conversation row: from one TzListItem it writes the conversation's
 * subject and the last message's text and time into three text views. setTzListItem stores the
 * item, sets dirty bit 1 under the lock and schedules a rebind, while invalidateAll sets bit 2.
 * executeBindings takes and clears the flags in one locked step and, if either bit is set,
 * rewrites all three texts together. The recipients text, thumbnail, user layout and menu button
 * are mapped but left for code to fill and wire up.
 */
package com.ixdaza.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdaza.BR;
import com.ixdaza.R;
import com.ixdaza.data.model.Conversation;
import com.ixdaza.data.model.Message;
import com.ixdaza.data.model.TzListItem;

/**
 * Binding for fragment_item_conversation_message, with one variable: the CONVERSATION
 * TzListItem whose subject and last message fill the row.
 */
public class FragmentItemConversationMessageBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    private TzListItem mTzListItem;
    /**
     * Only touched inside synchronized (this), so a rebind request made while executeBindings runs
     * leaves its bit for the next pass.
     */
    private long mDirtyFlags;
    public final Button btnMenu;
    public final ImageView ivProfileThumbnail;
    public final FrameLayout layoutUser;
    public final TextView tvRecipients;
    private final FrameLayout rootLayout;
    /**
     * Private because executeBindings is their only writer.
     */
    private final TextView tvInserted;
    private final TextView tvMessageText;
    private final TextView tvSubject;

    public FragmentItemConversationMessageBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // Slots 1 to 3 (subject, message text, time) are found by their binding_N tags, and
        // slots 4 to 7 through sViewsWithIds.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.btnMenu = (Button) bindings[7];
        this.ivProfileThumbnail = (ImageView) bindings[5];
        this.layoutUser = (FrameLayout) bindings[4];
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvInserted = (TextView) bindings[3];
        this.tvInserted.setTag(null);
        this.tvMessageText = (TextView) bindings[2];
        this.tvMessageText.setTag(null);
        // tvRecipients keeps its tag because it is found by id, not through a binding_N tag.
        this.tvRecipients = (TextView) bindings[6];
        this.tvSubject = (TextView) bindings[1];
        this.tvSubject.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // Reading and zeroing in one locked step keeps a concurrent setTzListItem from being
            // lost: its bit lands after the reset and triggers another pass.
            this.mDirtyFlags = 0L;
        }
        // The item is read after unlocking, so it may be newer than the flags; the next pass
        // writes it again anyway.
        TzListItem tzListItem = this.mTzListItem;
        Conversation conversation = null;
        Message message = null;
        String conversationSubject = null;
        String messageContent = null;
        CharSequence messageInserted = null;
        // Bit 1 comes from setTzListItem and bit 2 from invalidateAll. Mask 3 covers both.
        if ((dirtyFlags & 3L) != 0L) {
            if (tzListItem != null) {
                // Both parts come from the same item, so a row always shows one item's subject
                // beside that item's message.
                conversation = tzListItem.getConversation();
                message = tzListItem.getMessage();
            }
            // Whatever part is missing leaves its text null, clearing the previous row's value.
            if (conversation != null) {
                // Example: an item whose conversation has a subject but whose message is null ends
                // with the subject set and both message texts cleared.
                conversationSubject = conversation.getSubject();
            }
            if (message != null) {
                messageContent = message.getContentTrimmedAndWithoutNewlines();
                messageInserted = message.getInsertedAsString();
            }
        }

        // Example: flags of 1 from the setter or 2 from invalidateAll both give a nonzero result
        // with mask 3, so the three texts are always written together.
        if ((dirtyFlags & 3L) != 0L) {
            TextViewBindingAdapter.setText(this.tvSubject, conversationSubject);
            TextViewBindingAdapter.setText(this.tvMessageText, messageContent);
            TextViewBindingAdapter.setText(this.tvInserted, messageInserted);
        }
    }

    public static FragmentItemConversationMessageBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentItemConversationMessageBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentItemConversationMessageBinding>inflate(inflater, R.layout.fragment_item_conversation_message, root, attachToRoot, bindingComponent);
    }

    public static FragmentItemConversationMessageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentItemConversationMessageBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_item_conversation_message, null, false), bindingComponent);
    }

    public static FragmentItemConversationMessageBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentItemConversationMessageBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/fragment_item_conversation_message_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new FragmentItemConversationMessageBinding(bindingComponent, view);
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 means "everything"; each setter sets its own lower bit.
            this.mDirtyFlags = 2L;
        }

        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    public boolean setVariable(int variableId, Object variable) {
        // Only the tzListItem id is accepted; the default branch returns false for any other id,
        // including ids of variables in other layouts.
        boolean variableSet = true;
        switch (variableId) {
            // Id 5 is the tzListItem variable.
            case BR.tzListItem:
                // A value of another type under this id throws ClassCastException at the cast.
                this.setTzListItem((TzListItem) variable);
                break;
            default:
                variableSet = false;
        }

        return variableSet;
    }

    public void setTzListItem(TzListItem tzListItem) {
        this.mTzListItem = tzListItem;
        synchronized (this) {
            // OR keeps a pending bit 2 from invalidateAll, so a full rebind is not narrowed.
            this.mDirtyFlags |= 1L;
        }

        // Property listeners hear of the change before the rebind is scheduled.
        this.notifyPropertyChanged(BR.tzListItem);
        super.requestRebind();
    }

    public TzListItem getTzListItem() {
        return this.mTzListItem;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable is watched, so only setTzListItem and invalidateAll cause rebinds.
        return false;
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_user, 4);
        sViewsWithIds.put(R.id.iv_profile_thumbnail, 5);
        sViewsWithIds.put(R.id.tv_recipients, 6);
        sViewsWithIds.put(R.id.btn_menu, 7);
    }
}
