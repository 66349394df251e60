/*
 * Device registration result carrying a token and an email, plus the inherited status fields.
 */
package com.ixdaza.data.model.response;

public class DeviceRegisterResponse extends BaseResponse {

    private String token;
    private String email;

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

}
