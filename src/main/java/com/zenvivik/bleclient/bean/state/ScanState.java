/*
 * Scan progress states: running, failed or succeeded.
 */
package com.zenvivik.bleclient.bean.state;

public enum ScanState {
    SCANNING, SCAN_FAILED, SCAN_SUCCESS
}
