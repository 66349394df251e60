/*
 * Response holding a list of events, plus the inherited ok and error fields.
 */
package com.ixdaza.data.model.response;

import com.ixdaza.data.model.Event;

import java.util.List;

public class CalendarEventListResponse extends BaseResponse {

    private List<Event> events;

    public List<Event> getEvents() {
        return events;
    }

}
