package ids

/** Keeps the app set id of the developer scope. */
class AppSetIdStore {
    @Volatile
    var appSetId: String? = null
}
