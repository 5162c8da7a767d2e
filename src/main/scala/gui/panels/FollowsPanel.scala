package gui.panels

import api.types.{Pagination, Stream}
import api.types.collection.{Follows, Streams}
import gui.stages.MainWindow
import gui.widgets.cards.StreamCard
import javafx.event.ActionEvent
import scalafx.animation.{KeyFrame, Timeline}
import scalafx.application.Platform
import scalafx.util.Duration
import util.config.UserConfig

/**
  * The Live panel: the followed channels that are streaming now.
  * While it is shown, it reloads itself every minute if the user configuration asks for it.
  */
class FollowsPanel(title: String) extends ListPanel[Stream](title, false) {
  private val autoRefresh = new Timeline {
    cycleCount = Timeline.Indefinite
    keyFrames = Seq(KeyFrame(Duration(60000), onFinished = (_: ActionEvent) =>
      if (FollowsPanel.this.scene.value == null) stop()
      else if (UserConfig.getRefreshFollows) refresh()
    ))
  }

  def createElement(obj: Stream): StreamCard = new StreamCard(obj, MainWindow, followed = true)

  def getNextObjects(pageCursor: String): Streams =
    Follows.getSubscriptions().getStreams(Some(Pagination("after", pageCursor))).withUser()

  override def initialize(): Unit = {
    super.initialize()
    autoRefresh.play()
    new Thread(() => {
      val streams = Follows.getSubscriptions().getStreams().withUser()
      Platform.runLater(displayObjects(streams))
    }).start()
  }
}
