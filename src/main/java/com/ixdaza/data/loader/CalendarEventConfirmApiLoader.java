/*
 * Loader that sends one event's new confirmation state to the calendar confirm endpoint and
 * delivers the response through AbstractApiLoader. The id and state are fixed at construction, so
 * each start or forced load repeats the same request.
 */
package com.ixdaza.data.loader;

import android.content.Context;

import com.ixdaza.api.Api;
import com.ixdaza.data.model.Event;
import com.ixdaza.data.model.response.CalendarEventInfoCreateUpdateResponse;

import retrofit2.Call;

public class CalendarEventConfirmApiLoader extends AbstractApiLoader<CalendarEventInfoCreateUpdateResponse> {

    private String eventId;
    private Event.ConfirmationState confirmationState;

    public CalendarEventConfirmApiLoader(Context context, String eventId, Event.ConfirmationState confirmationState) {
        super(context);

        this.eventId = eventId;
        this.confirmationState = confirmationState;
    }

    @Override
    protected Call<CalendarEventInfoCreateUpdateResponse> prepareCall() {
        return  Api.getService(getContext())
            .calendarEventConfirm(eventId, this.confirmationState);
    }
}
