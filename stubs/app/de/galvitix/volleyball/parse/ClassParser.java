/*
 * Stand-in for the volleyball library, which no registry serves: written from its callers in this
 * app, not from the library.
 */
package de.galvitix.volleyball.parse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Parses a JSON body into one class, with the date format of the app's GsonRequest.
 */
public class ClassParser<T> {

    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();

    private final Class<T> clazz;

    public ClassParser(Class<T> clazz) {
        this.clazz = clazz;
    }

    public T parse(String json) {
        return GSON.fromJson(json, clazz);
    }
}
