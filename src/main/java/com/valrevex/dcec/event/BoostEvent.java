package com.valrevex.dcec.event;

/**
 * Posted when the boost progress ends; optimized tells that the phone was boosted only just before.
 */
public class BoostEvent {
    public final boolean optimized;

    public BoostEvent(boolean optimized) {
        this.optimized = optimized;
    }
}
