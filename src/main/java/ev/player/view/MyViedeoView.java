/*
 * VideoView whose measuring ignores the video's aspect ratio and simply takes the size the parent
 * offers, so the video stretches to fill a long screen.
 */
package ev.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 适配长屏的视频播放
 */
public class MyViedeoView extends VideoView {

    public MyViedeoView(Context context) {
        super(context);
    }

    public MyViedeoView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public MyViedeoView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int wMeasureSpec, int hMeasureSpec) {
        // getDefaultSize returns the spec size for EXACTLY and AT_MOST, and 0 for UNSPECIFIED.
        int width = getDefaultSize(0, wMeasureSpec);
        int height = getDefaultSize(0, hMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
