// Stand-in for the server internals' math types (v1_16_R1): block positions, vectors, boxes and MathHelper, under the names the plug-in calls.
package net.minecraft.server.v1_16_R1

import kotlin.math.sqrt

data class BlockPosition(val x: Int, val y: Int, val z: Int)

class Vec3D(@JvmField val x: Double, @JvmField val y: Double, @JvmField val z: Double) {
    fun add(x: Double, y: Double, z: Double) = Vec3D(this.x + x, this.y + y, this.z + z)

    /** Subtracts a point. */
    fun a(x: Double, y: Double, z: Double) = add(-x, -y, -z)

    /** Scales. */
    fun a(factor: Double) = Vec3D(x * factor, y * factor, z * factor)

    /** Multiplies each axis. */
    fun d(x: Double, y: Double, z: Double) = Vec3D(this.x * x, this.y * y, this.z * z)

    /** Dot product. */
    fun b(other: Vec3D) = x * other.x + y * other.y + z * other.z

    /** Normalized; a vector too short to have a direction gives zero. */
    fun d(): Vec3D {
        val length = sqrt(b(this))
        return if (length < 1.0E-4) Vec3D(0.0, 0.0, 0.0) else a(1.0 / length)
    }
}

class AxisAlignedBB(
    @JvmField val minX: Double, @JvmField val minY: Double, @JvmField val minZ: Double,
    @JvmField val maxX: Double, @JvmField val maxY: Double, @JvmField val maxZ: Double
) {
    fun grow(x: Double, y: Double, z: Double) = AxisAlignedBB(minX - x, minY - y, minZ - z, maxX + x, maxY + y, maxZ + z)

    /** Grows on every side. */
    fun g(value: Double) = grow(value, value, value)

    /** Moves. */
    fun d(x: Double, y: Double, z: Double) = AxisAlignedBB(minX + x, minY + y, minZ + z, maxX + x, maxY + y, maxZ + z)

    fun intersects(other: AxisAlignedBB) =
        minX < other.maxX && maxX > other.minX && minY < other.maxY && maxY > other.minY && minZ < other.maxZ && maxZ > other.minZ
}

object MathHelper {
    @JvmStatic fun sin(value: Float) = kotlin.math.sin(value)
    @JvmStatic fun cos(value: Float) = kotlin.math.cos(value)
    @JvmStatic fun sqrt(value: Double) = kotlin.math.sqrt(value).toFloat()
    @JvmStatic fun floor(value: Double) = kotlin.math.floor(value).toInt()

    /** Clamps. */
    @JvmStatic fun a(value: Double, min: Double, max: Double) = value.coerceIn(min, max)

    /** atan2. */
    @JvmStatic fun d(y: Double, x: Double) = kotlin.math.atan2(y, x)

    /** Wraps degrees into -180..180. */
    @JvmStatic fun g(degrees: Float): Float = g(degrees.toDouble()).toFloat()

    @JvmStatic fun g(degrees: Double): Double {
        val wrapped = degrees % 360.0
        return if (wrapped >= 180.0) wrapped - 360.0 else if (wrapped < -180.0) wrapped + 360.0 else wrapped
    }
}
