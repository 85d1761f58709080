/*
 * Keeps the last state and level and hands state changes and byte counts to listeners, giving byte
 * listeners the rise since the last totals.
 */
package de.blinkt.openvpn.core;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the OpenVPN engine's status hub (the engine is not rebuilt here): the last state
 * and level, and the listeners that hear state changes and byte counts.
 */
public class VpnStatus {

    public enum ConnectionStatus {
        LEVEL_START,
        LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
        LEVEL_CONNECTING_SERVER_REPLIED,
        LEVEL_CONNECTED,
        LEVEL_NOTCONNECTED
    }

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    public static String mLaststate = "NOPROCESS";
    private static ConnectionStatus mLastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static long mLastIn, mLastOut;
    private static final CopyOnWriteArrayList<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<ByteCountListener> byteCountListeners = new CopyOnWriteArrayList<>();

    public static boolean isVPNActive() {
        return mLastLevel != ConnectionStatus.LEVEL_NOTCONNECTED;
    }

    /**
     * This stub only registers the listener, unlike the engine's VpnStatus, which also sends the
     * new listener the last state at once.
     */
    public static void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public static void addByteCountListener(ByteCountListener listener) {
        byteCountListeners.add(listener);
    }

    public static void removeByteCountListener(ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    public static synchronized void updateStateString(String state, String msg, int resid, ConnectionStatus level) {
        mLaststate = state;
        mLastLevel = level;
        for (StateListener listener : stateListeners)
            listener.updateState(state, msg, resid, level);
    }

    /** Totals in and out of this session; listeners also get what came since the last count. */
    public static synchronized void updateByteCount(long in, long out) {
        if (in < mLastIn || out < mLastOut)
            mLastIn = mLastOut = 0;
        long diffIn = in - mLastIn, diffOut = out - mLastOut;
        mLastIn = in;
        mLastOut = out;
        for (ByteCountListener listener : byteCountListeners)
            listener.updateByteCount(in, out, diffIn, diffOut);
    }
}
