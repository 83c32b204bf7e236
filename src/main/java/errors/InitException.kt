/*
 * Its message is taken from the cause, as Exception(cause) does.
 */
package errors

class InitException(cause: Throwable) : Exception(cause)
