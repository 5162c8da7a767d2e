/*
 * Walks a logged-in user through the browsing panels: top games with paging, scrolling and
 * refresh, game search, and a game's streams with Back. It also covers top streams and their
 * search, the followed list, following and unfollowing from a popover, the Live panel's reload,
 * the channel page and starting streamlink. Panels load on their own threads, so the checks wait
 * through eventually and touch nodes through fx.
 */
package jobs

import java.nio.file.Files

import gui.panels.SideMenu
import javafx.application.Platform
import javafx.scene.Node
import javafx.scene.control.{Button, ButtonType, DialogPane, ScrollPane, TextField}
import javafx.scene.input.MouseButton
import javafx.scene.layout.{FlowPane, VBox}
import javafx.stage.Window
import jobs.TestSupport._
import org.controlsfx.control.PopOver
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{Order, Test}
import util.config.UserConfig

import scala.concurrent.Await
import scala.concurrent.duration._
import scala.jdk.CollectionConverters._

/** Games, streams, Live, Followed, follow, channel page and watching */
@Order(2)
class BrowseTest {
  loggedIn()

  private def search(query: String): Unit = {
    Platform.runLater(() => click(button(panel, "Search")))
    // The dialog's pane is looked up among the open windows until it appears; its text field is
    // then filled and OK pressed on the FX thread.
    val dialog = eventually(windowRoots.collectFirst { case pane: DialogPane => pane }.get)
    fx {
      nodes(dialog).collectFirst { case field: TextField => field }.get.setText(query)
      dialog.lookupButton(ButtonType.OK).asInstanceOf[Button].fire()
    }
  }

  private def watch(streamer: String): Unit = {
    val streamCard = card(streamer)
    // Clicking the card's last child starts watching the streamer, as the callers' checks show.
    fx(click(streamCard.asInstanceOf[VBox].getChildren.asScala.last))
  }

  /** The header and text of the error dialog shown, which is then closed */
  private def errorDialog(): (String, String) = eventually(fx(Window.getWindows.asScala.collectFirst {
    case w if w.isShowing && w.getScene.getRoot.isInstanceOf[DialogPane] =>
      val pane = w.getScene.getRoot.asInstanceOf[DialogPane]
      // Hiding the window closes the dialog, so it does not linger into later tests.
      w.hide()
      (pane.getHeaderText, pane.getContentText)
  }.get))

  @Test
  def topGamesLoadMoreTopBottomAndRefresh(): Unit = {
    show("Games", "Top games")
    cardCount(20)
    assertEquals(Seq("Star Haulers"), cards.head._2)
    val scroll = fx(nodes(panel).collectFirst { case s: ScrollPane if s.getId == "list-grid" => s }.get)
    // Reaching the bottom loads the next page
    fx(click(button(panel, "Bottom")))
    cardCount(25)
    fx(click(button(panel, "Top")))
    assertEquals(0.0, fx(scroll.getVvalue))
    // The last page is shown: reaching the bottom again adds nothing
    fx(click(button(panel, "Bottom")))
    // Nothing more should arrive, so a fixed wait stands in for polling; 25 distinct names show
    // that no duplicates were added.
    Thread.sleep(1000)
    assertEquals(25, cards.map(_._2).distinct.size)
    cardCount(25)
    fx(click(button(panel, "Refresh")))
    // Refresh reloads from the first page, back to 20 cards.
    cardCount(20)
  }

  @Test
  def searchGamesByTheStartOfTheName(): Unit = {
    show("Games", "Top games")
    cardCount(20)
    // An empty query leaves the 20 top games, and the pause gives any search time to run before
    // the count is checked.
    search("")
    Thread.sleep(500)
    cardCount(20)
    search("dr")
    // Only Dragon Riders starts with "dr", regardless of case.
    eventually(assertEquals(Seq(Seq("Dragon Riders")), cards.map(_._2)))
  }

  @Test
  def aGameCardShowsItsStreamsWithBack(): Unit = {
    show("Games", "Top games")
    val games = fx(panel)
    val starHaulers = card("Star Haulers")
    fx(click(starHaulers))
    eventually(assertTrue(panelTexts.contains("Star Haulers")))
    eventually(assertEquals(Set("Moonlit", "Ravenwood", "CosmicCat"), cards.map(_._2.head).toSet))
    fx(click(button(panel, "Back")))
    // Back returns the very same games panel object, not a new one.
    assertSame(games, fx(panel))
  }

  @Test
  def topStreamsLoadMore(): Unit = {
    show("Streams", "Top streams")
    cardCount(20)
    fx(button(panel, "Load more").fire())
    // Load more adds the second page of 6 streams, making 26 cards.
    cardCount(26)
    // every card keeps its width, whenever its thumbnail came in
    eventually(assertEquals(Set(250.0), cards.map(card => fx(card._1.asInstanceOf[VBox].getWidth)).toSet))
  }

  @Test
  def searchStreams(): Unit = {
    show("Streams", "Top streams")
    cardCount(20)
    search("pirate")
    eventually(assertEquals(Seq("RocketRae"), cards.map(_._2.head)))
  }

  @Test
  def followedShowsEveryFollowedChannel(): Unit = {
    show("Followed", "Followed channels")
    cardCount(25)
    assertTrue(cards.exists(_._2 == Seq("WillOWisp")))
  }

  @Test
  def followFromAPopoverPutsTheChannelIntoLiveAndUnfollowTakesItOut(): Unit = {
    show("Live", "Live")
    cardCount(19)
    assertFalse(cards.exists(_._2.head == "RocketRae"))

    show("Streams", "Top streams")
    val pop = popover("RocketRae")
    // the button reads "Checking follow status ..." until the lookup answers
    val followBtn = eventually(fx(button(pop.getContentNode, "Follow")))
    fx(followBtn.fire())
    eventually(assertEquals("Unfollow", fx(followBtn.getText)))
    eventually(assertTrue(windowTexts.contains("You are now following RocketRae.")))
    fx(pop.hide())

    show("Live", "Live")
    // Following adds one live channel and one followed channel: 19 becomes 20, and 25 becomes 26.
    cardCount(20)
    show("Followed", "Followed channels")
    cardCount(26)

    fx(followBtn.fire())
    eventually(assertEquals("Follow", fx(followBtn.getText)))
    eventually(assertTrue(windowTexts.contains("You are not following RocketRae anymore.")))
    show("Live", "Live")
    cardCount(19)
  }

  @Test
  def livePanelReloadsItselfEveryMinute(): Unit = {
    UserConfig.setRefreshFollows(true)
    show("Live", "Live")
    cardCount(19)
    val user = api.types.User.authenticatedUser()
    Await.ready(user.follow("200013"), 10.seconds)
    // The Live panel reloads every 60 seconds, so up to 75 seconds are allowed for the newly
    // followed channel to appear. finally unfollows it so the other tests still see 19 live
    // channels.
    try eventually(assertTrue(cards.exists(_._2.head == "GardenGnome")), seconds = 75)
    finally Await.ready(user.unfollow("200013"), 10.seconds)
  }

  @Test
  def channelPageOpensInTheBrowser(): Unit = {
    show("Live", "Live")
    val pop = popover("Moonlit")
    fx(button(pop.getContentNode, "Channel Page").fire())
    fx(pop.hide())
    eventually(assertEquals("https://www.twitch.tv/moonlit", Files.readAllLines(browserLog).asScala.last))
  }

  @Test
  def watchRunsStreamlinkWithTheQualityAndPlayer(): Unit = {
    show("Live", "Live")
    // Checked only while no streamlink is configured; the lines below set one.
    if (UserConfig.getStreamLink.isEmpty) {
      watch("Moonlit")
      assertEquals(("StreamLink is missing, please check your configuration.", "StreamLink binary is missing from the configuration file."), errorDialog())
    }

    val args = dir.resolve("streamlink.args")
    // The configured streamlink is a script that writes its arguments to streamlink.args, so the
    // command line built from the player and quality can be checked.
    UserConfig.setStreamLink(program("streamlink", s"""echo "$$@" > "$args"""").toString)
    UserConfig.setPlayer("/usr/bin/player")
    UserConfig.setQuality("high")
    watch("Moonlit")
    eventually(assertTrue(windowTexts.contains("Now playing: Moonlit")))
    // Quality "high" becomes an exclusion of streams above 720p30, with best, worst-unfiltered and
    // best-unfiltered as the stream choices.
    eventually(assertEquals("--player /usr/bin/player --stream-sorting-excludes >720p30 twitch.tv/moonlit best, worst-unfiltered, best-unfiltered",
      Files.readString(args).trim))

    UserConfig.setStreamLink(program("streamlink-failing", "echo 'error: No playable streams found'; exit 1").toString)
    watch("Moonlit")
    // The failing streamlink's output becomes the error dialog's details.
    assertEquals(("It looks like streamlink failed to load your stream.", "error: No playable streams found\n"), errorDialog())
  }
}
