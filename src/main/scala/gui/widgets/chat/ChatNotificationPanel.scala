/*
 * Keeps a flow of labels for the chat room's modes and notices. Each display method adds its label
 * once, setting its text first where it takes one, and each hide removes it. A mode reported twice
 * therefore still shows a single label.
 */
package gui.widgets.chat

import scalafx.scene.control.Label
import scalafx.scene.layout.FlowPane

/**
  * Shows the chat room's modes and the notices the chat receives
  */
class ChatNotificationPanel extends FlowPane {
  hgap = 10
  styleClass.add("padding-1em-no-top")

  private val r9k = new Label("R9K")
  private val subMode = new Label("Subscribers only")
  private val slowMode = new Label()
  private val followerMode = new Label()
  private val emotesOnly = new Label("Emotes only")
  private val banned = new Label("You are banned from this chat")
  private val otherNotification = new Label()

  /**
   * Compares with the JavaFX delegate because children holds JavaFX nodes; without the check a
   * repeated notice would add the same node twice, which JavaFX rejects.
   */
  private def display(label: Label): Unit =
    if (!children.contains(label.delegate)) children.add(label)

  private def hide(label: Label): Unit = children.remove(label.delegate)

  def displayR9K(): Unit = display(r9k)

  def hideR9K(): Unit = hide(r9k)

  def displaySubMode(): Unit = display(subMode)

  def hideSubMode(): Unit = hide(subMode)

  def displaySlowMode(text: String): Unit = {
    slowMode.text = text
    display(slowMode)
  }

  def hideSlowMode(): Unit = hide(slowMode)

  def displayFollowerMode(text: String): Unit = {
    followerMode.text = text
    display(followerMode)
  }

  def hideFollowerMode(): Unit = hide(followerMode)

  def displayEmotesOnly(): Unit = display(emotesOnly)

  def hideEmotesOnly(): Unit = hide(emotesOnly)

  def displayBanned(): Unit = display(banned)

  def displayOtherNotification(text: String): Unit = {
    otherNotification.text = text
    display(otherNotification)
  }

  /**
   * Removes every label, including the banned notice, which has no hide method of its own.
   */
  def clear(): Unit = children.clear()
}
