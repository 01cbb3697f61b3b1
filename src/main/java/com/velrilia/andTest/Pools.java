package com.velrilia.andTest;

/**
 * Public APIs for pools of objects.
 */

public final class Pools {

    /**
     * Class for managing a pool of (re-cycled) objects.
     */

    public static class ObjectPool<T> {

        /**
         * Slots 0 to size-1 hold the pooled instances, and every slot at or above size is null.
         */
        private final Object[] items;
        private int size;

        /**
         * Constructor creating a pool with a maximum size.
         *
         * @param maxNumber The max pool size.
         */

        public ObjectPool(int maxNumber) {
            // Rejects a maximum of zero or less, since such a pool could never hold anything.
            if (maxNumber <= 0) {
                throw new IllegalArgumentException("The max pool size must be > 0");
            }
            items = new Object[maxNumber];
        }

        /**
         * Compares by identity (==), not equals, so equal but distinct objects can both be pooled.
         */
        private boolean containsItem(T item) {
            for (int i = 0; i < size; i++) {
                if (items[i] == item) {
                    return true;
                }
            }
            return false;
        }

        /**
         * @return An instance from the pool if such, null otherwise.
         */

        public T acquire() {
            // Works as a stack: the most recently released instance is returned first.
            if (size > 0) {
                final int lastPooledIndex = size - 1;
                final Object instance = items[lastPooledIndex];
                // The slot is cleared so the pool holds no reference to an object it has handed
                // out.
                items[lastPooledIndex] = null;
                size--;
                return (T) instance;
            }
            return null;
        }

        /**
         * Add an instance to the pool, if possible.
         *
         * @param instance Object to be (re-)cycled.
         * @return If the instance was (re-)cycled.
         */

        public boolean release(T instance) {
            // Releasing the same instance twice throws, because it could then be acquired by two
            // users at once. The check scans the pool, so its cost grows with the current size.
            if (containsItem(instance)) {
                throw new IllegalStateException("Already in the pool!");
            }
            if (size < items.length) {
                items[size] = instance;
                size++;
                return true;
            }
            // A full pool rejects the instance and returns false, leaving the caller to drop it.
            return false;
        }
    }
}
