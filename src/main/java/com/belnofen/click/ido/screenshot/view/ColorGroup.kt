/*
 * A RadioGroup whose selection is read and set by color: checkColor maps the checked child to its
 * color and back, and btnId gives the raw checked id.
 */
package com.belnofen.click.ido.screenshot.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RadioGroup

class ColorGroup : RadioGroup {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    val btnId: Int
        get() = checkedRadioButtonId

    var checkColor: Int
        get() {
            // Nothing checked yields -1, since findViewById returns null for id -1.
            return (findViewById<View?>(checkedRadioButtonId) as ColorRadio?)?.color ?: -1
        }
        set(color) {
            val count = this.childCount
            for (i in 0..<count) {
                // Every child is cast, so each must be a ColorRadio; with no match the selection
                // stays as it was.
                val radio = getChildAt(i) as ColorRadio
                if (radio.color == color) {
                    radio.setChecked(true)
                    break
                }
            }
        }
}
