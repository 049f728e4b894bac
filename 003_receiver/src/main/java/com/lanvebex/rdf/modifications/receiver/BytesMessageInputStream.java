package com.lanvebex.rdf.modifications.receiver;

import jakarta.jms.BytesMessage;
import jakarta.jms.JMSException;
import jakarta.jms.MessageEOFException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Adapts a JMS BytesMessage body to an InputStream; availableCount tracks bytes left from the body
 * length and is only an estimate after reads past the end.
 */
public class BytesMessageInputStream extends InputStream {

    private static final int MAX_ARRAY_SIZE = Integer.MAX_VALUE - 8;

    private final BytesMessage bytes;
    private long availableCount;

    /**
     * Creates a new instance of this class from {@code bytes}
     * 
     * @param bytes the {@code BytesMessage} to wrap
     * @throws JMSException          if enable to read the number of bytes available
     *                               to read loaded from {@code bytes}
     * @throws NullPointerException  if {@code bytes} is {@code null}
     */
    public BytesMessageInputStream(BytesMessage bytes) throws JMSException {
        if (bytes == null) {
            throw new NullPointerException("Forbidden null BytesMessage");
        }
        this.bytes = bytes;
        availableCount = bytes.getBodyLength();
    }

    /**
     * @return the number of bytes available to read from this input stream
     */
    @Override
    public int available() throws IOException {
        /*
         * A IOException is expected by the specification according to JDK. Let's
         * follow the convention.
         */
        try {
            // Clamps the long count into 0..MAX_ARRAY_SIZE: a negative count after reading past
            // the end gives 0, and a count above int range makes toIntExact throw, which maps to
            // MAX_ARRAY_SIZE.
            return Math.min(Math.max(Math.toIntExact(availableCount), 0), MAX_ARRAY_SIZE);
        } catch (ArithmeticException e) {
            return MAX_ARRAY_SIZE;
        }
    }

    /**
     * Reset the underlying {@code bytes} to be ready for reading from beginning
     * again
     * 
     * @see #reset()
     * 
     * @throws IOException never thrown if no internal failure occurred but the
     *                     specification expect a {@code IOException}
     */
    @Override
    public synchronized void reset() throws IOException {
        try {
            bytes.reset();
            // The count must be refilled with the reset, or available() would keep reporting the
            // bytes consumed before it.
            availableCount = bytes.getBodyLength();
        } catch (JMSException e) {
            throw new IOException(e);
        }
    }

    @Override
    public int read() throws IOException {
        try {
            // Decremented before the read, so a failed read can leave it one lower; the EOF branch
            // sets it back to 0.
            availableCount--;
            // Masking turns the signed byte into 0..255, keeping -1 free to signal end of stream.
            return bytes.readByte() & 0xFF;
        } catch (MessageEOFException e) {
            availableCount = 0;
            return -1;
        } catch (JMSException e) {
            throw new IOException(e);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // readBytes always fills from index 0, so only a zero offset can use it directly; other
        // offsets fall back to the byte-by-byte default.
        if (offset == 0) {
            try {
                int readBytes = bytes.readBytes(buffer, length);
                // At end of body readBytes returns -1, which raises the count by one here;
                // available() still reports at least 0.
                availableCount -= readBytes;
                return readBytes;
            } catch (JMSException e) {
                throw new IOException(e);
            }
        } else {
            return super.read(buffer, offset, length);
        }
    }

}
