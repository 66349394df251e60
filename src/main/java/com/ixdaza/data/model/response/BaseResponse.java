/*
 * Shared base with an ok flag and error text; every other response class here extends it.
 */
package com.ixdaza.data.model.response;

public class BaseResponse {

    private boolean ok;

    private String error;


    public boolean isOk() {
        return ok;
    }

    public String getError() {
        return error;
    }

}
