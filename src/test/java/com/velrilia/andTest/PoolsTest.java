/*
 * Checks Pools.ObjectPool: a pool of capacity 2 hands released objects back last-in first-out and
 * refuses a third release, while releasing the same instance twice throws and a size of 0 is
 * refused at construction.
 */
package com.velrilia.andTest;

import static org.junit.Assert.*;

import org.junit.Test;

public class PoolsTest {

	@Test
	public void acquireHandsOutTheLastReleasedFirstAndRejectsWhenFull() {
		Pools.ObjectPool<Object> pool = new Pools.ObjectPool<>(2);
		assertNull(pool.acquire());
		Object a = new Object(), b = new Object(), c = new Object();
		assertTrue(pool.release(a));
		assertTrue(pool.release(b));
		assertFalse(pool.release(c));
		assertSame(b, pool.acquire());
		assertSame(a, pool.acquire());
		assertNull(pool.acquire());
	}

	@Test
	public void doubleReleaseAndZeroSizeAreRejected() {
		Pools.ObjectPool<String> pool = new Pools.ObjectPool<>(3);
		String s = new String("x");
		pool.release(s);
		assertThrows(IllegalStateException.class, () -> pool.release(s));
		// An equal but distinct String is accepted, so the double-release check goes by instance,
		// not by equals.
		assertTrue(pool.release(new String("x")));
		assertThrows(IllegalArgumentException.class, () -> new Pools.ObjectPool<String>(0));
	}
}
