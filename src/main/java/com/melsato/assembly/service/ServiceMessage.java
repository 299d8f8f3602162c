/*
 * Immutable message carrying a severity level, a short summary and longer details for reporting
 * service outcomes.
 */
package com.melsato.assembly.service;

public class ServiceMessage {
    public static enum Level {
        /**
         * Increment and Info both display as "Info", and Fault displays as "Error", so toString
         * alone cannot tell Increment from Info; compare the enum constants instead.
         */
        Increment("Info"), Warning("Warning"), Fault("Error"), Info("Info");
        private final String displayName;
        Level(String displayName) {
            this.displayName = displayName;
        }
        /**
         * Returns the display name rather than the constant name, which is what string
         * concatenation and toString of the message show.
         */
        public String toString() {
            return displayName;
        }
    }

    private final Level level;
    private final String summary;
    private final String details;



    public ServiceMessage(Level eLevel,
                          String eSummary,
                          String eDetails) {
        level = eLevel;
        summary = eSummary;
        details = eDetails;

    }


    public Level getLevel() {
        return level;
    }

    public String getSummary() {
        return summary;
    }

    public String getDetails() {
        return details;
    }

    @Override
    public String toString() {
        return "ServiceMessage{" +
                "level=" + level +
                ", summary='" + summary + '\'' +
                ", details='" + details + '\'' +
                '}';
    }
}
