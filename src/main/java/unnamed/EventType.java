/*
 * Pairs each event kind with a fixed integer code; of() scans values() in order and throws for any
 * code without a match, such as 6.
 */
package unnamed;

public enum EventType {
  ACK(0),
  CHANGESET(1),
  ADD(2),
  UPDATE(3),
  DELETE(4),
  LOCAL(5);
  public final int code;
  EventType(int code) {
    this.code = code;
  }
  public static EventType of(int code) {
    for (EventType type : values()) {
      if (type.code == code) {
        return type;
      }
    }
    throw new IllegalArgumentException("Invalid EventType code: " + code);
  }
}
