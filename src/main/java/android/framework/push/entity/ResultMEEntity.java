package android.framework.push.entity;

import android.framework.entity.Entity;
import android.framework.entity.FindJNode;

/**
 * ME 消息: 消息码与时间戳. 没有订阅类与其消息码相符的消息以本类交给 OnMEArrivedSubscriber.onArrived
 */
public class ResultMEEntity extends Entity {

	private static final long serialVersionUID = 1L;

	/** 消息码 */
	@FindJNode
	public int code;

	/** 时间戳 */
	@FindJNode
	public long t;
}
