/*
 * Folds OkHttp's two callback paths into one onFinished call. A failure passes a null response
 * with the exception, and a response passes a null exception.
 */
package org.dalvelor;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class CallbackAdapter implements Callback {
    public abstract void onFinished(Call call, Response response, IOException exception);

    @Override
    public void onFailure(Call call, IOException exception) {
        onFinished(call, null,exception);
    }
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        onFinished(call, response,null);
    }
}
