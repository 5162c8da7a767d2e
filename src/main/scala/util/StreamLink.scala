/*
 * Builds and runs a streamlink command for a Twitch channel, mapping the user's chosen quality
 * name to a stream-sorting exclusion rule. The process runs on a background thread with its output
 * captured, and a nonzero exit or a launch failure reaches the caller's callback on the FX thread.
 */
package util

import java.io.ByteArrayOutputStream

import errors.StreamLinkMissingError
import util.config.UserConfig

import scala.collection.immutable.ListMap
import scala.sys.process._
import scalafx.application.Platform

object StreamLink {

    val twitch = "twitch.tv/"
    val defaultQuality = "best"
    val defaultQualityExclusion = "None"
    /**
     * A ListMap keeps insertion order, so getStreamQualities lists names from best to audio_only;
     * each value is a streamlink exclusion expression, or "None" when nothing is excluded.
     */
    private val qualityExclusion = ListMap[String, String](
        "best" -> defaultQualityExclusion,
        "very high" -> ">720p60",
        "high" -> ">720p30",
        "medium" -> ">540p30",
        "low" -> ">360p30",
        "mobile" -> ">160p30",
        "audio_only" -> defaultQualityExclusion
    )

    def getStreamQualities: List[String] = {
        qualityExclusion.map{ case (key, _) => key }.toList
    }

    // Launches a stream using StreamLink
    def launch(user_login: String, onRuntimeErrorCallback: (String) => Unit): Unit = {
        val streamlink = UserConfig.getStreamLink
        val player = UserConfig.getPlayer

        if (streamlink.isEmpty) {
            throw new StreamLinkMissingError
        }

        // Generate command
        val quality = UserConfig.getQuality.getOrElse(defaultQuality)
        // A quality without an exclusion is passed as the stream name; otherwise the exclusion
        // filters streams and the fallback list picks the best remaining, e.g. "high" excludes
        // >720p30 and then selects "best".
        val fakeQuality = if (defaultQualityExclusion == qualityExclusion.getOrElse(quality, defaultQuality)) {
            quality
        } else {
            // If we have an exclusion rule, use this
            "best, worst-unfiltered, best-unfiltered"
        }
        val playerOption = player match {
            case Some(s) => Seq("--player", s)
            case None => Seq()
        }
        val command = Seq(streamlink.get) ++ playerOption ++ Seq(
            "--stream-sorting-excludes", qualityExclusion(quality),
            twitch + user_login, fakeQuality
        )

        // TODO: Better way to detect runtime errors?
        //
        // Runtime errors are only displayed after
        // the stream exits, so we check for the exit code
        // and display a modal with the error otherwise.
        new Thread {
            override def run(): Unit = {
                val os = new ByteArrayOutputStream
                try {
                    // Only stdout goes into os, and the call blocks until the player exits, so
                    // errors surface only afterwards.
                    val exitCode = (command #> os).!
                    if (exitCode != 0) {
                        Platform.runLater {
                            onRuntimeErrorCallback(os.toString)
                        }
                    }
                } catch {
                    case e: RuntimeException =>
                        val msg = "Couldn't start streamlink, check your settings.\n\n%s".format(e)
                        Platform.runLater {
                            onRuntimeErrorCallback(msg)
                        }
                }
            }
        }.start()
    }
}
