package util

import api.RESTClient
import api.types.User
import api.webserver.WebServer
import gui.panels.{MainPanel, SideMenu}
import gui.stages.MainWindow
import scalafx.application.Platform
import util.config.APIConfig

object LoginManager {

    private val oauthURL = APIConfig.getOauthURL
    private val oauthResponseType = APIConfig.getOauthResponseType
    private val oauthRedirectURL = APIConfig.getOauthRedirectURL
    private val oauthScopes = APIConfig.getOauthScopes
    private val clientID = APIConfig.getClientID

    /**
     * Stored for applyCallback; a later startOAuth replaces it.
     */
    private var callback : () => Unit = () => {}

    // Opens the login page (oAuth) in the default user browser
    // and starts the internal webserver to capture the token
    def startOAuth(callback: () => Unit) {
        this.callback = callback
        val parameters = Map(
            "client_id" -> clientID,
            "redirect_uri" -> oauthRedirectURL,
            "response_type" -> oauthResponseType,
            "scope" -> oauthScopes.mkString("+")
        )
        // Started before the browser opens so the redirect finds it listening.
        WebServer.init()
        Browser.openURL(oauthURL, parameters)
    }

    // Called by the webserver after successful login
    def applyCallback() {
        // runLater queues both on the JavaFX thread in order: the window comes forward before the
        // callback runs.
        Platform.runLater(MainWindow.toFront())
        Platform.runLater(callback.apply())
    }

    // Logs user out and redirects to the login page
    def logoff() : Unit = {
        // Background thread; only the panel switch returns to the JavaFX thread.
        new Thread {
            override def run(): Unit = {
                User.clearCache()
                RESTClient.revokeToken
                SideMenu.updateAvatar()
                Platform.runLater(MainPanel.displayLoginPanel(() => MainPanel.displayFollowsPanel()))
            }
        }.start()
    }
}
