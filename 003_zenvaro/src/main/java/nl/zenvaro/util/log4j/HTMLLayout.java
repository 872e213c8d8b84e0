/*
 * Post-processes the HTML row that log4j's HTMLLayout makes for each event: every "<td" gets
 * valign="top". Then, within each cell, newlines up to its closing "</td" are replaced by <br> so
 * multi-line messages keep their line breaks.
 */
package nl.zenvaro.util.log4j;

import nl.zenvaro.util.StringUtil;

import org.apache.log4j.spi.LoggingEvent;

public class HTMLLayout extends org.apache.log4j.HTMLLayout {

    @Override
    public String format(final LoggingEvent loggingEvent) {
        String lMessage = super.format(loggingEvent);
        lMessage = StringUtil.replace(lMessage, "<td","<td valign=\"top\" ");
        int i = 0;
        while (i >= 0 && i < lMessage.length()) {
            i = lMessage.indexOf("<td", i + 1);
            if (i < 0) {
                break;
            }
            int j = lMessage.indexOf("</td", i);
            if (j < 0) {
                break;
            }
            lMessage = StringUtil.replace(lMessage, "\n", "<br>", i, j);
        }
        return lMessage;
    }


}
