/*
 * Holds one history entry that is set once through the constructor and is only read afterwards.
 */
package com.valvazo.metricmaster.Model;

/**
 * One saved conversion as the history screens list it.
 */
public class HistoryRecord {

    private final int historyId;
    private final String fromUnit;
    private final String fromValue;
    /**
     * Values are kept as strings, so no number parsing or rounding happens here.
     */
    private final String toValue;
    /**
     * Because the flag is final, a like or unlike is shown by building a new record rather than
     * changing this one.
     */
    private final boolean isLiked;

    public HistoryRecord(int historyId, String fromUnit, String fromValue, String toValue, boolean isLiked) {
        this.historyId = historyId;
        this.fromUnit = fromUnit;
        this.fromValue = fromValue;
        this.toValue = toValue;
        this.isLiked = isLiked;
    }

    public int getHistoryId() {
        return historyId;
    }

    public String getFromUnit() {
        return fromUnit;
    }

    public String getFromValue() {
        return fromValue;
    }

    public String getToValue() {
        return toValue;
    }

    public boolean isLiked() {
        return isLiked;
    }
}
