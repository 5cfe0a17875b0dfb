/*
 * Fetches one client's configuration, schedules and media lists from a remote API and assembles
 * them into a single snapshot. The suspend method checks the configuration node, builds the client
 * config, and stops early with empty lists when the license has expired. Otherwise it loads the
 * schedules and then requests only the track lists that those schedules refer to. Private helpers
 * parse start times and dates, and the top-level builders, imported under the class names, turn
 * the named-argument calls into positional constructor calls. Every request shares one set of
 * headers built from the token.
 */
package app.tvplayer.tasks

import app.api.RemoteApi
import app.remote.ClientConfig
import app.remote.RemoteJsonParser
import app.remote.RemoteSnapshot
import app.remote.Schedule
import app.remote.Track
import com.google.gson.JsonElement
import java.time.LocalDate
import app.tvplayer.tasks.clientConfigOf as ClientConfig
import app.tvplayer.tasks.remoteSnapshotOf as RemoteSnapshot
import app.tvplayer.tasks.scheduleOf as Schedule

/**
 * Holds only the API client and no mutable state, so separate sync calls do not affect each other.
 */
class TvCoroutineTask(
    private val api: RemoteApi
) {
    /**
     * Makes up to four requests in a fixed order: configuration, schedules, then program tracks
     * and spot tracks. Any failed check throws out of the method, so no partial snapshot is ever
     * returned.
     */
    suspend fun syncRemoteAsSnapshotSuspend(clientId: Int, token: String): RemoteSnapshot {
        require(clientId > 0) { "Informe um ClienteID válido." }

        val headers = RemoteApi.buildHeaders(token)

        val configurationList = RemoteJsonParser.parseList(
            api.fetchText(headers, "ListarInformacoesDeConfiguracaoPorCliente/$clientId")
        )
        // An empty configuration list means the API does not know this client.
        if (configurationList.isEmpty()) throw NoSuchElementException("Cliente $clientId não encontrado na API.")
        // Only the first configuration entry is used, and any further entries are ignored.
        val configurationNode = configurationList.first()

        require(RemoteJsonParser.getInt(configurationNode, "ClienteID") == clientId) {
            "Cliente retornado diverge do solicitado."
        }

        // This checks only that the key is present; its boolean value is read later by getBoolean.
        requireNotNull(
            RemoteJsonParser.findValue(configurationNode, "IsPlayerBloqueado")
        ) {
            "IsPlayerBloqueado ausente."
        }

        val licenseUntil =
            RemoteJsonParser.getString(configurationNode, "DataValidadeLicenca", "")

        // The date must be in ISO yyyy-MM-dd form, because parseDate uses LocalDate.parse with no
        // formatter. This check guarantees that isLicenseValid below can only fail because the
        // date has passed.
        requireNotNull(parseDate(licenseUntil)) {
            "Validade da licença ausente ou inválida."
        }

        // The update interval falls back to 5 when it is missing, zero or negative, and is capped
        // at 1440. For example, 0 becomes 5, 30 stays 30 and 2000 becomes 1440.
        val clientConfig = ClientConfig(
            clientId = clientId,
            playerTitle =
                RemoteJsonParser.getString(
                    configurationNode,
                    "TituloPlayer",
                    "Example Player"
                ),
            isPlayerBlocked =
                RemoteJsonParser.getBoolean(
                    configurationNode,
                    "IsPlayerBloqueado"
                ),
            licenseUntil = licenseUntil,
            isStreaming =
                RemoteJsonParser.getBoolean(
                    configurationNode,
                    "IsStreaming"
                ),
            updateIntervalMinutes =
                RemoteJsonParser.findValue(
                    configurationNode,
                    "TempoAtualizacao"
                )?.value
                    ?.takeIf { it > 0 }
                    ?.coerceAtMost(1_440)
                    ?: 5
        )

        // An expired license still returns the config, so the caller can read the blocked state
        // and title, but no further requests are made.
        if (!isLicenseValid(clientConfig, LocalDate.now())) {
            return RemoteSnapshot(
                config = clientConfig,
                schedules = emptyList(),
                programs = emptyList(),
                spots = emptyList()
            )
        }

        val schedulesResponse =
            api.fetchText(headers, "ListarAgendamentosPorCliente/$clientId")

        val schedules =
            RemoteJsonParser.parseList(schedulesResponse).map { node ->
                val id = RemoteJsonParser.getInt(node, "AgendamentoID")

                // A missing day defaults to 0, which the range check below rejects, so every
                // schedule must carry a day.
                val day =
                    RemoteJsonParser.findValue(node, "DiaDaSemanaID")?.value ?: 0

                // One schedule with a day outside 1..7 fails the whole sync.
                require(day in 1..7)

                // A missing HoraInicio becomes an empty string, which fails toInt, so the start
                // time is required as well.
                val startMinutes = parseStartMinutes(
                    RemoteJsonParser.getString(node, "HoraInicio", "")
                )

                Schedule(
                    id = id,
                    day = day,
                    startMinute = startMinutes,
                    startDate =
                        RemoteJsonParser.getString(node, "DataInicio", ""),
                    endDate =
                        RemoteJsonParser.getString(node, "DataTermino", ""),
                    isPlaylist =
                        RemoteJsonParser.getBoolean(node, "IsPlaylist"),
                    programId =
                        RemoteJsonParser.findValue(node, "ProgramacaoID")?.value ?: 0,
                    spotId =
                        RemoteJsonParser.findValue(node, "VinhetaID")?.value ?: 0,
                    priorityId =
                        RemoteJsonParser.findValue(node, "PrioridadeID")?.value ?: 0,
                    executionModeId =
                        RemoteJsonParser.findValue(node, "ModoExecucaoID")?.value ?: 0
                )
            }

        // Playlist schedules point at programs, and the other schedules point at spots. A schedule
        // with no VinhetaID adds 0 to the spot set.
        val playlistIds =
            schedules
                .filter { it.isPlaylist }
                .map { it.programId }
                .toSet()

        val requestedSpotIds =
            schedules
                .filter { !it.isPlaylist }
                .map { it.spotId }
                .toSet()

        // The track request is skipped entirely when no schedule needs it.
        val programs =
            if (playlistIds.isEmpty()) {
                emptyList()
            } else {
                // Program tracks are matched on their programId, while spot tracks below are
                // matched on their own id.
                RemoteJsonParser.parseTracks(
                    api.fetchText(headers, "ListarMusicasDaProgramacaoPorCliente/$clientId"),
                    false
                ).filter { it.programId in playlistIds }
            }

        val spots =
            if (requestedSpotIds.isEmpty()) {
                emptyList()
            } else {
                RemoteJsonParser.parseTracks(
                    api.fetchText(headers, "ListarVinhetasSpotsAgendadosPorCliente/$clientId"),
                    true
                ).filter { it.id in requestedSpotIds }
            }

        return RemoteSnapshot(
            config = clientConfig,
            schedules = schedules,
            programs = programs,
            spots = spots
        )
    }

    // Accepts either "HH:mm" or a plain number in HHmm form; returns minutes since midnight.
    private fun parseStartMinutes(value: String): Int {
        val trimmed = value.trim()
        val hour: Int
        val minute: Int
        // With a colon, only the first two parts are read, so "08:30" and "08:30:00" both give
        // 8*60+30 = 510.
        if (trimmed.contains(':')) {
            val parts = trimmed.split(':')
            hour = parts[0].toInt()
            minute = parts[1].toInt()
        } else {
            // Without a colon, the number is split as HHmm: "830" gives hour 8 and minute 30, so
            // 510. "1275" gives minute 75, which the check below rejects.
            val number = trimmed.toInt()
            hour = number / 100
            minute = number % 100
        }
        require(hour in 0..23 && minute in 0..59) { "HoraInicio inválida: $value" }
        return hour * 60 + minute
    }

    private fun parseDate(value: String): LocalDate? {
        // Any parse failure becomes null instead of an exception, which leaves the decision to the
        // caller.
        return runCatching {
            LocalDate.parse(value)
        }.getOrNull()
    }

    private fun isLicenseValid(
        config: ClientConfig,
        today: LocalDate
    ): Boolean {
        val licenseUntil =
            parseDate(config.licenseUntil) ?: return false

        // The license counts as valid through the expiry day itself and lapses only on the day
        // after.
        return !licenseUntil.isBefore(today)
    }

}

// The calls above name their arguments, which Kotlin allows only for Kotlin functions: these take
// those names and build the Java classes of app.remote.
private fun clientConfigOf(
    clientId: Int,
    playerTitle: String,
    isPlayerBlocked: Boolean,
    licenseUntil: String,
    isStreaming: Boolean,
    updateIntervalMinutes: Int
) = app.remote.ClientConfig(clientId, playerTitle, isPlayerBlocked, licenseUntil, isStreaming, updateIntervalMinutes)

/**
 * The arguments are passed by position, so their order must match the app.remote.Schedule
 * constructor.
 */
private fun scheduleOf(
    id: Int,
    day: Int,
    startMinute: Int,
    startDate: String,
    endDate: String,
    isPlaylist: Boolean,
    programId: Int,
    spotId: Int,
    priorityId: Int,
    executionModeId: Int
) = app.remote.Schedule(id, day, startMinute, startDate, endDate, isPlaylist, programId, spotId, priorityId, executionModeId)

private fun remoteSnapshotOf(
    config: ClientConfig,
    schedules: List<Schedule>,
    programs: List<Track>,
    spots: List<Track>
) = app.remote.RemoteSnapshot(config, schedules, programs, spots)

// The JSON value as a number, read by the calls above as .value.
private val JsonElement.value: Int
    get() = asInt
