package util

import java.util.regex.Pattern

import tress.Tress

import scalafx.application.HostServices

object Browser {

    private val urlRegex = """^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]"""
    private val regexPattern = Pattern.compile(urlRegex)

    // Opens an url in the default browser
    // @params parameters Map of GET values
    def openURL(url: String, parameters: Map[String, String] = Map()) : Unit = {
        val completeURL = if (parameters.nonEmpty) {
            // Appends parameters as a query string, e.g. Map("a" -> "1", "b" -> "2") gives
            // url?a=1&b=2.
            url + parameters.map(_.productIterator.mkString("=")).mkString("?", "&", "")
        } else {
            url
        }
        Tress.hostServices.showDocument(completeURL)

    }

    // Returns if the string matches a URL pattern
    def isUrl(string: String) : Boolean = {
        val matcher = regexPattern.matcher(string)
        // matches needs the whole string to fit the pattern.
        matcher.matches
    }

}
