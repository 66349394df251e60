package com.ixdaza.ui.todo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;

import com.ixdaza.R;
import com.ixdaza.api.ApiResult;
import com.ixdaza.data.loader.TodoCreateApiLoader;
import com.ixdaza.data.loader.TodoUpdateApiLoader;
import com.ixdaza.data.model.TodoListItem;
import com.ixdaza.data.model.response.TodoWithObjectResponse;
import com.ixdaza.data.stores.TodoStore;
import com.ixdaza.databinding.FragmentTodoItemAddEditDialogBinding;
import com.ixdaza.system.AnalyticsHelper;
import com.ixdaza.system.ErrorHandler;
import com.ixdaza.system.Utils;

import java.util.Calendar;
import java.util.Date;

public class AddUpdateTodoItemFragment extends DialogFragment {
    private static final String ARG_TODO_ITEM_ID = "ARG_TODO_ITEM_ID";
    private static final String TAG = AddUpdateTodoItemFragment.class.getName();

    private FragmentTodoItemAddEditDialogBinding mBinding;
    private ProgressDialog mSavingDialog;
    private TodoListItem mTodoItem;
    /**
     * Null in create mode. The same value decides the toolbar title, the save path and whether
     * getItem returns anything.
     */
    @Nullable private String mTodoItemId;

    public static void createAndShow(FragmentManager fragmentManager, String todoItemId) {
        // Shows the dialog under TAG, the fully qualified class name.
        AddUpdateTodoItemFragment.newInstance(todoItemId).show(fragmentManager, TAG);
    }

    public static AddUpdateTodoItemFragment newInstance(String todoItemId) {
        AddUpdateTodoItemFragment fragment = new AddUpdateTodoItemFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TODO_ITEM_ID, todoItemId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void dismiss() {
        View rootView = getView();

        // Posts super.dismiss to the root view's queue so the dialog closes after the current
        // UI-thread callback, such as onLoadFinished, returns. This needs getView to be non-null
        // when dismiss is called.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                AddUpdateTodoItemFragment.super.dismiss();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureArguments();
        configureStyle();
    }

    private void configureArguments() {
        mTodoItemId = getArguments().getString(ARG_TODO_ITEM_ID);
    }

    private void configureStyle() {
        setStyle(STYLE_NO_TITLE, R.style.AppTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_todo_item_add_edit_dialog, container, false);
        mBinding = FragmentTodoItemAddEditDialogBinding.bind(rootView);

        // The form is bound before the toolbar is set up. Loaders are reattached only after both
        // are done, so a result delivered early finds the form ready.
        configureBinding();

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_todo_item_add_update);
        configureToolbar(toolbar);

        configureLoaders();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AnalyticsHelper.sendScreenName(getContext(), "todo.item");
    }

    private void configureBinding() {
        assert mBinding != null;

        TodoListItem item = getItem();

        // In create mode, or when the store has no item for the id, the checkbox starts unchecked
        // and the date picker is hidden.
        boolean isDueDateSet = item != null && item.isDueDateSet();

        mBinding.setItem(item);
        mBinding.cbTodoItemIsDueTime.setChecked(isDueDateSet);
        mBinding.cbTodoItemIsDueTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mBinding.dpTodoItemDueTime.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        mBinding.dpTodoItemDueTime.setVisibility(isDueDateSet ? View.VISIBLE : View.GONE);

        // Calendar.MONTH is zero-based, as DatePicker.updateDate expects. A due date in March
        // gives 2, which is passed as is.
        if (isDueDateSet) {
            Date dueDate = item.getDueDate();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dueDate);

            mBinding.dpTodoItemDueTime.updateDate(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );
        }
    }

    private void configureToolbar(Toolbar toolbar) {
        boolean isCreate = mTodoItemId == null;

        toolbar.setTitle(isCreate ? R.string.todo_create_title : R.string.todo_update_title);
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Neither click listener checks which menu item was tapped, so every item in this menu
        // runs the save.
        toolbar.inflateMenu(R.menu.menu_fragment_todo_item_create_update);

        if (isCreate) {
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    AnalyticsHelper.sendAction(getContext(), "todo.save");

                    if (validateForm()) {
                        // mTodoItem has to be set before restartLoader, because onCreateLoader
                        // reads it when it builds the API loader.
                        prepareNewTodoItemInstance();

                        // restartLoader drops any loader with this id and creates a new one, so
                        // each valid tap sends a new request with the current form values.
                        getLoaderManager().restartLoader(R.id.loader_todos_create, null, mLoaderCallbacksTodosCreate);
                    }

                    return true;
                }
            });
        } else {
            // Read once when the toolbar is set up. Each save builds a new instance from this
            // object, not from a fresh lookup in the store.
            final TodoListItem todoItem = getItem();
            assert todoItem != null;

            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    AnalyticsHelper.sendAction(getContext(), "todo.save");

                    if (validateForm()) {
                        prepareTodoItemInstance(todoItem);

                        getLoaderManager().restartLoader(R.id.loader_todos_update, null, mLoaderCallbacksTodosUpdate);
                    }

                    return true;
                }
            });
        }
    }

    private void configureLoaders() {
        // A loader still present here belongs to a save that has not finished. It is reconnected so
        // this instance's callbacks handle its result.
        Loader loaderCreate = getLoaderManager().getLoader(R.id.loader_todos_create);
        if (loaderCreate != null) {
            getLoaderManager().initLoader(R.id.loader_todos_create, null, mLoaderCallbacksTodosCreate);
        }

        Loader loaderUpdate = getLoaderManager().getLoader(R.id.loader_todos_update);
        if (loaderUpdate != null) {
            getLoaderManager().initLoader(R.id.loader_todos_update, null, mLoaderCallbacksTodosUpdate);
        }
    }

    @Nullable
    private TodoListItem getItem() {
        return mTodoItemId != null ? TodoStore.getItem(mTodoItemId) : null;
    }

    private LoaderManager.LoaderCallbacks<ApiResult<TodoWithObjectResponse>> mLoaderCallbacksTodosUpdate = new LoaderManager.LoaderCallbacks<ApiResult<TodoWithObjectResponse>>() {
        @Override
        public Loader<ApiResult<TodoWithObjectResponse>> onCreateLoader(int id, Bundle args) {
            // Called only when a new loader is created. Reattaching an existing loader through
            // initLoader does not call this, so no second dialog is shown.
            showSavingDialog();
            return new TodoUpdateApiLoader(getContext(), mTodoItem);
        }

        @Override
        public void onLoadFinished(Loader<ApiResult<TodoWithObjectResponse>> loader, ApiResult<TodoWithObjectResponse> data) {
            // The loader is destroyed first so that configureLoaders finds no loader under this id
            // afterwards. Otherwise a recreated fragment would reattach it and handle the same
            // result a second time.
            getLoaderManager().destroyLoader(R.id.loader_todos_update);
            hideSavingDialog();

            if (data.isOk()) {
                dismiss();
                TodoStore.loadItems(getContext());

            } else {
                Utils.toast(getContext(), R.string.todo_item_update_failed);
                // On failure the form stays open with the user's input, so saving again restarts
                // the loader.
                ErrorHandler.handleApiError(getContext(), data.getApiError(), new Exception());
            }
        }

        @Override
        public void onLoaderReset(Loader<ApiResult<TodoWithObjectResponse>> loader) {

        }
    };

    /**
     * Works the same way as the update callbacks, but uses the create loader id and the create
     * failure message.
     */
    private LoaderManager.LoaderCallbacks<ApiResult<TodoWithObjectResponse>> mLoaderCallbacksTodosCreate = new LoaderManager.LoaderCallbacks<ApiResult<TodoWithObjectResponse>>() {
        @Override
        public Loader<ApiResult<TodoWithObjectResponse>> onCreateLoader(int id, Bundle args) {
            showSavingDialog();
            return new TodoCreateApiLoader(getContext(), mTodoItem);
        }

        @Override
        public void onLoadFinished(Loader<ApiResult<TodoWithObjectResponse>> loader, ApiResult<TodoWithObjectResponse> data) {
            getLoaderManager().destroyLoader(R.id.loader_todos_create);
            hideSavingDialog();

            if (data.isOk()) {
                dismiss();
                TodoStore.loadItems(getContext());

            } else {
                Utils.toast(getContext(), R.string.todo_item_creation_failed);
                ErrorHandler.handleApiError(getContext(), data.getApiError(), new Exception());
            }
        }

        @Override
        public void onLoaderReset(Loader<ApiResult<TodoWithObjectResponse>> loader) {

        }
    };

    private void showSavingDialog() {
        // A new ProgressDialog replaces the reference on every save. hideSavingDialog closes only
        // the one that was shown last.
        mSavingDialog = new ProgressDialog(getContext());
        mSavingDialog.show();
    }

    private void hideSavingDialog() {
        // The null check covers a hide that comes before any dialog was shown in this instance,
        // for example a result delivered to a reattached loader.
        if (mSavingDialog != null) {
            mSavingDialog.dismiss();
        }
    }

    private boolean validateForm() {
        assert mBinding != null;

        String name = mBinding.etTodoItemName.getText().toString();
        boolean correct = true;

        // Only a completely empty name fails. A name made only of spaces passes.
        if (name.isEmpty()) {
            mBinding.etTodoItemName.setError(getString(R.string.error_required_field));
            correct = false;
        }

        return correct;
    }

    private void prepareNewTodoItemInstance() {
        // A new item has no id yet, so null is passed for it.
        mTodoItem = new TodoListItem(
                null,
                getCleanedName(),
                getCleanedDueDate()
        );
    }

    private void prepareTodoItemInstance(TodoListItem oldItem) {
        TodoListItem todoItem = new TodoListItem(oldItem);
        todoItem.setName(getCleanedName());
        todoItem.setDueDate(getCleanedDueDate());

        mTodoItem = todoItem;
    }

    private String getCleanedName() {
        assert mBinding != null;
        // Returns the text exactly as typed. No trimming is done.
        return mBinding.etTodoItemName.getText().toString();
    }

    private Date getCleanedDueDate() {
        assert mBinding != null;
        Date returning = null;

        // An unchecked box gives a null due date, even if the picker still holds a date.
        if (mBinding.cbTodoItemIsDueTime.isChecked()) {
            DatePicker datePicker = mBinding.dpTodoItemDueTime;

            Calendar calendar = Calendar.getInstance();
            // set() replaces only the year, month and day. The hour, minute and second from
            // Calendar.getInstance stay, so the Date returned carries the current time of day.
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());

            returning = calendar.getTime();
        }

        return returning;
    }
}
