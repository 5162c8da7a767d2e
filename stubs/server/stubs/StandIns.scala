// Stands in for all of Twitch's servers the program talks to: starts the HTTP and IRC stand-ins
// on the host and ports of stubs/local.conf.
package stubs

import java.net.URI
import java.nio.file.Paths

import com.typesafe.config.ConfigFactory

import scala.concurrent.duration.Duration
import scala.concurrent.{Await, ExecutionContext, Future}

object StandIns {
  private var started = false

  /**
   * Starts both stand-ins once per JVM and returns when both listen. Their threads are daemons
   * (the HTTP server's own thread takes that from the pool thread that starts it).
   */
  def start(): Unit = synchronized {
    if (!started) {
      // The program trusts the HTTPS stand-in's certificate, in the local start and the tests only
      System.setProperty("javax.net.ssl.trustStore", Paths.get(HttpStandIn.keyStore.toURI).toString)
      System.setProperty("javax.net.ssl.trustStorePassword", HttpStandIn.keyStorePassword)
      val conf = ConfigFactory.load()
      val httpHost = new URI(conf.getString("api.streams-endpoint")).getHost
      val ircHost = conf.getString("chat.server").split(":")(0)
      Await.result(Future {
        HttpStandIn.start(httpHost, conf.getInt("stand-in.http-port"), conf.getInt("stand-in.https-port"))
        IrcStandIn.start(ircHost, conf.getInt("stand-in.irc-port"))
      }(ExecutionContext.global), Duration.Inf)
      started = true
    }
  }
}
