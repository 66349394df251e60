/*
 * Loader base that runs the Retrofit call built by a subclass's prepareCall through
 * Api.loadApiData and delivers the resulting ApiResult. Starting and forcing a load each build a
 * fresh call, and forceLoad cancels the previous one first. Stopping and resetting cancel the
 * current call, whose late result is then dropped.
 */
package com.ixdaza.data.loader;

import android.content.Context;
import android.support.v4.content.Loader;

import com.ixdaza.api.Api;
import com.ixdaza.api.ApiResult;
import com.ixdaza.data.model.response.BaseResponse;
import com.ixdaza.system.L;

import retrofit2.Call;

public abstract class AbstractApiLoader<T extends BaseResponse> extends Loader<ApiResult<T>> {

    private static final String TAG = "AbstractApiLoader";

    /**
     * The most recent call, replaced on every load.
     */
    private Call<T> call;

    public AbstractApiLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        L.d(TAG, "onStartLoading " + this);
        loadData();
    }

    @Override
    protected void onForceLoad() {
        L.d(TAG, "onForceLoad " + this);
        cancelLoad();
        loadData();
    }

    @Override
    protected void onReset() {
        L.d(TAG, "onReset " + this);
        cancelLoad();
    }

    @Override
    protected void onStopLoading() {
        L.d(TAG, "onStopLoading " + this);
        cancelLoad();
    }

    @Override
    protected boolean onCancelLoad() {
        L.d(TAG, "onCancelLoad " + this);

        if (call != null) {
            call.cancel();
        }

        return false;
    }

    private void loadData() {
        // The call is captured locally so the callback checks its own call rather than whatever
        // call a later load stored in the field.
        final Call<T> loadCall = call = prepareCall();
        Api.loadApiData(getContext(), loadCall, new Api.LoadDataCallback<T>() {
            @Override
            public void onLoadDone(ApiResult<T> result) {
                // Failures are delivered as well as successes, and callers check the ApiResult.
                // A cancelled call delivers nothing.
                if (!loadCall.isCanceled()) {
                    deliverResult(result);
                }
            }
        });
    }

    /**
     * Called on every start or forced load, so it must return a new Call each time; a Retrofit
     * Call can be executed only once.
     */
    protected abstract Call<T> prepareCall();

}
