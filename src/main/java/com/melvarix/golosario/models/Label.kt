/*
 * Plain labelled item whose num() is always zero.
 */
package com.melvarix.golosario.models

data class Label(val label: String): AbsGeoItem(label) {
    override fun num():Int = 0
}
