package ui

import android.app.AlertDialog
import android.content.Context
import io.bidmachine.rendering.model.U_2

object DialogLauncher {
    /** Shows the model's message in a dialog that an OK button closes. */
    @JvmStatic
    fun launch(context: Context, model: U_2) {
        AlertDialog.Builder(context)
            .setMessage(model.a)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
