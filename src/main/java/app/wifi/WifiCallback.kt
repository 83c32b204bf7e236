package app.wifi

/** Receives the outcome of a Wi-Fi operation. */
typealias WifiCallback = (Result<Any?>) -> Unit
