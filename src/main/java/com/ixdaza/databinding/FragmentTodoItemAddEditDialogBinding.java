package com.ixdaza.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;

import com.ixdaza.BR;
import com.ixdaza.R;
import com.ixdaza.data.model.TodoListItem;

public class FragmentTodoItemAddEditDialogBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    // views
    public final android.widget.CheckBox cbTodoItemIsDueTime;
    public final android.widget.DatePicker dpTodoItemDueTime;
    public final android.widget.EditText etTodoItemName;
    private final android.widget.LinearLayout rootLayout;
    public final android.support.v7.widget.Toolbar toolbarTodoItemAddUpdate;
    // variables
    private TodoListItem mItem;

    static {
        sIncludes = null;
        // Views that have an id but no binding expression are found by id and placed at fixed
        // slots 2 to 4. Slot 0 (the root) and slot 1 (the name field) are found through their
        // binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar_todo_item_add_update, 2);
        sViewsWithIds.put(R.id.cb_todo_item_is_due_time, 3);
        sViewsWithIds.put(R.id.dp_todo_item_due_time, 4);
    }

    private long mDirtyFlags = -1;

    public FragmentTodoItemAddEditDialogBinding(DataBindingComponent bindingComponent, android.view.View root) {
        super(bindingComponent, root, 0);
        // Five slots, 0 to 4. Only the tagged views at 0 and 1 get their tag cleared below, since
        // the id-mapped views carry no binding tag.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.cbTodoItemIsDueTime = (android.widget.CheckBox) bindings[3];
        this.dpTodoItemDueTime = (android.widget.DatePicker) bindings[4];
        this.etTodoItemName = (android.widget.EditText) bindings[1];
        this.etTodoItemName.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.toolbarTodoItemAddUpdate = (android.support.v7.widget.Toolbar) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the flags rather than ORing into them, so a pending item bit is dropped.
            // executeBindings masks with 0x3, so 0x2 alone still rebinds the name.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns true only for BR.item. A value of another type fails the cast with a
        // ClassCastException, while null is accepted and clears the name on the next pass.
        boolean variableSet = true;
        switch (variableId) {
            case BR.item :
                setItem((com.ixdaza.data.model.TodoListItem) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    public void setItem(TodoListItem item) {
        this.mItem = item;
        // The flag is set before the rebind request so the scheduled pass sees it. For example,
        // flags of 0 become 0x1, and 0x1 & 0x3 is non-zero, so the name is rebound.
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
    public TodoListItem getItem() {
        return mItem;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and reset under the lock. A setItem arriving during the pass therefore
        // sets a fresh bit and triggers another pass rather than being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemName = null;
        com.ixdaza.data.model.TodoListItem item = mItem;

        if ((dirtyFlags & 0x3L) != 0) {
                // With a null item, itemName stays null and the EditText's text is set to null.
                if (item != null) {
                    // read item.name
                    itemName = item.getName();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.etTodoItemName, itemName);
        }
    }
    public static FragmentTodoItemAddEditDialogBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentTodoItemAddEditDialogBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentTodoItemAddEditDialogBinding>inflate(inflater, com.ixdaza.R.layout.fragment_todo_item_add_edit_dialog, root, attachToRoot, bindingComponent);
    }
    public static FragmentTodoItemAddEditDialogBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentTodoItemAddEditDialogBinding inflate(android.view.LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.ixdaza.R.layout.fragment_todo_item_add_edit_dialog, null, false), bindingComponent);
    }
    public static FragmentTodoItemAddEditDialogBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentTodoItemAddEditDialogBinding bind(android.view.View view, DataBindingComponent bindingComponent) {
        if (!"layout/fragment_todo_item_add_edit_dialog_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentTodoItemAddEditDialogBinding(bindingComponent, view);
    }
}
