package com.welvodex.incrowd.android.framework.utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.util.StdDateFormat;

/**
 * Holds one ObjectMapper, built once when the class loads and returned to every caller. Because
 * the instance is shared, a setting changed through getSharedObjectMapper affects every user of
 * it.
 */
public class JsonParseUtils {

    private static final ObjectMapper sObjectMapper = createObjectMapper();

    /**
     * Unknown properties are ignored, dates are ISO-8601 strings and null fields are not written.
     */
    private static ObjectMapper createObjectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        // StdDateFormat writes dates as ISO-8601 text with milliseconds and reads the common
        // ISO-8601 forms.
        mapper.setDateFormat(new StdDateFormat());
        // NON_NULL affects only the JSON that is written; null values in incoming JSON are still
        // read.
        mapper.setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL);
        return mapper;
    }

    public static ObjectMapper getSharedObjectMapper() {
        return sObjectMapper;
    }
}
