package com.dalredex.fincasysadmin;

/**
 * The dashboard while it is open, for the push receiver to reload it or open the SOS screen.
 */
public class Delegate {
    /**
     * Null until the dashboard's onCreate first runs.
     */
    public static FullscreenActivity dashBoardActivity;
}
