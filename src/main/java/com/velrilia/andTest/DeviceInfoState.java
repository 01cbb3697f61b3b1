package com.velrilia.andTest;

class DeviceInfoState implements Cloneable {

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Copies field by field with no deep copy; the String fields end up shared, which is
        // harmless only because Java strings are immutable.
        return super.clone();  // shallow
    }

    /**
     * Copy constructor that copies every field one for one. A new field must be added here as
     * well, or copies will silently keep its default value.
     */
    public DeviceInfoState(DeviceInfoState other) {
        enabled = other.enabled;
        verbose = other.verbose;
        timestamp = other.timestamp;
        cached = other.cached;
        title = other.title;
        summary = other.summary;
        visible = other.visible;
        count = other.count;
        minSignal = other.minSignal;
        minDbm = other.minDbm;
        maxDbm = other.maxDbm;
        textColor = other.textColor;
        index = other.index;
        bestLevel = other.bestLevel;
        bestTime = other.bestTime;
        minLatency = other.minLatency;
        maxLatency = other.maxLatency;
        minJitter = other.minJitter;
        maxJitter = other.maxJitter;
        minLoss = other.minLoss;
        label1 = other.label1;
        label2 = other.label2;
        label3 = other.label3;
        rowCount = other.rowCount;
        columnCount = other.columnCount;
        cellCount = other.cellCount;
    }

    /**
     * Resets all fields. Integer.MAX_VALUE and Long.MAX_VALUE act as "no reading yet", so the
     * first real value always compares lower. Here minSignal is set to Integer.MAX_VALUE even
     * though its field initializer says 0, and this constructor wins.
     */
    public DeviceInfoState() {
        enabled = false;
        verbose = false;
        timestamp = 0;
        cached = false;
        title = "";
        summary = "";
        visible = true;
        count = 0;
        minSignal = Integer.MAX_VALUE;
        minDbm = Integer.MAX_VALUE;
        maxDbm = Integer.MAX_VALUE;
        // The value is ARGB, so the 0xFF alpha byte makes the text colour fully opaque.
        textColor = 0xFFCCCCCC;
        index = 0;
        bestLevel = Integer.MAX_VALUE;
        bestTime = Long.MAX_VALUE;
        minLatency = Integer.MAX_VALUE;
        maxLatency = Integer.MAX_VALUE;
        minJitter = Integer.MAX_VALUE;
        maxJitter = Integer.MAX_VALUE;
        minLoss = Integer.MAX_VALUE;
        label1 = "";
        label2 = "";
        label3 = "";
        rowCount = 0;
        columnCount = 0;
        cellCount = 0;
    }

    boolean enabled = false;
    boolean verbose = false;
    long timestamp = 0;
    boolean cached = false;
    String title = "";
    String summary = "";
    boolean visible = true;
    int count = 0;
    int minSignal = 0;
    int minDbm = Integer.MAX_VALUE;
    int maxDbm = Integer.MAX_VALUE;
    int textColor = 0xFFCCCCCC;
    int index = 0;
    int bestLevel = Integer.MAX_VALUE;
    long bestTime = Long.MAX_VALUE;
    int minLatency = Integer.MAX_VALUE;
    int maxLatency = Integer.MAX_VALUE;
    int minJitter = Integer.MAX_VALUE;
    int maxJitter = Integer.MAX_VALUE;
    int minLoss = Integer.MAX_VALUE;
    String label1 = "";
    String label2 = "";
    String label3 = "";
    int rowCount = 0;
    int columnCount = 0;
    int cellCount = 0;

}
