/*
 * Keys a request by hashing its sms key plus its target, and falls back to the request's hashCode
 * as text on any exception.
 */
package com.syvotec.wozhuan3.common.domain;

import app.strings.CryptoHelper;

public abstract class MessageKeyUtils {

	public static String buildKey(IfaceRequest ifaceRequest) {
		try {
			return CryptoHelper.getInstance().hash(ifaceRequest.getSmsKey() + ifaceRequest.getTarget());
		} catch (Exception e) {
		}
		return String.valueOf(ifaceRequest.hashCode());
	}
}
