/*
 * Stand-in for Fast Android Networking's ANRequest and its builders (com.androidnetworking.common),
 * which no registry serves: only the members this app calls. A request is a form POST, or a
 * multipart POST with files, sent through OkHttp; upload progress and the answer, parsed as a
 * JSONObject, are handed to the listeners on the main thread. A transport failure, an HTTP error
 * or an answer that is not JSON goes to onError. No answer is cached, so the cache settings have
 * nothing to change.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

public class ANRequest {

    private static OkHttpClient client;

    private final String url;
    private final Map<String, String> parameters;
    private final Map<String, File> files;
    private UploadProgressListener uploadProgressListener;

    private ANRequest(String url, Map<String, String> parameters, Map<String, File> files) {
        this.url = url;
        this.parameters = parameters;
        this.files = files;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener uploadProgressListener) {
        this.uploadProgressListener = uploadProgressListener;
        return this;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        Request request = new Request.Builder().url(url).post(buildBody()).build();
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(listener, new ANError(0, null, "connectionError", e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                if (!response.isSuccessful()) {
                    deliverError(listener, new ANError(response.code(), body, "responseFromServerError", null));
                    return;
                }
                final JSONObject json;
                try {
                    json = new JSONObject(body);
                } catch (JSONException e) {
                    deliverError(listener, new ANError(0, body, "parseError", e));
                    return;
                }
                onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(json);
                    }
                });
            }
        });
    }

    private RequestBody buildBody() {
        if (files == null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                form.add(parameter.getKey(), parameter.getValue());
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            multipart.addFormDataPart(parameter.getKey(), parameter.getValue());
        }
        for (Map.Entry<String, File> file : files.entrySet()) {
            multipart.addFormDataPart(file.getKey(), file.getValue().getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file.getValue()));
        }
        final RequestBody body = multipart.build();
        if (uploadProgressListener == null) {
            return body;
        }
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long totalBytes = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long bytesUploaded = 0;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        bytesUploaded += byteCount;
                        final long uploaded = bytesUploaded;
                        onMainThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadProgressListener.onProgress(uploaded, totalBytes);
                            }
                        });
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }

    private static void deliverError(final JSONObjectRequestListener listener, final ANError error) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    private static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * Collects the body parameters of a form POST; a null value is left out.
     */
    public static class PostRequestBuilder {
        private final String url;
        private final Map<String, String> bodyParameters = new LinkedHashMap<>();

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            if (value != null) {
                bodyParameters.put(key, value);
            }
            return this;
        }

        /**
         * The tag is dropped in this stub, so a request cannot be cancelled by tag as Fast Android
         * Networking allows through AndroidNetworking.cancel.
         */
        public PostRequestBuilder setTag(Object tag) {
            return this;
        }

        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public PostRequestBuilder doNotCacheResponse() {
            return this;
        }

        public PostRequestBuilder getResponseOnlyFromNetwork() {
            return this;
        }

        public PostRequestBuilder setMaxStaleCacheControl(int maxStale, TimeUnit timeUnit) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, bodyParameters, null);
        }
    }

    /**
     * Collects the parts of a multipart upload; a null value is left out.
     */
    public static class MultiPartBuilder {
        private final String url;
        private final Map<String, String> multipartParameters = new LinkedHashMap<>();
        private final Map<String, File> multipartFiles = new LinkedHashMap<>();

        public MultiPartBuilder(String url) {
            this.url = url;
        }

        public MultiPartBuilder addMultipartParameter(String key, String value) {
            if (value != null) {
                multipartParameters.put(key, value);
            }
            return this;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            multipartFiles.put(key, file);
            return this;
        }

        public MultiPartBuilder setPriority(Priority priority) {
            return this;
        }

        public MultiPartBuilder doNotCacheResponse() {
            return this;
        }

        public MultiPartBuilder getResponseOnlyFromNetwork() {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, multipartParameters, multipartFiles);
        }
    }
}
