// Stand-in for WorldEdit's Operation and Operations: an operation is run to completion in one call.
package com.sk89q.worldedit.function.operation

fun interface Operation {
    fun run()
}

object Operations {
    fun complete(op: Operation) = op.run()
}
