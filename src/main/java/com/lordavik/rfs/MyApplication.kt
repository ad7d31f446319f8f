/*
 * An Application subclass that only inherits MultiDexApplication's behaviour.
 */
package com.lordavik.rfs

import androidx.multidex.MultiDexApplication

class MyApplication : MultiDexApplication()
