package com.zenlatix.amrbase.data.simplexml;

import org.simpleframework.xml.transform.Transform;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes and reads every Date of the entities' XML in one fixed format, with milliseconds and the
 * zone offset, so that a date reads back as the same instant.
 */
public class DateTransform implements Transform<Date> {
    public static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    public DateTransform(Class<?> type) {
    }

    @Override
    public Date read(String value) throws Exception {
        return new SimpleDateFormat(FORMAT, Locale.US).parse(value);
    }

    @Override
    public String write(Date value) {
        return new SimpleDateFormat(FORMAT, Locale.US).format(value);
    }
}
