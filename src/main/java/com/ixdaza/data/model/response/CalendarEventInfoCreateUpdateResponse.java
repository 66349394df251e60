/*
 * Response holding one Event, plus the inherited ok and error fields.
 */
package com.ixdaza.data.model.response;

import com.ixdaza.data.model.Event;

public class CalendarEventInfoCreateUpdateResponse extends BaseResponse {

    private Event event;

    public Event getEvent() {
        return event;
    }

}
