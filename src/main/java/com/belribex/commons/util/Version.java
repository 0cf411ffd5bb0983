package com.belribex.commons.util;

public final class Version implements Comparable {

    private int major;
    private int minor;
    private int patch;
    private int build;
    private String versionString;

    /**
     * Any argument that is not a Version throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return compareVersion((Version) o);
    }

    /**
     * Only the first four parts are used; missing parts stay 0, so 1.2 compares equal to 1.2.0.0.
     */
    public Version(String version) {
        String[] segments = version.split("\\.");
        int length = segments.length;
        if (length > 0) {
            major = parseSegment(segments[0]);
        }
        if (length >= 2) {
            minor = parseSegment(segments[1]);
        }
        if (length >= 3) {
            patch = parseSegment(segments[2]);
        }
        if (length >= 4) {
            build = parseSegment(segments[3]);
        }
        versionString = version;
    }

    /**
     * Non-numeric text becomes 0; for example, 3-beta gives 0, not 3.
     */
    private static int parseSegment(String segment) {
        int value = 0;
        try {
            value = Integer.valueOf(segment);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Returns only -1, 0 or 1; 2.10 ranks above 2.9 because 10 > 9 numerically.
     */
    public int compareVersion(Version v) {
        int result = 0;
        if (major > v.major) {
            result = 1;
        } else if (major < v.major) {
            result = -1;
        } else if (minor > v.minor) {
            result = 1;
        } else if (minor < v.minor) {
            result = -1;
        } else if (patch > v.patch) {
            result = 1;
        } else if (patch < v.patch) {
            result = -1;
        } else if (build > v.build) {
            result = 1;
        } else if (build < v.build) {
            result = -1;
        }
        return result;
    }

    @Override
    public String toString() {
        return "Ver:" + versionString;
    }
}
