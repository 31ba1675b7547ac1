/*
 * Turns a Volley network reply into a typed result and hands it to the caller's listener when
 * Volley delivers it. The static factories fix the HTTP method: post and put carry form params,
 * while get passes null. parseNetworkResponse decodes the bytes with the reply's charset and
 * parses them with one shared Gson. Any failure is wrapped as a ParseError, so the ErrorListener
 * gets it instead of the request thread throwing.
 */
package com.nortevan.android.commons.net.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nortevan.android.commons.model.Category;

import java.util.Map;

/**
 * Volley request whose JSON reply is parsed by Gson into clazz; String.class takes the raw body.
 * Params go as a form body; a reply without a charset is read as UTF-8, the JSON default. HTTP
 * errors reach the ErrorListener with their networkResponse.
 */
public class GsonRequest<T> extends Request<T> {
    /**
     * Same set-up as RestTemplateSingleton: category values are parsed from their slugs.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Category.class, new CategoryDeserializer()).create();
    private final Class<T> mClazz;
    private final Map<String, String> mParams;
    private final Response.Listener<T> mListener;

    private GsonRequest(int method, String url, Class<T> clazz, Map<String, String> params,
                        Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mClazz = clazz;
        mParams = params;
        mListener = listener;
    }

    public static <T> GsonRequest<T> get(String url, Class<T> clazz, Response.Listener<T> listener,
                                         Response.ErrorListener errorListener) {
        return new GsonRequest<T>(Method.GET, url, clazz, null, listener, errorListener);
    }

    public static <T> GsonRequest<T> post(String url, Class<T> clazz, Map<String, String> params,
                                          Response.Listener<T> listener, Response.ErrorListener errorListener) {
        return new GsonRequest<T>(Method.POST, url, clazz, params, listener, errorListener);
    }

    public static <T> GsonRequest<T> put(String url, Class<T> clazz, Map<String, String> params,
                                         Response.Listener<T> listener, Response.ErrorListener errorListener) {
        return new GsonRequest<T>(Method.PUT, url, clazz, params, listener, errorListener);
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley encodes this map as the body only for POST and PUT; for get it is null, so no
        // body is sent.
        return mParams;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // String.class bypasses Gson, so a non-JSON body still reaches the listener unchanged;
            // the cast is needed because T is known only through mClazz at runtime.
            T result = mClazz == String.class ? mClazz.cast(body) : GSON.fromJson(body, mClazz);
            // parseCacheHeaders lets Volley's cache follow the reply's caching headers.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Catching Exception also covers Gson syntax errors and an unknown charset name in the
            // reply headers.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
