/*
 * ConfigManager.onRequestResult calls onPermissionsGranted before onPermissionsDenied, each only
 * when its list is non-empty.
 */
package permission

/**
 * Answers of a runtime permission request made through config.ConfigManager. Both lists hold
 * only the permissions of that request; one answer can call both methods.
 */
interface PermissionCallback {
    interface Listener {
        fun onPermissionsGranted(requestCode: Int, granted: List<String>)

        fun onPermissionsDenied(requestCode: Int, denied: List<String>)
    }
}
