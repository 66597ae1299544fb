/*
 * Each call fills the buffer from the stream, then stores the byte count in the shared holder and
 * returns it, -1 at end of stream.
 */
package kh.com.e_water.spot_billing.logics

import java.io.FileInputStream

import kotlin.jvm.internal.Ref

internal class ChunkReader(
    private val length: Ref.IntRef,
    private val fis: FileInputStream,
    private val buffer: ByteArray
) : Function0<Int> {
    override fun invoke(): Int {
        length.element = fis.read(buffer)
        return length.element
    }
}
