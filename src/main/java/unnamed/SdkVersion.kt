/*
 * Provides checks for whether the device's Android API level is at least a given release, from
 * Marshmallow through Vanilla Ice Cream. Each one compares Build.VERSION.SDK_INT with that
 * release's version code. A check is therefore true on its own release and on every later one.
 * Each function suppresses the AnnotateVersionCheck lint warning.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Build

@SuppressLint("AnnotateVersionCheck")
fun isMarshmallow() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

@SuppressLint("AnnotateVersionCheck")
fun isNougat() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

@SuppressLint("AnnotateVersionCheck")
fun isOreo() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

@SuppressLint("AnnotateVersionCheck")
fun isQ() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

@SuppressLint("AnnotateVersionCheck")
fun isR() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

@SuppressLint("AnnotateVersionCheck")
fun isTiramisu() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

@SuppressLint("AnnotateVersionCheck")
fun isUpsideDownCake() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE

@SuppressLint("AnnotateVersionCheck")
fun isVanillaIceCream() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM
