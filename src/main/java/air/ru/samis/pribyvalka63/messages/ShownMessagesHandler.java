/*
 * Tracks which message ids have been shown and which have been clicked, in two in-memory sets held
 * by a single eagerly created instance. The constructor fills each set from a private app file of
 * consecutive 4-byte ints, and a missing or unreadable file leaves its set empty. Marking an id
 * adds it to the set and appends its int to the matching file, so duplicates in a file collapse on
 * the next load. Lookups reuse one mutable key object instead of allocating a new one.
 */
package air.ru.samis.pribyvalka63.messages;

import air.ru.samis.pribyvalka63.TransArrival63App;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Use to save id of messages, which was shown already.
 */
public class ShownMessagesHandler {

  private static ShownMessagesHandler instance = new ShownMessagesHandler();

  private Set<MessageId> shown = new HashSet<MessageId>(), clicked = new HashSet<MessageId>();

  private MessageId request = new MessageId();

  public static ShownMessagesHandler getInstance() {
    return instance;
  }

  private ShownMessagesHandler() {
    Context c = TransArrival63App.getAppContext();

    try {
      DataInputStream dis = new DataInputStream(c.openFileInput("shown.bin"));
      // Reads ints until no bytes remain; a truncated trailing value throws, which ends the read
      // but keeps the ids already added.
      while (dis.available() > 0) {
        shown.add(new MessageId(dis.readInt()));
      }
      dis.close();
    } catch (IOException ignored) {
    }

    try {
      DataInputStream dis = new DataInputStream(c.openFileInput("clicked.bin"));
      while (dis.available() > 0) {
        clicked.add(new MessageId(dis.readInt()));
      }
      dis.close();
    } catch (IOException ignored) {
    }
  }

  /**
   * This works because MessageId equality and hash depend only on value.
   */
  private boolean is(int messageId, Set<MessageId> set) {
    request.value = messageId;
    return set.contains(request);
  }

  /**
   * MODE_APPEND adds to the existing file rather than replacing it.
   */
  private void set(int messageId, Set set, String localStorage) {
    set.add(new MessageId(messageId));
    try {
      DataOutputStream dos = new DataOutputStream(
          TransArrival63App.getAppContext().openFileOutput(localStorage, Context.MODE_APPEND));
      dos.writeInt(messageId);
      dos.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public boolean isClicked(int messageId) {
    return is(messageId, clicked);
  }

  public boolean isShown(int messageId) {
    return is(messageId, shown);
  }


  public void setClicked(int messageId) {
    set(messageId, clicked, "clicked.bin");
  }

  public void setShown(int messageId) {
    set(messageId, shown, "shown.bin");
  }

  private static class MessageId {
    public int value;

    public MessageId(int value) {
      this.value = value;
    }

    public MessageId() {
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      MessageId that = (MessageId) o;

      if (value != that.value) return false;

      return true;
    }

    @Override
    public int hashCode() {
      return value;
    }
  }
}
