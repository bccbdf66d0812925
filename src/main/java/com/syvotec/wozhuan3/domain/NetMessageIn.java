package com.syvotec.wozhuan3.domain;

/**
 * A message received from another device through the cloud server (table net_messages).
 */
public class NetMessageIn extends MessageIn {
}
