package com.library.util.common;

public final class Const {
    private Const() {
    }

    /** Kind of a proposal or request; its name is sent to the server as text. */
    public enum TrendingType {
        normal, trending
    }
}
