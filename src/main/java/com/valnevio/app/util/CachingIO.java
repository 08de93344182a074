/*
 * Stores JSON strings as files in the app's cache directory and reads them back as objects, either
 * through Gson or through a supplied parser; readRaw does the same for a raw resource. All cache
 * reads go through readCacheFile, which returns null only when the file is missing.
 */
package com.valnevio.app.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valnevio.app.webservice.GsonRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class CachingIO {
	
	public static boolean cacheExists(Context context, String cacheName) {
		File file = new File(context.getCacheDir(), cacheName);
		
		return file.exists();
	}
	
	/**
	 * Overwrites any existing file of that name; an IOException is caught and not passed on to the
	 * caller.
	 */
	public static void writeCache(Context context, String jsonString, String cacheName) {
		File file = new File(context.getCacheDir(), cacheName);
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(jsonString);
		} catch (IOException e) {
		}
	}
	
	/**
	 * A missing file gives null without calling the parser.
	 */
	public static <T> T readCache(Context context, String cacheName, GsonRequest.CustomParser<T> parser) {
		String json = readCacheFile(context, cacheName);
		
		if (json == null) {
			return null;
		}
		
		return parser.parse(json, null);
	}
	
	/**
	 * Uses a default Gson, so no custom date format or type adapters apply.
	 */
	public static <T> T readCache(Context context, String cacheName, Class<T> clazz) {
        return readCache(context, cacheName, clazz, new GsonBuilder().create());
    }
	
	public static <T> T readCache(Context context, String cacheName, Class<T> clazz, Gson gson) {
		String json = readCacheFile(context, cacheName);
		if (json == null) {
			return null;
		}
		
		return gson.fromJson(json, clazz);
	}

    /**
     * Copies the file in 1024-char chunks into a string. If reading fails partway, the error is
     * printed and the text read so far, possibly empty, is returned rather than null.
     */
    private static String readCacheFile(Context context, String cacheName) {
        File file = new File(context.getCacheDir(), cacheName);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        
        if (!file.exists()) {
            return null;
        }

        try (Reader reader = new BufferedReader(new FileReader(file))) {
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            writer.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return writer.toString();
    }
	
	/**
	 * Reads the whole resource into a string and parses it with a default Gson; after a read error
	 * it parses whatever was read before it.
	 */
	public static <T> T readRaw(Context context, int rawResource, Class<T> clazz) {
		InputStream is = context.getResources().openRawResource(rawResource);
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		Writer writer = new StringWriter();
	    char[] buffer = new char[1024];
		try (Reader reader = new BufferedReader(br)) {
			int n;
	        while ((n = reader.read(buffer)) != -1) {
	            writer.write(buffer, 0, n);
	        }
	        writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return new GsonBuilder().create().fromJson(writer.toString(), clazz);
	}
}
