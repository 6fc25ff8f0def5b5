package evpad.common.util;

import java.text.DateFormatSymbols;
import java.util.Locale;

public class CommonConfigs {

    /**
     * Month label for 1..12, e.g. 3 gives "March".
     */
    public static String getMonth(int month) {
        return new DateFormatSymbols(Locale.ENGLISH).getMonths()[month - 1];
    }
}
