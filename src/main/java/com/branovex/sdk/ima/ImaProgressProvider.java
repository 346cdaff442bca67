package com.branovex.sdk.ima;

import com.branovex.android.player.PlayerController;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

/**
 * Provides content progress for the IMA SDK.
 */
class ImaProgressProvider implements ContentProgressProvider {

  private PlayerController playerController;

  /*package*/ void setPlayerController(PlayerController playerController) {
    this.playerController = playerController;
  }

  /**
   * Reports VIDEO_TIME_NOT_READY with no controller or when reading position or duration throws.
   * Integer division truncates, so 12999999 us gives 12999 ms.
   */
  @Override public VideoProgressUpdate getContentProgress() {
    VideoProgressUpdate ret = VideoProgressUpdate.VIDEO_TIME_NOT_READY;
    if (playerController != null) {
      try {
        // Controller positions are microseconds; progress is reported in milliseconds
        ret = new VideoProgressUpdate(
            playerController.getPosition() / 1000,
            playerController.getDuration() / 1000);
      } catch (Exception e) {
        return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
      }
    }
    return ret;
  }
}
