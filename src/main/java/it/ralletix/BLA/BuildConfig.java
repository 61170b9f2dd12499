package it.ralletix.BLA;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
