package viewer;

/**
 * The codec byte of a video frame.
 */
public enum CodecType {
    kCodecH264(0), kCodecH265(1);

    private final int value;

    CodecType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
