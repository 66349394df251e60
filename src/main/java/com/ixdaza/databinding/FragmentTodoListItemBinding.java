package com.ixdaza.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;

import com.ixdaza.BR;
import com.ixdaza.data.model.TodoListItem;

public class FragmentTodoListItemBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    // views
    public final android.widget.CheckBox cbTodoItem;
    public final android.widget.LinearLayout llTodoItemWrapperListItemTodoList;
    /**
     * These two unnamed text views are reached only through this binding: mboundView2 gets the
     * name and mboundView3 the due date text.
     */
    private final android.widget.TextView mboundView2;
    private final android.widget.TextView mboundView3;
    // variables
    private TodoListItem mItem;

    static {
        sIncludes = null;
        // There are no id-only views; all four slots are found by binding tags, which is why each
        // one has its tag cleared in the constructor.
        sViewsWithIds = null;
    }

    private long mDirtyFlags = -1;

    public FragmentTodoListItemBinding(DataBindingComponent bindingComponent, android.view.View root) {
        super(bindingComponent, root, 0);
        // Slot 0 is the wrapper LinearLayout, slot 1 the checkbox, and slots 2 and 3 the text
        // views.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.cbTodoItem = (android.widget.CheckBox) bindings[1];
        this.cbTodoItem.setTag(null);
        this.llTodoItemWrapperListItemTodoList = (android.widget.LinearLayout) bindings[0];
        this.llTodoItemWrapperListItemTodoList.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only 0x2, overwriting any pending 0x1. Either bit passes the 0x3 mask, so the
            // full row is rebound.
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
        boolean variableSet = true;
        // Only BR.item is handled. Other ids return false, so the caller knows the variable does
        // not belong to this layout.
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
        synchronized(this) {
            // Example: a fresh item after a finished pass turns flags 0 into 0x1, which passes the
            // 0x3 mask in executeBindings.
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
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemName = null;
        // These defaults stand for a null item: an unchecked box and null text in both text views.
        boolean itemIsDone = false;
        com.ixdaza.data.model.TodoListItem item = mItem;
        java.lang.CharSequence itemDueDateAsString = null;

        if ((dirtyFlags & 0x3L) != 0) {
                // All three getters run together, so one changed item refreshes every view. There
                // is no per-field bit because onFieldChange tracks nothing.
                if (item != null) {
                    // read item.name
                    itemName = item.getName();
                    // read item.isDone
                    itemIsDone = item.isDone();
                    // read item.dueDateAsString
                    itemDueDateAsString = item.getDueDateAsString();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The binding is one-way: setChecked pushes isDone into the checkbox, but nothing here
            // writes a tap back into the item.
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.cbTodoItem, itemIsDone);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, itemName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, itemDueDateAsString);
        }
    }
    public static FragmentTodoListItemBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentTodoListItemBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentTodoListItemBinding>inflate(inflater, com.ixdaza.R.layout.fragment_todo_list_item, root, attachToRoot, bindingComponent);
    }
    public static FragmentTodoListItemBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentTodoListItemBinding inflate(android.view.LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.ixdaza.R.layout.fragment_todo_list_item, null, false), bindingComponent);
    }
    public static FragmentTodoListItemBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentTodoListItemBinding bind(android.view.View view, DataBindingComponent bindingComponent) {
        if (!"layout/fragment_todo_list_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentTodoListItemBinding(bindingComponent, view);
    }
}
