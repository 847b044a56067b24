package com.valvavo.hp.proliant;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
