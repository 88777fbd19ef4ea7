// Stand-in for an obfuscated string helper of the bundled media library.
package androidx.media3.common.util

object a_2 {
    /** The four strings joined; a null one reads "null". */
    @JvmStatic
    fun h(a: String?, b: String?, c: String?, d: String?): String = "$a$b$c$d"
}
