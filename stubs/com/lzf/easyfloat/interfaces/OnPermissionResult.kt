// Replacement for the EasyFloat library (not served here), written from this app's calls.
package com.lzf.easyfloat.interfaces

interface OnPermissionResult {
    fun permissionResult(isOpen: Boolean)
}
