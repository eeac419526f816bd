package app.midalix.ui

import Oi.a_2
import Oi.b_2
import Oi.c_2

object HttpClientProvider : () -> a_2 {

    /**
     * Each call builds new options and passes them to c_2.a.
     */
    override fun invoke(): a_2 {
        val options = b_2.a_2().b(256).a()
        return c_2.a(options)
    }
}
