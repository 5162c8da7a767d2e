package api.types.collection.bttv

import util.config.{UserConfig, APIConfig}

case class BttvEmote(id: String, code: String, imageType: String) {
  private lazy val baseURLStatic: String = APIConfig.getBttvEmoteUrlStatic

  private lazy val baseURLDynamic: String = APIConfig.getBttvEmoteUrl

  // Animated URL only for gifs that are enabled, or when forced
  def url(forceGif: Boolean = false): String = {
    // forceGif returns the animated URL even for non-gif types and when gif emotes are disabled.
    if (!forceGif && (imageType != "gif" || UserConfig.getDisableGifEmotes)) baseURLStatic.replace("{{id}}", id)
    else baseURLDynamic.replace("{{id}}", id)
  }
}
