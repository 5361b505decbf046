package android.framework;

/**
 * 框架常量; 应用常量(Constants, IMConstants)继承其内部类并追加自己的值
 */
public class C {

	protected C() {
	}

	/** 文件名, 目录名 */
	public static class file {
		protected file() {
		}
	}

	/** 通用值 */
	public static class value {
		protected value() {
		}

		/** 行分隔符, 也作为 split 的正则使用 */
		public static final String line_separator = "\n";
	}

	/** Intent / Bundle 的键 */
	public static class tag {
		protected tag() {
		}
	}

	/** 锁对象 */
	public static class lock {
		protected lock() {
		}
	}

	/** url */
	public static class url {
		protected url() {
		}
	}

	/** 标志 */
	public static class flag {
		protected flag() {
		}
	}

	/** 配置文件的键 */
	public static class properties {
		protected properties() {
		}
	}

	/** Activity 的 requestCode */
	public static class request {
		protected request() {
		}
	}
}
