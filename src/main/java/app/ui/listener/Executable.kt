/*
 * One no-argument action that callers trigger through execute.
 */
package app.ui.listener

interface Executable {

    fun execute()
}
