/*
 * Holds the outcome of one call: either the data of a successful reply or an ApiError, with ok
 * telling which. Each constructor sets exactly one of data and apiError. ApiError records the
 * endpoint path and whether the failure was a server error code or a thrown error.
 */
package com.ixdaza.api;

public class ApiResult<D> {

    private boolean ok;

    private D data;

    private ApiError apiError;

    /**
     * A null data value still counts as success.
     */
    public ApiResult(D data) {
        this.ok = true;
        this.data = data;
    }

    public ApiResult(ApiError apiError) {
        this.ok = false;
        this.apiError = apiError;
    }

    public D getData() {
        return data;
    }

    public ApiError getApiError() {
        return apiError;
    }

    public boolean isOk() {
        return ok;
    }

    /**
     * Each constructor fills either errorCode or throwable, never both, and apiErrorCode records
     * which one is set.
     */
    public static class ApiError {

        private final boolean apiErrorCode;
        private final String path;
        private final Throwable throwable;
        private final String errorCode;

        public ApiError(String path, String errorCode) {
            this.apiErrorCode = true;
            this.path = path;
            this.throwable = null;
            this.errorCode = errorCode;
        }

        public ApiError(String path, Throwable throwable) {
            this.apiErrorCode = false;
            this.path = path;
            this.throwable = throwable;
            this.errorCode = null;
        }

        public String getPath() {
            return path;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        public boolean isApiErrorCode() {
            return apiErrorCode;
        }
    }
}
