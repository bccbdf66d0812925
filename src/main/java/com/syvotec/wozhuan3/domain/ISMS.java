package com.syvotec.wozhuan3.domain;

import java.io.Serializable;

/**
 * A message in the list: received (MessageIn) or sent (MessageOut), by SMS or through the
 * network.
 */
public interface ISMS extends Serializable {

    String getMessageId();

    String getBody();

    long getOccurTime();

    String getFromAddress();

    String getToAddress();
}
