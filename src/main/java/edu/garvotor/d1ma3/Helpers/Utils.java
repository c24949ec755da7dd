/*
 * Converts server and ISO timestamps into display text and into comparisons against the device
 * clock. It also decides whether a merchant or vendor is open now, strips HTML and character
 * entities, measures distances, signs messages with HMAC-SHA1 and builds empty active-course
 * records. Every method is static, and those that need the current time read the device clock on
 * each call, using the default zone unless they name one, so nothing carries over between calls.
 * The server-timestamp methods all strip the same /Date(...)/ wrapper with an identical chain of
 * replace calls and parse the remaining digits as epoch milliseconds. merchantShortStatus is built
 * on merchantStatus, and vendorStatus on getMillisFromServerTimestamp.
 */
package edu.garvotor.d1ma3.Helpers;

import android.os.Build;
import android.text.Html;
import android.util.Base64;
import android.util.Log;

import edu.garvotor.d1ma3.Models._ActiveCourse;
import edu.garvotor.d1ma3.Models._ActiveCourses;
import edu.garvotor.d1ma3.Models._Merchant;
import edu.garvotor.d1ma3.Models._Vendor;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * All members are static and the only field is a constant format pattern, so calls share no
 * mutable state and may be made in any order.
 */
public class Utils {

    /**
     * Fourteen zero-padded digits with the year first, so two such strings sort in the same order
     * as the times they stand for; getUTCdatetimeAsString formats with it.
     */
    final static String DATEFORMAT = "yyyyMMddHHmmss";

    /**
     * Returns a new array one slot longer with element in the last slot, so [a, b] plus c gives
     * [a, b, c]. The array passed in is left as it was, so callers must keep the returned
     * reference. A null arr fails at arr.length.
     */
    public static <T> T[] append(T[] arr, T element) {
        final int N = arr.length;
        // Arrays.copyOf keeps the runtime component type of arr, so the result is a real T[]. The
        // new last slot starts as null until the next statement fills it.
        arr = Arrays.copyOf(arr, N + 1);
        arr[N] = element;
        return arr;
    }

    /**
     * Both points are in decimal degrees, and the result is the straight-line distance in miles on
     * a flat plane. Only lat2 sets the longitude scale, so swapping the two points can change the
     * answer slightly when their latitudes differ.
     */
    public static double computeDistance(double lat1, double lon1, double lat2, double lon2) {

        //  flat-earth approximation, result in miles rounded to one decimal

        double milesPerLatitude = 69.1;
        // Lines of latitude are evenly spaced, so each degree of difference counts as 69.1 miles;
        // a 0.5 degree gap gives 34.55 miles.
        double latitude_diff = Math.abs(lat2-lat1);
        double distance = latitude_diff * milesPerLatitude;

        // Dividing by 57.3, about the degrees in a radian, hands Math.cos a value in radians. A
        // degree of longitude shrinks toward the poles: at 60 degrees the cosine is about 0.5, so
        // a degree counts about 34.55 miles.
        double milesPerLongitude = 69.1 * Math.cos(lat2/57.3);
        double longitude_diff = Math.abs(lon2-lon1);
        double longitude_distance = longitude_diff * milesPerLongitude;

        // Pythagoras on the two legs: 3 miles north-south and 4 miles east-west give 5 miles.
        distance = Math.sqrt(distance*distance + longitude_distance*longitude_distance);

        // US symbols fix the decimal separator to a point, so Double.valueOf can read the text
        // back on devices whose locale writes a comma. "#.#" also drops a trailing zero: 5.04
        // becomes "5" and then 5.0.
        double rounded = Double.valueOf(new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US)).format(distance)).doubleValue();

        return rounded;
    }

    /**
     * Turns a 24-hour HHMM string such as "1330" into a short 12-hour label such as "1:30p". An
     * empty string returns empty, and text that is not an integer makes Integer.parseInt throw
     * NumberFormatException. A regex inserts the colon after the first one or two digits, so each
     * branch must know how many hour digits its number has.
     */
    public static String convertCourseTS(String tt) {
        String time = "";
        // Leading zeros vanish on parsing, so "0930" becomes 930 and takes the same branch as
        // "930".
        if (tt.length() > 0) {int tsval = Integer.parseInt(tt);
            Integer x = tsval;
            if (x >= 1300) {
                // Afternoon hours lose 1200 to reach a 12-hour value with one hour digit: 1545
                // becomes 345, then "345p", then "3:45p".
                Integer twelveHourTime = x-1200;
                time = twelveHourTime.toString()+"p";
                time = time.replaceAll("^(\\d)(.+)", "$1\\:$2");
            } else if (x >= 1200 && x<1300) {
                // The noon hour is already correct on a 12-hour clock and has two hour digits, so
                // 1215 becomes "1215p" and then "12:15p".
                time = x.toString()+"p";
                time = time.replaceAll("^(\\d\\d)(.+)", "$1\\:$2");
            } else if (x < 1000) {
                // Morning hours before ten have one hour digit, so 930 becomes "930a" and then
                // "9:30a".
                time = x.toString()+"a";
                time = time.replaceAll("^(\\d)(.+)", "$1\\:$2");
            } else {
                // The remaining values, 1000 to 1199, have two hour digits, so 1045 becomes
                // "10:45a".
                time = x.toString()+"a";
                time = time.replaceAll("^(\\d\\d)(.+)", "$1\\:$2");
            }
        }
        return time;
    }

    /**
     * The delimiter \A matches only the start of input, so the Scanner's single token is the whole
     * stream, decoded with the platform default charset. An empty stream has no token and gives
     * "". Neither the Scanner nor the stream is closed here.
     */
    public static String convertStreamToString(java.io.InputStream is) {
        java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Copies every byte from ins to outs in chunks of up to 1024 bytes, stopping when read returns
     * -1 at end of stream. Neither stream is flushed or closed here, so the caller keeps both. Any
     * exception ends the copy quietly, leaving whatever was already written in outs.
     */
    public static void copyStream(InputStream ins, OutputStream outs) {
        try {
            int bytesRead = 0;
            byte[] buffer = new byte[1024];
            // read may return fewer bytes than the buffer holds, so each pass writes only
            // bytesRead bytes; writing the whole buffer would repeat stale bytes from the previous
            // chunk.
            while ((bytesRead = ins.read(buffer, 0, 1024)) != -1) {
                outs.write(buffer, 0, bytesRead);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * The list must exist before createActiveCourse is called, because that method adds to it
     * directly; it starts empty.
     */
    public static _ActiveCourses createActiveCourses() {
        _ActiveCourses ac = new _ActiveCourses();
        ac.ActiveCourses = new ArrayList<_ActiveCourse>();
        return ac;
    }

    /**
     * Appends one new entry for crnterm, with its three viewed lists empty, to the list inside ac
     * and returns that same ac. Nothing checks for an existing entry with the same crnterm, so
     * calling twice adds two entries.
     */
    public static _ActiveCourses createActiveCourse(_ActiveCourses ac, String crnterm) {
        _ActiveCourse apc = new _ActiveCourse();
        apc.CrnTerm = crnterm;
        apc.ViewedAnnouncements = new ArrayList<Double>();
        apc.ViewedEvents = new ArrayList<Double>();
        apc.ViewedGrades = new ArrayList<Double>();
        ac.ActiveCourses.add(apc);
        return ac;
    }

    public static String formatDate(String dateString) {
        //GMT:  /Date(1318258800000+0000)/
        //EDT:  /Date(1319425200000-0400)/
        //EST:  /Date(1319425200000-0500)/
        String formattedDate = "";
        //  handle weekdays and months
        DateFormatSymbols symbols = new DateFormatSymbols();
        // getWeekdays is indexed by Calendar.DAY_OF_WEEK, 1 for Sunday to 7 for Saturday, with
        // index 0 empty. That is why the weekday lookup below uses the field with no offset, while
        // getMonths is indexed by the zero-based Calendar.MONTH. Names come from the device's
        // default locale.
        String[] dayNames = symbols.getWeekdays();
        String[] monthNames = symbols.getMonths();
        if (dateString != null) {
            //  get date from timestamp
            dateString = dateString.replace("/Date(","");
            // The chain cuts "/Date(1319425200000-0400)/" down to "1319425200000". The offset is
            // dropped, not applied: setTimeInMillis treats the digits as epoch milliseconds and
            // Calendar then shows them in the device zone. Each offset is removed together with
            // its closing parenthesis before the bare ")/" is removed, and only -0400, -0500 and
            // +0000 are stripped.
            dateString = dateString.replace("-0400)/","");
            dateString = dateString.replace("/Date(","");
            dateString = dateString.replace("-0500)/","");
            dateString = dateString.replace("Date(","");
            dateString = dateString.replace("-0400)","");
            dateString = dateString.replace("Date(","");
            dateString = dateString.replace("-0500)","");
            dateString = dateString.replace(")/","");
            dateString = dateString.replace("+0000)","").replace("+0000","");
            // Any non-digit text left over, such as a -0600 offset, makes the Long constructor
            // throw NumberFormatException, which this method does not catch.
            Long millis = new Long(dateString);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(millis);
            String month = monthNames[cal.get(Calendar.MONTH)];
            // Calendar.getInstance supplies the fields, so weekday, month, day and year are those
            // of the device zone; the same instant can fall on different days in different zones.
            String day = dayNames[cal.get(Calendar.DAY_OF_WEEK)];
            Integer year = cal.get(Calendar.YEAR);
            formattedDate = day+", "+month+" "+cal.get(Calendar.DAY_OF_MONTH)+", "+year;
        }
        return formattedDate;
    }

    /**
     * Gives the same "Weekday, Month D, YYYY" text as the String overload, starting from epoch
     * milliseconds. The Long is unboxed, so null throws.
     */
    public static String formatDate(Long millis) {
        String formattedDate = "";
        //  handle weekdays and months
        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] dayNames = symbols.getWeekdays();
        String[] monthNames = symbols.getMonths();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(millis);
            String month = monthNames[cal.get(Calendar.MONTH)];
            String day = dayNames[cal.get(Calendar.DAY_OF_WEEK)];
            Integer year = cal.get(Calendar.YEAR);
            formattedDate = day+", "+month+" "+cal.get(Calendar.DAY_OF_MONTH)+", "+year;
        return formattedDate;
    }

    /**
     * Reads the string as a wall-clock time in the device zone, because the pattern has no zone
     * field, and formats it as "Weekday, Month D, YYYY". DateFormat.parse(String) need not consume
     * the whole text, so fractional seconds or a zone suffix after the seconds are ignored rather
     * than shifting the result.
     */
    public static String formatIsoDate(String isoDate) {
        //  2016-12-31T20:00:00
        String formattedDate = "";
        //  handle weekdays and months
        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] dayNames = symbols.getWeekdays();
        String[] monthNames = symbols.getMonths();
        Calendar cal = Calendar.getInstance();
        Date dt = null;
        try {
            // A new SimpleDateFormat is built on each call, and a ParseException is printed here
            // rather than thrown to the caller.
            dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(isoDate);
        } catch (ParseException e) {
                e.printStackTrace();
        }
        cal.setTime(dt);
        String month = monthNames[cal.get(Calendar.MONTH)];
        String day = dayNames[cal.get(Calendar.DAY_OF_WEEK)];
        Integer year = cal.get(Calendar.YEAR);
        formattedDate = day+", "+month+" "+cal.get(Calendar.DAY_OF_MONTH)+", "+year;
        return formattedDate;
    }

    /**
     * open and close are hours counted from noon and may be fractional: open -4.5 is 7:30 in the
     * morning and close 5 is 5 in the evening, giving "7:30a - 5:00p". The pair -12 and 12 marks a
     * full day. merchantStatus converts the same schedule values to clock times.
     */
    public static String formatMerchantTime(Double open, Double close) {
        String ret;
        // Comparing a Double with an int literal unboxes it, so this is a numeric test that only
        // the exact pair -12.0 and 12.0 passes.
        if (open == -12 && close == 12) {
            ret = "open 24 hours";
        } else {
            // Adding 720 minutes turns the noon-relative opening into minutes since midnight: -4.5
            // gives -270 + 720 = 450, which is 7 hours 30 minutes. The close is left
            // noon-relative, so closeHH counts hours after noon: 5 gives 300 minutes and closeHH
            // 5.
            int open24mm = (int)Math.round(open * 60) + (12 * 60);
            int close24mm = (int)Math.round(close * 60);
            int openHH = open24mm / 60;
            int openMM = open24mm % 60;
            int closeHH = close24mm / 60;
            int closeMM = close24mm % 60;
            String amPmOpen = "a";
            String amPmClose = "p";
            // An opening at noon or later gets "p", and hours above 12 drop by 12. So open 1 gives
            // 780 minutes, hour 13, shown as "1:00p", while open 0 stays "12:00p".
            if (openHH >= 12) {
                amPmOpen = "p";
            }
            if (openHH > 12) {
                openHH = openHH - 12;
            }
            // A negative close is before noon: close -1 gives closeHH -1, which becomes 11 with
            // "a", so "11:00a".
            if (closeHH < 0) {
                closeHH = closeHH + 12;
                amPmClose = "a";
            }
            if (openMM < 10) {
                ret = openHH + ":0" + openMM + amPmOpen + " - ";
            } else {
                ret = openHH + ":" + openMM + amPmOpen + " - ";
            }
            //  closing hour is shown on a 12-hour clock, the suffix uses the unadjusted hour
            if (closeMM >= 10) {
                // A close past midnight has closeHH of 12 or more: close 13 gives 780 minutes,
                // hour 13, shown as "1", and close 12.5 gives "12:30".
                ret += (closeHH > 12 ? closeHH - 12 : closeHH) + ":" + closeMM;
            } else {
                ret += (closeHH > 12 ? closeHH - 12 : closeHH) + ":0" + closeMM;
            }
            // Hours below 12 keep the suffix chosen above, "p" for an afternoon close or "a" for a
            // morning one. 12 or more means after midnight and takes "a", so close 13 ends as
            // "1:00a".
            ret += closeHH < 12 ? amPmClose : "a";
        }
        return ret;
    }

    /**
     * Returns "Month D" with the full month name in the device locale and zone. Null returns "",
     * and only offsets -0400, -0500 and +0000 can be parsed.
     */
    public static String formatShortDate(String dateString) {
        //GMT:  /Date(1318258800000+0000)/
        //EDT:  /Date(1319425200000-0400)/
        //EST:  /Date(1319425200000-0500)/
        String formattedDate = "";
        //  handle months
        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] monthNames = symbols.getMonths();
        if (dateString != null) {
            dateString = dateString.replace("/Date(","");
            dateString = dateString.replace("-0400)/","");
            dateString = dateString.replace("/Date(","");
            dateString = dateString.replace("-0500)/","");
            dateString = dateString.replace("Date(","");
            dateString = dateString.replace("-0400)","");
            dateString = dateString.replace("Date(","");
            dateString = dateString.replace("-0500)","");
            dateString = dateString.replace(")/","");
            dateString = dateString.replace("+0000)","").replace("+0000","");
            Long millis = new Long(dateString);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(millis);
            String month = monthNames[cal.get(Calendar.MONTH)];
            formattedDate = month+" "+cal.get(Calendar.DAY_OF_MONTH);
        }
        return formattedDate;
    }

    /**
     * Same "Month D" text from epoch milliseconds; the Long is unboxed, so null throws.
     */
    public static String formatShortDate(Long millis) {
        String formattedDate = "";
        //  handle months
        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] monthNames = symbols.getMonths();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(millis);
            String month = monthNames[cal.get(Calendar.MONTH)];
            formattedDate = month+" "+cal.get(Calendar.DAY_OF_MONTH);
        return formattedDate;
    }

    /**
     * Like formatShortDate, but it uses the locale's abbreviated month names from getShortMonths,
     * so in an English locale the month shows as three letters rather than in full.
     */
    public static String formatShorterDate(String dateString) {
        //GMT:  /Date(1318258800000+0000)/
        //EDT:  /Date(1319425200000-0400)/
        //EST:  /Date(1319425200000-0500)/
        String formattedDate = "";
        //  handle months
        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] monthNames = symbols.getShortMonths();
        if (dateString != null) {
            dateString = dateString.replace("/Date(","");
            dateString = dateString.replace("-0400)/","");
            dateString = dateString.replace("/Date(","");
            dateString = dateString.replace("-0500)/","");
            dateString = dateString.replace("Date(","");
            dateString = dateString.replace("-0400)","");
            dateString = dateString.replace("Date(","");
            dateString = dateString.replace("-0500)","");
            dateString = dateString.replace(")/","");
            dateString = dateString.replace("+0000)","").replace("+0000","");
            Long millis = new Long(dateString);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(millis);
            String month = monthNames[cal.get(Calendar.MONTH)];
            formattedDate = month+" "+cal.get(Calendar.DAY_OF_MONTH);
        }
        return formattedDate;
    }

    /**
     * Millisecond form of formatShorterDate; null throws on unboxing.
     */
    public static String formatShorterDate(Long millis) {
        String formattedDate = "";
        //  handle months
        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] monthNames = symbols.getShortMonths();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(millis);
            String month = monthNames[cal.get(Calendar.MONTH)];
            formattedDate = month+" "+cal.get(Calendar.DAY_OF_MONTH);
        return formattedDate;
    }

    /**
     * Numeric month/day/year in the device zone with no zero padding, so month index 2 and day 9
     * give "3/9/" followed by the year. Null throws on unboxing.
     */
    public static String formatShortFullDate(Long millis) {
        String formattedDate = "";

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        //  Calendar.MONTH is zero-based
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);
        formattedDate = month + "/" + cal.get(Calendar.DAY_OF_MONTH) + "/" + year;

        return formattedDate;
    }

    /**
     * Parses a month/day/two-digit-year string and returns "Month D, YYYY" with the full month
     * name. Any failure, including null or text that does not parse, is swallowed and gives "".
     * SimpleDateFormat places a two-digit year within 80 years before to 20 years after the moment
     * the formatter is created.
     */
    public static String formatStrLongDate(String dateString) {
        String formattedDate = "";
        //  format m/d/yy to September 5, 2018
        //  handle months
        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] monthNames = symbols.getMonths();
        try {
            // When parsing, SimpleDateFormat ignores the count of pattern letters for numeric
            // fields separated by "/", so one-digit parts such as "9/5/18" parse as well as
            // "09/05/18".
            SimpleDateFormat format1 = new SimpleDateFormat("MM/dd/yy");
            Date d = format1.parse(dateString);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            String month = monthNames[cal.get(Calendar.MONTH)];
            Integer day = cal.get(Calendar.DAY_OF_MONTH);
            Integer year = cal.get(Calendar.YEAR);
            formattedDate = month + " " + day + ", " + year;
        } catch (Exception ex) { }
        return formattedDate;
    }

    /**
     * Same parse as formatStrLongDate, but it returns only "Month D"; failures give "".
     */
    public static String formatStrShortDate(String dateString) {
        String formattedDate = "";
        //  handle months
        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] monthNames = symbols.getMonths();
        try {
            SimpleDateFormat format1 = new SimpleDateFormat("MM/dd/yy");
            Date d = format1.parse(dateString);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            String month = monthNames[cal.get(Calendar.MONTH)];
            formattedDate = month + " " + cal.get(Calendar.DAY_OF_MONTH);
        } catch (Exception ex) { }
        return formattedDate;
    }

    /**
     * Parses an ISO wall-clock time in the device zone and returns it on a 12-hour clock: hour 9
     * minute 5 gives "  9:05 AM", and hour 23 minute 30 gives "11:30 PM". Null returns "".
     * Exceptions inside the outer try are logged, not thrown.
     */
    public static String formatIsoTime(String dateString) {
        //  Does NOT work with .net timestamps
        String time = "";
        if (dateString != null) {
            try {
                //  get time from the ISO date
                Calendar cal = Calendar.getInstance();
                Date dt = null;
                try {
                    dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(dateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                cal.setTime(dt);
                Integer hours = cal.get(Calendar.HOUR_OF_DAY);
                Integer minutes = cal.get(Calendar.MINUTE);
                String amorpm = "a";
                // Midnight, hour 0, is shown as 12. The later check sees HOUR_OF_DAY 0 and leaves
                // it " AM", so 00:10 gives "12:10 AM".
                if (hours==0) {
                    hours = 12;
                }
                if (hours >= 13) {
                    hours = hours - 12;
                    amorpm = " PM";
                } else {
                    amorpm = " AM";
                }
                // Noon, hour 12, fails the ">= 13" test and first gets " AM". This check switches
                // it to " PM", so 12:10 gives "12:10 PM".
                if (hours >= 12 && hours <=13 && cal.get(Calendar.HOUR_OF_DAY) != 0) {
                    amorpm = " PM";
                }
                // Two spaces go in front of one-digit hours, so "  9:05 AM" and "11:05 AM" have
                // the same length.
                if (hours < 10) {
                    time += "  ";
                }
                time += hours.toString();
                if (minutes == 0) {
                    time += ":00";
                } else if (minutes < 10) {
                    time += ":0" + minutes;
                } else {
                    time += ":" + minutes;
                }
                time += amorpm;
            } catch (Exception ex) {
                Log.e("UTILS.formatIsoTime", "ERROR: " + ex.getMessage());
            }
        }
        return time;
    }

    /**
     * Same 12-hour text as formatIsoTime, but from a server timestamp; Date.getHours and
     * getMinutes read the device zone. Null returns "", and leftover non-digit text throws
     * NumberFormatException.
     */
    public static String formatTime(String dateString) {
        //GMT:  /Date(1318258800000+0000)/
        //EDT:  /Date(1319425200000-0400)/
        //EST:  /Date(1319425200000-0500)/
        String time = "";
        if (dateString != null) {
            dateString = dateString.replace("/Date(", "");
            dateString = dateString.replace("-0400)/", "");
            dateString = dateString.replace("/Date(", "");
            dateString = dateString.replace("-0500)/", "");
            dateString = dateString.replace("Date(", "");
            dateString = dateString.replace("-0400)", "");
            dateString = dateString.replace("Date(", "");
            dateString = dateString.replace("-0500)", "");
            dateString = dateString.replace(")/", "");
            dateString = dateString.replace("+0000)", "").replace("+0000", "");
            Long millis = new Long(dateString);

            //  get time
            Date cal = new Date();
            cal.setTime(millis);
            Integer hours = cal.getHours();
            Integer minutes = cal.getMinutes();
            String amorpm = "a";
            if (hours == 0) {
                hours = 12;
            }
            if (hours >= 13) {
                hours = hours - 12;
                amorpm = " PM";
            } else {
                amorpm = " AM";
            }
            if (hours >= 12 && hours <= 13 && cal.getHours() != 0) {
                amorpm = " PM";
            }
            if (hours < 10) {
                time += "  ";
            }
            time += hours.toString();
            if (minutes == 0) {
                time += ":00";
            } else if (minutes < 10) {
                time += ":0" + minutes;
            } else {
                time += ":" + minutes;
            }
            time += amorpm;

        }
        return time;
    }

    /**
     * Same 12-hour text from epoch milliseconds, so 13:05 in the device zone gives "  1:05 PM".
     */
    public static String formatTime(Long millis) {
        String time = "";

        //  get time
        Date cal = new Date();
        cal.setTime(millis);
        Integer hours = cal.getHours();
        Integer minutes = cal.getMinutes();
        String amorpm = "a";
        if (hours == 0) {
            hours = 12;
        }
        if (hours >= 13) {
            hours = hours - 12;
            amorpm = " PM";
        } else {
            amorpm = " AM";
        }
        if (hours >= 12 && hours <= 13 && cal.getHours() != 0) {
            amorpm = " PM";
        }
        if (hours < 10) {
            time += "  ";
        }
        time += hours.toString();
        if (minutes == 0) {
            time += ":00";
        } else if (minutes < 10) {
            time += ":0" + minutes;
        } else {
            time += ":" + minutes;
        }
        time += amorpm;

        return time;
    }

    /**
     * Returns the Base64 text of the HMAC-SHA1 of msg, keyed by the UTF-8 bytes of key; the
     * 20-byte MAC becomes 28 characters. Base64.DEFAULT wraps lines, so a line break ends the
     * text. Any exception, such as from a null key or msg, is printed and gives "".
     */
    public static String generateHash(String key, String msg) {
        String hash = "";

        try {
            Mac sha1_HMAC = Mac.getInstance("HmacSHA1");
            SecretKeySpec secret_key = new SecretKeySpec(key.getBytes("UTF-8"), sha1_HMAC.getAlgorithm());
            sha1_HMAC.init(secret_key);

            // getBytes without a charset uses the platform default, which is UTF-8 on Android, so
            // the key and message are encoded alike there.
            byte[] raw = sha1_HMAC.doFinal(msg.getBytes());
            hash = Base64.encodeToString(raw, Base64.DEFAULT);

        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }

        return hash;
    }

    /**
     * Minutes since 08:00 today in the device zone: 09:30 gives 570 - 480 = 90, and times before
     * 08:00 give negative values.
     */
    public static int getCurrentTimeHeight() {
        Date c = new Date();
        return c.getHours()*60 + c.getMinutes() - 480;
    }

    public static String getDayOfWeek() {
        String[] dayNames = new String[]{
                "U", "M", "T", "W", "R", "F", "S"};
        Calendar c = Calendar.getInstance();
        // DAY_OF_WEEK is 1–7 from Sunday, so index 0 is Sunday ("U"), 4 is Thursday ("R") and 6 is
        // Saturday ("S"), the letters the meetings' DaysOfWeek use.
        return dayNames[c.get(Calendar.DAY_OF_WEEK) -1 ];
    }

    /**
     * Returns 0 for Sunday through 6 for Saturday in the device zone, the same indexing as the
     * letters in the no-argument overload. A null string also gives 0, the same value as Sunday.
     */
    public static int getDayOfWeek(String dateString) {
        int day = 0;
        if (dateString != null) {
            dateString = dateString.replace("/Date(", "");
            dateString = dateString.replace("-0400)/", "");
            dateString = dateString.replace("/Date(", "");
            dateString = dateString.replace("-0500)/", "");
            dateString = dateString.replace("Date(", "");
            dateString = dateString.replace("-0400)", "");
            dateString = dateString.replace("Date(", "");
            dateString = dateString.replace("-0500)", "");
            dateString = dateString.replace(")/", "");
            dateString = dateString.replace("+0000)", "").replace("+0000", "");
            Long millis = new Long(dateString);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(millis);
            day = cal.get(Calendar.DAY_OF_WEEK) -1 ;
        }
        return day;
    }

    /**
     * Today as 0 for Sunday through 6 for Saturday, matching getDayOfWeek(String).
     */
    public static int getIntDayOfWeek() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.DAY_OF_WEEK) -1 ;
    }

    /**
     * Epoch milliseconds of an ISO wall-clock time read in the device zone, so the same string
     * gives different values on devices in different zones.
     */
    public static Long getIsoDateMilliseconds(String isoDate) {
        //  2016-12-31T20:00:00
        Calendar cal = Calendar.getInstance();
        Date dt = null;
        try {
            dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(isoDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        cal.setTime(dt);
        return cal.getTimeInMillis();
    }

    /**
     * On API 26 and later, formats the current New York time with "zzzz", giving the locale's full
     * zone name, which switches between the standard and daylight names during the year. Older
     * devices get the fixed text "Eastern Time".
     */
    public static String getEasternZoneString() {
        String ret = "Eastern Time";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ret = ZonedDateTime.now(ZoneId.of("America/New_York")).format(DateTimeFormatter.ofPattern("zzzz"));
        }
        return ret;
    }

    /**
     * Full name of the device's own zone on API 26 and later; older devices get "Eastern Time"
     * whatever zone they are in.
     */
    public static String getZoneString() {
        String ret = "Eastern Time";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ZoneId systemZone = TimeZone.getDefault().toZoneId();
            ret = ZonedDateTime.now(systemZone).format(DateTimeFormatter.ofPattern("zzzz"));
        }
        return ret;
    }

    /**
     * Short "zzz" name of the device zone on API 26 and later, such as "EST" or "EDT" for New
     * York; older devices get "ET".
     */
    public static String getZoneStringAbbreviated() {
        String ret = "ET";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ZoneId systemZone = TimeZone.getDefault().toZoneId();
            ret = ZonedDateTime.now(systemZone).format(DateTimeFormatter.ofPattern("zzz"));
        }
        return ret;
    }

    /**
     * True when the timestamp falls in the current calendar year, with both years read in the
     * device zone; null gives false.
     */
    public static boolean isCurrentYear(String dateString) {
        if (dateString != null) {
            dateString = dateString.replace("/Date(", "");
            dateString = dateString.replace("-0400)/", "");
            dateString = dateString.replace("/Date(", "");
            dateString = dateString.replace("-0500)/", "");
            dateString = dateString.replace("Date(", "");
            dateString = dateString.replace("-0400)", "");
            dateString = dateString.replace("Date(", "");
            dateString = dateString.replace("-0500)", "");
            dateString = dateString.replace(")/", "");
            dateString = dateString.replace("+0000)", "").replace("+0000", "");
            Long millis = new Long(dateString);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(millis);
            Calendar ncal = Calendar.getInstance();
            if (ncal.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the timestamp as a Date. Unlike the display methods it has no null check, so null
     * throws at the first replace call.
     */
    public static Date getDateFromServerTimestamp(String serverTimestamp) {
        serverTimestamp = serverTimestamp.replace("/Date(", "");
        serverTimestamp = serverTimestamp.replace("-0400)/", "");
        serverTimestamp = serverTimestamp.replace("/Date(", "");
        serverTimestamp = serverTimestamp.replace("-0500)/", "");
        serverTimestamp = serverTimestamp.replace("Date(", "");
        serverTimestamp = serverTimestamp.replace("-0400)", "");
        serverTimestamp = serverTimestamp.replace("Date(", "");
        serverTimestamp = serverTimestamp.replace("-0500)", "");
        serverTimestamp = serverTimestamp.replace(")/", "");
        serverTimestamp = serverTimestamp.replace("+0000)", "").replace("+0000", "");
        Long millis = new Long(serverTimestamp);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        return cal.getTime();
    }

    /**
     * Same stripping as getDateFromServerTimestamp, but it returns the raw epoch milliseconds;
     * vendorStatus reads its opening and closing times through it. Null throws, and leftover
     * non-digit text makes parseLong throw NumberFormatException.
     */
    public static long getMillisFromServerTimestamp(String serverTimestamp) {
        serverTimestamp = serverTimestamp.replace("/Date(", "");
        serverTimestamp = serverTimestamp.replace("-0400)/", "");
        serverTimestamp = serverTimestamp.replace("/Date(", "");
        serverTimestamp = serverTimestamp.replace("-0500)/", "");
        serverTimestamp = serverTimestamp.replace("Date(", "");
        serverTimestamp = serverTimestamp.replace("-0400)", "");
        serverTimestamp = serverTimestamp.replace("Date(", "");
        serverTimestamp = serverTimestamp.replace("-0500)", "");
        serverTimestamp = serverTimestamp.replace(")/", "");
        serverTimestamp = serverTimestamp.replace("+0000)", "").replace("+0000", "");
        return Long.parseLong(serverTimestamp);
    }

    /**
     * Returns the current epoch milliseconds followed by "-0400" while New York is on daylight
     * time and "-0500" otherwise, as in "1425592800000-0500". No "/Date(" prefix or ")/" suffix is
     * added.
     */
    public static String getUTCdatetimeAsDotNetString() {
        //  /Date(1425592800000-0400)/
        Calendar utcTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // getTimeInMillis gives the same value whatever zone the Calendar has, so the UTC zone
        // does not affect the digits; only this New York zone chooses the offset text.
        TimeZone tz =TimeZone.getTimeZone("America/New_York");
        if (tz.inDaylightTime(new Date())) {
            return utcTime.getTimeInMillis()+"-0400";
        } else {
            return utcTime.getTimeInMillis()+"-0500";
        }
    }

    /**
     * Current UTC time as the fourteen digits of DATEFORMAT followed by "+00", so 17:44:42 UTC
     * ends the string as "174442+00".
     */
    public static String getUTCdatetimeAsString() {
        //  20170416174442+00
        final SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
        // Without this the formatter would use the device zone, and the digits would not match the
        // "+00" suffix.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String utcTime = sdf.format(new Date());
        return utcTime+"+00";
    }

    /**
     * True when key stands in text with no digit right before or after it, so the course key
     * "2345.2019" is found in "2345.2019" but not in "12345.2019".
     */
    public static boolean containsCourseKey(String text, String key) {
        return text.matches("(?s)(.*\\D)?" + Pattern.quote(key) + "(\\D.*)?");
    }

    /**
     * True when cacheDate, in epoch milliseconds, is more than delta milliseconds before now. With
     * delta 60000, a cache 90 seconds old is expired and one 30 seconds old is not; exactly delta
     * old is not expired. delta is an int, so the longest window is about 24.8 days.
     */
    public static boolean isCacheExpired(long cacheDate, int delta) {
        Boolean ret = false;
        long now = Calendar.getInstance().getTimeInMillis();
        now -= delta;
        if (cacheDate < now) {
            ret = true;
        }
        return ret;
    }

    /**
     * True when the timestamp falls on today's date in the device zone, comparing year, month and
     * day of month; the time of day does not matter. Null gives false.
     */
    public static boolean isToday(String dateString) {
        boolean istoday = false;
        if (dateString != null) {
            dateString = dateString.replace("/Date(", "");
            dateString = dateString.replace("-0400)/", "");
            dateString = dateString.replace("/Date(", "");
            dateString = dateString.replace("-0500)/", "");
            dateString = dateString.replace("Date(", "");
            dateString = dateString.replace("-0400)", "");
            dateString = dateString.replace("Date(", "");
            dateString = dateString.replace("-0500)", "");
            dateString = dateString.replace(")/", "");
            dateString = dateString.replace("+0000)", "").replace("+0000", "");
            Long millis = new Long(dateString);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(millis);
            Calendar ncal = Calendar.getInstance();
            if (cal.get(Calendar.YEAR) == ncal.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == ncal.get(Calendar.MONTH)) {
                if (cal.get(Calendar.DAY_OF_MONTH) == ncal.get(Calendar.DAY_OF_MONTH)) {
                    istoday = true;
                }
            }
        }
        return istoday;
    }

    /**
     * ISO-string form of isToday, with the wall-clock time read in the device zone.
     */
    public static boolean isTodayIsoDate(String isoDate) {
        //  2016-12-31T20:00:00
        boolean istoday = false;
        if (isoDate != null) {
            Calendar cal = Calendar.getInstance();
            Date dt = null;
            try {
                dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(isoDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            cal.setTime(dt);
            Calendar ncal = Calendar.getInstance();
            if (cal.get(Calendar.YEAR) == ncal.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == ncal.get(Calendar.MONTH)) {
                if (cal.get(Calendar.DAY_OF_MONTH) == ncal.get(Calendar.DAY_OF_MONTH)) {
                    istoday = true;
                }
            }
        }
        return istoday;
    }

    /**
     * True only when the timestamp's calendar date is before today in the device zone; an earlier
     * hour today is not past. The year decides first, then the month, then the day of month.
     */
    public static boolean isPast(String dateString) {
        boolean ispast = false;
        if (dateString != null) {
            dateString = dateString.replace("/Date(", "");
            dateString = dateString.replace("-0400)/", "");
            dateString = dateString.replace("/Date(", "");
            dateString = dateString.replace("-0500)/", "");
            dateString = dateString.replace("Date(", "");
            dateString = dateString.replace("-0400)", "");
            dateString = dateString.replace("Date(", "");
            dateString = dateString.replace("-0500)", "");
            dateString = dateString.replace(")/", "");
            dateString = dateString.replace("+0000)", "").replace("+0000", "");
            Long millis = new Long(dateString);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(millis);
            Calendar ncal = Calendar.getInstance();
            // A different year settles it outright, so December of last year is past even though
            // its month number is larger than today's.
            if (cal.get(Calendar.YEAR) != ncal.get(Calendar.YEAR)) {
                ispast = cal.get(Calendar.YEAR) < ncal.get(Calendar.YEAR);
            } else if (cal.get(Calendar.MONTH) < ncal.get(Calendar.MONTH)) {
                ispast = true;
            } else if (cal.get(Calendar.MONTH) == ncal.get(Calendar.MONTH)) {
                // Within the same month, it is past only when its day of month is smaller, so
                // today itself stays false. A later month in the same year falls through every
                // branch and also stays false.
                if (cal.get(Calendar.DAY_OF_MONTH) < ncal.get((Calendar.DAY_OF_MONTH))) {
                    ispast = true;
                }
            }
        }
        return ispast;
    }

    /**
     * Compares exact instants rather than calendar dates, so unlike isPast a time earlier today
     * counts as past. Null gives false.
     */
    public static boolean isPastIso(String dateString) {
        boolean ispast = false;
        if (dateString != null) {
            Calendar cal = Calendar.getInstance();
            Date dt = null;
            try {
                dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            cal.setTime(dt);
            Calendar ncal = Calendar.getInstance();
            if (cal.getTimeInMillis() < ncal.getTimeInMillis()) {
                ispast = true;
            }
        }
        return ispast;
    }

    /**
     * Drops the "Currently " prefix and uppercases the rest, so "Currently Open" becomes "OPEN"
     * and "Currently Closed" becomes "CLOSED".
     */
    public static String merchantShortStatus(_Merchant merchant) {
        String status = Utils.merchantStatus(merchant);
        status = status.replace("Currently ", "");
        if (status.length() == 0) status = "?";
        return status.toUpperCase();
    }

    /**
     * Picks today's Open and Close from the merchant's schedule by Calendar.DAY_OF_WEEK, 1 for
     * Sunday to 7 for Saturday, and turns both noon-relative hour values into clock times today.
     * It reports open only when now is strictly between them; a null Open or Close leaves
     * "Currently Closed".
     */
    public static String merchantStatus(_Merchant merchant) {
        Calendar ncal = Calendar.getInstance();
        Calendar ts = Calendar.getInstance();
        Calendar te = Calendar.getInstance();
        int day = ncal.get(Calendar.DAY_OF_WEEK);
        Double open = 0.0, close = 0.0;
        if (day == 1) {
            open = merchant.Schedule.Sunday.Open;
            close = merchant.Schedule.Sunday.Close;
        } else if (day == 2) {
            open = merchant.Schedule.Monday.Open;
            close = merchant.Schedule.Monday.Close;
        } else if (day == 3) {
            open = merchant.Schedule.Tuesday.Open;
            close = merchant.Schedule.Tuesday.Close;
        } else if (day == 4) {
            open = merchant.Schedule.Wednesday.Open;
            close = merchant.Schedule.Wednesday.Close;
        } else if (day == 5) {
            open = merchant.Schedule.Thursday.Open;
            close = merchant.Schedule.Thursday.Close;
        } else if (day == 6) {
            open = merchant.Schedule.Friday.Open;
            close = merchant.Schedule.Friday.Close;
        } else if (day == 7) {
            open = merchant.Schedule.Saturday.Open;
            close = merchant.Schedule.Saturday.Close;
        }

        String ret = "Currently Closed";

        if (open != null) {
            // Shifts the opening by 720 minutes to get minutes since midnight, as
            // formatMerchantTime does: open -4 gives -240 + 720 = 480, which is 08:00.
            int open24mm = (int)Math.round(open * 60);
            open24mm = open24mm + (12 * 60);
            if (close != null) {
                int close24mm = (int)Math.round(close * 60);
                int openHH = open24mm / 60;
                int openMM = open24mm % 60;
                // The close gains 12 hours here instead: close 5 gives 300 minutes and closeHH 17,
                // and close -1 gives -60 minutes and closeHH -1 + 12 = 11.
                int closeHH = (close24mm / 60)+12;
                int closeMM = close24mm % 60;
                ts.set(Calendar.HOUR_OF_DAY, openHH);   //  in 24-hr format
                ts.set(Calendar.MINUTE, openMM);
                // Calendar is lenient by default, so an hour of 24 or more rolls into the next
                // day. Close 12.5 gives closeHH 24 and closeMM 30, which sets te to 00:30 tomorrow
                // and keeps a late-night merchant open past midnight.
                te.set(Calendar.HOUR_OF_DAY, closeHH);
                te.set(Calendar.MINUTE, closeMM);
                // Both bounds are strict: with open 08:00 and close 17:00, 12:00 gives "Currently
                // Open", and anything outside keeps the closed default.
                if (ncal.after(ts) && ncal.before(te)) {
                    ret = "Currently Open";
                }
                Log.d("Utils.merchantStatus", "openCal:" + ts.getTime().toString() + "; closeCal:" + te.getTime().toString());
            } // close
        } // open
        return ret;
    }

    /**
     * Decodes or removes a fixed set of entities. Carriage-return and non-breaking-space entities
     * become spaces, &amp; becomes &, &#34; becomes a quote and the right double quote entity is
     * deleted. Each runs once, in order, so "&amp;nbsp;" becomes "&nbsp;" and is not turned into a
     * space. Null text throws.
     */
    public static String stripEntities(String text) {
        String double_quote = "&#34;";
        String right_double_quote = "&#8221;";
        String line_break = "&#xD;";
        String nbsp = "&nbsp;";
        String amp = "&amp;";
        String nbspr = "&#160;";
        // replaceAll takes a regex, but these entity strings contain only characters that match
        // themselves, so they match literally.
        text = text.replaceAll(line_break, " ");
        //  remove character entities
        text = text.replaceAll(nbsp, " ");
        text = text.replaceAll(amp, "&");
        text = text.replaceAll(nbspr, " ");
        text = text.replaceAll(double_quote, "\"");
        text = text.replaceAll(right_double_quote, "");

        return  text;
    }

    /**
     * Turns HTML into plain text in stages. Known entities are decoded and closing paragraph tags
     * become line breaks. Script elements are then removed with their contents, and every
     * remaining tag is stripped, including an unclosed one at the very end of the text. Last, any
     * entity made of lowercase letters, digits and # is deleted, so one with capitals, such as
     * &Eacute;, survives. Null text throws.
     */
    public static String stripChars(String text2) {
        String line_break = "&#xD;";
        String nbsp = "&nbsp;";
        String amp = "&amp;";
        String nbspr = "&#160;";
        String double_quote = "&#34;"; // -> "
        String right_double_quote = "&#8221;";
        String double_quote2 = "\""; // -> &quot;
        text2 = text2.replaceAll(line_break, " ");
        //  remove character entities
        text2 = text2.replaceAll(nbsp, " ");
        text2 = text2.replaceAll(amp, "&");
        text2 = text2.replaceAll(nbspr, " ");
        text2 = text2.replaceAll(double_quote, "\"");
        // This runs after &#34; is decoded, so every quote, decoded or literal, becomes &quot;,
        // and the final entity pass then deletes it: &#34;hi&#34; ends as hi.
        text2 = text2.replaceAll(double_quote2, "&quot;");
        text2 = text2.replaceAll(right_double_quote, "");
        // Paragraph ends become line breaks before tags are stripped, so adjacent paragraphs stay
        // on separate lines; an uppercase </P> is not matched.
        text2 = text2.replaceAll("<\\/p>", "\n");

        //  remove script blocks
        String ret = text2.replaceAll("<script\\b[^<]*(?:(?!<\\/script>)<[^<]*)*<\\/script>", "");

        //  strip all html/xml tags
        ret = ret.replaceAll("<\\/?[^>]+(>|$)", "");

        //  remove any remaining character entities, e.g.
        //  &nbsp;              Non-breaking space
        //  &amp;               Ampersand
        //  &lt;                Less-than sign
        //  &gt;                Greater-than sign
        //  &#39;               Single quotes                             '
        //  &#34; or &quot;     Double quotes (straight)                  "
        //  &#x201C;            Double curly quotes                       “
        //  &#8212;             Em-dash                                   —
        //  &copy;              All other entities
        ret = ret.replaceAll("&[a-z0-9#]+;", "");

        return ret;
    }

    /**
     * Removes Next and Previous links, script elements and img tags, trims, and lets Html.fromHtml
     * turn the rest into plain text with tags dropped and entities decoded. Null text throws.
     */
    public static String stripHTML(String text) {
        // Without DOTALL, ".*" stays within one line, and because it is greedy it runs from the
        // first "<a" on that line to the last "Next</a>", removing everything between.
        text = text.replaceAll("<a.*>Next</a>","");
        text = text.replaceAll("<a.*>Previous</a>","");
        text = text.replaceAll("<script\\b[^<]*(?:(?!<\\/script>)<[^<]*)*<\\/script>", "");
        // The lazy ".*?" stops at the first ">", so each img tag is removed on its own and the
        // text between two images is kept.
        text = text.replaceAll("<img.*?>","");

        text = text.trim();
        String ret = Html.fromHtml(text).toString();

        return ret;
    }

    /**
     * Reads today's opening and closing server timestamps by Calendar.DAY_OF_WEEK, with the final
     * else covering Saturday, and returns "Open" only when now lies strictly between them. The
     * timestamps are compared as absolute instants, so they must carry today's date for the result
     * to track today's hours. A missing value stays 0, the epoch.
     */
    public static String vendorStatus(_Vendor vendor) {
        Calendar ncal = Calendar.getInstance();
        int day = ncal.get(Calendar.DAY_OF_WEEK);
        long open = 0L, close = 0L;
        if (day == 1) {
            if (vendor.SunOpen != null) {
                open = Utils.getMillisFromServerTimestamp(vendor.SunOpen);
            }
            if (vendor.SunClose != null) {
                close = Utils.getMillisFromServerTimestamp(vendor.SunClose);
            }
        } else if (day == 2) {
            if (vendor.MonOpen != null) {
                open = Utils.getMillisFromServerTimestamp(vendor.MonOpen);
            }
            if (vendor.MonClose != null) {
                close = Utils.getMillisFromServerTimestamp(vendor.MonClose);
            }
        } else if (day == 3) {
            if (vendor.TueOpen != null) {
                open = Utils.getMillisFromServerTimestamp(vendor.TueOpen);
            }
            if (vendor.TueClose != null) {
                close = Utils.getMillisFromServerTimestamp(vendor.TueClose);
            }
        } else if (day == 4) {
            if (vendor.WedOpen != null) {
                open = Utils.getMillisFromServerTimestamp(vendor.WedOpen);
            }
            if (vendor.WedClose != null) {
                close = Utils.getMillisFromServerTimestamp(vendor.WedClose);
            }
        } else if (day == 5) {
            if (vendor.ThuOpen != null) {
                open = Utils.getMillisFromServerTimestamp(vendor.ThuOpen);
            }
            if (vendor.ThuClose != null) {
                close = Utils.getMillisFromServerTimestamp(vendor.ThuClose);
            }
        } else if (day == 6) {
            if (vendor.FriOpen != null) {
                open = Utils.getMillisFromServerTimestamp(vendor.FriOpen);
            }
            if (vendor.FriClose != null) {
                close = Utils.getMillisFromServerTimestamp(vendor.FriClose);
            }
        } else {
            if (vendor.SatOpen != null) {
                open = Utils.getMillisFromServerTimestamp(vendor.SatOpen);
            }
            if (vendor.SatClose != null) {
                close = Utils.getMillisFromServerTimestamp(vendor.SatClose);
            }
        }
        long now = ncal.getTimeInMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(close);
        // A close whose hour in the device zone is before noon is treated as after midnight and
        // moved a day later by 86400000 ms (24 × 60 × 60 × 1000). So a vendor closing at 01:00
        // stays open through the evening before.
        if (cal.get(Calendar.HOUR_OF_DAY) < 12) {
            close += 86400000;
        }
        // Both bounds are strict, so "Open" is not returned at the exact opening or closing
        // millisecond.
        if (now > open && now < close) {
            return "Open";
        }
        return "Closed";
    }

}
