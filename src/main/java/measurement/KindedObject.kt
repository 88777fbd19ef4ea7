package measurement

/** A target that only carries its kind. */
class KindedObject(@JvmField val kind: Int)
