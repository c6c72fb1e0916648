/*
 * Lets a LayoutInfoConsumer stand behind a dynamic java.util.function.Consumer proxy, and lets a
 * registered listener be removed later by calling a remove method reflectively.
 */
package window

import layoutinfo.LayoutInfoConsumer
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import kotlin.reflect.KClass

/** Handles the calls of a java.util.function.Consumer proxy. */
class ConsumerHandler(private val clazz: KClass<*>, private val consumer: LayoutInfoConsumer) : InvocationHandler {
    /**
     * accept casts its argument to the boxed form of clazz and throws ClassCastException on a
     * mismatch. equals and hashCode use proxy identity, so the proxy can serve as a map key until
     * removal. Any other method throws.
     */
    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? = when (method.name) {
        "accept" -> consumer.accept(clazz.javaObjectType.cast(args!![0]))
        "equals" -> proxy === args!![0]
        "hashCode" -> System.identityHashCode(proxy)
        "toString" -> "ConsumerProxy@" + Integer.toHexString(System.identityHashCode(proxy))
        else -> throw UnsupportedOperationException(method.name)
    }
}

/** Removes [listener] from [component] through [removeMethod]. */
class ListenerSubscription(private val removeMethod: Method, private val component: Any, private val listener: Any) {
    fun unregister() {
        // The exact listener object that was registered must be passed here, because
        // identity-keyed removal would miss any other object.
        removeMethod.invoke(component, listener)
    }
}
