/*
 * Maps priority levels to lowercase strings, and back case-insensitively through fromString, which
 * returns null for null or unmatched text.
 */
package com.prilano.marketing.model.vo;

public enum DownloadPriority {
    LOW("low"),
    MEDIUM("medium"),
    HIGH("high");

    private final String _priority;

    DownloadPriority(String priority) {
        _priority = priority;
    }

    public static DownloadPriority fromString(String text) {
        if (text != null) {
            for (DownloadPriority p : DownloadPriority.values()) {
                if (text.equalsIgnoreCase(p.toString())) {
                    return p;
                }
            }
        }
        // For example, "High" matches HIGH, while "urgent" falls through to null.
        return null;
    }

    @Override
    public String toString() {
        return _priority;
    }
}
