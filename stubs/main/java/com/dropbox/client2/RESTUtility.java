// Part of the stand-in for Dropbox's Core API v1 SDK (not served; its server is gone): the API's date form.
package com.dropbox.client2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Only the SDK class's date handling; it also issues the API's HTTP requests.
 */
public class RESTUtility {
    /** Dates as the API writes them, such as "Sat, 21 Aug 2010 22:31:20 +0000". */
    static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** Null when the text is not in the API's form. */
    public static Date parseDate(String date) {
        try {
            return dateFormat().parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
