package ru.dalviza.sotalcloud;

/**
 * Build decisions of the "nar" flavour, read as plain static flags.
 */
public class AppDecisionConfig {

    //region Style

    /** Colors come from the selected column of the server style table (StyleService). */
    public static boolean useServerColorsStyle = true;
    /** Label font colors come from the style; otherwise labels keep the TextInfo default. */
    public static boolean useStyleFontColors = true;
    /** updateLabel applies the style font color to the view. */
    public static boolean useFortFromStyles = true;
    /** The remote style stays in use, and backgrounds follow the style, not R.color. */
    public static boolean forceAndroidResBackgroundColors = false;
    /** A TV takes the TV-only bundled style. */
    public static boolean useTVStyleForAllDeviceWithRemoteControls = true;
    /** The server style section is used when it has values. */
    public static boolean useOnlyLocalHomePanel = false;

    //endregion

    //region Requests

    public static boolean useApiV2InAssetRequest = true;
    public static boolean useApiV2InSheduleRequest = true;
    /** Bookmark failures stay silent. */
    public static boolean showErrorIfSaveBookmarkFail = false;

    //endregion

    //region Images

    /** Loading by Glide, with ImageLoader as the fallback (NetImageView). */
    public static boolean useGlideInImageLoading = true;
    /** Resource.getLink adds the resize suffix; getLinkAsIS never does. */
    public static boolean cutSizeForAllImages = true;
    public static boolean useBannerImageCut = false;

    //endregion

    //region Screens

    public static boolean disableNarRegistrationFunc = false;
    public static boolean hideDescriptionBarInBaner = false;
    public static boolean hideEmptyBanners = false;
    public static boolean showBannersOnCategoryScreen = true;
    public static boolean showCatchupInMainMenu = true;
    /** A main-menu category holding only channels counts as empty. */
    public static boolean removeChannelOnMainMenuCategoryItemCheking = true;
    public static boolean showChannelNumInCover = true;
    public static boolean showFavoritesControls = true;
    /** PanelItem-based scroll panels, whose items open on tap. */
    public static boolean useAdapterBasedScrollPanel = false;
    /** The EPG genre filter is a label opening a list dialog. */
    public static boolean useAlertListDialogInsteadSpinners = true;
    /** On TV the first resume moves the selection into the home screen. */
    public static boolean useHackForMoveSelectionInHomeScreen = true;

    //endregion

    //region Player

    /** The player runs inside the module, not in SimplePlaybackDemo. */
    public static boolean useSeparatePlayer = false;
    /** The app's own controls panel, not the SDK's. */
    public static boolean useNaturalPlayerControls = false;
    public static boolean showSwithPanelInPlayer = true;
    /** Widevine licence server for ".mpd" streams. */
    public static String drmLink = "https://drm-license.example/widevine";

    //endregion
}
