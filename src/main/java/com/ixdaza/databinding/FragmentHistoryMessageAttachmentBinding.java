/*
 * Data-binding class for one attachment row: it locates the file-name text view and the thumbnail
 * image in an inflated layout and exposes them as public fields for code to fill. Every inflate
 * overload ends in bind or DataBindingUtil.inflate, which accept only a root tagged for this
 * layout and then run the constructor. The constructor maps the views and then invalidates, so one
 * empty binding pass is queued. mDirtyFlags records whether that pass is pending and is touched
 * only under the instance lock.
 */
package com.ixdaza.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdaza.R;

/**
 * Binding for fragment_history_message_attachment, one attachment line under a message. The
 * layout has no variables; the file name and the image thumbnail are filled in by code.
 */
public class FragmentHistoryMessageAttachmentBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Id-to-slot map used by mapBindings: tv_name_of_file goes to slot 1 and iv_thumbnail to slot
     * 2.
     */
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;
    public final ImageView ivThumbnail;
    public final TextView tvNameOfFile;
    private final LinearLayout rootLayout;

    public FragmentHistoryMessageAttachmentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // All bits start dirty; invalidateAll at the end narrows this to 1.
        this.mDirtyFlags = -1L;
        // Three slots: the root at 0 plus the two id-mapped views. The array comes back indexed by
        // slot, which is why the casts below take slot 2 for the image and slot 1 for the text.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.ivThumbnail = (ImageView) bindings[2];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvNameOfFile = (TextView) bindings[1];
        this.setRootTag(root);
        this.invalidateAll();
    }

    /**
     * With no variables there is nothing to apply, so this only clears the pending flags.
     */
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }

    public static FragmentHistoryMessageAttachmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentHistoryMessageAttachmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentHistoryMessageAttachmentBinding>inflate(inflater, R.layout.fragment_history_message_attachment, root, attachToRoot, bindingComponent);
    }

    public static FragmentHistoryMessageAttachmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentHistoryMessageAttachmentBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflating with a null parent and without attaching gives a detached root, which bind
        // then checks.
        return bind(inflater.inflate(R.layout.fragment_history_message_attachment, null, false), bindingComponent);
    }

    public static FragmentHistoryMessageAttachmentBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentHistoryMessageAttachmentBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/fragment_history_message_attachment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new FragmentHistoryMessageAttachmentBinding(bindingComponent, view);
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value keeps hasPendingBindings true until executeBindings has run.
            this.mDirtyFlags = 1L;
        }

        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    public boolean setVariable(int variableId, Object variable) {
        // No variable ids exist here, so every id is refused.
        return false;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_name_of_file, 1);
        sViewsWithIds.put(R.id.iv_thumbnail, 2);
    }
}
