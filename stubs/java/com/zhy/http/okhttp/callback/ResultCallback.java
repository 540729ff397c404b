// 代替 com.zhy.http.okhttp 的回调类：T 由 OkHttpRequest 从匿名子类的泛型父类读出
package com.zhy.http.okhttp.callback;

import com.squareup.okhttp.Request;

public abstract class ResultCallback<T> {

    public abstract void onError(Request request, Exception e);

    public abstract void onResponse(T response);
}
