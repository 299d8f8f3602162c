package com.melsato;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.swing.Action;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * General helpers: bean property names of enum constants, switches read from system properties,
 * and small conveniences.
 */
public final class Utilities
{
    private static final Log LOG = LogFactory.getLog(Utilities.class);

    /**
     * System property that turns on the diagnostic mode, e.g. -Ddiagnostic=true.
     */
    public static final String DIAGNOSTIC_MODE_PROPERTY = "diagnostic";

    private Utilities() {
    }

    /**
     * Returns the bean property name of a constant: its name with the first letter in lower case,
     * e.g. NumCPU gives numCPU. The model classes name their fields and properties this way.
     */
    public static String beanName(Enum<?> constant) {
        String name = constant.name();
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * Inverse of {@link #beanName}: returns the constant of type whose bean name is name, or null
     * if there is none.
     */
    public static <E extends Enum<E>> E getProperty(Class<E> type, String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        try {
            return Enum.valueOf(type, toUpperCaseFirstLetter(name));
        }
        catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Returns s with its first letter in upper case.
     */
    public static String toUpperCaseFirstLetter(String s) {
        if (s.isEmpty()) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Returns true if the hidden feature switch name is on, i.e. the system property of that name
     * is "true" (e.g. -DGraphView=true).
     */
    public static boolean isEnableMode(String name) {
        return Boolean.getBoolean(name);
    }

    /**
     * Returns true if the system property {@value #DIAGNOSTIC_MODE_PROPERTY} is "true".
     */
    public static boolean isDiagnosticMode() {
        return Boolean.getBoolean(DIAGNOSTIC_MODE_PROPERTY);
    }

    /**
     * Returns the user's home folder, from the system property user.home.
     */
    public static File getUserHome() {
        return new File(System.getProperty("user.home"));
    }

    /**
     * Joins the strings with separator between them.
     */
    public static String join(List<String> strings, String separator) {
        return String.join(separator, strings);
    }

    /**
     * Logs a property change at debug level on the log of type; each value is cut to at most
     * maxLength characters.
     */
    public static void logChange(Class<?> type, PropertyChangeEvent evt, int maxLength) {
        Log log = LogFactory.getLog(type);
        if (log.isDebugEnabled()) {
            log.debug(evt.getPropertyName() + ": " + cut(evt.getOldValue(), maxLength) + " -> "
                      + cut(evt.getNewValue(), maxLength));
        }
    }

    private static String cut(Object value, int maxLength) {
        String s = String.valueOf(value);
        return s.length() > maxLength ? s.substring(0, maxLength) + "..." : s;
    }

    /**
     * Puts every entry of properties into the action.
     */
    public static void setActionProperties(Action action, Map<String, Object> properties) {
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            action.putValue(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Marks a feature that is not implemented yet: logs where it was called from.
     */
    public static void todo() {
        LOG.warn("TODO at " + caller());
    }

    /**
     * Marks a feature that is not implemented yet: logs the message and where it was called from.
     */
    public static void todo(String message) {
        LOG.warn("TODO: " + message + " at " + caller());
    }

    private static StackTraceElement caller() {
        return new Throwable().getStackTrace()[2];
    }
}
