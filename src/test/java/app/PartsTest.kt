/*
 * Checks the keyed contexts, the one-holder-per-scope rule, the binder stub's dispatch and the
 * store-clearing check. It runs under Robolectric so that Parcel and the application context work.
 */
package app

import android.os.Parcel
import app.context.ContextElement
import app.context.ContextKey
import app.context.EmptyContext
import app.factory.ClientFactory
import app.ipc.AidlStub
import app.state.QueueViewModel
import errors.CreationException
import errors.InitException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PartsTest {
  private object A : ContextKey
  private object B : ContextKey
  private object C : ContextKey

  /**
   * Named prints only its name, so a chain's text shows the order of its elements.
   */
  private class Named(key: ContextKey, val name: String) : ContextElement(key) {
    override fun toString() = name
  }

  private val a = Named(A, "a")
  private val b = Named(B, "b")
  private val c = Named(C, "c")

  @Test
  fun contextChainCombinesLooksUpAndRemovesByKey() {
    val abc = a + b + c
    assertEquals("[a, b, c]", abc.toString())
    assertSame(b, abc[B])
    assertNull((a + b)[C])
    // Adding a2 under a's key drops a and appends a2 at the end.
    assertEquals("[b, c, a2]", (abc + Named(A, "a2")).toString())
    assertEquals("[a, c]", abc.minusKey(B).toString())
    // Removing one of two elements leaves the bare other element, not a chain.
    assertSame(a, (a + b).minusKey(B))
    assertSame(EmptyContext, a.minusKey(A))
    // A key that is not present gives back the same instance.
    assertSame(abc, abc.minusKey(object : ContextKey {}))
    assertSame(abc, abc + EmptyContext)
    assertEquals(listOf("a", "b", "c"), abc.fold(listOf<String>()) { names, element -> names + element.toString() })
  }

  @Test
  fun contextChainsWithTheSameElementsAreEqualInAnyOrder() {
    // Equality and hash ignore the order in which the elements were added.
    assertEquals(a + b + c, c + a + b)
    assertEquals((a + b + c).hashCode(), (c + a + b).hashCode())
    assertNotEquals(a + b, a + b + c)
    assertNotEquals(a + b, a + c)
  }

  @Test
  fun clientFactoryGivesOneHolderPerScope() {
    val context = RuntimeEnvironment.getApplication()
    val cache = LinkedHashSet<Any?>()
    assertSame(context, ClientFactory.create(context, "scope", cache).context)
    // A second create for the same scope fails with an InitException whose cause is the
    // CreationException.
    val refused = assertThrows(InitException::class.java) { ClientFactory.create(context, "scope", cache) }
    assertTrue(refused.cause is CreationException)
    // also creates "other" before toList runs, so the cache lists both scopes in insertion order.
    assertEquals(listOf("scope", "other"), cache.also { ClientFactory.create(context, "other", cache) }.toList())
  }

  private class Doubler(mode: Int) : AidlStub("app.ipc.Doubler", mode) {
    override fun onHandle(code: Int, data: Parcel, reply: Parcel): Boolean {
      // Replies with the input doubled, so 21 becomes 42.
      reply.writeInt(data.readInt() * 2)
      return true
    }
  }

  private fun transact(stub: AidlStub, descriptor: String = "app.ipc.Doubler"): Parcel? {
    // The interface token goes first, and the stub compares it with its descriptor.
    val data = Parcel.obtain().apply { writeInterfaceToken(descriptor); writeInt(21) }
    val reply = Parcel.obtain()
    // The reply is rewound before reading; null means transact returned false.
    return if (stub.transact(1, data, reply, 0)) reply.apply { setDataPosition(0) } else null
  }

  @Test
  fun aidlStubDispatchesByMode() {
    val stub = Doubler(0)
    assertSame(stub, stub.queryLocalInterface("app.ipc.Doubler"))
    assertEquals(42, transact(stub)!!.readInt())
    // The binder hands the SecurityException back in the reply, as it does across processes.
    assertThrows(SecurityException::class.java) { transact(stub, "app.ipc.Other")!!.readException() }
    // Modes 1 and 2 do not handle the call.
    assertNull(transact(Doubler(1)))
    assertNull(transact(Doubler(2)))
  }

  @Test
  fun queueViewModelClearsOnlyAnEmptyStore() {
    val model = QueueViewModel()
    model.b()
    assertEquals(0, model.items.size)
    // Both fields are JvmField, so the test puts an entry in directly.
    model.items.values[0] = "left"
    model.items.size = 1
    // With an entry left in the store, b throws an error naming that entry, and size stays 1.
    val error = assertThrows(IllegalStateException::class.java) { model.b() }
    assertTrue(error.message!!.contains("left"))
    assertFalse(model.items.size == 0)
  }
}
