package com.syvotec.wozhuan3.domain;

/**
 * A message sent to another device through the cloud server (table net_messages_out).
 */
public class NetMessageOut extends MessageOut {
}
