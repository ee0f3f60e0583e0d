// Stand-in for the vendor's player window library: the fisheye lens parameters a window or picture is shown with.
package com.ui.media;

import android.content.Context;
import android.view.SurfaceView;

import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameHW;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.vatics.dewarp.GL2JNIView;
import com.video.opengl.GLSurfaceView20;
import com.xmgl.vrsoft.VRSoftGLView;

public class FishEyeParams {
    /** null when built from no frame (a picture without fisheye data). */
    public FishEyeVidType vidType;
    /** The lens circle in the picture; all 0 when the frame gives none. */
    public int imageWidth;
    public int imageHeight;
    public int xCenter;
    public int yCenter;
    public int radius;

    public FishEyeParams(FishEyeVidType vidType) {
        this.vidType = vidType;
    }

    /**
     * From the lens frame a stream sends or a JPEG carries. A software frame gives 360 degrees for
     * lens type 1 or 2, 180 for lens type 3 (otherwise ordinary video) and its lens circle; a
     * hardware frame gives the hardware 360 view; any other frame (lens distortion only) ordinary
     * video. A null frame leaves vidType null.
     */
    public FishEyeParams(SDK_FishEyeFrame frame) {
        if (frame instanceof SDK_FishEyeFrameSW) {
            SDK_FishEyeFrameSW sw = (SDK_FishEyeFrameSW) frame;
            if (sw.st_1_lensType == 1 || sw.st_1_lensType == 2) {
                vidType = FishEyeVidType.GENERAL_360VR;
            } else if (sw.st_1_lensType == 3) {
                vidType = FishEyeVidType.GENERAL_180VR;
            } else {
                vidType = FishEyeVidType.GENERAL_VIDEO;
            }
            imageWidth = sw.st_5_imageWidth;
            imageHeight = sw.st_6_imageHeight;
            xCenter = sw.st_5_imageWidth / 2 + sw.st_2_centerOffsetX;
            yCenter = sw.st_6_imageHeight / 2 + sw.st_3_centerOffsetY;
            radius = sw.st_4_radius;
        } else if (frame instanceof SDK_FishEyeFrameHW) {
            vidType = FishEyeVidType.FISHEYE_360VR;
        } else if (frame != null) {
            vidType = FishEyeVidType.GENERAL_VIDEO;
        }
    }

    /** Whether the lens circle is known (and so a dewarp can be centred on it). */
    public boolean hasOffset() {
        return radius > 0 && imageWidth > 0 && imageHeight > 0;
    }

    /** Whether view is the renderer this kind of picture is shown in. */
    public boolean isSurfaceViewMatched(SurfaceView view) {
        return view != null && view.getClass() == rendererClass();
    }

    /** A new renderer view of the kind isSurfaceViewMatched accepts. */
    SurfaceView createView(Context context) {
        Class<? extends SurfaceView> c = rendererClass();
        if (c == VRSoftGLView.class) {
            return new VRSoftGLView(context);
        }
        if (c == GL2JNIView.class) {
            return new GL2JNIView(context);
        }
        return new GLSurfaceView20(context);
    }

    private Class<? extends SurfaceView> rendererClass() {
        if (vidType == FishEyeVidType.GENERAL_180VR || vidType == FishEyeVidType.GENERAL_360VR) {
            return VRSoftGLView.class;
        }
        if (vidType == FishEyeVidType.FISHEYE_180VR || vidType == FishEyeVidType.FISHEYE_360VR) {
            return GL2JNIView.class;
        }
        return GLSurfaceView20.class;
    }
}
