package courseware.util;

import java.util.Locale;

/**
 * A C-style format for one value, such as "%12.2f" or "%8s", used to write fixed-width lines.
 * Numbers always use '.' as the decimal mark, whatever the default locale is.
 */
public class PrintfFormat {

    private String format;

    public PrintfFormat(String format) {
        this.format = format;
    }

    public String sprintf(String s) {
        return String.format(Locale.US, format, s);
    }

    public String sprintf(float x) {
        return String.format(Locale.US, format, x);
    }
}
