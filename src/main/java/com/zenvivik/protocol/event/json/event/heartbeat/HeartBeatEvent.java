package com.zenvivik.protocol.event.json.event.heartbeat;

import com.zenvivik.protocol.base.BaseEvent;

/**
 * 心跳事件
 */
public class HeartBeatEvent extends BaseEvent {


}
