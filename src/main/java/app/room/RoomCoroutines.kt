package app.room

/** Error and log text as it is shown and stored by the diagnostics. */
object RoomCoroutines {
    /** null becomes "", whitespace runs (line breaks included) become one space, at most 300 characters. */
    @JvmStatic
    fun sanitizeMessage(message: String?): String =
        message.orEmpty().replace(Regex("\\s+"), " ").trim().take(300)

    @JvmStatic
    fun formatError(message: String): String = sanitizeMessage(message)
}
