/*
 * Shows the to-do list through a loader whose filter depends on whether completed tasks are shown.
 * It also wires pull-to-refresh, an add button, swipe-to-delete and drag-to-reorder. A drag tracks
 * three ids: the dragged item, its predecessor before the drag, and its current predecessor. When
 * the drag ends, the store is asked to move the item only if the predecessor changed, and a store
 * move listener puts the row back if that move fails. The listener is registered in onCreateView
 * and removed in onDestroyView.
 */
package com.ixdaza.ui.todo;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ixdaza.R;
import com.ixdaza.data.loader.TodosListLoader;
import com.ixdaza.data.model.TodoListItem;
import com.ixdaza.data.stores.TodoStore;
import com.ixdaza.system.AnalyticsHelper;
import com.ixdaza.system.L;

import java.util.List;

public class TodoListFragment extends Fragment {

    private static final String TAG = "TodoListFragment";

    private TodoListAdapter mAdapter;

    private SwipeRefreshLayout mSwipeContainer;
    private SwipeRefreshLayout mSwipeContainerEmpty;

    /**
     * Selects the loader filter (ALL or NOT_COMPLETED) and which of the two menu actions is
     * visible. It starts false, so completed tasks are hidden at first.
     */
    private boolean showCompletedTasks;
    /**
     * Size of the latest loaded list, read by the adapter observer to choose between the list
     * container and the empty container.
     */
    private int todoListSize;

    /**
     * Id of the row being dragged, set when the drag starts and cleared when it ends.
     */
    @Nullable
    private String mDraggingItemId = null;
    /**
     * Id of the item currently above the dragged row, or null when the row sits at the top.
     */
    @Nullable
    private String mDraggingItemPrevItemId = null;
    /**
     * Predecessor id taken from the store at drag start, compared with the current one when the
     * drag ends.
     */
    @Nullable
    private String mDraggingItemOriginalPreviousItemId = null;

    public static TodoListFragment newInstance() {
        return new TodoListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Skipped when state is being restored, so a recreated fragment does not trigger another
        // store load.
        if (savedInstanceState == null) {
            TodoStore.loadItems(getContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setTitle(getResources().getString(R.string.todo_title));

        // Results arrive in onLoadFinished. The same loader id is later restarted when the
        // completed-task filter changes.
        getLoaderManager().initLoader(R.id.loader_todos_list, null, mTodosListLoaderCallbacks);

        // Paired with unregisterListeners in onDestroyView, so each view lifetime adds exactly one
        // move listener.
        registerListeners();

        View view = inflater.inflate(R.layout.fragment_todo_list, container, false);

        configureRecyclerView(view);
        configureFab(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AnalyticsHelper.sendScreenName(getContext(), "todo");
    }

    private void configureRecyclerView(View view) {
        mSwipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.sr_todos_refresh);
        mSwipeContainerEmpty = (SwipeRefreshLayout) view.findViewById(R.id.sr_todos_empty_refresh);

        // Both refresh containers share this listener. Their spinners are stopped in
        // onLoadFinished once the reload produces a new list.
        SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                TodoStore.loadItems(getContext());
            }
        };

        mSwipeContainer.setOnRefreshListener(onRefreshListener);
        mSwipeContainer.setColorSchemeResources(R.color.colorAccent);

        mSwipeContainerEmpty.setOnRefreshListener(onRefreshListener);
        mSwipeContainerEmpty.setColorSchemeResources(R.color.colorAccent);

        mAdapter = new TodoListAdapter(this);
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mSwipeContainer.setVisibility(todoListSize > 0 ? View.VISIBLE : View.GONE);
                mSwipeContainerEmpty.setVisibility(todoListSize == 0 ? View.VISIBLE : View.GONE);
            }
        });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_todo_items_fragment_todo_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);

        ItemTouchHelper touchHelper = new ItemTouchHelper(mItemTouchHelperCallback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    private void configureFab(View view) {
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setImageResource(R.drawable.ic_add_white_24dp);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsHelper.sendAction(getContext(), "todo.create");

                AddUpdateTodoItemFragment.createAndShow(getFragmentManager(), null);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_fragment_todo_list, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Exactly one of the two actions is visible, matching the current filter.
        menu.findItem(R.id.action_show_completed_tasks).setVisible(!showCompletedTasks);
        menu.findItem(R.id.action_hide_completed_tasks).setVisible(showCompletedTasks);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.action_show_completed_tasks:
                AnalyticsHelper.sendAction(getContext(), "todo.showCompletedTasks");
                showCompletedTasks(true);
                handled = true;
                break;
            case R.id.action_hide_completed_tasks:
                AnalyticsHelper.sendAction(getContext(), "todo.hideCompletedTasks");
                showCompletedTasks(false);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void showCompletedTasks(boolean show) {
        showCompletedTasks = show;

        // Makes onPrepareOptionsMenu run again so the visible action matches the new flag.
        getActivity().supportInvalidateOptionsMenu();

        // Restarting, not init, makes onCreateLoader run again and pick up the new filter.
        getLoaderManager().restartLoader(R.id.loader_todos_list, null, mTodosListLoaderCallbacks);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unregisterListeners();
    }

    private void registerListeners() {
        TodoStore.addMoveListener(mTodoStoreMoveListener);
    }

    private void unregisterListeners() {
        TodoStore.removeMoveListener(mTodoStoreMoveListener);
    }

    private TodoStore.TodoStoreMoveItemListener mTodoStoreMoveListener =
            new TodoStore.TodoStoreMoveItemListener() {
                @Override
                public void onItemMoveFailed(int expectedPosition, int originalPosition) {
                    // Moves the row on screen from the position the drag left it at back to its
                    // original position.
                    mAdapter.notifyItemMoved(expectedPosition, originalPosition);
                    L.d(TAG, "move failed");
                }
            };

    private ItemTouchHelper.Callback mItemTouchHelperCallback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Rows drag vertically and swipe in either horizontal direction. Both a drag and a
            // swipe end in the idle state.
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView,
                              RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Only the rows and the adapter's list are moved here; the store is not reordered.
            // Returning true lets the helper keep swapping rows, and the store change waits until
            // the drag ends.
            moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            // Every move is accepted; the adapter list is reordered at once in moveItem.
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The cast holds because this helper is attached only to the RecyclerView backed by
            // mAdapter.
            onRemoveItem((TodoListAdapter.ViewHolder) viewHolder);
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);

            // Idle is also reached after a swipe. Then all three ids are still null and
            // onDraggingItemEnded does nothing.
            switch (actionState) {
                case ItemTouchHelper.ACTION_STATE_IDLE:
                    onDraggingItemEnded();
                    break;
                case ItemTouchHelper.ACTION_STATE_DRAG:
                    onDraggingItemStarted((TodoListAdapter.ViewHolder) viewHolder);
                    break;
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                int actionState, boolean isCurrentlyActive) {
            View itemView = viewHolder.itemView;
            Paint p = new Paint();
            // A positive dX is a swipe to the right, so the rectangle fills from the row's left
            // edge to dX. Otherwise it fills from the shifted right edge to the original right
            // edge. The Paint uses default settings.
            if (dX > 0) {
                c.drawRect(
                        itemView.getLeft(), itemView.getTop(),
                        dX, itemView.getBottom(), p
                );
            } else {
                c.drawRect(
                        itemView.getRight() + dX, itemView.getTop(),
                        itemView.getRight(), itemView.getBottom(), p
                );
            }
            // The base call translates the row by dX and dY after the background is drawn.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    };

    private void moveItem(int fromPosition, int toPosition) {
        L.d(TAG, "moveItem");
        // Positions refer to the list before the move. With rows A,B,C,D, dragging B from 1 down
        // to 2 records C (the item at 2), giving A,C,B,D. Dragging C from 2 up to 1 records A (the
        // item at 0). A move up to 0 records null.
        if (fromPosition < toPosition) {
            mDraggingItemPrevItemId = mAdapter.getTodoItemId(toPosition);
        } else {
            mDraggingItemPrevItemId = toPosition > 0 ? mAdapter.getTodoItemId(toPosition - 1) : null;
        }
        mAdapter.moveItem(fromPosition, toPosition);
    }

    private void onDraggingItemStarted(TodoListAdapter.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        mDraggingItemId = mAdapter.getTodoItemId(position);
        // The starting predecessor comes from the store rather than the adapter, so the
        // end-of-drag comparison is made against stored order.
        mDraggingItemOriginalPreviousItemId = TodoStore.getPreviousItemIdOfItemById(mDraggingItemId);
        mDraggingItemPrevItemId = mDraggingItemOriginalPreviousItemId;
    }

    private void onDraggingItemEnded() {
        // TextUtils.equals treats two nulls as equal. A drag that returns to its starting slot, or
        // one that stays at the top, causes no store call.
        if (!TextUtils.equals(mDraggingItemOriginalPreviousItemId, mDraggingItemPrevItemId)) {
            L.d(TAG, "TODO: move item " + mDraggingItemId + " behind " + mDraggingItemPrevItemId);
            TodoStore.moveItemByIdBehindItemOfIdWithOriginalPrevId(
                    getContext(),
                    mDraggingItemId,
                    mDraggingItemPrevItemId,
                    mDraggingItemOriginalPreviousItemId
            );
        }

        // Reset so that a later idle state, such as the end of a swipe, finds nothing to move.
        mDraggingItemId = null;
        mDraggingItemPrevItemId = null;
        mDraggingItemOriginalPreviousItemId = null;
    }

    private void onRemoveItem(TodoListAdapter.ViewHolder viewHolder) {
        // Deletes the row's item by its id without notifying the adapter. The list changes only
        // when a new loader result arrives.
        int position = viewHolder.getAdapterPosition();
        TodoStore.deleteItemById(getContext(), mAdapter.getTodoItemId(position));
    }

    private LoaderManager.LoaderCallbacks<List<TodoListItem>> mTodosListLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<TodoListItem>>() {
                @Override
                public Loader<List<TodoListItem>> onCreateLoader(int id, Bundle args) {
                    // The filter is fixed when the loader is created; changing showCompletedTasks
                    // has an effect only through restartLoader.
                    return new TodosListLoader(getContext(),
                            showCompletedTasks ? TodoStore.Filter.ALL : TodoStore.Filter.NOT_COMPLETED);
                }

                @Override
                public void onLoadFinished(Loader<List<TodoListItem>> loader, List<TodoListItem> data) {
                    // Set before updateList because notifyDataSetChanged runs the observer, which
                    // reads this size to pick the visible container.
                    todoListSize = data.size();
                    mAdapter.updateList(data);
                    // Stops whichever refresh spinner started this load; both are cleared because
                    // either container may be the visible one.
                    mSwipeContainer.setRefreshing(false);
                    mSwipeContainerEmpty.setRefreshing(false);
                }

                @Override
                public void onLoaderReset(Loader<List<TodoListItem>> loader) {

                }
            };

    private void setTitle(CharSequence title) {
        // The title is set on the host activity, so the activity must be attached when
        // onCreateView runs.
        getActivity().setTitle(title);
    }
}
