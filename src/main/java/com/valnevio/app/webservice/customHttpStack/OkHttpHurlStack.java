/*
 * Runs each Volley request as a blocking OkHttp call on the thread Volley calls it from, then
 * turns the answer back into Volley's HttpResponse. The request's own headers are merged with the
 * per-call extra headers. The body is wrapped with the request's content type, and the method
 * decides how that body is attached. The response body stream is handed to Volley unread.
 */
package com.valnevio.app.webservice.customHttpStack;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley http stack over OkHttp. Volley's own stack sends no body with DELETE; this one sends the
 * request's body with POST and DELETE alike.
 */
public class OkHttpHurlStack extends BaseHttpStack {

    /**
     * One client per stack, shared by every call; OkHttp pools connections inside it.
     */
    private final OkHttpClient client = new OkHttpClient();

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        // Extra headers are copied in after the request's own, so on a clashing name the extra
        // value wins. header() then replaces rather than adds.
        headers.putAll(additionalHeaders);
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }

        byte[] body = request.getBody();
        RequestBody requestBody = body == null ? null
                : RequestBody.create(body, MediaType.parse(request.getBodyContentType()));
        switch (request.getMethod()) {
            case Request.Method.POST:
                // OkHttp refuses a POST without a body, so a null body becomes an empty one with
                // no content type.
                builder.post(requestBody == null ? RequestBody.create(new byte[0]) : requestBody);
                break;
            case Request.Method.DELETE:
                // With a null body, DELETE goes out bare; otherwise it carries the request's
                // bytes.
                builder.delete(requestBody);
                break;
            default:
                // Any method other than POST and DELETE is sent as a GET without a body.
                builder.get();
        }

        Response response = client.newCall(builder.build()).execute();
        List<Header> responseHeaders = new ArrayList<>();
        // A header the server sent several times yields one Header per value, in the order
        // received.
        for (String name : response.headers().names()) {
            for (String value : response.headers(name)) {
                responseHeaders.add(new Header(name, value));
            }
        }
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            return new HttpResponse(response.code(), responseHeaders);
        }
        // The length is OkHttp's content length cast to int, and OkHttp reports -1 when the server
        // sent no length.
        return new HttpResponse(response.code(), responseHeaders, (int) responseBody.contentLength(), responseBody.byteStream());
    }
}
