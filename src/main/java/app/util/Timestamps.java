/*
 * Returns the current time as hyphen-joined fields from year down to second, in the device's
 * default time zone and locale.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Timestamps {

    public static String currentTimestamp() {

        Date date = new Date();

        try {
            date = new Date(date.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            return "Unknown";
        }

        // The pattern pads each field to a fixed width and separates the fields with hyphens.
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
        simpleFormat.setTimeZone(TimeZone.getDefault());

        return simpleFormat.format(date);
        
    }
    
}
