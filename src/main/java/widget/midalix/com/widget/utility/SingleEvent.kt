package widget.midalix.com.widget.utility

class SingleEvent(val data: String) {
    var handled = false

    /**
     * The data the first time it is asked for, then null, so an error is shown once.
     */
    fun getContentIfNotHandled(): String? {
        if (handled) return null
        handled = true
        return data
    }
    /**
     * Equality and hash use data only. handled is ignored, so handled and unhandled events with
     * equal data compare equal.
     */
    override fun  equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is SingleEvent)
            return false

        if (data != other.data)
            return false

        return true
    }
    override fun  hashCode(): Int {
        return data.hashCode()
    }
    override fun  toString(): String {
        return "SingleEvent(data=$data)"
    }
}
