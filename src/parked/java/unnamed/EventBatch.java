/*
 * Defines a batch of events with optional extra bytes, built through an abstract Builder whose
 * setters return the builder; builder() always returns a DefaultEventBatch.Builder.
 */
package unnamed;

import androidx.annotation.Nullable;

public abstract class EventBatch  {

    public static Builder builder() {
        return new DefaultEventBatch.Builder();
    }

    public abstract Iterable<Event> getEvents();

    @Nullable
    public abstract byte[] getExtras();

    public abstract static class Builder {
        public abstract Builder setEvents(Iterable<Event> events);

        public abstract Builder setExtras(@Nullable byte[] bytes);

        public abstract EventBatch build();
    }
}
