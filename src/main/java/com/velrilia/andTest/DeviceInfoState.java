/*
 * Holds one snapshot of cellular readings: registration, operator and network names, signal level
 * and dBm range, a display color, cell identity numbers, text labels and counts of detected and
 * registered cells. A copy comes either from the shallow clone or from the copy constructor. Both
 * copies share the String references. Every other field is a primitive, so a copy can be changed
 * without touching the original.
 */
package com.velrilia.andTest;

/**
 * Implementing Cloneable lets clone() rely on Object.clone, which copies each field by value.
 * Without it, super.clone would throw CloneNotSupportedException.
 */
class DeviceInfoState implements Cloneable {

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();  // shallow
    }

    /**
     * Copies all 26 fields one by one. A field added to the class must also be added here, or
     * copies will carry its initializer value instead of the source's value.
     */
    public DeviceInfoState(DeviceInfoState other) {
        valid = other.valid;
        registered = other.registered;
        timestamp = other.timestamp;
        unregistered = other.unregistered;
        operatorName = other.operatorName;
        networkName = other.networkName;
        signalValid = other.signalValid;
        level = other.level;
        dbm = other.dbm;
        minDbm = other.minDbm;
        maxDbm = other.maxDbm;
        color = other.color;
        cellType = other.cellType;
        cellId = other.cellId;
        nci = other.nci;
        lac = other.lac;
        tac = other.tac;
        mcc = other.mcc;
        mnc = other.mnc;
        arfcn = other.arfcn;
        signalText = other.signalText;
        label2 = other.label2;
        label3 = other.label3;
        percent = other.percent;
        cellsDetected = other.cellsDetected;
        cellsRegistered = other.cellsRegistered;
    }

    /**
     * Resets all fields. Integer.MAX_VALUE and Long.MAX_VALUE act as "no reading yet", so the
     * first real value always compares lower. Here dbm is set to Integer.MAX_VALUE even
     * though its field initializer says 0, and this constructor wins.
     */
    public DeviceInfoState() {
        valid = false;
        registered = false;
        timestamp = 0;
        unregistered = false;
        operatorName = "";
        networkName = "";
        signalValid = true;
        level = 0;
        dbm = Integer.MAX_VALUE;
        minDbm = Integer.MAX_VALUE;
        maxDbm = Integer.MAX_VALUE;
        color = 0xFFCCCCCC;
        cellType = 0;
        cellId = Integer.MAX_VALUE;
        nci = Long.MAX_VALUE;
        lac = Integer.MAX_VALUE;
        tac = Integer.MAX_VALUE;
        mcc = Integer.MAX_VALUE;
        mnc = Integer.MAX_VALUE;
        arfcn = Integer.MAX_VALUE;
        signalText = "";
        label2 = "";
        label3 = "";
        percent = 0;
        cellsDetected = 0;
        cellsRegistered = 0;
    }

    boolean valid = false;
    boolean registered = false;
    long timestamp = 0;
    boolean unregistered = false;
    String operatorName = "";
    String networkName = "";
    /**
     * signalValid starts true while valid starts false, so a fresh state counts as having usable
     * signal values but no valid reading overall.
     */
    boolean signalValid = true;
    int level = 0;
    int dbm = 0;
    /**
     * The "no reading" marker, Integer.MAX_VALUE, is shared by the dBm range and by every cell
     * identity field from cellId to arfcn. nci is a long, so it uses Long.MAX_VALUE instead.
     */
    int minDbm = Integer.MAX_VALUE;
    int maxDbm = Integer.MAX_VALUE;
    int color = 0xFFCCCCCC;
    int cellType = 0;
    int cellId = Integer.MAX_VALUE;
    long nci = Long.MAX_VALUE;
    int lac = Integer.MAX_VALUE;
    int tac = Integer.MAX_VALUE;
    int mcc = Integer.MAX_VALUE;
    int mnc = Integer.MAX_VALUE;
    int arfcn = Integer.MAX_VALUE;
    String signalText = "";
    String label2 = "";
    String label3 = "";
    int percent = 0;
    int cellsDetected = 0;
    int cellsRegistered = 0;

}
