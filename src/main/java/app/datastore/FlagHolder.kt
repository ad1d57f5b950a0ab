/*
 * Holds a process-wide boolean that starts false and only this object can change.
 */
package app.datastore

object FlagHolder {
    var enabled: Boolean = false
        private set
}
