package net.tordato.netheronly.utils

import kotlin.random.Random

class MathUtils {
    companion object {
        /**
         * A random number from min to max, both ends included.
         */
        fun getRandom(min: Int, max: Int): Int {
            return Random.nextInt(min, max + 1)
        }
    }
}
