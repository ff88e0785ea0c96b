package com.ralreno.relyAndTool.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Abstract character encoder: reads bytes from an input stream and writes
 * them as lines of text characters to an output stream.
 * <br>
 */
public abstract class BaseEncoder {
  protected PrintStream printStream;

  protected int readFully(InputStream in, byte[] buffer) throws IOException {
    for (int i = 0; i < buffer.length; i++) {
      int value = in.read();
      if (value == -1) {
        return i;
      }
      buffer[i] = (byte) value;
    }
    return buffer.length;
  }

  public String encode(byte[] data) {
    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    ByteArrayInputStream inStream = new ByteArrayInputStream(data);
    try {
      encode(inStream, outStream);
      return outStream.toString("8859_1");
    } catch (Exception e) {
      throw new Error("CharacterEncoder.encode internal error");
    }
  }

  /**
   * Encode bytes from the input stream, and write them as text characters
   * to the output stream.  This method will run until it exhausts the
   * input stream, but does not print the line suffix for a final
   * line that is shorter than bytesPerLine().
   */
  public void encode(InputStream inStream, OutputStream outStream) throws IOException {
    int j;
    int numBytes;
    byte tmpbuffer[] = new byte[bytesPerLine()];

    encodeBufferPrefix(outStream);

    while (true) {
      numBytes = readFully(inStream, tmpbuffer);
      if (numBytes == 0) {
        break;
      }
      encodeLinePrefix(outStream, numBytes);
      for (j = 0; j < numBytes; j += bytesPerAtom()) {
        if ((j + bytesPerAtom()) <= numBytes) {
          encodeAtom(outStream, tmpbuffer, j, bytesPerAtom());
        } else {
          encodeAtom(outStream, tmpbuffer, j, (numBytes) - j);
        }
      }
      if (numBytes < bytesPerLine()) {
        break;
      } else {
        encodeLineSuffix(outStream);
      }
    }
    encodeBufferSuffix(outStream);
  }

  /*
   * Encode the prefix for the entire buffer.  By Default, only sets up
   * the print stream.
   */
  protected void encodeBufferPrefix(OutputStream outStream) throws IOException {
    printStream = new PrintStream(outStream);
  }

  /*
   * Encode the suffix for the entire buffer.
   */
  protected void encodeBufferSuffix(OutputStream outStream) throws IOException {

  }

  /*
   * Encode the prefix for the a line.  By Default, print format does nothing.
   */
  protected void encodeLinePrefix(OutputStream outStream, int lineLen) throws IOException {

  }

  /*
   * Encode the suffix for the a line.  By Default, the writes a
   * newline character.
   */
  protected void encodeLineSuffix(OutputStream outStream) throws IOException {
    printStream.println();
  }

  /**
   * Return the number of bytes per atom of encoding.
   */
  protected abstract int bytesPerAtom();

  /**
   * Return the maximum number of bytes that can be encoded per line.
   */
  protected abstract int bytesPerLine();

  /**
   * Encode one "atom" of information into characters.  The atom
   * to be encoded is in the array <i>buf</i> beginning at position
   * <i>off</i>, and is <i>len</i> bytes long.  (<i>len</i> will
   * always be <i>bytesPerAtom()</i> or less.)
   */
  protected abstract void encodeAtom(OutputStream outStream, byte[] buf, int off, int len) throws IOException;
}
