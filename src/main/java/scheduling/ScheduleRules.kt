@file:JvmName("ScheduleRules")

package scheduling

import app.remote.ClientConfig
import app.remote.Schedule
import java.time.LocalDate
import java.time.LocalDateTime

/**
 * The schedule playing at [now]: of those for today's weekday (1 = Monday … 7 = Sunday) whose date
 * range holds today and whose start minute has passed, the one that started last; priority, higher
 * first, breaks a tie. A schedule with an unreadable date never plays.
 */
fun findActiveSchedule(schedules: List<Schedule>, now: LocalDateTime): Schedule? {
    val today = now.toLocalDate()
    val minute = now.hour * 60 + now.minute
    return schedules
        .filter {
            it.weekday == now.dayOfWeek.value &&
                it.startMinute <= minute &&
                parseDate(it.startDate)?.isAfter(today) == false &&
                parseDate(it.endDate)?.isBefore(today) == false
        }
        .maxWithOrNull(compareBy<Schedule>({ it.startMinute }, { it.priority }))
}

/**
 * Not blocked, and [ClientConfig.licenseUntil] (an ISO date) is not before [date]; an unreadable
 * date is invalid.
 */
fun ClientConfig.isValidOn(date: LocalDate): Boolean =
    !blocked && parseDate(licenseUntil)?.isBefore(date) == false

private fun parseDate(value: String): LocalDate? =
    runCatching { LocalDate.parse(value) }.getOrNull()

/** [isValidOn] under the name the setup screen calls. */
fun isLicenseValid(license: ClientConfig, date: LocalDate): Boolean = license.isValidOn(date)
