/*
 * Shows one calendar event row in the shared inbox list. The constructor inflates and binds the
 * layout and wires the row click and an overflow menu once per holder. bind then swaps in the
 * current item, so the listeners act on whichever item the holder last displayed. The menu reports
 * a yes, no or maybe confirmation for the event's id to the adapter's listener.
 */
package com.ixdaza.ui.common.adapter;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.ixdaza.R;
import com.ixdaza.data.model.Event;
import com.ixdaza.data.model.TzListItem;
import com.ixdaza.databinding.FragmentItemCalendarEventBinding;
import com.ixdaza.system.L;

class CalendarEventViewHolder extends TzListRecyclerViewAdapter.AbstractViewHolder {
    private static final String TAG = "CalendarEventViewHolder";

    private FragmentItemCalendarEventBinding binding;

    CalendarEventViewHolder(ViewGroup parent, TzListRecyclerViewAdapter adapter) {
        super(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_item_calendar_event, parent, false),
                adapter);
        binding = FragmentItemCalendarEventBinding.bind(itemView);

        // The click reads the item field at click time, not at construction, so a recycled holder
        // reports its current item.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CalendarEventViewHolder.this.listener != null) {
                    CalendarEventViewHolder.this.listener.onListFragmentInteraction(item);
                }
            }
        });

        // The adapter's section type is fixed, so visibility is decided once per holder. Lists
        // with no inbox section type show no menu button.
        binding.btnMenu.setVisibility(inboxSectionType == null ? View.GONE : View.VISIBLE);
        binding.btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
                popupMenu.inflate(R.menu.menu_inbox_item_calendar_event);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Inside this callback "item" is the MenuItem, so the bound list item is
                        // reached through CalendarEventViewHolder.this.item.
                        switch (item.getItemId()) {
                            // Each of the three choices sends the same event id and differs only
                            // in the ConfirmationState passed.
                            case R.id.action_item_yes:
                                listener.onEventConfirm(
                                        CalendarEventViewHolder.this.item.getEvent().getId(),
                                        Event.ConfirmationState.CONFIRMED
                                );
                                break;
                            case R.id.action_item_no:
                                listener.onEventConfirm(
                                        CalendarEventViewHolder.this.item.getEvent().getId(),
                                        Event.ConfirmationState.NO
                                );
                                break;
                            case R.id.action_item_maybe:
                                listener.onEventConfirm(
                                        CalendarEventViewHolder.this.item.getEvent().getId(),
                                        Event.ConfirmationState.MAYBE
                                );
                                break;
                            default:
                                L.e(
                                        TAG,
                                        "Unknown menu item",
                                        new Exception()
                                );
                        }
                        // Returns true for every menu id, including an unrecognised one, so the
                        // popup treats each click as handled.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
    }

    @Override
    void bind(TzListItem item) {
        super.bind(item);

        binding.setTzListItem(item);
        // Applies the binding immediately instead of on the next frame, so a recycled row does not
        // briefly show the previous item's data.
        binding.executePendingBindings();
    }
}
