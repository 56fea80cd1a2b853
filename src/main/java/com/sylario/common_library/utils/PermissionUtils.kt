package com.sylario.common_library.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import com.blankj.utilcode.util.ToastUtils
import pub.devrel.easypermissions.EasyPermissions

/**
 * Runtime permissions through EasyPermissions. A permission already held calls onGranted at once;
 * otherwise the system is asked, and a grant runs the screen's @AfterPermissionGranted method (the
 * one that asked), which then finds the permission held. A refusal shows the denied message and
 * calls onDenied; it arrives through [onRequestPermissionsResult], which the base activity calls.
 */
object PermissionUtils {

    interface PermissionRequestCallBack {
        fun onGranted()
        fun onDenied()
    }

    private class Pending(val deniedMessage: String, val callback: PermissionRequestCallBack)

    private val pending = HashMap<Int, Pending>()

    /** Shows the rationale first only when the user has refused before. */
    @JvmStatic
    fun requestPermission(context: Context, permission: String, requestCode: Int, rationale: String,
                          deniedMessage: String, callback: PermissionRequestCallBack) {
        val activity = context as Activity
        if (EasyPermissions.hasPermissions(activity, permission)) {
            callback.onGranted()
        } else if (EasyPermissions.somePermissionDenied(activity, permission)) {
            requestPermissionWithRationale(context, permission, requestCode, rationale, deniedMessage, callback)
        } else {
            pending[requestCode] = Pending(deniedMessage, callback)
            ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
        }
    }

    /** Always shows the rationale first; 拒绝 there counts as a refusal. */
    @JvmStatic
    fun requestPermissionWithRationale(context: Context, permission: String, requestCode: Int, rationale: String,
                                       deniedMessage: String, callback: PermissionRequestCallBack) {
        val activity = context as Activity
        if (EasyPermissions.hasPermissions(activity, permission)) {
            callback.onGranted()
            return
        }
        AlertDialog.Builder(activity)
            .setMessage(rationale)
            .setCancelable(false)
            .setPositiveButton("允许") { _, _ ->
                pending[requestCode] = Pending(deniedMessage, callback)
                ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
            }
            .setNegativeButton("拒绝") { _, _ ->
                ToastUtils.showShort(deniedMessage)
                callback.onDenied()
            }
            .show()
    }

    /** Asks for the permissions not held yet, with no callback. */
    @JvmStatic
    fun requestPermissions(context: Context, permissions: Array<String>, requestCode: Int) {
        if (!EasyPermissions.hasPermissions(context, *permissions)) {
            ActivityCompat.requestPermissions(context as Activity, permissions, requestCode)
        }
    }

    /** Hands a refusal of a request made here to its callback. */
    @JvmStatic
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val request = pending.remove(requestCode) ?: return
        if (grantResults.isEmpty() || grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
            ToastUtils.showShort(request.deniedMessage)
            request.callback.onDenied()
        }
    }
}
