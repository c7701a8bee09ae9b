/*
 * Encodes and decodes the byte payloads of the phone-watch messages. Timer and new-pomo messages
 * share one layout, written by build() and read by parse(), and mode 0 tells them apart. Durations
 * are a fixed block of three big-endian ints. Both sides must write and read the fields in the
 * same order, so any change to a layout has to be made on both.
 */
package com.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The payloads of the messages that the phone and watch apps send each other, and their decoders. Both apps
 * compile this class.
 */
public class PayloadBuilder {

  /** A decoded timer or new pomo: the phone's timer mode (0 for a new pomo), start and finish in millis, label or text. */
  public static class Payload {
    public int mode;
    public long start;
    public long finish;
    public String text;
  }

  /** "/start/timer" (phone to watch): the timer mode (1 pomo, 2 break), its start, label and finish. */
  public static byte[] build(int mode, long start, String label, long finish) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Layout: int mode (4 bytes), long start (8), the label as modified UTF-8 after a 2-byte
    // length, long finish (8); a 4-byte label "Read" makes 4 + 8 + 2 + 4 + 8 = 26 bytes.
    try (DataOutputStream out = new DataOutputStream(bytes)) {
      out.writeInt(mode);
      out.writeLong(start);
      // A null label is written as empty, so parse() returns "" and never null.
      out.writeUTF(label == null ? "" : label);
      out.writeLong(finish);
    } catch (IOException e) {
      // writeUTF throws when the encoded label exceeds 65535 bytes, and that arrives here as an
      // IllegalStateException.
      throw new IllegalStateException(e);
    }
    return bytes.toByteArray();
  }

  /** "/new-pomo" (watch to phone): the description of a finished pomo, its start and finish. */
  public static byte[] newTodoToByteArray(String text, long start, long finish) {
    return build(0, start, text, finish);
  }

  /** Decodes build() and newTodoToByteArray(). */
  public static Payload parse(byte[] data) {
    Payload p = new Payload();
    try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
      p.mode = in.readInt();
      p.start = in.readLong();
      p.text = in.readUTF();
      p.finish = in.readLong();
    } catch (IOException e) {
      // Short or cut-off data ends in EOFException and is rethrown as IllegalArgumentException;
      // any bytes after finish are ignored.
      throw new IllegalArgumentException(e);
    }
    return p;
  }

  /** "/duration-info" (phone to watch): the pomo, break and long break durations in minutes. */
  public static byte[] buildDurations(int pomo, int brk, int longBreak) {
    // ByteBuffer is big-endian by default, the same byte order DataOutputStream uses; 25, 5 and 15
    // become three 4-byte ints.
    return ByteBuffer.allocate(12).putInt(pomo).putInt(brk).putInt(longBreak).array();
  }

  /** Decodes buildDurations() as {pomo, break, long break}. */
  public static int[] parseDurations(byte[] data) {
    ByteBuffer b = ByteBuffer.wrap(data);
    // Reads the ints in the order they were written; fewer than 12 bytes throws
    // BufferUnderflowException.
    return new int[] {b.getInt(), b.getInt(), b.getInt()};
  }
}
