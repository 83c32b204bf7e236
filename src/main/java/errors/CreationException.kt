/*
 * A checked exception that carries only a message.
 */
package errors

class CreationException(message: String) : Exception(message)
