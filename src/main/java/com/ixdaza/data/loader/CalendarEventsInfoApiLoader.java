/*
 * Loader that fetches information on the event named by the given string, and repeats that same
 * request on each start or forced load.
 */
package com.ixdaza.data.loader;

import android.content.Context;

import com.ixdaza.api.Api;
import com.ixdaza.data.model.response.CalendarEventInfoCreateUpdateResponse;

import retrofit2.Call;

public class CalendarEventsInfoApiLoader extends AbstractApiLoader<CalendarEventInfoCreateUpdateResponse> {
    private String event;

    public CalendarEventsInfoApiLoader(Context context, String event) {
        super(context);

        this.event = event;
    }

    @Override
    protected Call<CalendarEventInfoCreateUpdateResponse> prepareCall() {
        return  Api.getService(getContext())
                .calendarEventInfo(event);
    }
}
