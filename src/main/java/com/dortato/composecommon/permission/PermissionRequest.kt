/*
 * Builds a trigger that checks each listed permission when called, and calls onGranted at once if
 * none is missing. Otherwise it launches a multi-permission request, and the result goes to
 * onDenied with the refused names or to onGranted.
 */
package com.dortato.composecommon.permission

import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

/**
 * 权限申请 helper：
 * - 入参：权限列表（`Manifest.permission.*`）、被拒回调、全授予回调
 * - 返回：可在点击事件里直接调用的触发函数
 *
 * 内部用 Activity Result API，不依赖 `Activity.onRequestPermissionsResult`。
 *
 * 使用：
 * ```
 * val request = rememberPermissionRequest(
 *     permissions = listOf(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION),
 *     onDenied = { denied -> toast.show("缺权限: ${denied}") },
 * ) { startCamera() }
 * Button(onClick = request) { Text("申请") }
 * ```
 */
@Composable
fun rememberPermissionRequest(
    permissions: List<String>,
    onDenied: (List<String>) -> Unit = {},
    onGranted: () -> Unit,
): () -> Unit {
    val context = LocalContext.current
    // Both callbacks are read through updated state. The launcher callback and the remembered
    // trigger then invoke the caller's latest lambdas, even though neither is rebuilt when those
    // lambdas change.
    val onGrantedState = rememberUpdatedState(onGranted)
    val onDeniedState = rememberUpdatedState(onDenied)
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions(),
    ) { result: Map<String, Boolean> ->
        // 收集全部未授权；空表示全部通过。
        val denied = result.filterValues { granted -> !granted }.keys.toList()
        // Example: the result {CAMERA=true, LOCATION=false} gives denied [LOCATION], so only
        // onDenied runs. An empty result map counts as all granted.
        if (denied.isEmpty()) onGrantedState.value()
        else onDeniedState.value(denied)
    }
    return remember(permissions) {
        {
            // 已经全部授予则直接触发回调，省一次弹窗。
            val toRequest = permissions.filter { perm ->
                ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED
            }
            // Only missing permissions are requested, so already-granted ones never reach
            // onDenied. An empty permissions list goes straight to onGranted.
            if (toRequest.isEmpty()) onGrantedState.value() else launcher.launch(toRequest.toTypedArray())
        }
    }
}
