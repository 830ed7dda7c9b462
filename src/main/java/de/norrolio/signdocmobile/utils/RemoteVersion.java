/*
 * Parses, compares and prints two-part versions of the form "V<major>.<minor>", for example
 * "V3.12" gives major 3 and minor 12. A version is built either from two numbers or from such a
 * string. The string constructor either sets both parts or throws VersionException. compare orders
 * by major first and then minor, and toString rebuilds the "V" form.
 */
package de.norrolio.signdocmobile.utils;

public class RemoteVersion {
    private int majorVersion = -1;
    private int minorVersion = -1;

    public RemoteVersion(final int p_majorVersion, final int p_minorVersion) {
        majorVersion = p_majorVersion;
        minorVersion = p_minorVersion;
    }

    public RemoteVersion(String p_versionString) throws VersionException {
        processVersionString(p_versionString);
    }

    private void processVersionString(String p_versionString)
            throws VersionException {
        // The text must start with V and contain exactly one V and exactly one dot, so "V3", "3.1"
        // and "V3.1.2" are all rejected here.
        if ((p_versionString.isEmpty())
                || p_versionString.indexOf("V") == -1
                || p_versionString.indexOf(".") == -1
                || (p_versionString.indexOf("V") != p_versionString
                .lastIndexOf("V"))
                || (p_versionString.indexOf(".") != p_versionString
                .lastIndexOf("."))
                || !p_versionString.startsWith("V")) {
            throw new VersionException(VersionException.VERSION_ERROR_INVALID,
                    p_versionString);
        }

        // Integer.valueOf fails on an empty or non-numeric part, as in "V.1" or "Vx.1", and that
        // failure is turned into the same VersionException.
        try {
            majorVersion = Integer.valueOf(p_versionString.substring(
                    p_versionString.indexOf("V") + 1, p_versionString
                            .indexOf(".")));
            minorVersion = Integer.valueOf(p_versionString
                    .substring(p_versionString.indexOf(".") + 1));
        } catch (Exception e) {
            throw new VersionException(VersionException.VERSION_ERROR_INVALID,
                    p_versionString);
        }
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    /**
     * Parts are compared as numbers, so V3.10 against V3.9 is GREATER, while V2.9 against V3.0 is
     * LESS because the majors already differ.
     */
    public COMPARE_RESULT compare(final RemoteVersion p_versionToCompare) {
        return (majorVersion > p_versionToCompare.getMajorVersion()) ? COMPARE_RESULT.GREATER
                : (majorVersion < p_versionToCompare.getMajorVersion()) ? COMPARE_RESULT.LESS
                : (minorVersion > p_versionToCompare.getMinorVersion()) ? COMPARE_RESULT.GREATER
                : (minorVersion < p_versionToCompare.getMinorVersion()) ? COMPARE_RESULT.LESS
                : COMPARE_RESULT.EQUAL;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("V");
        sb.append(majorVersion);
        sb.append(".");
        sb.append(minorVersion);
        return sb.toString();
    }

    public enum COMPARE_RESULT {
        EQUAL, LESS, GREATER
    }

    /**
     * The message is the constant joined directly to the input with no separator, for example
     * "Version invalidV3".
     */
    public class VersionException extends Exception {
        public static final String VERSION_ERROR_INVALID = "Version invalid";

        public VersionException(final String message, final String versionString) {
            super(message + versionString);
        }
    }
}
