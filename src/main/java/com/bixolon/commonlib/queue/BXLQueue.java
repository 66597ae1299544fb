/*
 * Keeps a growable byte queue: the first bufferLen bytes of the array are live, and maxSize holds
 * its capacity. pushBack appends and pushFront prepends, getData reads without removing, and
 * popData or popAll remove from the front. When an append exceeds capacity, Increase grows the
 * array by exactly the incoming length. Arrays that are replaced are zero-filled before they are
 * dropped.
 */
package com.bixolon.commonlib.queue;

import com.bixolon.commonlib.common.BXLHelper;

import java.util.Arrays;

public class BXLQueue {
	private byte[] buffer = null;
	private int bufferLen;
	private int maxSize;
	
	public BXLQueue() {
		init(64);
	}
	public BXLQueue(int maxLen) {
		init(maxLen);
	}
	
	/**
	 * Calling this on a live queue wipes the old array first, so unread bytes are lost; popAll
	 * relies on this to reset to 64 bytes.
	 */
	public void init(int maxLen) {
		if( buffer != null ) {
			remove();
		}

		buffer = new byte[maxLen];
		bufferLen = 0;
		maxSize = maxLen;
	}
	
	public void Increase(int addLen) {
		byte[] hTemp = new byte[bufferLen + addLen];
		
		Arrays.fill(hTemp, (byte) 0);
		System.arraycopy(buffer, 0, hTemp, 0, bufferLen);
		remove();
		
		buffer = hTemp;
	}
	
	public void remove() {
		if( buffer == null ) return ;
		
		Arrays.fill(buffer, (byte) 0);
		buffer = null;
	}
	
	public int size() {
		return bufferLen;
	}
	
	public byte[] copy() {
		return BXLHelper.Copy(buffer, bufferLen);
	}
	
	public int pushBack(BXLQueue buf) {
		return pushBack(buf.copy());
	}
	
	public int pushBack(byte ch) {
		byte[] input = new byte[1];
		input[0] = ch;
		return pushBack(input);
	}
	
	/**
	 * Example: with capacity 64 holding 60 bytes, pushing 10 needs 70, so the array grows to 70,
	 * the bytes land at offset 60, and maxSize becomes 70.
	 */
	public int pushBack(byte[] input) {
		if(input.length == 0) return 0;
		
		if( maxSize >= bufferLen + input.length ) {
			// buffer is enough
			System.arraycopy(input, 0, buffer, bufferLen, input.length);
			bufferLen += input.length;
		}
		else {
			// realloc
			Increase(input.length);
			System.arraycopy(input, 0, buffer, bufferLen, input.length);
			bufferLen += input.length;
			maxSize = bufferLen;
		}
		
		return input.length;
	}
	
	/**
	 * Builds the joined sequence in a scratch array because the input must precede the existing
	 * bytes; returns the new total length, not the count added.
	 */
	public int pushFront(byte[] input) {
		if(input.length == 0) return 0;

		byte[] hTemp = new byte[(bufferLen + input.length)];
		Arrays.fill(hTemp,(byte) 0);
		System.arraycopy(input, 0, hTemp, 0, input.length);
		System.arraycopy(buffer, 0, hTemp, input.length, bufferLen);
		
		
		
		if( maxSize < bufferLen + input.length ) {
			remove();
			buffer = new byte[(bufferLen + input.length)];
		}
		
		Arrays.fill(buffer,(byte) 0);
		System.arraycopy(hTemp, 0, buffer, 0, bufferLen + input.length);
		bufferLen += input.length;
		
		if( this.maxSize < input.length + bufferLen ) {
			this.maxSize = bufferLen;
		}
		
		Arrays.fill(hTemp,(byte) 0);
		
		return bufferLen;
	}
	
	public void clearQueue() {
		if( buffer == null ) return;
		
		Arrays.fill(buffer,(byte) 0);
		bufferLen = 0;
	}
	
	/**
	 * popLen 0 means everything. With 5 bytes stored, getData(0) and getData(5) return 5 bytes,
	 * while getData(8) returns null.
	 */
	public byte[] getData(int popLen) {
		if( bufferLen == 0 ) return null;
		
		if( popLen == 0 ) popLen = bufferLen;
		
		return (bufferLen >= popLen) ? BXLHelper.Copy(buffer, popLen) : null;
	}

	/**
	 * Unlike getData, a request larger than the content drains the whole queue instead of
	 * returning null; otherwise the rest becomes a new array whose length sets maxSize.
	 */
	public byte[] popData(int popLen) {
		if(bufferLen == 0) return null;
		
		byte[] hTemp = null;
		
		if( bufferLen < popLen ) {
			// copy all and clear buffer
			hTemp = BXLHelper.Copy(buffer, bufferLen);
			clearQueue();
		}
		else {
			// copy from front and realloc
			byte[] queued = BXLHelper.Copy(buffer, bufferLen);
			hTemp = BXLHelper.Copy(queued, popLen);

		
			bufferLen -= popLen;
			Arrays.fill(buffer, (byte) 0);
			buffer = BXLHelper.Copy(queued, queued.length, popLen, bufferLen);
			maxSize = buffer.length;
			
			Arrays.fill(queued, (byte) 0);
		}
		
		return hTemp;
	}

	/**
	 * Returns the live array, not a copy; bytes past size() are not queue content.
	 */
	public byte[] getBuffer() {
		return buffer;
	}

	public byte[] popAll() {
		if(bufferLen == 0) return null;
		
		byte[] hTemp = BXLHelper.Copy(buffer, bufferLen);
		
		init(64);
		
		return hTemp;
	}
	
}
