package com.ixdaza.ui.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.databinding.DataBindingUtil;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixdaza.AppTestBase;
import com.ixdaza.R;
import com.ixdaza.databinding.FragmentTodoItemAddEditDialogBinding;
import com.ixdaza.databinding.FragmentTodoListItemBinding;
import com.ixdaza.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TodoListTest extends AppTestBase {
    /**
     * Kept so that saveGoesOnWhenTheScreenTurns can recreate the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private RecyclerView rv;
    /**
     * Filled on the first call() and reused for every later API call.
     */
    private String token;

    /** Drawer -> todos; add, edit, tick done (hidden), show/hide/show done, untick; the server holds each change. */
    @Test
    public void drawerTodosAddEditTickAndShowDone() throws Exception {
        open();
        assertTrue(isShown(main.findViewById(R.id.sr_todos_empty_refresh)));

        main.findViewById(R.id.fab).performClick();
        save(editor(), "Buy milk");
        expect("[Buy milk]", "[Buy milk]");

        rv.getChildAt(0).performClick();
        FragmentTodoItemAddEditDialogBinding edit = editor();
        assertEquals("Buy milk", edit.etTodoItemName.getText().toString());
        save(edit, "Buy oat milk");
        expect("[Buy oat milk]", "[Buy oat milk]");

        row(0).cbTodoItem.performClick();
        // Done items start hidden, so ticking the row marks it done on the server and empties the
        // list.
        expect("[Buy oat milk*]", "[]");
        // The list is empty again, so the empty-state layout must return.
        assertTrue(isShown(main.findViewById(R.id.sr_todos_empty_refresh)));

        // Showing completed tasks brings the done row back with its box ticked. Hiding removes it
        // again, and that is checked twice so that the toggle works in both directions.
        shadowOf(main).clickMenuItem(R.id.action_show_completed_tasks);
        expect("[Buy oat milk*]", "[Buy oat milk*]");
        shadowOf(main).clickMenuItem(R.id.action_hide_completed_tasks);
        expect("[Buy oat milk*]", "[]");
        shadowOf(main).clickMenuItem(R.id.action_show_completed_tasks);
        expect("[Buy oat milk*]", "[Buy oat milk*]");
        // Unticking the shown done row clears isDone on the server and keeps the row visible.
        row(0).cbTodoItem.performClick();
        expect("[Buy oat milk]", "[Buy oat milk]");
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        open();
        main.findViewById(R.id.fab).performClick();
        FragmentTodoItemAddEditDialogBinding add = editor();
        save(add, "");
        // An empty name sets the required-field error and keeps the dialog open. The server list
        // stays empty, so nothing was sent.
        assertEquals(main.getString(R.string.error_required_field), String.valueOf(add.etTodoItemName.getError()));
        assertTrue(add.getRoot().isShown());
        assertEquals("[]", server());
    }

    /** The screen turns while a new todo is saved: the turned screen gets the answer and its dialog closes. */
    @Test
    public void saveGoesOnWhenTheScreenTurns() throws Exception {
        open();
        main.findViewById(R.id.fab).performClick();
        save(editor(), "Buy milk");
        // recreate() destroys and rebuilds the activity while the save is in flight. The
        // RecyclerView must be looked up again, because rv still points into the old activity.
        main = controller.recreate().get();
        rv = (RecyclerView) main.findViewById(R.id.rv_todo_items_fragment_todo_list);
        // The dialog's tag disappearing shows that the new activity closed it after the answer
        // arrived.
        waitFor("saved and closed", () -> rows().contains("Buy milk") && main.getSupportFragmentManager()
                .findFragmentByTag(AddUpdateTodoItemFragment.class.getName()) == null);
    }

    /** With done items hidden, a swipe deletes the swiped row, not the store item at that index. */
    @Test
    public void swipeDeletesTheSwipedRowWhileDoneHidden() throws Exception {
        // X is done and hidden, so A is at adapter position 0 but at store index 1.
        open("X*", "A", "B");
        ItemTouchHelper.Callback cb = touchCallback();
        RecyclerView.ViewHolder a = rv.findViewHolderForAdapterPosition(0);
        // The swipe's start and release are reported before onSwiped, in the order this test
        // follows for a finished swipe.
        cb.onSelectedChanged(a, ItemTouchHelper.ACTION_STATE_SWIPE);
        cb.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        cb.onSwiped(a, ItemTouchHelper.START);
        // Only A is gone from the server. The hidden X stays; B would have been deleted if
        // position 0 were read as a store index.
        expect("[X*, B]", "[B]");
    }

    /** With done items hidden, dragging C above B puts it behind A, not behind the store item at B's index. */
    @Test
    public void upwardDragMovesAboveTheTargetRowWhileDoneHidden() throws Exception {
        open("X*", "A", "B", "C");
        // C at position 2 is dragged over B at position 1. With X hidden, each position is one
        // less than its store index.
        drag(2, 1);
        expect("[X*, A, C, B]", "[A, C, B]");
    }

    /** A row dragged down two rows and back up one lands behind the row above it, not behind itself. */
    @Test
    public void dragDownThenBackUpMovesBehindTheRowAbove() throws Exception {
        open("A", "B", "C");
        // Moving over positions 1 and then 2 takes A to the end (B, C, A). Moving back over
        // position 1 puts it between B and C, giving B, A, C.
        drag(0, 1, 2, 1);
        expect("[B, A, C]", "[B, A, C]");
    }

    /** Signs in, creates the todos on the server ("*" = done) and opens the list from the drawer. */
    private void open(String... todos) throws Exception {
        controller = startSignedIn("1111");
        main = controller.get();
        List<String> shown = new ArrayList<>();
        for (String t : todos) {
            String name = t.replace("*", "");
            String id = call("todo.create", "name", name).getAsJsonObject("todo").get("id").getAsString();
            if (t.endsWith("*")) call("todo.done", "todo", id);
            else shown.add(name);
        }
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_todos, 0);
        waitFor("todo list", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TodoListFragment);
        rv = (RecyclerView) main.findViewById(R.id.rv_todo_items_fragment_todo_list);
        waitFor("list " + shown, () -> rows().equals(shown.toString()));
    }

    private void expect(String onServer, String shown) throws Exception {
        // The server and the list update at different moments, so both are checked in one wait
        // rather than one after the other.
        waitFor("server " + onServer + ", list " + shown, () -> server().equals(onServer) && rows().equals(shown));
    }

    private String rows() {
        List<String> rows = new ArrayList<>();
        // When the RecyclerView is not shown, for example while the empty state is up, the loop
        // never runs and the result is "[]".
        for (int i = 0; rv.isShown() && i < rv.getChildCount(); i++) {
            FragmentTodoListItemBinding b = DataBindingUtil.getBinding(rv.getChildAt(i));
            // The row's bound item: a tick goes out with that item's state, so wait for the rebind
            rows.add(b.getItem().getName() + (b.getItem().isDone() && b.cbTodoItem.isChecked() ? "*" : ""));
        }
        return rows.toString();
    }

    private FragmentTodoListItemBinding row(int i) {
        // Reads the row by adapter position, not by child index, so it still finds the right row
        // after a move.
        return DataBindingUtil.getBinding(rv.findViewHolderForAdapterPosition(i).itemView);
    }

    private FragmentTodoItemAddEditDialogBinding editor() throws Exception {
        // The dialog is added by a fragment transaction after the click, so the test waits for its
        // tag before taking its binding.
        waitFor("todo dialog", () -> main.getSupportFragmentManager()
                .findFragmentByTag(AddUpdateTodoItemFragment.class.getName()) != null);
        return DataBindingUtil.getBinding(main.getSupportFragmentManager()
                .findFragmentByTag(AddUpdateTodoItemFragment.class.getName()).getView());
    }

    private static void save(FragmentTodoItemAddEditDialogBinding dialog, String name) {
        dialog.etTodoItemName.setText(name);
        // Saving goes through the dialog toolbar's action_save item, as a tap on it would.
        dialog.toolbarTodoItemAddUpdate.getMenu().performIdentifierAction(R.id.action_save, 0);
    }

    /** Drags the row at `from` over the rows at each of `to` in turn, then lets go. */
    private void drag(int from, int... to) throws Exception {
        ItemTouchHelper.Callback cb = touchCallback();
        RecyclerView.ViewHolder row = rv.findViewHolderForAdapterPosition(from);
        // The row is selected for dragging once, each onMove carries it over the next target, and
        // the final IDLE state releases it so that the move can take effect.
        cb.onSelectedChanged(row, ItemTouchHelper.ACTION_STATE_DRAG);
        for (int target : to) {
            cb.onMove(rv, row, rv.findViewHolderForAdapterPosition(target));
        }
        cb.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
    }

    private ItemTouchHelper.Callback touchCallback() throws Exception {
        Field f = TodoListFragment.class.getDeclaredField("mItemTouchHelperCallback");
        f.setAccessible(true);
        return (ItemTouchHelper.Callback) f.get(main.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    /** The signed-in user's todos as the server holds them, in order. */
    private String server() throws Exception {
        List<String> names = new ArrayList<>();
        for (JsonElement e : call("todo.list").getAsJsonArray("todos")) {
            JsonObject t = e.getAsJsonObject();
            names.add(t.get("name").getAsString() + (t.get("isDone").getAsBoolean() ? "*" : ""));
        }
        return names.toString();
    }

    private JsonObject call(String method, String... params) throws Exception {
        if (token == null) token = tokenOf("1111");
        JsonObject o = api(token, method, params);
        // The whole response is the failure message, so a refused call shows the server's answer.
        assertTrue(o.toString(), o.get("ok").getAsBoolean());
        return o;
    }
}
