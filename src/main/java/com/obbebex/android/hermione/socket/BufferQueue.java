package com.obbebex.android.hermione.socket;

/**
 * Buffer queue of ScanDataSendTask. The task keeps its packets in its own deque, so nothing is
 * called on this type.
 */
public class BufferQueue {
}
