package app.context

/** Identifies at most one element of a context. */
interface ContextKey
