/*
 * Data-binding class for a chat row: it holds a TzListItem and a User and writes the last
 * message's text and time and the user's full name into three text views. Each setter stores its
 * value, sets its own dirty bit under the lock and schedules a rebind, while invalidateAll sets
 * the all bit. executeBindings takes and clears the flags in one locked step, then recomputes and
 * writes only the texts whose bits are set, so setting the user alone leaves the message texts
 * untouched. The menu button, thumbnail and user layout are exposed for code to wire up.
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
import com.ixdaza.data.model.Message;
import com.ixdaza.data.model.TzListItem;
import com.ixdaza.data.model.User;

/**
 * Binding for fragment_item_chat_message, with two variables: the CHAT TzListItem whose last
 * message fills the row, and the other user, whose name heads it.
 */
public class FragmentItemChatMessageBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    private TzListItem mTzListItem;
    private User mUser;
    /**
     * Only touched inside synchronized (this), so a setter's bit set during a rebind is either
     * seen by that pass or left for the next one.
     */
    private long mDirtyFlags;
    public final Button btnMenu;
    public final ImageView ivProfileThumbnail;
    public final FrameLayout layoutUser;
    private final FrameLayout rootLayout;
    /**
     * The three text views are private because only executeBindings writes them.
     */
    private final TextView tvInserted;
    private final TextView tvMessageText;
    private final TextView tvUserName;

    public FragmentItemChatMessageBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // Slots 1 to 3 (name, message text, time) are found by their binding_N tags, and
        // slots 4 to 6 through sViewsWithIds.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.btnMenu = (Button) bindings[6];
        this.ivProfileThumbnail = (ImageView) bindings[5];
        this.layoutUser = (FrameLayout) bindings[4];
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvInserted = (TextView) bindings[3];
        // The binding_N tag used to find this view is cleared once it is mapped.
        this.tvInserted.setTag(null);
        this.tvMessageText = (TextView) bindings[2];
        this.tvMessageText.setTag(null);
        this.tvUserName = (TextView) bindings[1];
        this.tvUserName.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Snapshot and reset happen together under the lock, so a setter that runs after this
            // point sets a fresh bit and its rebind is not lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // Variables are read after the lock is released; a value set in between is picked up by
        // this pass and again by the next one.
        TzListItem tzListItem = this.mTzListItem;
        User user = this.mUser;
        Message message = null;
        String messageContent = null;
        CharSequence messageInserted = null;
        String userFullName = null;
        // Bit 1 comes from setTzListItem, bit 2 from setUser and bit 4 from invalidateAll. Mask 5
        // covers the message texts and mask 6 the name.
        if ((dirtyFlags & 5L) != 0L) {
            if (tzListItem != null) {
                message = tzListItem.getMessage();
            }
            // A null item, or an item with no message, leaves both texts null, so the views are
            // cleared rather than keeping the previous row's values.
            if (message != null) {
                messageContent = message.getContentTrimmedAndWithoutNewlines();
                messageInserted = message.getInsertedAsString();
            }
        }
        if ((dirtyFlags & 6L) != 0L) {
            // A user missing from UserStore leaves the name null.
            if (user != null) {
                userFullName = user.getFullName();
            }
        }

        // Example: after setUser alone the flags are 2. 2 & 5 is 0, so both message texts keep
        // their values, while 2 & 6 is 2 and only the name is rewritten. After invalidateAll the
        // flags are 4, and both masks match.
        if ((dirtyFlags & 5L) != 0L) {
            TextViewBindingAdapter.setText(this.tvMessageText, messageContent);
            TextViewBindingAdapter.setText(this.tvInserted, messageInserted);
        }
        if ((dirtyFlags & 6L) != 0L) {
            TextViewBindingAdapter.setText(this.tvUserName, userFullName);
        }
    }

    public static FragmentItemChatMessageBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentItemChatMessageBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentItemChatMessageBinding>inflate(inflater, R.layout.fragment_item_chat_message, root, attachToRoot, bindingComponent);
    }

    public static FragmentItemChatMessageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentItemChatMessageBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_item_chat_message, null, false), bindingComponent);
    }

    public static FragmentItemChatMessageBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentItemChatMessageBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/fragment_item_chat_message_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new FragmentItemChatMessageBinding(bindingComponent, view);
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 4 means "everything"; each setter sets its own lower bit.
            this.mDirtyFlags = 4L;
        }

        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    public boolean setVariable(int variableId, Object variable) {
        // The flag starts true and only the default branch lowers it, so the result tells the
        // caller whether the id belongs to this layout.
        boolean variableSet = true;
        switch (variableId) {
            // Id 5 is the tzListItem variable.
            case BR.tzListItem:
                // The cast throws ClassCastException if the caller passes a value of another type
                // under this id.
                this.setTzListItem((TzListItem) variable);
                break;
            // Id 6 is the user variable.
            case BR.user:
                this.setUser((User) variable);
                break;
            default:
                variableSet = false;
        }

        return variableSet;
    }

    public void setTzListItem(TzListItem tzListItem) {
        this.mTzListItem = tzListItem;
        synchronized (this) {
            // OR keeps any bits already pending, so two setters before one rebind are both
            // applied.
            this.mDirtyFlags |= 1L;
        }

        // Listeners registered on this binding are told the tzListItem property changed, before
        // the rebind is scheduled.
        this.notifyPropertyChanged(BR.tzListItem);
        super.requestRebind();
    }

    public TzListItem getTzListItem() {
        return this.mTzListItem;
    }

    public void setUser(User user) {
        this.mUser = user;
        synchronized (this) {
            // Bit 2 selects only the name in executeBindings.
            this.mDirtyFlags |= 2L;
        }

        this.notifyPropertyChanged(BR.user);
        super.requestRebind();
    }

    public User getUser() {
        return this.mUser;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are tracked, so only the setters and invalidateAll trigger a rebind.
        return false;
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_user, 4);
        sViewsWithIds.put(R.id.iv_profile_thumbnail, 5);
        sViewsWithIds.put(R.id.btn_menu, 6);
    }
}
