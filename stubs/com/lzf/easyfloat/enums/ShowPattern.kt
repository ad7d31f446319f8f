// Replacement for the EasyFloat library (not served here), written from this app's calls.
package com.lzf.easyfloat.enums

/** When a float shows; ALL_TIME: over every app, until it is dismissed. */
enum class ShowPattern { ALL_TIME }
