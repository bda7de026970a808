/*
 * Holds a repeated list of PushAlarm messages for the protobuf lite runtime: it writes each
 * element as field 1 and reads them back from a stream. Reads go straight to the backing list.
 * Writes go through Builder, which calls copyOnWrite and then the matching private mutator on its
 * instance. Each mutator first makes sure the list is modifiable, so a frozen list is copied
 * before any change. dynamicMethod answers the runtime's operation requests, and DEFAULT_INSTANCE,
 * frozen when the class loads, is the prototype for parsing and for new builders.
 */
package gcm;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.List;

/**
 * Protobuf type {@code PushAlarmList}
 */
public  final class ProtoBufPushAlarmList$PushAlarmList extends
    GeneratedMessageLite<
        ProtoBufPushAlarmList$PushAlarmList, ProtoBufPushAlarmList$PushAlarmList.Builder> implements
    ProtoBufPushAlarmList$PushAlarmListOrBuilder {
  private ProtoBufPushAlarmList$PushAlarmList() {
    // Starts from emptyProtobufList(), which is not modifiable, so the first add or set goes
    // through a mutable copy made by ensurePushAlarmIsMutable or by the parse loop's isModifiable
    // check.
    pushAlarm_ = emptyProtobufList();
  }
  /**
   * Field 1 with the length-delimited wire type 2 gives the tag (1 << 3) | 2 = 10, which the parse
   * loop matches.
   */
  public static final int PUSH_ALARM_FIELD_NUMBER = 1;
  /**
   * The constructor and clearPushAlarm assign an empty list here rather than null. The list may be
   * frozen, as on DEFAULT_INSTANCE or after MAKE_IMMUTABLE.
   */
  private com.google.protobuf.Internal.ProtobufList<ProtoBufPushAlarmList$PushAlarm> pushAlarm_;
  /**
   * <code>repeated PushAlarm push_alarm = 1;</code>
   */
  @Override
  public List<ProtoBufPushAlarmList$PushAlarm> getPushAlarmList() {
    // Returns the backing list itself with no wrapper. The Builder's getter wraps it in an
    // unmodifiable view instead.
    return pushAlarm_;
  }
  /**
   * <code>repeated PushAlarm push_alarm = 1;</code>
   */
  public List<? extends ProtoBufPushAlarmList$PushAlarmOrBuilder> 
      getPushAlarmOrBuilderList() {
    // The same list object as getPushAlarmList, typed as the read-only OrBuilder view.
    return pushAlarm_;
  }
  /**
   * <code>repeated PushAlarm push_alarm = 1;</code>
   */
  @Override
  public int getPushAlarmCount() {
    return pushAlarm_.size();
  }
  /**
   * <code>repeated PushAlarm push_alarm = 1;</code>
   */
  @Override
  public ProtoBufPushAlarmList$PushAlarm getPushAlarm(int index) {
    // An index outside 0..size-1 makes the list's get throw IndexOutOfBoundsException.
    return pushAlarm_.get(index);
  }
  /**
   * <code>repeated PushAlarm push_alarm = 1;</code>
   */
  public ProtoBufPushAlarmList$PushAlarmOrBuilder getPushAlarmOrBuilder(
      int index) {
    return pushAlarm_.get(index);
  }
  /**
   * Copies the list only when it is frozen. For example, after makeImmutable, the first add
   * replaces pushAlarm_ with a modifiable copy and leaves the frozen original unchanged.
   */
  private void ensurePushAlarmIsMutable() {
    com.google.protobuf.Internal.ProtobufList<ProtoBufPushAlarmList$PushAlarm> tmp = pushAlarm_;
    if (!tmp.isModifiable()) {
      pushAlarm_ =
          GeneratedMessageLite.mutableCopy(tmp);
     }
  }

  /**
   * <code>repeated PushAlarm push_alarm = 1;</code>
   */
  private void setPushAlarm(
      int index, ProtoBufPushAlarmList$PushAlarm value) {
    // Calling getClass() on null throws NullPointerException before the list is touched, so null
    // elements are rejected.
    value.getClass();
  ensurePushAlarmIsMutable();
    pushAlarm_.set(index, value);
  }
  /**
   * <code>repeated PushAlarm push_alarm = 1;</code>
   */
  private void setPushAlarm(
      int index,
      ProtoBufPushAlarmList$PushAlarm.Builder builderForValue) {
    ensurePushAlarmIsMutable();
    // build() turns the builder's current state into a message at this moment, so later changes to
    // that builder do not reach this list.
    pushAlarm_.set(index, builderForValue.build());
  }
  /**
   * <code>repeated PushAlarm push_alarm = 1;</code>
   */
  private void addPushAlarm(ProtoBufPushAlarmList$PushAlarm value) {
    value.getClass();
  ensurePushAlarmIsMutable();
    pushAlarm_.add(value);
  }
  /**
   * <code>repeated PushAlarm push_alarm = 1;</code>
   */
  private void addPushAlarm(
      int index, ProtoBufPushAlarmList$PushAlarm value) {
    value.getClass();
  ensurePushAlarmIsMutable();
    // Inserting at index shifts later elements up by one. An index equal to size appends.
    pushAlarm_.add(index, value);
  }
  /**
   * <code>repeated PushAlarm push_alarm = 1;</code>
   */
  private void addPushAlarm(
      ProtoBufPushAlarmList$PushAlarm.Builder builderForValue) {
    ensurePushAlarmIsMutable();
    pushAlarm_.add(builderForValue.build());
  }
  /**
   * <code>repeated PushAlarm push_alarm = 1;</code>
   */
  private void addPushAlarm(
      int index,
      ProtoBufPushAlarmList$PushAlarm.Builder builderForValue) {
    ensurePushAlarmIsMutable();
    pushAlarm_.add(index, builderForValue.build());
  }
  /**
   * <code>repeated PushAlarm push_alarm = 1;</code>
   */
  private void addAllPushAlarm(
      Iterable<? extends ProtoBufPushAlarmList$PushAlarm> values) {
    ensurePushAlarmIsMutable();
    // Appends the values in iteration order to the now-modifiable list.
    com.google.protobuf.AbstractMessageLite.addAll(
        values, pushAlarm_);
  }
  /**
   * <code>repeated PushAlarm push_alarm = 1;</code>
   */
  private void clearPushAlarm() {
    // Replaces the reference with a fresh empty list instead of clearing in place, so a list
    // shared with another message is not emptied.
    pushAlarm_ = emptyProtobufList();
  }
  /**
   * <code>repeated PushAlarm push_alarm = 1;</code>
   */
  private void removePushAlarm(int index) {
    ensurePushAlarmIsMutable();
    // Removing at index shifts later elements down by one.
    pushAlarm_.remove(index);
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Each element is written as a length-delimited message under field 1, in list order. An empty
    // list writes nothing here, and only unknown fields follow.
    for (int i = 0; i < pushAlarm_.size(); i++) {
      output.writeMessage(1, pushAlarm_.get(i));
    }
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // -1 means the size has not been computed yet. Once computed, the cached value is returned, so
    // the list must not change afterwards.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    for (int i = 0; i < pushAlarm_.size(); i++) {
      // computeMessageSize counts the tag, the length prefix and the element's own serialized
      // size.
      size += CodedOutputStream
        .computeMessageSize(1, pushAlarm_.get(i));
    }
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }

  /**
   * Every parseFrom overload uses DEFAULT_INSTANCE as the prototype and throws
   * InvalidProtocolBufferException on malformed input.
   */
  public static ProtoBufPushAlarmList$PushAlarmList parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static ProtoBufPushAlarmList$PushAlarmList parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static ProtoBufPushAlarmList$PushAlarmList parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static ProtoBufPushAlarmList$PushAlarmList parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static ProtoBufPushAlarmList$PushAlarmList parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static ProtoBufPushAlarmList$PushAlarmList parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static ProtoBufPushAlarmList$PushAlarmList parseFrom(java.io.InputStream input)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static ProtoBufPushAlarmList$PushAlarmList parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static ProtoBufPushAlarmList$PushAlarmList parseDelimitedFrom(java.io.InputStream input)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // Reads a varint length prefix first, then parses exactly that many bytes as one message.
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static ProtoBufPushAlarmList$PushAlarmList parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static ProtoBufPushAlarmList$PushAlarmList parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static ProtoBufPushAlarmList$PushAlarmList parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    // Starts from the default instance. The overload below also merges the prototype's contents
    // into the new builder.
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(ProtoBufPushAlarmList$PushAlarmList prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * Protobuf type {@code PushAlarmList}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        ProtoBufPushAlarmList$PushAlarmList, Builder> implements
      ProtoBufPushAlarmList$PushAlarmListOrBuilder {
    private Builder() {
      // The builder's working instance begins as DEFAULT_INSTANCE, and copyOnWrite replaces it
      // with a mutable copy before the first change.
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>repeated PushAlarm push_alarm = 1;</code>
     */
    @Override
    public List<ProtoBufPushAlarmList$PushAlarm> getPushAlarmList() {
      // Wrapped so callers cannot change the list directly and bypass copyOnWrite.
      return java.util.Collections.unmodifiableList(
          instance.getPushAlarmList());
    }
    /**
     * <code>repeated PushAlarm push_alarm = 1;</code>
     */
    @Override
    public int getPushAlarmCount() {
      return instance.getPushAlarmCount();
    }/**
     * <code>repeated PushAlarm push_alarm = 1;</code>
     */
    @Override
    public ProtoBufPushAlarmList$PushAlarm getPushAlarm(int index) {
      return instance.getPushAlarm(index);
    }
    /**
     * <code>repeated PushAlarm push_alarm = 1;</code>
     */
    public Builder setPushAlarm(
        int index, ProtoBufPushAlarmList$PushAlarm value) {
      // copyOnWrite must run before delegating, so that a message already built from this builder
      // does not see the change.
      copyOnWrite();
      instance.setPushAlarm(index, value);
      return this;
    }
    /**
     * <code>repeated PushAlarm push_alarm = 1;</code>
     */
    public Builder setPushAlarm(
        int index, ProtoBufPushAlarmList$PushAlarm.Builder builderForValue) {
      copyOnWrite();
      instance.setPushAlarm(index, builderForValue);
      return this;
    }
    /**
     * <code>repeated PushAlarm push_alarm = 1;</code>
     */
    public Builder addPushAlarm(ProtoBufPushAlarmList$PushAlarm value) {
      copyOnWrite();
      instance.addPushAlarm(value);
      return this;
    }
    /**
     * <code>repeated PushAlarm push_alarm = 1;</code>
     */
    public Builder addPushAlarm(
        int index, ProtoBufPushAlarmList$PushAlarm value) {
      copyOnWrite();
      instance.addPushAlarm(index, value);
      return this;
    }
    /**
     * <code>repeated PushAlarm push_alarm = 1;</code>
     */
    public Builder addPushAlarm(
        ProtoBufPushAlarmList$PushAlarm.Builder builderForValue) {
      copyOnWrite();
      instance.addPushAlarm(builderForValue);
      return this;
    }
    /**
     * <code>repeated PushAlarm push_alarm = 1;</code>
     */
    public Builder addPushAlarm(
        int index,
        ProtoBufPushAlarmList$PushAlarm.Builder builderForValue) {
      copyOnWrite();
      instance.addPushAlarm(index, builderForValue);
      return this;
    }
    /**
     * <code>repeated PushAlarm push_alarm = 1;</code>
     */
    public Builder addAllPushAlarm(
        Iterable<? extends ProtoBufPushAlarmList$PushAlarm> values) {
      copyOnWrite();
      instance.addAllPushAlarm(values);
      return this;
    }
    /**
     * <code>repeated PushAlarm push_alarm = 1;</code>
     */
    public Builder clearPushAlarm() {
      copyOnWrite();
      instance.clearPushAlarm();
      return this;
    }
    /**
     * <code>repeated PushAlarm push_alarm = 1;</code>
     */
    public Builder removePushAlarm(int index) {
      copyOnWrite();
      instance.removePushAlarm(index);
      return this;
    }
  }
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    // Each case returns the object the runtime asks for, and a request not listed here throws
    // UnsupportedOperationException.
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new ProtoBufPushAlarmList$PushAlarmList();
      }
      case IS_INITIALIZED: {
        // Returns a non-null value, because no field of this message is checked for being
        // required.
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // Freezing the list means any later mutation must first take a copy.
        pushAlarm_.makeImmutable();
        return null;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        ProtoBufPushAlarmList$PushAlarmList other = (ProtoBufPushAlarmList$PushAlarmList) arg1;
        // The visitor decides how the two lists combine. A repeated field has no presence bit, so
        // unlike a singular field no bitfield is merged.
        pushAlarm_ = visitor.visitList(pushAlarm_, other.pushAlarm_);
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input =
            (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry =
            (ExtensionRegistryLite) arg1;
        // The registry must be non-null even though this loop never looks up an extension in it.
        if (extensionRegistry == null) {
          throw new NullPointerException();
        }
        try {
          boolean done = false;
          while (!done) {
            int tag = input.readTag();
            switch (tag) {
              // A tag of 0 means the end of input.
              case 0:
                done = true;
                break;
              case 10: {
                // A list decoded into a frozen instance is copied before the first append. Later
                // appends in the same loop reuse that copy.
                if (!pushAlarm_.isModifiable()) {
                  pushAlarm_ =
                      GeneratedMessageLite.mutableCopy(pushAlarm_);
                }
                // Each element is parsed by PushAlarm's own parser, and any error from it
                // propagates to the catch blocks below.
                pushAlarm_.add(
                    input.readMessage(ProtoBufPushAlarmList$PushAlarm.parser(), extensionRegistry));
                break;
              }
              default: {
                // Unrecognized tags are kept in unknownFields. A false return, such as on an
                // end-group tag, ends the loop.
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          // The checked exception is wrapped with the partly parsed message attached, because
          // dynamicMethod cannot throw checked exceptions.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (IOException e) {
          throw new RuntimeException(
              new InvalidProtocolBufferException(
                  e.getMessage()).setUnfinishedMessage(this));
        }
      }
      // fall through
      case GET_DEFAULT_INSTANCE: {
        // Also reached when MERGE_FROM_STREAM finishes and falls through, so a successful stream
        // merge returns DEFAULT_INSTANCE.
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking: the volatile read skips the lock once PARSER is set, and the
        // second check inside the lock stops two threads from each creating a parser.
        com.google.protobuf.Parser<ProtoBufPushAlarmList$PushAlarmList> parser = PARSER;
        if (parser == null) {
          synchronized (ProtoBufPushAlarmList$PushAlarmList.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<ProtoBufPushAlarmList$PushAlarmList>(
                      DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
    }
    case GET_MEMOIZED_IS_INITIALIZED: {
      // Always 1, so the message always reports itself as initialized.
      return (byte) 1;
    }
    case SET_MEMOIZED_IS_INITIALIZED: {
      return null;
    }
    }
    throw new UnsupportedOperationException();
  }


  private static final ProtoBufPushAlarmList$PushAlarmList DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new ProtoBufPushAlarmList$PushAlarmList();
    // Freezes the default's empty list, so builders and parses that start from it must copy before
    // they add anything.
    DEFAULT_INSTANCE.makeImmutable();
  }

  public static ProtoBufPushAlarmList$PushAlarmList getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * volatile lets the unlocked first read in GET_PARSER see a parser that another thread has fully
   * published.
   */
  private static volatile com.google.protobuf.Parser<ProtoBufPushAlarmList$PushAlarmList> PARSER;

  public static com.google.protobuf.Parser<ProtoBufPushAlarmList$PushAlarmList> parser() {
    // getParserForType reaches the GET_PARSER case, so all callers share one lazily created
    // parser.
    return DEFAULT_INSTANCE.getParserForType();
  }
}
