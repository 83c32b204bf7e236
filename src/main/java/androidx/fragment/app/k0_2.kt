package androidx.fragment.app

/** A marker told apart by its kind. */
class k0_2(val kind: Int)
