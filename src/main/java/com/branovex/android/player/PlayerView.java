/*
 * Hosts video output for a PlayerController inside a full-size FrameLayout: an inner container
 * holds either a SurfaceView or a TextureView, chosen from the surface XML attribute or
 * setSurfaceType and built on demand by prepareSurface. The surface listeners pass the current
 * Surface to the attached controller as it appears and detach it as it goes away, and a player
 * listener turns each video size change into an aspect ratio. The container's onMeasure asks
 * measureSize for a fit, crop or stretch size, so a change of ratio, scaling mode or surface
 * visibility only needs a layout request. Attaching a controller also wires in the ad controller,
 * the analytics flag and the plugin components.
 */
package com.branovex.android.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.branovex.android.PlayerSDK;
import com.branovex.android.adverts.AdController;
import com.branovex.sdk.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

/**
 * The SCALING_MODE and SURFACE constants are the values for setScalingMode and setSurfaceType;
 * only setSurfaceType rejects other values at runtime.
 */
@SuppressWarnings({"WeakerAccess"})
public class PlayerView extends FrameLayout implements IPlayerView {
    /**
     * Scale the video to fit into the display of the view.
     */
    public static final int SCALING_MODE_FIT = 0;

    /**
     * Crop the video to fill the display of the view.
     */
    public static final int SCALING_MODE_CROP = 1;

    /**
     * Stretch the video to fill the display of the view.
     */
    public static final int SCALING_MODE_STRETCH = 2;

    /**
     * Use a surface view to render the video.
     */
    public static final int SURFACE_SURFACE_VIEW = 0;

    /**
     * Use a texture view to render the video.
     */
    public static final int SURFACE_TEXTURE_VIEW = 1;

    private static final String TAG = "PlayerView";
    // Largest relative gap between the video and view aspect ratios that measureSize ignores:
    // within 1% the video simply fills the parent, slightly distorted, instead of leaving thin
    // bars.
    private static final float MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01f;

    // Holds whichever rendering view createSurface built, a SurfaceView or a TextureView, or null
    // when none exists; createSurface does nothing while it is set.
    protected View surfaceView;
    // The Surface handed to the player controller; when it comes from a TextureView it is built in
    // this class and released in this class.
    protected Surface surface;

    @NonNull
    protected FrameLayout videoContainer;

    @Nullable
    protected PlayerController playerController;
    @Nullable
    private PlayerViewPluginProxy playerViewPluginProxy;

    @Nullable
    private AdController adController;

    private PlayerViewLifecycleDelegate lifecycleDelegate;

    private int scalingMode = SCALING_MODE_FIT;
    private int surfaceType = SURFACE_SURFACE_VIEW;

    // When set, measureSize returns 0x0, so the container collapses while the surface stays in
    // place.
    private boolean surfaceHidden;
    // Width over height of the video in display pixels; 0 until the first size change, which
    // measureSize treats as fill the parent.
    private float videoAspectRatio;

    // Forwards the SurfaceView's surface to the controller once it is created and detaches it from
    // the controller when it is destroyed.
    private final SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surface = holder.getSurface();
            if (playerController != null) {
                playerController.setSurface(holder.getSurface());
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (playerController != null) {
                playerController.setSurface(null);
            }
        }
    };
    // A TextureView only provides a SurfaceTexture, so a Surface is wrapped around it on arrival;
    // on destruction the wrapper is released here and returning true lets the TextureView release
    // the SurfaceTexture itself.
    private TextureView.SurfaceTextureListener textureListener =
        new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width,
                    int height) {
                surface = new Surface(surfaceTexture);
                if (playerController != null) {
                    playerController.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width,
                    int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                if (playerController != null) {
                    playerController.setSurface(null);
                }

                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        };

    private final AbstractPlayerListener videoSizeChangeListener = new AbstractPlayerListener() {
        @Override
        public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
            // The ratio includes the pixel shape: a 1440x1080 video with pixel ratio 1.333 gives
            // 1920/1080, about 1.78; a height of 0 falls back to 1 to avoid dividing by zero.
            float aspectRatio = height == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
            setAspectRatio(aspectRatio);
        }
    };
    private boolean disableAnalytics;

    // Outside the layout editor this constructor and the attribute constructor below also create
    // the ad controller and plugin proxy, which the three-argument constructor leaves out.
    public PlayerView(Context context) {
        this(context, null, 0);
        if (!isInEditMode()) {
            createAdController();
            createPlayerViewPluginProxy();
        }
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        if (!isInEditMode()) {
            createAdController();
            createPlayerViewPluginProxy();
        }
    }

    // Shared setup: full-size layout params, the surface type from XML, and the centred video
    // container as child 0. It creates no ads or plugins, so code using it alone has neither until
    // createAdController and createPlayerViewPluginProxy run.
    public PlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT)
        );

        parseAttributeSet(context, attrs);

        videoContainer = new FrameLayout(context, null, 0) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int width = getMeasuredWidth();
                int height = getMeasuredHeight();
                // Measures normally first, then asks measureSize for the video size; if that
                // differs, measures again with exact specs so the container, centred by
                // Gravity.CENTER, letterboxes inside or overflows the parent.
                Pair<Integer, Integer> size = measureSize(width, height);
                if (width != size.first || height != size.second) {
                    super.onMeasure(
                            MeasureSpec.makeMeasureSpec(size.first, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(size.second, MeasureSpec.EXACTLY));
                }
            }
        };

        addView(videoContainer, 0, new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        ));
    }

    // Ads are created only when adsEnabled is true; the analytics flag is stored here and passed
    // to each non-null controller attached later through setPlayerController.
    public PlayerView(
        Context context,
        AttributeSet attrs,
        int defStyle,
        boolean adsEnabled,
        boolean analyticsEnabled) {
        this(context, attrs, defStyle);
        this.disableAnalytics = !analyticsEnabled;
        if (!isInEditMode()) {
            if (adsEnabled) {
                createAdController();
            }
            createPlayerViewPluginProxy();
        }
    }

    private void parseAttributeSet(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
            attrs,
            R.styleable.PlayerView,
            0, 0);
        try {
            // Only the surface type is read; without the attribute the SurfaceView default is
            // kept, and the finally block recycles the TypedArray even if reading fails.
            surfaceType = a.getInt(
                R.styleable.PlayerView_surface,
                SURFACE_SURFACE_VIEW);
        } finally {
            a.recycle();
        }
    }

    // Idempotent: a second call keeps the existing proxy and its components.
    void createPlayerViewPluginProxy() {
        if (playerViewPluginProxy == null) {
            playerViewPluginProxy = PlayerViewPluginProxy.create();
        }
    }

    // Idempotent as well; the ad controller only reaches controllers attached after it exists,
    // since setPlayerController hands it over at attach time.
    void createAdController() {
        if (adController == null) {
            adController = new AdController(getContext(), this);
        }
    }

    public boolean hasAdController() {
        return adController != null;
    }

    private void createTextureView() {
        TextureView textureView = new TextureView(getContext(), null);
        textureView.setSurfaceTextureListener(textureListener);
        // Inserted at index 0 so the video sits beneath any other children of the container.
        videoContainer.addView(textureView, 0, new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        ));
        surfaceView = textureView;
    }

    private void createSurfaceView() {
        SurfaceView surfaceView = new SurfaceView(getContext());
        surfaceView.getHolder().addCallback(surfaceHolderCallback);
        videoContainer.addView(surfaceView, 0, new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        ));
        // A secure surface keeps the video out of screenshots and non-secure displays; setSecure
        // exists from API 17 on and is skipped in the layout editor.
        if (!isInEditMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            surfaceView.setSecure(!PlayerSDK.SECURE_SURFACE_VIEW_DISABLED);
        }
        this.surfaceView = surfaceView;
        // Stored straight from the holder; the controller only receives a surface in
        // surfaceCreated.
        this.surface = surfaceView.getHolder().getSurface();
    }

    private void setAspectRatio(float videoAspectRatio) {
        // Only a real change triggers layout; requestLayout on the child also reaches the
        // container, whose onMeasure applies the new ratio.
        if (this.videoAspectRatio != videoAspectRatio) {
            this.videoAspectRatio = videoAspectRatio;
            if (surfaceView != null) {
                surfaceView.requestLayout();
            }
        }
    }

    // Returns 0x0 when hidden, the full parent for stretch or an unknown ratio, otherwise one side
    // matching the parent and the other following the ratio. Example: parent 1000x500 (ratio 2.0)
    // and video ratio 1.78 give a deviation of about -0.11, so fit yields width (int)(500*1.78) =
    // 888 and height 500, while crop scales both sides by 1000/888 to about 1000x563.
    public Pair<Integer, Integer> measureSize(int parentWidth, int parentHeight) {
        if (surfaceHidden) {
            return new Pair<>(0, 0);
        }

        if (videoAspectRatio == 0 || scalingMode == SCALING_MODE_STRETCH) {
            return new Pair<>(parentWidth, parentHeight);
        }

        // Positive when the video is wider than the parent, negative when it is taller.
        float aspectDeviation =
                videoAspectRatio / ((float) parentWidth / parentHeight) - 1;

        if (Math.abs(aspectDeviation) <= MAX_ASPECT_RATIO_DEFORMATION_FRACTION) {
            return new Pair<>(parentWidth, parentHeight);
        }

        final int width;
        final int height;
        float unscaledDeviation;
        // A wider video keeps the parent width and shrinks the height, a taller one keeps the
        // parent height and shrinks the width; unscaledDeviation is how much the short side must
        // grow to reach the parent.
        if (aspectDeviation > 0) {
            height = (int) (parentWidth / videoAspectRatio);
            unscaledDeviation = (float) parentHeight / height - 1;
            width = parentWidth;
        } else {
            width = (int) (parentHeight * videoAspectRatio);
            unscaledDeviation = (float) parentWidth / width - 1;
            height = parentHeight;
        }

        // Crop enlarges both sides by the same factor, so the short side fills the parent and the
        // long side overflows while the ratio stays intact.
        if (scalingMode == SCALING_MODE_CROP) {
            int adjustedWidth = (int) (width + unscaledDeviation * width);
            int adjustedHeight = (int) (height + unscaledDeviation * height);
            return new Pair<>(adjustedWidth, adjustedHeight);
        } else {
            return new Pair<>(width, height);
        }
    }

    @Override
    @NonNull
    public PlayerController getPlayerController() {
        // Created lazily and attached through setPlayerController, so a new controller gets the
        // same wiring as one set by the caller.
        if (playerController == null) {
            setPlayerController(new PlayerController(getContext()));
        }
        //noinspection ConstantConditions
        return playerController;
    }

    @Override
    public void setPlayerController(@Nullable PlayerController playerController) {
        // The old controller is unhooked only when a different one, or null, replaces it: its
        // listener, view and ad links are cleared and the plugins hear of the disconnect before
        // the field changes.
        if (this.playerController != null && playerController != this.playerController) {
            this.playerController.removePlayerListener(videoSizeChangeListener);
            this.playerController.setPlayerView(null);
            this.playerController.setAdController(null);
            if (playerViewPluginProxy != null) {
                playerViewPluginProxy.onPlayerControllerDisconnected(this);
            }
        }

        this.playerController = playerController;

        // The plugins are notified last, once the new controller already knows this view, the ad
        // controller and the analytics flag.
        if (this.playerController != null) {
            this.playerController.setPlayerView(this);
            this.playerController.setAdController(adController);
            this.playerController.addPlayerListener(videoSizeChangeListener);
            this.playerController.setDisableAnalytics(disableAnalytics);

            if (playerViewPluginProxy != null) {
                playerViewPluginProxy.onPlayerControllerConnected(this);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (adController != null) {
            adController.release();
        }
    }

    @Nullable
    @Override
    public PlayerController tryPlayerController() {
        return playerController;
    }

    @NonNull
    @Override
    public PlayerViewLifecycleDelegate getLifecycleDelegate() {
        // Built once per view and reused on later calls.
        if (lifecycleDelegate == null) {
            lifecycleDelegate = new PlayerViewLifecycleDelegate(this);
        }
        return lifecycleDelegate;
    }

    @ScalingMode
    @Override
    public int getScalingMode() {
        return scalingMode;
    }

    @Override
    public void setScalingMode(@ScalingMode int scalingMode) {
        // Same-value calls are ignored; a change re-runs measureSize through a layout request.
        if (this.scalingMode != scalingMode) {
            this.scalingMode = scalingMode;
            if (surfaceView != null) {
                surfaceView.requestLayout();
            }
        }
    }

    // The type only affects the next createSurface, so an existing rendering view has to be
    // removed with removeSurface before the new type takes effect.
    public void setSurfaceType(@SurfaceType int surfaceType) {
        if (surfaceType != SURFACE_SURFACE_VIEW && surfaceType != SURFACE_TEXTURE_VIEW) {
            throw new IllegalArgumentException(surfaceType + " is not a valid surface type!");
        }
        this.surfaceType = surfaceType;
    }

    protected void createSurface() {
        // At most one rendering view exists at a time; call removeSurface before creating another.
        if (surfaceView != null) {
            return;
        }

        if (this.surfaceType == SURFACE_TEXTURE_VIEW) {
            createTextureView();
        } else {
            createSurfaceView();
        }
    }

    @Override
    public void removeSurface() {
        // Teardown order: detach the surface from the controller first, release it only when it
        // was built from a SurfaceTexture here, since a SurfaceView's surface is managed by its
        // holder, then unhook the listener and remove the view.
        if (surfaceView != null) {
            if (surface != null) {
                if (playerController != null) {
                    playerController.setSurface(null);
                }

                if (surfaceView instanceof TextureView) {
                    surface.release();
                }
                surface = null;
            }

            if (surfaceView instanceof SurfaceView) {
                SurfaceView surfaceView = (SurfaceView) this.surfaceView;
                surfaceView.getHolder().removeCallback(surfaceHolderCallback);
            } else if (surfaceView instanceof TextureView) {
                TextureView textureView = (TextureView) surfaceView;
                textureView.setSurfaceTextureListener(null);
            }

            videoContainer.removeView(surfaceView);
            surfaceView = null;
        }
    }

    public void setSurfaceVisibility(boolean showSurface) {
        // Hides by measuring the container to 0x0 rather than removing the view, so the surface
        // itself is left untouched.
        surfaceHidden = !showSurface;
        if (surfaceView != null) {
            surfaceView.requestLayout();
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the view's space in the layout.
        int visibility = visible ? VISIBLE : INVISIBLE;
        setVisibility(visibility);
    }

    @Override
    public void prepareSurface() {
        createSurface();
    }

    @NonNull
    @Override
    public ViewGroup getVideoView() {
        return videoContainer;
    }

    /**
     * @return A reference to the plugin component that was created by a registered plugin for the
     * requested id or null.
     */
    @SuppressWarnings("unused")
    @Nullable
    public <T> T getComponent(Class<T> componentClass) {
        if (playerViewPluginProxy == null) {
            return null;
        }
        // Matches on each component's id(), not on the map key, which is the plugin class; the
        // first match is returned through an unchecked cast.
        for (Map.Entry<Class, PlayerViewPlugin.PlayerViewComponent> component : playerViewPluginProxy.getPlugins().entrySet()) {
            Class id = component.getValue().id();
            if (id != null && id.equals(componentClass)) {
                return (T) component.getValue();
            }
        }
        return null;
    }

    @NonNull
    @Override
    public ViewGroup getRootView() {
        // Overrides View.getRootView to return this view instead of the top of the window's
        // hierarchy.
        return this;
    }

    // SOURCE retention: these annotations only drive lint checks and do nothing at runtime.
    @IntDef({SCALING_MODE_FIT, SCALING_MODE_CROP, SCALING_MODE_STRETCH})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScalingMode {
    }

    @IntDef({SURFACE_TEXTURE_VIEW, SURFACE_SURFACE_VIEW})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SurfaceType {
    }

}
