package io.lines;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads lines split on LF or CRLF from a byte stream, decoding them with one fixed charset.
 */
class LineReader implements Closeable {

	private final Charset charset;

	private byte[] buf;
	private int pos;
	private int end;
	private final InputStream stream;

	public LineReader(InputStream stream, int capacity, Charset charset) {
		if (stream == null || charset == null) {
			// Throwing null raises a NullPointerException, so a missing stream or charset fails
			// right here.
			throw null;
		}
		if (capacity < 0) {
			throw new IllegalArgumentException("capacity <= 0");
		}
		// Only a charset equal to US-ASCII is accepted, whatever else the platform
		// offers.
		if (!charset.equals(StandardCharsets.US_ASCII)) {
			throw new IllegalArgumentException("Unsupported encoding");
		}
		this.stream = stream;
		this.charset = charset;
		this.buf = new byte[capacity];
	}

	public LineReader(InputStream stream, Charset charset) {
		this(stream, 8192, charset);
	}

	/**
	 * Reads new input data into the buffer and resets the read position.
	 */
	private void fill() throws IOException {
		// A block ends exactly where stream.read stops, so one line may be split across several
		// fills.
		int result = stream.read(buf, 0, buf.length);
		if (result == -1) {
			throw new EOFException();
		}
		pos = 0;
		end = result;
	}

	/**
	 * Closes this reader. This implementation closes the source stream.
	 */
	@Override
	public void close() throws IOException {
		// readLine locks the same stream, so a close cannot run while a line is being read. A null
		// buf marks the reader closed, which makes a second close do nothing.
		synchronized (stream) {
			if (buf != null) {
				buf = null;
				stream.close();
			}
		}
	}

	/**
	 * Returns true once the end of the stream has been hit while reading a line
	 * that spans more than one block of data.
	 */
	public boolean isEof() {
		return end == -1;
	}

	/**
	 * Reads the next line.
	 * <p>
	 * A line ends with {@code "\n"} or {@code "\r\n"}. The string does not
	 * include the newline sequence.
	 *
	 * @return the contents of the line, not including any line-termination
	 * characters
	 * @throws EOFException if the end of the stream is reached before a line end
	 */
	public String readLine() throws IOException {
		synchronized (stream) {
			// Fail unless open
			if (buf == null) {
				throw new IOException("LineReader is closed");
			}

			// Read more data if we are at the end of the buffered data.
			if (pos >= end) {
				fill();
			}

			// The line consists of the buffered data up to the first \n or \r\n.
			for (int i = pos; i != end; ++i) {
				if (buf[i] == '\n') {
					// The i != pos guard keeps buf[i - 1] from reading a byte that belongs to the
					// previous line.
					int carriageReturnLength = (i != pos && buf[i - 1] == '\r') ? 1 : 0;
					// Decoding by charset name can throw UnsupportedEncodingException, which is an
					// IOException.
					String str = new String(buf, pos, i - pos - carriageReturnLength, charset.name());
					pos = i + 1;
					return str;
				}
			}

			// Our line consists of more than one block of data,
			// so it is collected in a growable buffer.
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(80 + (end - pos)) {
				@Override
				public String toString() {
					// A CR left at the end of an earlier block is dropped here, because the LF
					// arrived in a later block.
					int length = (count > 0 && buf[count - 1] == '\r') ? count - 1 : count;
					try {
						return new String(buf, 0, length, charset.name());
					} catch (UnsupportedEncodingException e) {
						throw new AssertionError(e);
					}
				}
			};
			for (;;) {
				int length = end - pos;
				buffer.write(buf, pos, length);
				// If fill throws EOFException, end stays -1, so isEof reports true and the partial
				// line is lost.
				end = -1; // buffer has nothing
				fill(); // pos == 0, end == number of bytes read
				for (int i = pos; i != end; ++i) {
					if (buf[i] == '\n') {
						// When the LF is the first byte of the new block, nothing from this block
						// belongs to the line.
						if (i != pos) {
							buffer.write(buf, pos, i - pos);
						}
						pos = i + 1;

						return buffer.toString();
					}
				}
			}
		}
	}
}
