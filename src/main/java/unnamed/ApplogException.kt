/*
 * Exception type that carries only a message.
 */
package unnamed

class ApplogException(msg: String): Exception(msg)
