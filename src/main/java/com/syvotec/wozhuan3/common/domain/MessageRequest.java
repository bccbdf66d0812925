package com.syvotec.wozhuan3.common.domain;

/**
 * Marks the beans that carry one forwarded message to the cloud server.
 */
public interface MessageRequest {
}
