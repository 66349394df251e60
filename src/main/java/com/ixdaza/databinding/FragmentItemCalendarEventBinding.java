/*
 * Shows the name and time range of the Event held by a TzListItem in the
 * fragment_item_calendar_event layout. setTzListItem stores the item, sets dirty bit 1 and
 * requests a rebind, and invalidateAll sets bit 2. executeBindings takes and clears the flags; if
 * either bit is set, it walks from the item to its event, asks the event for its name and for a
 * time string formatted with the root's Context, and writes both into the two text views. The menu
 * button is not touched by binding and is left for callers to wire up.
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
import android.widget.TextView;

import com.ixdaza.BR;
import com.ixdaza.R;
import com.ixdaza.data.model.Event;
import com.ixdaza.data.model.TzListItem;

public class FragmentItemCalendarEventBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    /**
     * Item whose event is displayed; null until set.
     */
    private TzListItem mTzListItem;
    public final Button btnMenu;
    /**
     * Bit 1 means the item changed and bit 2 means invalidateAll; read and cleared under the lock.
     */
    private long mDirtyFlags;
    private final FrameLayout rootLayout;
    private final TextView tvEventName;
    private final TextView tvEventTime;

    public FragmentItemCalendarEventBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // Slots 1 and 2 are the name and time views, found by their binding tags; slot 3 is the
        // menu button from sViewsWithIds, and slot 0 is the root.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.btnMenu = (Button) bindings[3];
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvEventName = (TextView) bindings[1];
        // Binding tags on the bound views are cleared after mapping.
        this.tvEventName.setTag(null);
        this.tvEventTime = (TextView) bindings[2];
        this.tvEventTime.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copies and clears the flags in one locked step, so an item set during the pass
            // requests another pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // Read once, so one pass uses a single item.
        TzListItem tzListItem = this.mTzListItem;
        Event event = null;
        String eventName = null;
        String eventTime = null;
        // For example, flags 1 gives 1 & 3 = 1 and flags 2 gives 2, both non-zero; flags 0 skips
        // the pass.
        if ((dirtyFlags & 3L) != 0L) {
            if (tzListItem != null) {
                event = tzListItem.getEvent();
            }
            // A null item, or an item with no event, leaves both strings null, which clears the
            // two text views.
            if (event != null) {
                // Formatting uses the root view's Context.
                eventTime = event.getTimeRangeAsString(this.getRoot().getContext());
                eventName = event.getName();
            }
        }

        // Views are written only after both strings are known.
        if ((dirtyFlags & 3L) != 0L) {
            TextViewBindingAdapter.setText(this.tvEventName, eventName);
            TextViewBindingAdapter.setText(this.tvEventTime, eventTime);
        }
    }

    public static FragmentItemCalendarEventBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentItemCalendarEventBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentItemCalendarEventBinding>inflate(inflater, R.layout.fragment_item_calendar_event, root, attachToRoot, bindingComponent);
    }

    public static FragmentItemCalendarEventBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentItemCalendarEventBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_item_calendar_event, null, false), bindingComponent);
    }

    public static FragmentItemCalendarEventBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentItemCalendarEventBinding bind(View view, DataBindingComponent bindingComponent) {
        // Throws for any view not tagged as this layout, including an untagged one.
        if (!"layout/fragment_item_calendar_event_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new FragmentItemCalendarEventBinding(bindingComponent, view);
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Overwrites any pending bit 1; because the mask 3 covers both bits, the pass still
            // refreshes both texts.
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
        // Accepts only BR.tzListItem; a value of another type for that id throws
        // ClassCastException at the cast.
        boolean variableSet = true;
        switch (variableId) {
            case BR.tzListItem:
                this.setTzListItem((TzListItem) variable);
                break;
            default:
                variableSet = false;
        }

        return variableSet;
    }

    public void setTzListItem(TzListItem tzListItem) {
        // Stored before the flag is set, so the scheduled pass sees the new item.
        this.mTzListItem = tzListItem;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }

        // Tells registered property listeners that the item changed before scheduling the rebind.
        this.notifyPropertyChanged(BR.tzListItem);
        super.requestRebind();
    }

    public TzListItem getTzListItem() {
        return this.mTzListItem;
    }

    /**
     * Changes inside an item already set are not observed; call setTzListItem or invalidateAll to
     * show them.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    static {
        // Only the menu button is found by id; the two text views are located by tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btn_menu, 3);
    }
}
