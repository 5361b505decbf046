package android.framework.push.entity;

/**
 * ME 消息类的基类: 子类标上 {@link android.framework.push.annotation.MECode}, 以 @FindJNode 属性承载消息内容
 */
public class MessageMEEntity extends ResultMEEntity {

	private static final long serialVersionUID = 1L;
}
