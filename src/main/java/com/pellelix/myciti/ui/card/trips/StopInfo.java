package com.pellelix.myciti.ui.card.trips;

/**
 * The stop behind a card's station code.
 */
public class StopInfo {

    public String code;
    public Integer stopId;
    public String name;
    public boolean isUserStop;

    public StopInfo(String code, Integer stopId, String name, boolean isUserStop, boolean unused) {
        this.code = code;
        this.stopId = stopId;
        this.name = name;
        this.isUserStop = isUserStop;
    }
}
