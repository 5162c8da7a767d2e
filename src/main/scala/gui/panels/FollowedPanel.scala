package gui.panels

import api.types.{User, Pagination}
import api.types.collection.{Users, Follows}
import gui.widgets.cards.UserCard
import gui.stages.MainWindow
import scalafx.application.Platform

/**
  * Panel to display the user's subscriptions
  */
class FollowedPanel(title: String) extends ListPanel[User](title, false) {

  def createElement(obj: User): UserCard =
    new UserCard(obj, MainWindow)

  def getNextObjects(pageCursor: String): Users = {
    val follows = Follows.getSubscriptions()
    // Subscriptions are fetched again on every page request, then the page after the given cursor
    // is taken.
    follows.getUsers(Some(Pagination("after", pageCursor)))
  }

  override def initialize(): Unit = {
    super.initialize()
    // Load the subscriptions outside of the UI thread
    new Thread(()  => {
      val subscriptions = Follows.getSubscriptions()
      // No pagination argument here, so this is the first page of followed users.
      val users = subscriptions.getUsers()
      // Call to Platform.runLater to allow writting from another thread than the main thread
      Platform.runLater {
        displayObjects(users)
      }
    }).start()
  }
}
