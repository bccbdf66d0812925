package com.syvotec.wozhuan3.common.domain;

/**
 * A request that the app hands to one of its interfaces (WeChat, web, ...) for one message.
 */
public interface IfaceRequest {

    String getBody();

    String getSmsFrom();

    String getSmsKey();

    String getTarget();

    String getKey();
}
