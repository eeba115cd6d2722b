/*
 * Base for labelled tree items that each report a number through num().
 */
package com.melvarix.golosario.models

abstract class AbsGeoItem(val ident: String) {
    abstract fun num():Int
}
