/*
 * Stand-in for the volleyball library, which no registry serves: written from its callers in this
 * app, not from the library.
 */
package de.galvitix.volleyball.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonParseException;

import de.galvitix.volleyball.parse.ClassParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Builds Volley GET requests whose body a parser turns into the listener's type.
 */
public class Requester {

    private final RequestQueue queue;
    private final Map<String, String> headers;

    /**
     * A null queue means a new Volley queue of the context; null headers send Volley's defaults.
     */
    public Requester(Context context, RequestQueue queue, Map<String, String> headers) {
        this.queue = queue != null ? queue : Volley.newRequestQueue(context.getApplicationContext());
        this.headers = headers;
    }

    public <T> Builder<T> build(String url, ClassParser<T> parser) {
        return new Builder<>(url, parser);
    }

    public class Builder<T> {
        private final String url;
        private final ClassParser<T> parser;
        private Response.Listener<T> listener;
        private Response.ErrorListener errorListener;
        private RequestStrategy strategy;

        private Builder(String url, ClassParser<T> parser) {
            this.url = url;
            this.parser = parser;
        }

        public Builder<T> setListener(Response.Listener<T> listener) {
            this.listener = listener;
            return this;
        }

        public Builder<T> setErrorListener(Response.ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public Builder<T> setRequestStrategy(RequestStrategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public void send() {
            Request<T> request = new Request<T>(Request.Method.GET, url, errorListener) {
                @Override
                protected Response<T> parseNetworkResponse(NetworkResponse response) {
                    try {
                        String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                        return Response.success(parser.parse(json), HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException | JsonParseException e) {
                        return Response.error(new ParseError(e));
                    }
                }

                @Override
                protected void deliverResponse(T response) {
                    if (listener != null) {
                        listener.onResponse(response);
                    }
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return headers != null ? headers : super.getHeaders();
                }
            };
            request.setShouldCache(strategy != RequestStrategy.ONLINE);
            queue.add(request);
        }
    }
}
