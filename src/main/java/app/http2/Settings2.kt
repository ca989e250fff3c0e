package app.http2

/**
 * HTTP/2 settings indexed by setting id. A value counts only if its id bit is set in
 * assignedFlags, so a stored zero is different from "not set".
 */
class Settings2 {
    /** Bit vector of set values. If a value isn't set its corresponding value is undefined.  */
    private var assignedFlags: Int = 0

    /** Flag values.  */
    private val values = IntArray(COUNT)

    /** Returns -1 if the header table size has not been set.  */
    val headerTableSize: Int
        get() = if (isSet(HEADER_TABLE_SIZE)) values[HEADER_TABLE_SIZE] else -1

    /** Returns 65535 if the initial window size has not been set.  */
    val initialWindowSize: Int
        get() = if (isSet(INITIAL_WINDOW_SIZE)) values[INITIAL_WINDOW_SIZE] else 65535

    /** Returns [Int.MAX_VALUE] if the maximum number of concurrent streams has not been set.  */
    val maxConcurrentStreams: Int
        get() = if (isSet(MAX_CONCURRENT_STREAMS)) values[MAX_CONCURRENT_STREAMS] else Int.MAX_VALUE

    /** Returns [defaultValue] if the maximum frame size has not been set.  */
    fun getMaxFrameSize(defaultValue: Int): Int {
        return if (isSet(MAX_FRAME_SIZE)) values[MAX_FRAME_SIZE] else defaultValue
    }

    /**
     * Writes `other` into this. Any settings declared by `other` will overwrite settings
     * in this instance. Fields that are not set in `other` will be left as-is in this
     * instance.
     */
    fun merge(other: Settings2) {
        // Copies only the ids set in other. Unset ids in other never clear values here.
        for (i in 0 until COUNT) {
            if (!other.isSet(i)) continue
            set(i, other[i])
        }
    }

    /**
     * Each id owns bit (1 shl id). For example, id 4 checks mask 0x10.
     */
    fun isSet(id: Int): Boolean {
        val bit = 1 shl id
        return assignedFlags and bit != 0
    }

    /**
     * Returns the raw slot and does not check the flag, so it reads 0 or an old value for an unset
     * id. Call isSet first.
     */
    operator fun get(id: Int): Int {
        return values[id]
    }

    /**
     * Ids outside 0 until COUNT are ignored and no flag is set, so unknown settings are dropped.
     * Returns this so calls can be chained.
     */
    fun set(id: Int, value: Int): Settings2 {
        if (id in values.indices) {
            assignedFlags = assignedFlags or (1 shl id)
            values[id] = value
        }
        return this
    }

    /**
     * Number of set ids, not COUNT. For example, setting ids 1 and 7 gives 2.
     */
    fun size(): Int {
        return Integer.bitCount(assignedFlags)
    }

    companion object {
        private const val HEADER_TABLE_SIZE = 1

        private const val MAX_CONCURRENT_STREAMS = 4

        private const val MAX_FRAME_SIZE = 5

        private const val INITIAL_WINDOW_SIZE = 7
        /**
         * Size of values. Every valid id must be below this and must fit in the 32-bit
         * assignedFlags.
         */
        private const val COUNT = 10
    }
}
