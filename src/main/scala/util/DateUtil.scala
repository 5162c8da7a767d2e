/*
 * Turns an ISO-8601 start timestamp into the time elapsed until now, formatted as hours and
 * zero-padded minutes.
 */
package util

import org.joda.time.format.ISODateTimeFormat
import org.joda.time.{DateTime, Minutes}

object DateUtil {
    private val timePatern = "yyyy-MM-dd'T'HH:mm:ss'Z'"
    private val parser = ISODateTimeFormat.dateTimeParser()

    // Returns the time difference between now and the input
    // as human-readable string
    def uptimeAsString(startedAt: String) = {
        val startedAtDate = parser.parseDateTime(startedAt)

        val totalMinutes = Minutes.minutesBetween(startedAtDate, new DateTime).getMinutes
        val hours = totalMinutes / 60
        // For 125 elapsed minutes, hours is 2 and minutes is 5, giving "2:05".
        val minutes = totalMinutes - (hours * 60)

        s"$hours:${if (minutes < 10) "0" else ""}$minutes"
    }
}
