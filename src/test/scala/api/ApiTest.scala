/*
 * Checks the API layer after logging in: paging of games and follows, and streams of one game with
 * their logins filled in. It also covers batched user lookups, rejection of JSON that does not
 * fit, and the emote and badge maps of each source.
 */
package api

import api.types.{Game, Pagination}
import api.types.collection.badges.Badges
import api.types.collection.bttv.BttvEmotes
import api.types.collection.emotes.TwitchEmotes
import api.types.collection.ffz.FfzEmotes
import api.types.collection.{Follows, Games, Streams, Users}
import errors.APIError
import jobs.TestSupport.loggedIn
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{Order, Test}

import scala.concurrent.Await
import scala.concurrent.duration._

/** The API calls every list and the chat go through, and the rules they rest on */
@Order(5)
class ApiTest {
  // Runs in the constructor, and JUnit creates a new instance per test by default, so every test
  // starts logged in.
  loggedIn()

  @Test
  def pagingEndsOnAnEmptyCursor(): Unit = {
    val first = Games.topGames()
    assertEquals(20, first.objects.size)
    val last = Games.topGames(Some(Pagination("after", first.cursor)))
    // The second page holds the remaining 5 of the 25 games, and its empty cursor marks it as the
    // last one.
    assertEquals((5, ""), (last.objects.size, last.cursor))
    // 25 distinct IDs over both pages show the cursor moved on rather than returning the first
    // page again.
    assertEquals(25, (first.objects ++ last.objects).map(_.id).distinct.size)

    // Follows are gathered over every page
    assertEquals(25, Follows.getSubscriptions().objects.size)
  }

  @Test
  def aGamesStreamsAndStreamsWithTheirLogins(): Unit = {
    val streams = Streams.topStreams(gameID = Some("1001")).withUser()
    assertEquals(Set("1001"), streams.objects.map(_.game_id).toSet)
    assertEquals(List(Some("moonlit"), Some("ravenwood"), Some("cosmiccat")), streams.objects.map(_.user_login))
    assertEquals("Star Haulers", Game.getByID("1001").name)
  }

  @Test
  def usersAreAskedForInBatches(): Unit = {
    // max-id-count is 10 in stubs/local.conf
    val ids = (1 to 25).map(i => (200000 + i).toString).toList
    // 25 IDs with a limit of 10 go out as batches of 10, 10 and 5, and the result must keep the
    // input order.
    assertEquals(ids, Users.getUsers(ids).objects.map(_.id))
  }

  @Test
  def jsonThatDoesNotFitIsA422(): Unit = {
    // A 200 whose data has the wrong shape (id as a number here) is reported as 422, while an
    // empty data list gives no objects and an empty cursor.
    assertEquals(422, assertThrows(classOf[APIError], () => Games.extractFromJson(200, """{"data":[{"id":1}]}""")).statusCode)
    assertEquals(422, assertThrows(classOf[APIError], () => Badges.extractFromJson("""{"badges":[]}""")).statusCode)
    assertEquals((Nil, ""), Games.extractFromJson(200, """{"data":[]}"""))
  }

  @Test
  def emotesAndBadgesOfEachKind(): Unit = {
    def get[T](f: scala.concurrent.Future[T]): T = Await.result(f, 10.seconds)
    assertEquals(Set("MoonWave", "MoonNap"), get(FfzEmotes.getEmotes("200001")).keySet)
    assertEquals(Set("GrinCat", "OhNo", "TeaTime"), get(FfzEmotes.getGlobalEmotes).keySet)
    assertEquals(Set("MoonSpin"), get(BttvEmotes.getEmotes("moonlit")).keySet)
    assertTrue(get(BttvEmotes.getGlobalEmotes).contains("NodNod"))
    assertTrue(get(TwitchEmotes.getEmotes("100000")).emoticon_sets("0").exists(_.code == "HappyFace"))
    assertTrue(get(Badges.getGeneralBadges).badge_sets.contains("broadcaster"))
    assertTrue(get(Badges.getBadges("200001")).badge_sets.contains("subscriber"))
  }
}
