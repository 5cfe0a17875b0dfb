package app.display;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** How far the playback content is turned clockwise. ALL is in declaration order, like the rotation option lists. */
public enum VideoRotation {
    NORMAL(0),
    RIGHT(90),
    INVERTED(180),
    LEFT(270);

    public static final List<VideoRotation> ALL = Collections.unmodifiableList(Arrays.asList(values()));

    public final int degrees;

    VideoRotation(int degrees) {
        this.degrees = degrees;
    }
}
