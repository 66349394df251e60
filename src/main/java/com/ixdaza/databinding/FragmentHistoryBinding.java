/*
 * Holds direct references to the eleven views of the fragment_history layout so callers can reach
 * them without findViewById. Every static inflate and bind method ends in the constructor. The
 * constructor asks mapBindings to fill an array of views using the id-to-slot table built in the
 * static block, then copies each slot into a typed field. The layout binds no variables, so
 * executeBindings only clears the dirty flag and setVariable accepts nothing.
 */
package com.ixdaza.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.ixdaza.R;

public class FragmentHistoryBinding extends ViewDataBinding {
    /**
     * No included sub-layouts, so mapBindings receives null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array; filled in the static block at the end.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * Non-zero while a binding pass is pending; outside the constructor it is read and written
     * under synchronized(this).
     */
    private long mDirtyFlags;
    public final RelativeLayout chatHistoryRlContainer;
    public final LinearLayout layoutChatStatusMessage;
    public final FrameLayout layoutMessageSender;
    public final SwipyRefreshLayout layoutSwipeRefresh;
    public final RecyclerView list;
    private final LinearLayout rootLayout;
    public final ProgressBar pbLoading;
    public final TextView tvChatStatusMessage;
    public final TextView tvConversationIsAnnouncement;
    public final TextView tvConversationIsArchived;
    public final View viewUserStatus;

    public FragmentHistoryBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // Slot 0 is the root and slots 1 to 10 are the views listed in sViewsWithIds, which gives
        // the size 11; a view the inflated layout lacks leaves its slot null.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.chatHistoryRlContainer = (RelativeLayout) bindings[7];
        this.layoutChatStatusMessage = (LinearLayout) bindings[4];
        this.layoutMessageSender = (FrameLayout) bindings[1];
        this.layoutSwipeRefresh = (SwipyRefreshLayout) bindings[8];
        this.list = (RecyclerView) bindings[9];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root's layout tag once mapping has used it.
        this.rootLayout.setTag(null);
        this.pbLoading = (ProgressBar) bindings[10];
        this.tvChatStatusMessage = (TextView) bindings[6];
        this.tvConversationIsAnnouncement = (TextView) bindings[3];
        this.tvConversationIsArchived = (TextView) bindings[2];
        this.viewUserStatus = (View) bindings[5];
        // Associates this binding with the root view so it can later be looked up from that view.
        this.setRootTag(root);
        // Replaces the all-bits value with flag 1 and schedules the first, here empty, binding
        // pass.
        this.invalidateAll();
    }

    /**
     * With no expressions to evaluate, a pass only marks the binding clean, after which
     * hasPendingBindings returns false.
     */
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }

    /**
     * Falls back to the default DataBindingComponent; the four-argument form lets DataBindingUtil
     * inflate the layout and create this binding.
     */
    public static FragmentHistoryBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentHistoryBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentHistoryBinding>inflate(inflater, R.layout.fragment_history, root, attachToRoot, bindingComponent);
    }

    public static FragmentHistoryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with no parent and not attached, then validates the root through bind.
     */
    public static FragmentHistoryBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_history, null, false), bindingComponent);
    }

    public static FragmentHistoryBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentHistoryBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root tag must equal this layout's tag exactly; any other view, including one whose
        // tag is null, throws instead of being mapped with wrong slots.
        if (!"layout/fragment_history_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new FragmentHistoryBinding(bindingComponent, view);
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }

        // Asks the base class to schedule executeBindings.
        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    /**
     * This layout declares no variables, so every id is rejected with false.
     */
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    /**
     * Nothing is observed, so field changes never cause a rebind.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    static {
        // Slot numbers here must match the indexes read in the constructor; for example R.id.list
        // goes to slot 9, which is cast to RecyclerView, so changing one side alone casts the
        // wrong view.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_message_sender, 1);
        sViewsWithIds.put(R.id.tv_conversation_is_archived, 2);
        sViewsWithIds.put(R.id.tv_conversation_is_announcement, 3);
        sViewsWithIds.put(R.id.layout_chat_status_message, 4);
        sViewsWithIds.put(R.id.view_user_status, 5);
        sViewsWithIds.put(R.id.tv_chat_status_message, 6);
        sViewsWithIds.put(R.id.chat_history_rl_container, 7);
        sViewsWithIds.put(R.id.layout_swipe_refresh, 8);
        sViewsWithIds.put(R.id.list, 9);
        sViewsWithIds.put(R.id.pb_loading, 10);
    }
}
