package jp.co.zallanor.photoframe;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
