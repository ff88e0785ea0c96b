/*
 * Turns bytes into Base64 text by supplying BaseEncoder's three hooks: a 3-byte atom, a 57-byte
 * line, and encodeAtom, which cuts each atom's 24 bits into four 6-bit indexes into CHARS.
 */
package com.ralreno.relyAndTool.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64字符编码器：每3个字节编码为4个字符，不足3个字节时以'='补齐，每行57个字节
 */
public class StringEncoder extends BaseEncoder {

    private static final char[] CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    @Override
    protected int bytesPerAtom() {
        return 3;
    }

    @Override
    protected int bytesPerLine() {
        return 57;
    }

    @Override
    protected void encodeAtom(OutputStream outStream, byte[] buf, int off, int len) throws IOException {
        // Example: bytes 77, 97, 110 give indexes 19, 22, 5, 46, that is "TWFu"; a lone 77 gives
        // "TQ==", since absent bytes read as 0 and their output slots print '='.
        int b0 = buf[off] & 0xff;
        int b1 = len > 1 ? buf[off + 1] & 0xff : 0;
        int b2 = len > 2 ? buf[off + 2] & 0xff : 0;
        outStream.write(CHARS[b0 >>> 2]);
        outStream.write(CHARS[((b0 & 0x03) << 4) | (b1 >>> 4)]);
        outStream.write(len > 1 ? CHARS[((b1 & 0x0f) << 2) | (b2 >>> 6)] : '=');
        outStream.write(len > 2 ? CHARS[b2 & 0x3f] : '=');
    }
}
