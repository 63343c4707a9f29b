// Stand-in for the retrofit fork's Call (com.bytedance.retrofit2): one HTTP call, sent through OkHttp.
package com.bytedance.retrofit2;

public interface Call<T> extends Cloneable {
    SsResponse<T> execute() throws Exception;

    void enqueue(Callback<T> callback);

    void cancel();

    Call<T> clone();
}
