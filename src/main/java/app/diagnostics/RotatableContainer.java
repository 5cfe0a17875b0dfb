/*
 * Wraps a single FrameLayout that holds the video views and turns it by the chosen VideoRotation.
 * onMeasure gives the frame a size with width and height swapped for sideways rotations. onLayout
 * centres it and applies the rotation about its centre, and setVideoRotation triggers a new layout
 * pass when the rotation changes.
 */
package app.diagnostics;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.display.VideoRotation;

import br.com.renroza.tvplayer.ui.PlaybackActivity;

import kotlin.jvm.internal.Intrinsics;

public final class RotatableContainer extends ViewGroup {
    public final FrameLayout content;
    public VideoRotation rotation;

    public RotatableContainer(PlaybackActivity playbackActivity) {
        super(playbackActivity);
        this.content = new FrameLayout(playbackActivity);
        this.rotation = VideoRotation.NORMAL;
        // Clipping is off because a sideways frame is laid out past the container's edges before
        // it is rotated back into view.
        setClipChildren(false);
        setClipToPadding(false);
        addView(this.content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public final void addContentView(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        this.content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public final FrameLayout getContent() {
        return this.content;
    }

    public final VideoRotation getVideoRotation() {
        return this.rotation;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Centring can give negative offsets. In a 1920 by 1080 container turned LEFT, the frame
        // measures 1080 by 1920, so childLeft is 420 and childTop is -420. Turning it about its
        // centre at 960, 540 then makes it cover the container.
        int childLeft = (getWidth() - this.content.getMeasuredWidth()) / 2;
        int childTop = (getHeight() - this.content.getMeasuredHeight()) / 2;
        this.content.layout(childLeft, childTop, this.content.getMeasuredWidth() + childLeft, this.content.getMeasuredHeight() + childTop);
        // The pivot is set after layout because getWidth and getHeight only report the new size
        // once layout has run.
        this.content.setPivotX(this.content.getWidth() / 2.0f);
        this.content.setPivotY(this.content.getHeight() / 2.0f);
        this.content.setRotation(this.rotation.degrees);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = View.getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // A sideways rotation swaps the width and height given to the content
        VideoRotation videoRotation = this.rotation;
        int contentWidth = videoRotation != VideoRotation.RIGHT && videoRotation != VideoRotation.LEFT ? width : height;
        int contentHeight = videoRotation != VideoRotation.RIGHT && videoRotation != VideoRotation.LEFT ? height : width;
        // The frame gets exactly the possibly swapped size.
        this.content.measure(View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(contentHeight, View.MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    public final void setVideoRotation(VideoRotation videoRotation) {
        Intrinsics.checkNotNullParameter(videoRotation, "value");
        // Setting the same rotation again does nothing, which avoids a needless layout pass.
        if (this.rotation != videoRotation) {
            this.rotation = videoRotation;
            requestLayout();
        }
    }
}
