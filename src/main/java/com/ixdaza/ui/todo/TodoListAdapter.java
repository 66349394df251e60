package com.ixdaza.ui.todo;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdaza.R;
import com.ixdaza.data.model.TodoListItem;
import com.ixdaza.data.stores.TodoStore;
import com.ixdaza.databinding.FragmentTodoListItemBinding;

import java.util.List;

public class TodoListAdapter extends RecyclerView.Adapter<TodoListAdapter.ViewHolder> {

    private static final String TAG = "TodoListAdapter";

    private List<TodoListItem> mDataset;

    private TodoListFragment mTodoListFragment;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private FragmentTodoListItemBinding mBinding;

        public ViewHolder(View v) {
            super(v);
            // The binding is created once per holder and reused each time the holder is rebound to
            // another item.
            mBinding = FragmentTodoListItemBinding.bind(itemView);
        }

        public void bind(TodoListItem item) {
            mBinding.setItem(item);
            // Applies the new item to the views now rather than on the next frame, so a recycled
            // row never briefly shows its previous item.
            mBinding.executePendingBindings();
            mBinding.cbTodoItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Listeners are replaced on every bind, so a recycled row acts on the item it
                    // currently shows. The adapter's list is not touched here.
                    TodoStore.setDone(
                            itemView.getContext(),
                            item,
                            !item.isDone()
                    );
                }
            });
            mBinding.llTodoItemWrapperListItemTodoList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddUpdateTodoItemFragment.createAndShow(
                            mTodoListFragment.getFragmentManager(),
                            item.getId()
                    );
                }
            });
        }
    }

    public TodoListAdapter(TodoListFragment todoListFragment) {
        super();
        mTodoListFragment = todoListFragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_todo_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TodoListItem todoListItem = mDataset.get(position);
        holder.bind(todoListItem);
    }

    @Override
    public int getItemCount() {
        // Null until the first updateList, so an empty RecyclerView is shown before data arrives.
        return mDataset == null ? 0 : mDataset.size();
    }

    public int getItemIndex(TodoListItem item) {
        // Returns -1 when the item is not in the list.
        return mDataset.indexOf(item);
    }

    public String getTodoItemId(int position) {
        return mDataset.get(position).getId();
    }

    public void moveItem(int fromPosition, int toPosition) {
        // The list follows the rows, so a position keeps naming the item shown there.
        mDataset.add(toPosition, mDataset.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    public void updateList(List<TodoListItem> data) {
        // The given list itself is kept, so moveItem later reorders that same list object.
        mDataset = data;
        notifyDataSetChanged();
    }
}
