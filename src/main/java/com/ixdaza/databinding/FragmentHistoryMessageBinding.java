/*
 * Binds one Message to the fragment_history_message layout and keeps typed references to its
 * twelve views. Three text views are filled from the message's content, its deletion text and its
 * insertion time. Callers set the message through setMessage or setVariable, which marks bit 1
 * dirty and requests a rebind, while invalidateAll marks bit 2. executeBindings later takes and
 * clears the flags under the lock, reads the message once, and updates the views when either bit
 * is set, so both paths cause the same full refresh. The other public views are not touched by
 * binding and are left for callers to configure.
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdaza.BR;
import com.ixdaza.R;
import com.ixdaza.data.model.Message;
import com.ixdaza.data.model.MessageDeleted;
import com.ixdaza.ui.common.util.BindingUtils;

public class FragmentHistoryMessageBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    /**
     * Current message, null until set; while null, every bound text is null.
     */
    private Message mMessage;
    /**
     * Bit 1 means the message changed and bit 2 means invalidateAll; executeBindings treats both
     * alike through the mask 3.
     */
    private long mDirtyFlags;
    public final ImageButton btnLike;
    public final ImageView ivProfileThumbnail;
    public final LinearLayout layoutAttachments;
    public final FrameLayout layoutUser;
    private final FrameLayout rootLayout;
    private final TextView tvDeleted;
    private final TextView tvInserted;
    public final ImageButton resend;
    public final TextView tvLikedBy;
    public final TextView tvMessageText;
    public final TextView tvUserName;
    public final View viewUserStatus;

    public FragmentHistoryMessageBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // Slots 1 to 3 are not in sViewsWithIds, so mapBindings finds those views by their binding
        // tags; slots 4 to 11 come from ids, and the root takes slot 0.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.btnLike = (ImageButton) bindings[10];
        this.ivProfileThumbnail = (ImageView) bindings[5];
        this.layoutAttachments = (LinearLayout) bindings[9];
        this.layoutUser = (FrameLayout) bindings[4];
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvDeleted = (TextView) bindings[2];
        // Tags on the three bound text views are cleared after mapping, as the root's is.
        this.tvDeleted.setTag(null);
        this.tvInserted = (TextView) bindings[3];
        this.tvInserted.setTag(null);
        this.resend = (ImageButton) bindings[11];
        this.tvLikedBy = (TextView) bindings[8];
        this.tvMessageText = (TextView) bindings[1];
        this.tvMessageText.setTag(null);
        this.tvUserName = (TextView) bindings[7];
        this.viewUserStatus = (View) bindings[6];
        this.setRootTag(root);
        this.invalidateAll();
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Flags are copied and cleared in one locked step, so a setMessage that lands during
            // the pass sets a fresh bit and triggers another pass rather than being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // Read once so the whole pass uses the same message even if setMessage runs meanwhile.
        Message message = this.mMessage;
        String messageContent = null;
        String deletedMessage = null;
        MessageDeleted messageDeleted = null;
        int visibleStatusMessage = 0;
        int visibleDeletedByNull = 0;
        CharSequence insertedAsString = null;
        // Flags 1 (setMessage) or 2 (invalidateAll) give a non-zero 3 & flags, so values are
        // recomputed; flags 0 skips everything.
        if ((3L & dirtyFlags) != 0L) {
            // A null message leaves all four values null, so the texts are cleared and both
            // visibilities are computed from null inputs.
            if (message != null) {
                messageContent = message.getContent();
                deletedMessage = message.getDeletedAsString(this.getRoot().getContext());
                messageDeleted = message.getDeleted();
                insertedAsString = message.getInsertedAsString();
            }

            // The message text's visibility comes from the content string, and the deleted label's
            // visibility from whether getDeleted returned null.
            visibleStatusMessage = BindingUtils.visibleByString(messageContent);
            visibleDeletedByNull = BindingUtils.visibleByNull(messageDeleted);
        }

        // Views are written only after every value has been computed.
        if ((3L & dirtyFlags) != 0L) {
            this.tvDeleted.setVisibility(visibleDeletedByNull);
            TextViewBindingAdapter.setText(this.tvDeleted, deletedMessage);
            TextViewBindingAdapter.setText(this.tvInserted, insertedAsString);
            this.tvMessageText.setVisibility(visibleStatusMessage);
            TextViewBindingAdapter.setText(this.tvMessageText, messageContent);
        }
    }

    public static FragmentHistoryMessageBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentHistoryMessageBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentHistoryMessageBinding>inflate(inflater, R.layout.fragment_history_message, root, attachToRoot, bindingComponent);
    }

    public static FragmentHistoryMessageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentHistoryMessageBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_history_message, null, false), bindingComponent);
    }

    public static FragmentHistoryMessageBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentHistoryMessageBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a view whose tag matches this layout's tag exactly is accepted; anything else
        // throws.
        if (!"layout/fragment_history_message_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new FragmentHistoryMessageBinding(bindingComponent, view);
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Replaces rather than adds to the flags, so a pending bit 1 is dropped; the pass
            // still refreshes everything because 2 & 3 is non-zero.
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
        // Returns true only for BR.message; passing another type for that id throws
        // ClassCastException at the cast.
        boolean variableSet = true;
        switch (variableId) {
            case BR.message:
                this.setMessage((Message) variable);
                break;
            default:
                variableSet = false;
        }

        return variableSet;
    }

    public void setMessage(Message message) {
        // The field is written before the flag is set, so the scheduled pass reads the new
        // message.
        this.mMessage = message;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }

        // Tells listeners of this binding that the message property changed, then schedules the
        // rebind.
        this.notifyPropertyChanged(BR.message);
        super.requestRebind();
    }

    public Message getMessage() {
        return this.mMessage;
    }

    /**
     * The message is not observed for field changes, so edits inside a message already set appear
     * only after setMessage or invalidateAll is called again.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    static {
        // Only views reached by id are listed; the three bound text views take slots 1 to 3 by
        // tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_user, 4);
        sViewsWithIds.put(R.id.iv_profile_thumbnail, 5);
        sViewsWithIds.put(R.id.view_user_status, 6);
        sViewsWithIds.put(R.id.tv_user_name, 7);
        sViewsWithIds.put(R.id.tv_liked_by, 8);
        sViewsWithIds.put(R.id.layout_attachments, 9);
        sViewsWithIds.put(R.id.btn_like, 10);
        sViewsWithIds.put(R.id.resend, 11);
    }
}
