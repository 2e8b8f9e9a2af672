package com.elritor.nightlight.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

/**
 * Lazily created single holder of two Gson instances. Creation is unsynchronized, so concurrent
 * first calls may each build an instance, and the last one written wins.
 */
public class UGson {

    private Gson gson = null;
    private Gson gsonWithExclude = null;

    private static UGson mInstance = null;

    private UGson() {
        super();
        gson = new Gson();
        // A GsonBuilder with no options set, so it behaves like the plain instance above; the
        // "exclude" naming is not borne out by its configuration.
        gsonWithExclude = new GsonBuilder().create();
    }

    /**
     * From Json to Object using the plain Gson instance
     * @param json
     * @param objectType
     * @param <T>
     * @return Object of the objectType
     */
    public final static <T> T fromJsonWithoutExclude(String json, Type objectType) {
        if (mInstance == null) {
            mInstance = new UGson();
        }
        // With Gson, a null or empty json string yields null rather than throwing.
        return mInstance.gson.fromJson(json, objectType);
    }
    /**
     * From Json to Object using the builder-made Gson instance
     * @param json
     * @param objectType
     * @param <T>
     * @return Object of the objectType
     */
    public final static <T> T fromJson(String json, Type objectType) {
        if (mInstance == null) {
            mInstance = new UGson();
        }
        return mInstance.gsonWithExclude.fromJson(json, objectType);
    }


    /**
     *
     * @param in
     * @param t automatically converts the var to the class passed.
     * So if you need to convert something to MyClass, simply call this method with MyClass.class as the "t" parameter
     * @param <T>
     * @return
     * @throws Exception
     */
    public static <T> T jsonToObject(InputStream in, Class<T> t) throws Exception {
        if (mInstance == null) {
            mInstance = new UGson();
        }
        // Uses the platform default charset. Neither the reader nor the stream is closed here; the
        // caller keeps ownership of it.
        InputStreamReader reader = new InputStreamReader(in);
        T result = mInstance.gsonWithExclude.fromJson(reader, t);
        return result;
    }

    /**
     *
     * @param in
     * @param t automatically converts the var to the class passed.
     * So if you need to convert something to MyClass, simply call this method with MyClass.class as the "t" parameter
     * @param <T>
     * @return
     * @throws Exception
     */
    public static <T> T jsonToObject(File in, Class<T> t) throws Exception {
        if (mInstance == null) {
            mInstance = new UGson();
        }
        // The file is closed once parsed, or when parsing fails.
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(in))) {
            T result = mInstance.gsonWithExclude.fromJson(reader, t);
            return result;
        }
    }

    /**
     *
     * @param in
     * @param t automatically converts the var to the class passed.
     * So if you need to convert something to MyClass, simply call this method with MyClass.class as the "t" parameter
     * @param <T>
     * @return
     * @throws Exception
     */
    public static <T> T jsonToObject(byte[] in, Class<T> t, String charsetName) throws Exception {
        if (mInstance == null) {
            mInstance = new UGson();
        }
        // An unsupported charsetName throws UnsupportedEncodingException before any parsing
        // happens.
        InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(in), charsetName);
        T result = mInstance.gsonWithExclude.fromJson(reader, t);
        return result;
    }


    /**
     *
     * @param in
     * @param t the type to serialize the passed object as
     * @param <T>
     * @return
     * @throws Exception
     */
    public static <T> String objectToJson(Object in, Class<T> t) throws Exception {
        if (mInstance == null) {
            mInstance = new UGson();
        }
        // Serializes using t's declared type rather than the runtime class of in.
        return mInstance.gsonWithExclude.toJson(in, t);
    }
    /**
     *
     * @param in
     * @return
     * @throws Exception
     */
    public static <T> String objectToJson(Object in) throws Exception {
        if (mInstance == null) {
            mInstance = new UGson();
        }
        return mInstance.gsonWithExclude.toJson(in);
    }


}
