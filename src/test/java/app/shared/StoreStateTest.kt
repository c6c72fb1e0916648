/*
 * Tests the version rules that TaggedHolder applies when it updates a store state, and that
 * StateCell hides its null marker from readers.
 */
package app.shared

import datastore.DataState
import datastore.ErrorState
import datastore.FinalState
import datastore.UninitializedState
import flow.StateCell
import markers.Markers
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class StoreStateTest {
    @Test
    fun updateRulesFollowTheCurrentState() {
        val holder = TaggedHolder(21)
        assertSame(UninitializedState.instance, holder.getState())
        val first = DataState("a", 1)
        holder.updateState(first)
        assertSame(first, holder.getState())
        // A data state with the same version, 1, is ignored.
        holder.updateState(DataState("old", 1))
        assertSame(first, holder.getState())
        val newer = DataState("b", 2)
        holder.updateState(newer)
        assertSame(newer, holder.getState())
        holder.updateState(ErrorState(Exception(), 3))
        val older = DataState("c", 0)
        // After an error state at version 3, a data state is accepted even at the lower version 0.
        holder.updateState(older)
        assertSame(older, holder.getState())
        val final = FinalState(Exception())
        holder.updateState(final)
        // Once the state is final, neither an error nor the uninitialized state replaces it.
        holder.updateState(ErrorState(Exception(), 5))
        holder.updateState(UninitializedState.instance)
        assertSame(final, holder.getState())
    }

    @Test
    fun cellStoresMarkerForNull() {
        val cell = StateCell<Any?>(null)
        // A null value reads back as null, but the cell holds the marker, so compareAndSet must
        // expect Markers.NULL_VALUE.
        assertNull(cell.current())
        assertTrue(cell.compareAndSet(Markers.NULL_VALUE, "x"))
    }
}
