package com.dradario.network.race.base;

/**
 * One failed attempt of a race stage. The cause is kept as text, so the entity it belongs to can
 * be cached as JSON.
 */
public class RaceFailure {
    private final String tag;
    private final String cause;

    public RaceFailure(String tag, Throwable cause) {
        this.tag = tag;
        this.cause = String.valueOf(cause);
    }
}
