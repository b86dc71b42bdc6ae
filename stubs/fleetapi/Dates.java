// Stand-in for the fleet-management web API: we do not have the real server. Date helpers of
// the stand-in: it reads the app's Gson dates leniently and answers plain "yyyy-MM-dd HH:mm" text.
package fleetapi;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class Dates {
    private Dates() { }

    /** Formats tried in order: Gson's default (US) date format, then plain ISO-like text. */
    private static final String[] FORMATS = {
            "MMM d, yyyy h:mm:ss a", "MMM d, yyyy h:mm a", "MMM d, yyyy",
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"
    };

    /** Milliseconds of a date sent by the app, or -1 when it cannot be read. */
    static long parse(String s) {
        if (s == null) return -1;
        // Newer Java/ICU put a narrow no-break space before AM/PM and a comma after the year.
        String t = s.replace('\u202f', ' ').replace('\u00a0', ' ').trim()
                .replaceAll("(\\d{4}),\\s*", "$1 ").replaceAll("\\s+", " ");
        if (t.matches("\\d{9,}")) return Long.parseLong(t);
        for (String f : FORMATS) {
            SimpleDateFormat fmt = new SimpleDateFormat(f, Locale.US);
            fmt.setLenient(true);
            ParsePosition pos = new ParsePosition(0);
            Date d = fmt.parse(t, pos);
            if (d != null && pos.getIndex() == t.length()) return d.getTime();
        }
        return -1;
    }

    /** Milliseconds of a date, or now when it cannot be read. */
    static long toMillis(String s) {
        long ms = parse(s);
        return ms < 0 ? System.currentTimeMillis() : ms;
    }

    static String show(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(ms));
    }

    static String day(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(ms));
    }

    static String now() {
        return show(System.currentTimeMillis());
    }

    /** "yyyy-MM-dd HH:mm" of a date sent by the app; the raw text when it cannot be read. */
    static String showSent(String s) {
        long ms = parse(s);
        return ms < 0 ? (s == null ? now() : s) : show(ms);
    }
}
