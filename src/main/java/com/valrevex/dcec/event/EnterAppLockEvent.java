package com.valrevex.dcec.event;

/**
 * Asks the main screen to open the app lock.
 */
public class EnterAppLockEvent {
}
