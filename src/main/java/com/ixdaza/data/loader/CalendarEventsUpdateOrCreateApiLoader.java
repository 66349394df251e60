/*
 * Loader that saves a calendar event, updating the event with eventId when one is set and creating
 * a new event otherwise, with the response delivered through AbstractApiLoader. All field values
 * are fixed at construction and reused on every load.
 */
package com.ixdaza.data.loader;

import android.content.Context;

import com.ixdaza.api.Api;
import com.ixdaza.data.model.Event;
import com.ixdaza.data.model.response.CalendarEventInfoCreateUpdateResponse;

import java.util.Date;

import retrofit2.Call;

public class CalendarEventsUpdateOrCreateApiLoader extends AbstractApiLoader<CalendarEventInfoCreateUpdateResponse> {
    private String eventId;
    private String name;
    private String agenda;
    private Date start;
    private Date end;
    private boolean allDay;
    private boolean isPrivate;
    private Event.ConfirmationState confirmationState;
    private String resource;
    private String[] guests;

    public CalendarEventsUpdateOrCreateApiLoader(Context context, String eventId, String name, String agenda, Date start, Date end, boolean allDay, boolean isPrivate, Event.ConfirmationState confirmationState, String resource, String[] guests) {
        super(context);

        this.eventId = eventId;
        this.name = name;
        this.agenda = agenda ;
        this.start = start;
        this.end = end ;
        this.allDay = allDay;
        this.isPrivate = isPrivate;
        this.confirmationState = confirmationState;
        this.resource = resource ;
        this.guests = guests;
    }

    @Override
    protected Call<CalendarEventInfoCreateUpdateResponse> prepareCall() {
        // A non-null eventId selects calendarEventUpdate; with a null id, the same fields minus
        // the id go to calendarEventCreate, so such a loader issues a create on every load. Start
        // and end are wrapped in new Api.PathDate objects each time the call is prepared.
        return this.eventId != null ?
                Api.getService(getContext())
                        .calendarEventUpdate(this.eventId, this.name, this.agenda, new Api.PathDate(this.start),
                                new Api.PathDate(this.end), this.allDay, this.isPrivate, this.confirmationState,
                                this.resource, this.guests) :
                Api.getService(getContext())
                        .calendarEventCreate(this.name, this.agenda, new Api.PathDate(this.start),
                                new Api.PathDate(this.end), this.allDay, this.isPrivate, this.confirmationState,
                                this.resource, this.guests);
    }
}
