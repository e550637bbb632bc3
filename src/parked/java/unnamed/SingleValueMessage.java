/*
 * Immutable holder of one MessageValue, made through Builder. DEFAULT holds a null value because
 * the builder starts from null. getValue is exposed as field tag 1.
 */
package unnamed;

public final class SingleValueMessage {
    public final MessageValue value;

    public SingleValueMessage(MessageValue value) {
        this.value = value;
    }

    /**
     * Default instance without a value.
     */
    public static final SingleValueMessage DEFAULT = SingleValueMessage.newBuilder()
            .build();

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public MessageValue value = null;

        public Builder setValue(MessageValue value) {
            this.value = value;
            return this;
        }

        /**
         * Each call creates a new instance, so the builder can be reused.
         */
        public SingleValueMessage build() {
            return new SingleValueMessage(this.value);
        }
    }

    @ProtoField(tag = 1)
    public MessageValue getValue() {
        return value;
    }
}
