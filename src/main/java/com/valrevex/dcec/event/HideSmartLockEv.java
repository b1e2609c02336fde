package com.valrevex.dcec.event;

/**
 * Asks the charging lock screen to close.
 */
public class HideSmartLockEv {
}
