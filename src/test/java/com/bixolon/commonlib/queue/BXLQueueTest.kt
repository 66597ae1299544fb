/*
 * Checks BXLQueue's front and back pushes, its read and pop order as it holds more than the 4 it
 * is built with, and appending another queue's bytes.
 */
package com.bixolon.commonlib.queue

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNull
import org.junit.Test

class BXLQueueTest {
    @Test
    fun growsPopsFromTheFrontAndTakesAnotherQueuesContent() {
        val q = BXLQueue(4)
        q.pushBack(byteArrayOf(1, 2, 3))
        q.pushBack(byteArrayOf(4, 5))
        q.pushFront(byteArrayOf(0))
        assertArrayEquals(byteArrayOf(0, 1, 2, 3, 4, 5), q.getData(0))
        assertArrayEquals(byteArrayOf(0, 1), q.popData(2))
        q.pushBack(6.toByte())
        q.pushBack(BXLQueue().apply { pushBack(7.toByte()) })
        assertArrayEquals(byteArrayOf(2, 3, 4, 5, 6, 7), q.popAll())
        // Once the queue is drained, popAll gives null rather than an empty array.
        assertNull(q.popAll())
    }
}
