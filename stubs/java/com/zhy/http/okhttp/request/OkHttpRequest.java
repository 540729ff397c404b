// 代替 com.zhy.http.okhttp 的请求封装：真实请求交给 OkHttp 2，返回由 Gson 解析，回调在主线程
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

public class OkHttpRequest {

    private static final OkHttpClient client = new OkHttpClient();

    public static class Builder {
        private String url;
        private Object tag;
        private Map<String, String> headers;
        private Map<String, String> params = new LinkedHashMap<String, String>();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder addParams(String key, String val) {
            params.put(key, val);
            return this;
        }

        // GET：参数加到查询串里
        public <T> void get(ResultCallback<T> callback) {
            HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
            enqueue(new Request.Builder().url(urlBuilder.build()), callback);
        }

        // POST：参数作为表单提交
        public <T> void post(ResultCallback<T> callback) {
            FormEncodingBuilder form = new FormEncodingBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            enqueue(new Request.Builder().url(url).post(form.build()), callback);
        }

        private <T> void enqueue(Request.Builder builder, final ResultCallback<T> callback) {
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    builder.addHeader(header.getKey(), header.getValue());
                }
            }
            final Request request = builder.tag(tag).build();
            final Type type = ((ParameterizedType) callback.getClass().getGenericSuperclass())
                    .getActualTypeArguments()[0];
            final Handler handler = new Handler(Looper.getMainLooper());

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request req, IOException e) {
                    sendError(handler, callback, request, e);
                }

                @Override
                @SuppressWarnings("unchecked")
                public void onResponse(Response response) {
                    try {
                        String body = response.body().string();
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        final T result = type == String.class ? (T) body : (T) new Gson().fromJson(body, type);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(result);
                            }
                        });
                    } catch (Exception e) {
                        sendError(handler, callback, request, e);
                    }
                }
            });
        }

        private void sendError(Handler handler, final ResultCallback<?> callback, final Request request,
                               final Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(request, e);
                }
            });
        }
    }
}
