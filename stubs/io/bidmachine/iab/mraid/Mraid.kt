// Stand-in for the ad SDK's MRAID view and its listener; the ad service behind them is not rebuilt.
package io.bidmachine.iab.mraid

import android.app.Activity
import android.content.Context
import android.view.View
import io.bidmachine.iab.b_2
import io.bidmachine.iab.utils.n_2
import io.bidmachine.rendering.model.U_2

interface A_2 {
    fun A(view: z_2, error: b_2)
    fun D(view: z_2)
    fun E(view: z_2, url: String, callback: n_2)
    fun b(view: z_2)
    fun f(view: z_2)
    fun g(view: z_2, url: String)
    fun k(view: z_2, error: b_2)
    fun m(view: z_2, url: String, callback: n_2)
    fun n(view: z_2, model: U_2)
    fun s(view: z_2)
    fun y(view: z_2, error: b_2)
    fun z(view: z_2, url: String, callback: n_2)
}

class L_2

open class z_2(context: Context) : View(context) {
    /** The Activity that the view was made in, if any. */
    fun q(): Context? = context as? Activity
}
