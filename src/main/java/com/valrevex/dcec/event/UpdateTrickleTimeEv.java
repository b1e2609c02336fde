package com.valrevex.dcec.event;

/**
 * Tells the charging lock screen that the trickle charge time has changed.
 */
public class UpdateTrickleTimeEv {
}
