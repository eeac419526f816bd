/*
 * Reads a whole InputStream into one byte array by filling a queue of growing buffers and joining
 * them once the stream ends. Also offers an OutputStream that drops every byte while still
 * checking its arguments.
 */
package Rg;

import Pg.n_2;

import Sg.d_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

public abstract class ByteStreams {
	public static final OutputStream a = new OutputStream() {
		@Override
		public void write(int b) {
		}

		@Override
		public void write(byte[] bytes) {
			n_2.j(bytes);
		}

		@Override
		public void write(byte[] bytes, int offset, int length) {
			n_2.j(bytes);
			// Checks that offset and offset + length fit inside the array even though nothing is
			// written.
			n_2.o(offset, offset + length, bytes.length);
		}

		@Override
		public String toString() {
			return "ByteStreams.nullOutputStream()";
		}
	};

	// Joins the queued buffers into one array of the given length
	public static byte[] a(Queue queue, int totalLength) {
		if (queue.isEmpty()) {
			return new byte[0];
		}
		byte[] first = (byte[]) queue.remove();
		if (first.length == totalLength) {
			return first;
		}
		// Example: with buffers of 128 and 512 bytes and 178 bytes read, the first buffer is
		// copied into a 178-byte array, then 50 bytes come from the second.
		int remaining = totalLength - first.length;
		byte[] result = Arrays.copyOf(first, totalLength);
		while (remaining > 0) {
			byte[] next = (byte[]) queue.remove();
			int min = Math.min(remaining, next.length);
			System.arraycopy(next, 0, result, totalLength - remaining, min);
			remaining -= min;
		}
		return result;
	}

	public static byte[] toByteArray(InputStream inputStream)
			throws IOException {
		n_2.j(inputStream);
		return c(inputStream, new ArrayDeque(20), 0);
	}

	public static byte[] c(InputStream inputStream,
			Queue queue, int totalRead) throws IOException {
		// On the first call totalRead is 0, so the size is max(128, 0) = 128, and it never exceeds
		// 8192.
		int bufferSize = Math.min(8192, Math.max(128, Integer.highestOneBit(totalRead) * 2));
		int offset = 0;
		while (totalRead < 2147483639) {
			int chunkSize = Math.min(bufferSize, 2147483639 - totalRead);
			byte[] buffer = new byte[chunkSize];
			queue.add(buffer);
			while (offset < chunkSize) {
				int read = inputStream.read(buffer, offset, chunkSize - offset);
				if (read == -1) {
					return a(queue, totalRead);
				}
				offset += read;
				totalRead += read;
			}
			// Grow the next buffer
			bufferSize = d_2.c(bufferSize, bufferSize < 4096 ? 4 : 2);
			offset = 0;
		}
		// At the 2147483639-byte cap, one more read decides whether the input ended exactly there
		// or is too big.
		if (inputStream.read() != -1) {
			throw new OutOfMemoryError("input is too large to fit in a byte array");
		}
		return a(queue, 2147483639);
	}
}
