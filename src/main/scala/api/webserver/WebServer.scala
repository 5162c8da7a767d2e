/*
 * Runs an HTTP server on localhost port 33245 that serves the token page at the root and takes the
 * token at /token/<token>. A token request stores it in RESTClient, then runs the LoginManager
 * callback. init starts the server on a background fiber and stop cancels that fiber, which
 * releases the port.
 */
package api.webserver

import api.RESTClient
import cats.effect.{ContextShift, Fiber, IO, Resource, Timer}
import org.http4s.headers.`Content-Type`
import org.http4s.server.Server
import org.http4s.{HttpRoutes, MediaType}
import org.http4s.dsl.io._
import org.http4s.implicits._
import org.http4s.server.blaze.BlazeServerBuilder
import util.LoginManager

import scala.concurrent.ExecutionContext

object WebServer {
  implicit val cs: ContextShift[IO] = IO.contextShift(ExecutionContext.global)
  implicit val timer: Timer[IO] = IO.timer(ExecutionContext.global)
  private var fiber: Fiber[IO, Nothing] = _

  private val app = HttpRoutes.of[IO] {
    case GET -> Root / "token" / token =>
      RESTClient.setToken(token)
      LoginManager.applyCallback()
      Ok()
    case GET -> Root => Ok(HTML.tokenExtractor)
      .map(
        _.withContentType(
          `Content-Type`(MediaType.text.html)
        )
      )
  }.orNotFound

  private val server: Resource[IO, Server[IO]] = BlazeServerBuilder[IO](ExecutionContext.global)
    .bindHttp(33245, "localhost")
    .withHttpApp(app)
    .resource

  // One server for all logins: a second one could not bind the port, and stop() would miss the first
  def init(): Unit = {
    // IO.never holds the resource open until the fiber is cancelled, and cancelling it closes the
    // server.
    if (fiber == null) fiber = server.use(_ => IO.never).start.unsafeRunSync()
  }

  def stop(): Unit = {
    if (fiber != null) fiber.cancel.unsafeRunSync()
  }

}
