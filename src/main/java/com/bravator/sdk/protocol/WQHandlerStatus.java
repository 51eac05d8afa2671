package com.bravator.sdk.protocol;

/**
 * State of a WQHandler: IDLE accepts a new ad request; FIRST_AD and NEXT_AD mark a run in progress.
 */
public enum WQHandlerStatus {
   IDLE,
   FIRST_AD,
   NEXT_AD
}
