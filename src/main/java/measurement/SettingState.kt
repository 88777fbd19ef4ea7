package measurement

/** The state of a setting, each with the one-character code that stores it. */
enum class SettingState(val code: Char) {
    UNINITIALIZED('-'),
    DENIED('0'),
    GRANTED('1'),
}

object SettingStates {
    /** The state that the code names, UNINITIALIZED for an unknown code. */
    @JvmStatic
    fun fromCode(code: Char): SettingState =
        SettingState.entries.firstOrNull { it.code == code } ?: SettingState.UNINITIALIZED
}
