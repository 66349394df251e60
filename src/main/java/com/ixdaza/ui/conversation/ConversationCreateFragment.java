/*
 * Shows a full-screen dialog that collects a subject, a body, an announcement flag and sets of
 * group and user recipient ids, then sends them through a loader. On success it closes itself and
 * opens the new conversation's history. Both picker dialogs rewrite the id sets, showRecipients
 * turns them into a sorted list of names, and onSaveInstanceState carries them across recreation.
 * The loader copies the fields and sets when it is created, so they must be filled in before
 * restartLoader. inProgress and progressDialog keep a spinner up while a request runs: onPause
 * drops the spinner and onResume rebuilds it.
 */
package com.ixdaza.ui.conversation;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdaza.R;
import com.ixdaza.api.ApiResult;
import com.ixdaza.data.loader.ConversationCreateApiLoader;
import com.ixdaza.data.model.Group;
import com.ixdaza.data.model.User;
import com.ixdaza.data.model.response.ConversationCreateResponse;
import com.ixdaza.data.stores.GroupStore;
import com.ixdaza.data.stores.UserStore;
import com.ixdaza.system.AnalyticsHelper;
import com.ixdaza.system.ErrorHandler;
import com.ixdaza.system.L;
import com.ixdaza.system.SimpleAlertDialog;
import com.ixdaza.ui.conversation.history.ConversationHistoryFragment;
import com.ixdaza.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConversationCreateFragment extends DialogFragment {
    private static final String TAG = "ConversationCreateFragment";
    /**
     * One id is used throughout: getLoader and initLoader in onCreate, restartLoader on submit,
     * and destroyLoader once a result arrives.
     */
    private static final int LOADER_CONVERSATION_CREATE = 0;
    private static final String KEY_GROUP_RECIPIENTS = "KEY_GROUP_RECIPIENTS";
    private static final String KEY_USER_RECIPIENTS = "KEY_USER_RECIPIENTS";

    private TextInputLayout etSubject;
    private TextInputLayout etContent;
    private CheckBox checkAnnouncement;
    private LinearLayout layoutRecipients;

    private ProgressDialog progressDialog;
    /**
     * Set from submit, or from reattaching to a live loader, until onLoadFinished; showProgress
     * only opens a dialog while it is true.
     */
    private boolean inProgress;
    /**
     * Selected group ids, replaced as a whole by the group picker's OK button and read by
     * showRecipients and onCreateLoader; a set, so an id appears at most once.
     */
    private HashSet<String> groupRecipients = new HashSet<>();
    private HashSet<String> userRecipients = new HashSet<>();


    public static void createAndShow(FragmentManager fragmentManager) {
        newInstance().show(fragmentManager, "create_conversation");
    }

    public static ConversationCreateFragment newInstance() {
        return new ConversationCreateFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme);

        // A loader that still exists here means a request started before this fragment was
        // recreated. initLoader reuses that loader and reattaches the callbacks so its result
        // reaches this instance, and inProgress lets onResume show the spinner again.
        Loader<ApiResult<ConversationCreateResponse>> loader =
                getLoaderManager().<ApiResult<ConversationCreateResponse>>getLoader(LOADER_CONVERSATION_CREATE);
        if (loader != null) {
            inProgress = true;
            getLoaderManager().initLoader(LOADER_CONVERSATION_CREATE, null, loaderCallbacksConversationCreate);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation_create, container, false);

        etSubject = (TextInputLayout) view.findViewById(R.id.et_subject);
        etContent = (TextInputLayout) view.findViewById(R.id.et_content);
        checkAnnouncement = (CheckBox) view.findViewById(R.id.check_announcement);
        layoutRecipients = (LinearLayout) view.findViewById(R.id.layout_recipients);

        configureToolbar(view);

        view.findViewById(R.id.btn_edit_recipients_group)
                .setOnClickListener(addGroupRecipientOnClickListener);
        view.findViewById(R.id.btn_edit_recipients_user)
                .setOnClickListener(addUserRecipientOnClickListener);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restores the sets written by onSaveInstanceState before showRecipients runs, so the list
        // shows the earlier selection.
        if (savedInstanceState != null) {
            groupRecipients = (HashSet<String>) savedInstanceState.getSerializable(KEY_GROUP_RECIPIENTS);
            userRecipients = (HashSet<String>) savedInstanceState.getSerializable(KEY_USER_RECIPIENTS);
        }

        showRecipients();

        AnalyticsHelper.sendScreenName(getContext(), "conversation.create");
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the spinner that onPause dismissed, but only if a request is still running.
        showProgress();
    }

    @Override
    public void onPause() {
        // Only the dialog is dropped; inProgress is kept so that onResume can show the dialog
        // again.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onPause();
    }


    @Override
    public void dismiss() {
        // Posts the real dismiss to the view's message queue, so it runs after the calling
        // listener or loader callback returns; getView() is dereferenced, so the view must exist
        // at that point.
        getView().post(new Runnable() {
            @Override
            public void run() {
                ConversationCreateFragment.super.dismiss();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_GROUP_RECIPIENTS, groupRecipients);
        outState.putSerializable(KEY_USER_RECIPIENTS, userRecipients);
    }


    private void configureToolbar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.conversation_create_title);
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        toolbar.inflateMenu(R.menu.menu_fragment_conversation_create);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Submits only for the create action and only when both text fields pass
                // validation; the click counts as handled in every case.
                if (item.getItemId() == R.id.action_create_conversation
                        && validateForm()) {
                    // restartLoader drops any earlier loader with this id and calls
                    // onCreateLoader, which copies the form as it is at this moment.
                    Runnable okAction = new Runnable() {
                        @Override
                        public void run() {
                            getLoaderManager().restartLoader(LOADER_CONVERSATION_CREATE, null,
                                    loaderCallbacksConversationCreate);
                            inProgress = true;
                            showProgress();
                        }
                    };
                    
                    // With no groups and no users chosen, the request is sent only after the user
                    // confirms in the yes/no dialog.
                    if (groupRecipients.size() == 0 && userRecipients.size() == 0) {
                        SimpleAlertDialog.showYesNoDialog(getContext(),
                                getString(R.string.conversation_create_no_recipients_message),
                                okAction);
                    } else {
                        okAction.run();
                    }
                }
                return true;
            }
        });
    }

    private void showProgress() {
        // The null check keeps at most one ProgressDialog open, so repeated calls do nothing.
        if (inProgress && progressDialog == null) {
            progressDialog = ProgressDialog.show(getContext(), null, null);
        }
    }


    private boolean validateForm() {
        // The new check sits on the left of && so both fields are always checked and both errors
        // can show at once; for example, an empty subject and filled content give false, then
        // false from checking content plus the earlier false.
        boolean ok = checkTextInputLayout(etSubject);
        ok = checkTextInputLayout(etContent) && ok;
        return ok;
    }

    private boolean checkTextInputLayout(TextInputLayout textInputLayout) {
        // The error is cleared first, so a field flagged earlier loses its message once it has
        // text.
        textInputLayout.setError(null);
        // Text made only of whitespace counts as empty: "  " trims to length 0.
        if (textInputLayout.getEditText().getText().toString().trim().length() == 0) {
            textInputLayout.setError(getText(R.string.error_required_field));
            return false;
        }
        return true;
    }

    private void showRecipients() {
        ArrayList<String> names = new ArrayList<>(userRecipients.size() + groupRecipients.size());
        Set<Group> groups = GroupStore.getGroupsByIds(groupRecipients);
        Set<User> users = UserStore.getUsersByIds(userRecipients);

        for (Group group : groups) {
            // The " (group)" suffix tells groups apart from users in the one shared list.
            names.add(group.getName() + " (group)");
        }
        for (User user : users) {
            names.add(user.getFullName());
        }

        // Sorting by the display string mixes groups and users in alphabetical order.
        Collections.sort(names);

        // The list is rebuilt from nothing on each call, so recipients that were removed
        // disappear.
        layoutRecipients.removeAllViews();
        for (String name : names) {
            TextView recipientTextView = new TextView(getContext());
            recipientTextView.setText(name);
            layoutRecipients.addView(recipientTextView);
        }
    }


    private final LoaderManager.LoaderCallbacks<ApiResult<ConversationCreateResponse>> loaderCallbacksConversationCreate =
            new LoaderManager.LoaderCallbacks<ApiResult<ConversationCreateResponse>>() {
                @Override
                public Loader<ApiResult<ConversationCreateResponse>> onCreateLoader(int id, Bundle args) {
                    // The announcement flag, text and recipient arrays are copied once here, so
                    // edits made while the request runs do not change it.
                    return new ConversationCreateApiLoader(getContext(),
                            checkAnnouncement.isChecked(),
                            etSubject.getEditText().getText().toString(),
                            etContent.getEditText().getText().toString(),
                            null,
                            groupRecipients.toArray(new String[groupRecipients.size()]),
                            userRecipients.toArray(new String[userRecipients.size()]),
                            null);
                }

                @Override
                public void onLoadFinished(Loader<ApiResult<ConversationCreateResponse>> loader,
                                           final ApiResult<ConversationCreateResponse> data) {
                    // After this, the getLoader check in onCreate finds no loader, so a recreated
                    // fragment does not think a request is still running.
                    getLoaderManager().destroyLoader(loader.getId());
                    inProgress = false;
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    // dismiss() posts its work first, so the navigation posted below runs after
                    // the dialog closes. getActivity() can be null by then, and in that case only
                    // a warning with a stack trace is logged.
                    if (data.isOk()) {
                        dismiss();

                        if (getView() != null) {
                            getView().post(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity mainActivity = (MainActivity) getActivity();
                                    if (mainActivity != null) {
                                        ConversationHistoryFragment fragment = ConversationHistoryFragment.newInstance(
                                                data.getData().getConversation().getId());
                                        mainActivity.replaceMainFragmentWithBackStack(fragment);
                                    } else {
                                        L.w(TAG, "MainActivity not ready to switch fragment.",
                                                new Exception());
                                    }
                                }
                            });
                        }
                    } else {
                        // On failure the dialog stays open with its input so the user can send
                        // again.
                        ErrorHandler.handleApiError(loader.getContext(), data.getApiError(),
                                new Exception());
                    }
                }

                @Override
                public void onLoaderReset(Loader<ApiResult<ConversationCreateResponse>> loader) {
                }
            };

    private View.OnClickListener addGroupRecipientOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sorted so that index i means the same group in the names, ids and checked arrays
            // below.
            final List<Group> groupsList = GroupStore.getGroups();
            Collections.sort(groupsList);

            final String[] groupsNames = new String[groupsList.size()];
            final String[] groupsIds = new String[groupsList.size()];
            final boolean[] checkedGroups = new boolean[groupsList.size()];

            for (int i = 0; i < groupsList.size(); i++) {
                Group group = groupsList.get(i);
                groupsNames[i] = group.getName();
                groupsIds[i] = group.getId();
                // Pre-checks the groups already chosen, so the picker opens showing the current
                // selection.
                checkedGroups[i] = groupRecipients.contains(group.getId());
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            AlertDialog dialog = builder.setMultiChoiceItems(groupsNames, checkedGroups,
                    new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            // Only the local array changes, and groupRecipients is left alone
                            // until OK, so Cancel throws away the toggles.
                            checkedGroups[which] = isChecked;
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // OK replaces the whole set with the checked ids; a previously
                                    // chosen id that is no longer in the store's list is dropped.
                                    groupRecipients.clear();

                                    for (int i = 0; i < groupsIds.length; i++) {
                                        if (checkedGroups[i]) {
                                            groupRecipients.add(groupsIds[i]);
                                        }
                                    }

                                    showRecipients();
                                }
                            })
                    .create();
            dialog.show();
        }
    };

    private View.OnClickListener addUserRecipientOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Used in the order returned, unlike the group list, which is sorted here.
            final List<User> usersList = UserStore.getActiveSortedUsers();

            final String[] usersNames = new String[usersList.size()];
            final String[] usersIds = new String[usersList.size()];
            final boolean[] checkedUsers = new boolean[usersList.size()];

            for (int i = 0; i < usersList.size(); i++) {
                User user = usersList.get(i);
                usersNames[i] = user.getFullName();
                usersIds[i] = user.getId();
                checkedUsers[i] = userRecipients.contains(user.getId());
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            AlertDialog dialog = builder.setMultiChoiceItems(usersNames, checkedUsers,
                    new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            // As with groups, toggles stay in this array until OK, so Cancel
                            // leaves userRecipients unchanged.
                            checkedUsers[which] = isChecked;
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Rebuilds userRecipients from the checked rows only, then
                                    // refreshes the visible list.
                                    userRecipients.clear();

                                    for (int i = 0; i < usersIds.length; i++) {
                                        if (checkedUsers[i]) {
                                            userRecipients.add(usersIds[i]);
                                        }
                                    }

                                    showRecipients();
                                }
                            })
                    .create();
            dialog.show();
        }
    };
}
