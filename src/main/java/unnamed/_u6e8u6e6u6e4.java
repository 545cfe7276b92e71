package unnamed;

/**
 * Placeholder for the code's hidden string table. The real table is not part of this source; this
 * stand-in returns each index's decimal text, so no hidden string is decoded or written here.
 */
public final class _u6e8u6e6u6e4 {
    private _u6e8u6e6u6e4() {
    }

    /**
     * Returns the index as decimal text, e.g. 50 gives "50".
     */
    public static String _۟ۦۥ(int index) {
        return String.valueOf(index);
    }
}
