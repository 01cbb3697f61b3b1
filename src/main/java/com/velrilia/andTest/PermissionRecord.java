package com.velrilia.andTest;

/**
 * Holds permission info with every string set to "" and both times set to 0 until a caller fills
 * them in.
 */
class PermissionRecord {
    String label;
    long firstSeen;
    String summary;
    long lastSeen;
    String permission;
    String detail;

    /**
     * Class for recording permission info.
     */

    PermissionRecord() {
        label = "";
        summary = "";
        detail = "";
        permission = "";
        firstSeen = 0;
        lastSeen = 0;
	    }

}
