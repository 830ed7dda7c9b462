package de.norrolio.signdocmobile;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
