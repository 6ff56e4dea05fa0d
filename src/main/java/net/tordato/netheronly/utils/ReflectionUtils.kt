/*
 * Wraps Java reflection to read, write and look up fields and methods by name. Every lookup uses
 * getDeclared*, so it finds only members declared on the object's runtime class (or the given
 * class), not inherited ones, and makes them accessible before returning or using them.
 */
package net.tordato.netheronly.utils

import java.lang.reflect.Field
import java.lang.reflect.Method

class ReflectionUtils private constructor() {
    companion object {
        @JvmStatic
        fun getVariable(obj: Any, name: String): Any? {
            try {
                val field: Field = obj.javaClass.getDeclaredField(name)

                field.isAccessible = true

                // A null result is ambiguous: either the field holds null or the lookup failed and
                // its stack trace was printed.
                return field[obj]
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }

            return null
        }

        @JvmStatic
        fun setVariable(obj: Any, name: String, value: Any) {
            try {
                val field: Field = obj.javaClass.getDeclaredField(name)

                field.isAccessible = true

                // Failures are only printed, so the caller cannot tell whether the write happened.
                field[obj] = value
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        @Throws(NoSuchMethodException::class)
        fun getMethod(obj: Any, name: String): Method {
            // Unlike the field helpers, a missing method throws NoSuchMethodException to the
            // caller.
            val method: Method = obj.javaClass.getDeclaredMethod(name)

            method.isAccessible = true

            return method
        }

        @JvmStatic
        @Throws(NoSuchMethodException::class)
        fun getMethod(obj: Any, name: String, vararg parameters: Class<*>?): Method {
            // Parameter types must match the declared ones exactly.
            val method: Method = obj.javaClass.getDeclaredMethod(name, *parameters)

            method.isAccessible = true

            return method
        }

        fun getField(clazz: Class<*>, name: String?): Field? {
            try {
                val field: Field = clazz.getDeclaredField(name)
                field.isAccessible = true

                return field
            } catch (exception: NoSuchFieldException) {
                exception.printStackTrace()
            }
            return null
        }
    }
}
