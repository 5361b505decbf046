/*
 * A receive-listener subclass whose OnReceivedMessage callback ignores every incoming SDK message.
 */
package com.evtetec.smarthome.appvoip.call;

import com.evtetec.smarthome.appvoip.listener.VoipReceiveListener;
import com.yuntongxun.ecsdk.ECMessage;

public class VoipMessage extends VoipReceiveListener {

    public VoipMessage() {
    }

	@Override
	public void OnReceivedMessage(ECMessage arg0) {
		
	}
}
