/*
 * Value object for an event type and timestamp, with equality, hashing and text built from both.
 */
package unnamed;

public final class EventRecord extends EventRecordBase {
  public final int eventType;
  public final long eventTimestamp;

  public EventRecord(int eventType, long eventTimestamp) {
    this.eventType = eventType;
    this.eventTimestamp = eventTimestamp;
  }

  @Override
  public final int getEventType() {
    return eventType;
  }

  @Override
  public final long getEventTimestamp() {
    return eventTimestamp;
  }

  /**
   * Equal to any EventRecordBase whose getters report the same type and timestamp, so instances of
   * other subclasses can compare equal.
   */
  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof EventRecordBase) {
      EventRecordBase eventRecord = (EventRecordBase) o;
      return eventType == eventRecord.getEventType()
          && eventTimestamp == eventRecord.getEventTimestamp();
    }
    return false;
  }

  @Override
  public final int hashCode() {
    int hash = 1000003;
    hash ^= eventType;
    hash *= 1000003;
    // Compound XOR with a long narrows to int, keeping the low 32 bits of the timestamp XOR its
    // upper half; 4294967297 folds to 0 and leaves the hash unchanged.
    hash ^= (eventTimestamp >>> 32) ^ eventTimestamp;
    return hash;
  }

  @Override
  public final String toString() {
    return "EventRecord{"
        + "eventType="
        + eventType
        + ", "
        + "eventTimestamp="
        + eventTimestamp
        + "}";
  }
}
