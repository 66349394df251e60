/*
 * Adds no fields; only the inherited ok flag and error text are read.
 */
package com.ixdaza.data.model.response;

public class RecentAddResponse extends BaseResponse {

}
