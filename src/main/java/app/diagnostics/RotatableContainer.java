package app.diagnostics;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.display.VideoRotation;

import br.com.renroza.tvplayer.ui.PlaybackActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * A ViewGroup with a single FrameLayout child, which is turned by the current VideoRotation. All
 * content views are added into that frame, never directly here.
 */
public final class RotatableContainer extends ViewGroup {
    public final FrameLayout content;
    public VideoRotation rotation;

    public RotatableContainer(PlaybackActivity playbackActivity) {
        super(playbackActivity);
        this.content = new FrameLayout(playbackActivity);
        this.rotation = VideoRotation.NORMAL;
        // Clipping is off, so the turned frame is drawn in full rather than being cut to its
        // unturned box.
        setClipChildren(false);
        setClipToPadding(false);
        addView(this.content, new ViewGroup.LayoutParams(-1, -1));
    }

    public final void addContentView(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        this.content.addView(view, new FrameLayout.LayoutParams(-1, -1));
    }

    public final FrameLayout getContent() {
        return this.content;
    }

    public final VideoRotation getVideoRotation() {
        return this.rotation;
    }

    @Override
    public final void onLayout(boolean z, int i, int i2, int i3, int i4) {
        // This centres the frame. In a 1920×1080 container turned RIGHT, the frame measures
        // 1080×1920, so left = (1920−1080)/2 = 420 and top = (1080−1920)/2 = −420. A 90° turn
        // about its centre then covers exactly 1920×1080.
        int width = (getWidth() - this.content.getMeasuredWidth()) / 2;
        int height = (getHeight() - this.content.getMeasuredHeight()) / 2;
        FrameLayout frameLayout = this.content;
        frameLayout.layout(width, height, frameLayout.getMeasuredWidth() + width, this.content.getMeasuredHeight() + height);
        FrameLayout frameLayout2 = this.content;
        // The pivot is set after layout, so it uses the frame's new size.
        frameLayout2.setPivotX(frameLayout2.getWidth() / 2.0f);
        FrameLayout frameLayout3 = this.content;
        frameLayout3.setPivotY(frameLayout3.getHeight() / 2.0f);
        this.content.setRotation(this.rotation.degrees);
    }

    @Override
    public final void onMeasure(int i, int i2) {
        int defaultSize = View.getDefaultSize(getSuggestedMinimumWidth(), i);
        int defaultSize2 = View.getDefaultSize(getSuggestedMinimumHeight(), i2);
        // A sideways rotation swaps the width and height given to the content
        VideoRotation videoRotation = this.rotation;
        videoRotation.getClass();
        int contentWidth = videoRotation != VideoRotation.RIGHT && videoRotation != VideoRotation.LEFT ? defaultSize : defaultSize2;
        VideoRotation videoRotation2 = this.rotation;
        videoRotation2.getClass();
        int contentHeight = videoRotation2 != VideoRotation.RIGHT && videoRotation2 != VideoRotation.LEFT ? defaultSize2 : defaultSize;
        // 1073741824 is 0x40000000, which is MeasureSpec.EXACTLY. The frame gets exactly the
        // possibly swapped size.
        this.content.measure(View.MeasureSpec.makeMeasureSpec(contentWidth, 1073741824), View.MeasureSpec.makeMeasureSpec(contentHeight, 1073741824));
        // The container keeps its own unswapped size; only the child is swapped.
        setMeasuredDimension(defaultSize, defaultSize2);
    }

    public final void setVideoRotation(VideoRotation videoRotation) {
        Intrinsics.checkNotNullParameter(videoRotation, "value");
        // Setting the same rotation again does nothing. A change calls requestLayout, which
        // re-runs measure (the swap) and layout (setRotation).
        if (this.rotation != videoRotation) {
            this.rotation = videoRotation;
            requestLayout();
        }
    }
}
