package measurement

/** The load whose outcome a media callback reports. */
class LoadTask
