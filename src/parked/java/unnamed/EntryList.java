/*
 * Implements a protocol buffer message whose only declared field is a repeated string list at
 * field 1, with its parser and builder. Parsing reads tags until tag 0 or a rejected unknown tag,
 * gathers field-1 values into a list frozen on completion, and hands other tags to
 * parseUnknownField. Serialization sizes the message first and caches that count, while the
 * builder shares frozen lists with messages and copies only before appending.
 */
package unnamed;

public final class EntryList extends
        AbstractMessage implements
        EntryListOrBuilder {
    // Use EntryList.newBuilder() to construct.
    public EntryList(AbstractMessage.Builder<?, ?> builder) {
        super(builder);
        // Unknown fields come from the builder, while strings_ is left for buildPartial to assign
        // after construction.
        this.unknownFields = builder.getUnknownFields();
    }
    public EntryList(boolean noInit) { this.unknownFields = Ir.a; }

    public static final EntryList defaultInstance;
    public static EntryList getDefaultInstance() {
        return defaultInstance;
    }

    public final Ir unknownFields;
    public EntryList(
            IB input,
            cd0 extensionRegistry)
            throws kotlin.reflect.jvm.internal.impl.protobuf.InvalidProtocolBufferException {
        initFields();
        // Bit 0 records whether this parse has allocated its own list; until then strings_ is the
        // shared value set by initFields.
        int mutable_bitField0_ = 0;
        Ir.b unknownFields =
                Ir.x();
        kotlin.reflect.jvm.internal.impl.protobuf.CodedOutputStream unknownFieldsCodedOutput =
                kotlin.reflect.jvm.internal.impl.protobuf.CodedOutputStream.J(
                        unknownFields, 1);
        try {
            boolean done = false;
            while (!done) {
                int tag = input.K();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        // An unknown tag that parseUnknownField does not accept ends parsing as if
                        // the input had ended.
                        if (!parseUnknownField(input, unknownFieldsCodedOutput,
                                extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    // Tag 10 is field 1 with the length-delimited wire type; the first such tag
                    // replaces the shared list with a fresh II0 and sets bit 0, so later values go
                    // into that same list.
                    case 10: {
                        Ir bs = input.l();
                        if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                            strings_ = new II0();
                            mutable_bitField0_ |= 0x00000001;
                        }
                        strings_.K(bs);
                        break;
                    }
                }
            }
        } catch (kotlin.reflect.jvm.internal.impl.protobuf.InvalidProtocolBufferException e) {
            throw e.i(this);
        } catch (java.io.IOException e) {
            throw new kotlin.reflect.jvm.internal.impl.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).i(this);
        } finally {
            // Runs on success and failure alike, so a list allocated during parsing is frozen even
            // when an exception is leaving the constructor.
            if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                strings_ = strings_.getUnmodifiableView();
            }
            try {
                unknownFieldsCodedOutput.I();
            } catch (java.io.IOException e) {
            } finally {
                // Assigned in the inner finally so unknownFields is set even if finishing the
                // unknown-field output throws, which is swallowed.
                this.unknownFields = unknownFields.g();
            }
            finishParsing();
        }
    }
    public static e91<EntryList> PARSER =
            new h0<EntryList>() {
                @java.lang.Override
                public EntryList c(
                        IB input,
                        cd0 extensionRegistry)
                        throws kotlin.reflect.jvm.internal.impl.protobuf.InvalidProtocolBufferException {
                    return new EntryList(input, extensionRegistry);
                }
            };

    @java.lang.Override
    public e91<EntryList>
        getParserForType() {
        return PARSER;
    }

    // repeated string strings = 1;
    public JI0 strings_;
    /**
     * repeated string strings = 1;
     */
    public Jh1
        getStringsList() {
        return strings_;
    }
    /**
     * repeated string strings = 1;
     */
    public java.lang.String getStrings(int index) {
        return strings_.get(index);
    }

    private void initFields() {
        strings_ = II0.b;
    }
    public byte memoizedIsInitialized = -1;
    /**
     * The memo byte uses -1 for not yet checked, 0 for false and 1 for true; with no required
     * field, this check only ever stores 1.
     */
    @java.lang.Override
    public final boolean isInitialized() {
        final byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    @java.lang.Override
    public void writeTo(
            kotlin.reflect.jvm.internal.impl.protobuf.CodedOutputStream output)
            throws java.io.IOException {
        getSerializedSize();
        for (int i = 0; i < strings_.size(); i++) {
            output.O(1, strings_.getByteString(i));
        }
        output.i0(unknownFields);
    }

    public int memoizedSerializedSize = -1;
    @java.lang.Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        // -1 means not yet computed; the cached value is reused on every later call, so the
        // message must not change after the first call.
        if (size != -1) return size;

        size = 0;
        {
            int dataSize = 0;
            for (int i = 0; i < strings_.size(); i++) {
                dataSize += kotlin.reflect.jvm.internal.impl.protobuf.CodedOutputStream
                        .e(strings_.getByteString(i));
            }
            size += dataSize;
            // Adds one tag byte per element, since tag 10 fits in a single varint byte; e.g. three
            // strings add 3 on top of dataSize.
            size += 1 * getStringsList().size();
        }
        size += unknownFields.size();
        memoizedSerializedSize = size;
        return size;
    }

    public static Builder newBuilder() { return Builder.create(); }
    @java.lang.Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(EntryList prototype) {
        return newBuilder().mergeFrom(prototype);
    }
    @java.lang.Override
    public Builder toBuilder() { return newBuilder(this); }

    public static final class Builder extends
            AbstractMessage.Builder<EntryList, Builder> implements
            EntryListOrBuilder {
        public Builder() {
            super();
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() { }
        public static Builder create() {
            return new Builder();
        }

        @java.lang.Override
        public Builder clone() {
            return create().mergeFrom(buildPartial());
        }

        @java.lang.Override
        public EntryList build() {
            EntryList result = buildPartial();
            if (!result.isInitialized()) {
                throw ValidationHelper.factory.uninitialized(result);
            }
            return result;
        }

        /**
         * If the builder owns a mutable list it is frozen and bit 0 cleared, so the message and
         * builder then share one unmodifiable list and the next append copies it first.
         */
        public EntryList buildPartial() {
            EntryList result = new EntryList(this);
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                strings_ = strings_.getUnmodifiableView();
                bitField0_ = (bitField0_ & ~0x00000001);
            }
            result.strings_ = strings_;
            return result;
        }

        @java.lang.Override
        public Builder mergeFrom(
                IB input,
                cd0 extensionRegistry)
                throws java.io.IOException {
            EntryList parsedMessage = null;
            try {
                parsedMessage = PARSER.c(input, extensionRegistry);
            } catch (kotlin.reflect.jvm.internal.impl.protobuf.InvalidProtocolBufferException e) {
                // Whatever e.a() returns is cast and kept so the finally block merges it into this
                // builder before the exception propagates.
                parsedMessage = (EntryList) e.a();
                throw e;
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }
        public int bitField0_;

        // repeated string strings = 1;
        public JI0 strings_ = II0.b;
        /**
         * Copies the current list into a fresh II0 only when bit 0 is clear, so a list shared with
         * a message is never appended to in place.
         */
        public final void ensureStringsIsMutable() {
            if (!((bitField0_ & 0x00000001) == 0x00000001)) {
                strings_ = new II0(strings_);
                bitField0_ |= 0x00000001;
            }
        }
        @java.lang.Override
        public Builder mergeFrom(EntryList other) {
            if (other == EntryList.getDefaultInstance()) return this;
            if (!other.strings_.isEmpty()) {
                // An empty builder list simply adopts other's list and clears bit 0; e.g. merging
                // [x] then [y] shares the first message's list, then copies it before appending,
                // giving [x, y] while that message keeps [x].
                if (strings_.isEmpty()) {
                    strings_ = other.strings_;
                    bitField0_ = (bitField0_ & ~0x00000001);
                } else {
                    ensureStringsIsMutable();
                    strings_.addAll(other.strings_);
                }

            }
            setUnknownFields(getUnknownFields().c(other.unknownFields));
            return this;
        }
    }
    static {
        defaultInstance = new EntryList(true);
        defaultInstance.initFields();
    }
}
