package com.dalredex.fincasysadmin;

/**
 * Holds the last known connectivity state and tells the registered screen when it changes.
 */
public class ConnectivityListner {

    public interface OnCustomStateListener {
        void stateChanged();
    }

    private static ConnectivityListner instance;
    /**
     * Only one listener at a time; setting another replaces the previous one.
     */
    private OnCustomStateListener listener;
    /**
     * False until the first broadcast arrives.
     */
    private boolean state;

    public static ConnectivityListner getInstance() {
        if (instance == null) {
            instance = new ConnectivityListner();
        }
        return instance;
    }

    public void setListener(OnCustomStateListener listener) {
        this.listener = listener;
    }

    /**
     * Called by InternetConnection on every connectivity broadcast.
     */
    public void changeState(boolean state) {
        this.state = state;
        if (listener != null) {
            // stateChanged carries no value, so the listener reads the new state through getState.
            listener.stateChanged();
        }
    }

    public boolean getState() {
        return state;
    }
}
