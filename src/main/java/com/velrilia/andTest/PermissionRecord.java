package com.velrilia.andTest;

/**
 * Holds process info (label, package name, CPU usage %) with every string set to "" and both
 * numbers set to 0 until a caller fills them in.
 */
class PermissionRecord {
    String label;
    long cpuUsage;
    String packageName;
    long lastSeen;
    String permission;
    String detail;

    /**
     * Class for recording process info.
     */

    PermissionRecord() {
        label = "";
        packageName = "";
        detail = "";
        permission = "";
        cpuUsage = 0;
        lastSeen = 0;
	    }

}
