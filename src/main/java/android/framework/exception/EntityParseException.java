/*
 * Checked throwable for failures while parsing entity classes; it extends Throwable directly, not
 * Exception, so a catch of Exception does not catch it. Its four constructors only forward to
 * Throwable.
 */
package android.framework.exception;

/*************************************************************
 * Description : 实体类解析异常
 *************************************************************/
public class EntityParseException extends Throwable {

	private static final long serialVersionUID = -3387516993124229948L;

	public EntityParseException() {
		super();
	}

	public EntityParseException(String detailMessage) {
		super(detailMessage);
	}

	public EntityParseException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public EntityParseException(Throwable throwable) {
		super(throwable);
	}

}
