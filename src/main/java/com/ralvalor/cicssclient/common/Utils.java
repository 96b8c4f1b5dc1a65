/*
 * Turns a throwable's printed stack trace into a String, or returns an empty string when given
 * null.
 */
package com.ralvalor.cicssclient.common;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class Utils {

    public static String getStackTrace(Throwable exception) {
        // The IOException catch is required because StringWriter.close declares it.
        try (StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw))
        {
            if (exception != null) {
                exception.printStackTrace(pw);
                pw.flush();
                sw.flush();
                return sw.toString();
            }
        } catch (IOException ignore) {}

        return "";
    }
}
