// Replacement for the EasyFloat library (not served here), written from this app's calls.
package com.lzf.easyfloat.enums

/** Where a float settles after a drag; DEFAULT: where it was let go. */
enum class SidePattern { DEFAULT }
