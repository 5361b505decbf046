/*
 * Builds a delimited string step by step: each non-empty item is appended, preceded by the
 * separator once something is already present.
 */
package android.assist;

/**
 * 字符串连接器: joins the appended items with a separator, skipping null or empty ones.
 */
public final class TextLinker {

    /** 默认分隔符 */
    public static final String DEFAULT_SEPARATOR = ",";

    private final String mSeparator;
    private final StringBuilder mBuilder = new StringBuilder();

    private TextLinker(String separator) {
        // A null separator becomes empty, so items are then joined directly.
        mSeparator = separator != null ? separator : "";
    }

    public static TextLinker create() {
        return new TextLinker(DEFAULT_SEPARATOR);
    }

    public static TextLinker create(String separator) {
        return new TextLinker(separator);
    }

    public TextLinker append(String... items) {
        if (items != null) {
            for (String item : items) {
                if (Assert.notEmpty(item)) {
                    // Separators go only between kept items: append("a", null, "", "b") with the
                    // default separator yields a,b.
                    if (mBuilder.length() > 0) {
                        mBuilder.append(mSeparator);
                    }
                    mBuilder.append(item);
                }
            }
        }
        return this;
    }

    public void clear() {
        // Clearing keeps the separator, so the linker can be reused.
        mBuilder.setLength(0);
    }

    @Override
    public String toString() {
        return mBuilder.toString();
    }

}
