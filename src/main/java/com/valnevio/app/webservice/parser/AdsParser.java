/*
 * Turns an ads response body into a list of Ad objects with Gson; the response headers are not
 * used.
 */
package com.valnevio.app.webservice.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valnevio.app.webservice.GsonRequest;
import com.valnevio.app.webservice.json.Ad;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class AdsParser implements GsonRequest.CustomParser<List<Ad>> {
    @Override
    public List<Ad> parse(String json, Map<String, String> headers) {
        GsonBuilder builder = new GsonBuilder();

        // The date pattern only affects Date fields, and Ad declares none.
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Gson builtGson = builder.create();

        // A parameterized type token is needed because erasure leaves List.class without its
        // element type.
        Type listType = TypeToken.getParameterized(List.class, Ad.class).getType();
        return builtGson.fromJson(json, listType);
    }
}
