/*
 * Response holding a list of RecentListItem entries, plus the inherited ok and error fields.
 */
package com.ixdaza.data.model.response;

import com.ixdaza.data.model.RecentListItem;

import java.util.List;

public class RecentListResponse extends BaseResponse {

    private List<RecentListItem> items;

    public List<RecentListItem> getItems() {
        return items;
    }

}
