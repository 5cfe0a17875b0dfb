/*
 * Records a playback error in the application's health store as a readable message. The player
 * error and media name are captured when the coroutine is built. invoke and create each make a
 * fresh copy bound to a new continuation, and invokeSuspend does the work. It maps the numeric
 * error code to a constant name through a chain of nested switches and adds one ERROR event in the
 * PLAYBACK category. Nothing in invokeSuspend suspends, so each run finishes in one pass and
 * returns Unit.
 */
package app.diagnostics;

import app.cache2.HealthStore;

import br.com.renroza.tvplayer.TvApplication;

import androidx.media3.common.PlaybackException;

import kotlin.Unit;

import kotlin.ResultKt;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/**
 * The arity of 2 given to SuspendLambda matches invoke, which takes the coroutine scope and the
 * continuation.
 */
public final class PlaybackErrorLogger extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * The three captured values are final, so every copy made by copyWith carries the same
     * application, name and error.
     */
    public final TvApplication application;
    /**
     * mediaName is only used in string concatenation, so a null name appears as the text null in
     * the event.
     */
    public final String mediaName;
    public final PlaybackException playerError;

    public PlaybackErrorLogger(TvApplication application, String mediaName, PlaybackException playerError, Continuation continuation) {
        super(2, continuation);
        this.application = application;
        this.mediaName = mediaName;
        this.playerError = playerError;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Builds a fresh copy through copyWith and runs it at once with Unit. Whatever invokeSuspend
        // returns is dropped, so this always returns Unit.
        PlaybackErrorLogger logger = (PlaybackErrorLogger) copyWith((Continuation) continuation, (CoroutineScope) scope);
        Unit unit = Unit.INSTANCE;
        logger.invokeSuspend(unit);
        return unit;
    }

    /**
     * The scope argument is ignored, and only the continuation differs between copies. A new
     * instance per run keeps each run's coroutine state separate from the lambda it was copied
     * from.
     */
    public final Continuation copyWith(Continuation continuation, Object scope) {
        return new PlaybackErrorLogger(this.application, this.mediaName, this.playerError, continuation);
    }

    /**
     * create is the entry point that coroutine builders use to start a suspend lambda. It shares
     * copyWith with invoke, so both paths build the same kind of copy.
     */
    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        return copyWith(continuation, scope);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        boolean isCustom;
        // Rethrows if the resumed result carries a failure. The Unit passed from invoke goes
        // straight through.
        ResultKt.throwOnFailure(result);
        // The store is whatever healthStore holds at this moment, read again on every run.
        HealthStore healthStore = this.application.getHealthStore().getValue();
        int errorCode = this.playerError.errorCode;
        String codeName;
        // Codes are matched group by group. This first switch covers the negative codes plus 7000
        // and 7001, and each default branch falls into the next switch for the next range. For
        // errorCode 4003, the first four switches miss and the fifth maps it to
        // ERROR_CODE_DECODING_FAILED. Its break leaves only that inner switch, after which control
        // drops out of every enclosing default to the event line.
        switch (errorCode) {
            // The negative codes are not contiguous. -101, -5 and -1 have no case here, so they
            // pass through every later switch and end as invalid error code.
            case -110:
                codeName = "ERROR_CODE_CONTENT_ALREADY_PLAYING";
                break;
            case -109:
                codeName = "ERROR_CODE_END_OF_PLAYLIST";
                break;
            case -108:
                codeName = "ERROR_CODE_SETUP_REQUIRED";
                break;
            case -107:
                codeName = "ERROR_CODE_SKIP_LIMIT_REACHED";
                break;
            case -106:
                codeName = "ERROR_CODE_NOT_AVAILABLE_IN_REGION";
                break;
            case -105:
                codeName = "ERROR_CODE_PARENTAL_CONTROL_RESTRICTED";
                break;
            case -104:
                codeName = "ERROR_CODE_CONCURRENT_STREAM_LIMIT";
                break;
            case -103:
                codeName = "ERROR_CODE_PREMIUM_ACCOUNT_REQUIRED";
                break;
            case -102:
                codeName = "ERROR_CODE_AUTHENTICATION_EXPIRED";
                break;
            case -100:
                codeName = "ERROR_CODE_DISCONNECTED";
                break;
            case -6:
                codeName = "ERROR_CODE_NOT_SUPPORTED";
                break;
            case -4:
                codeName = "ERROR_CODE_PERMISSION_DENIED";
                break;
            case -3:
                codeName = "ERROR_CODE_BAD_VALUE";
                break;
            case -2:
                codeName = "ERROR_CODE_INVALID_STATE";
                break;
            // 7000 and 7001 are matched in this first switch even though they are numerically
            // above the 6000 group, so they never reach the later switches.
            case 7000:
                codeName = "ERROR_CODE_VIDEO_FRAME_PROCESSOR_INIT_FAILED";
                break;
            case 7001:
                codeName = "ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED";
                break;
            default:
                // This second range covers 1000 to 1004. A code such as 1005 or 999 falls through
                // the later groups and ends as invalid.
                switch (errorCode) {
                    case 1000:
                        codeName = "ERROR_CODE_UNSPECIFIED";
                        break;
                    case 1001:
                        codeName = "ERROR_CODE_REMOTE_ERROR";
                        break;
                    case 1002:
                        codeName = "ERROR_CODE_BEHIND_LIVE_WINDOW";
                        break;
                    case 1003:
                        codeName = "ERROR_CODE_TIMEOUT";
                        break;
                    case 1004:
                        codeName = "ERROR_CODE_FAILED_RUNTIME_CHECK";
                        break;
                    default:
                        // The 2000 group is the longest run, covering 2000 to 2008. 2009 misses it
                        // and every later group.
                        switch (errorCode) {
                            case 2000:
                                codeName = "ERROR_CODE_IO_UNSPECIFIED";
                                break;
                            case 2001:
                                codeName = "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED";
                                break;
                            case 2002:
                                codeName = "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT";
                                break;
                            case 2003:
                                codeName = "ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE";
                                break;
                            case 2004:
                                codeName = "ERROR_CODE_IO_BAD_HTTP_STATUS";
                                break;
                            case 2005:
                                codeName = "ERROR_CODE_IO_FILE_NOT_FOUND";
                                break;
                            case 2006:
                                codeName = "ERROR_CODE_IO_NO_PERMISSION";
                                break;
                            case 2007:
                                codeName = "ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED";
                                break;
                            case 2008:
                                codeName = "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE";
                                break;
                            default:
                                // There is no case for 3000, so only 3001 to 3004 match here, and
                                // a code of 3000 ends as invalid error code.
                                switch (errorCode) {
                                    case 3001:
                                        codeName = "ERROR_CODE_PARSING_CONTAINER_MALFORMED";
                                        break;
                                    case 3002:
                                        codeName = "ERROR_CODE_PARSING_MANIFEST_MALFORMED";
                                        break;
                                    case 3003:
                                        codeName = "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED";
                                        break;
                                    case 3004:
                                        codeName = "ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED";
                                        break;
                                    default:
                                        // Decoder codes start at 4001, again skipping the round
                                        // 4000.
                                        switch (errorCode) {
                                            case 4001:
                                                codeName = "ERROR_CODE_DECODER_INIT_FAILED";
                                                break;
                                            case 4002:
                                                codeName = "ERROR_CODE_DECODER_QUERY_FAILED";
                                                break;
                                            case 4003:
                                                codeName = "ERROR_CODE_DECODING_FAILED";
                                                break;
                                            case 4004:
                                                codeName = "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES";
                                                break;
                                            case 4005:
                                                codeName = "ERROR_CODE_DECODING_FORMAT_UNSUPPORTED";
                                                break;
                                            case 4006:
                                                codeName = "ERROR_CODE_DECODING_RESOURCES_RECLAIMED";
                                                break;
                                            default:
                                                // Audio track codes cover 5001 to 5004; 5000 has no
                                                // mapping.
                                                switch (errorCode) {
                                                    case 5001:
                                                        codeName = "ERROR_CODE_AUDIO_TRACK_INIT_FAILED";
                                                        break;
                                                    case 5002:
                                                        codeName = "ERROR_CODE_AUDIO_TRACK_WRITE_FAILED";
                                                        break;
                                                    case 5003:
                                                        codeName = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_WRITE_FAILED";
                                                        break;
                                                    case 5004:
                                                        codeName = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_INIT_FAILED";
                                                        break;
                                                    default:
                                                        // Unlike the groups before it, the DRM group starts
                                                        // at its round value, 6000, and runs to 6008.
                                                        switch (errorCode) {
                                                            case 6000:
                                                                codeName = "ERROR_CODE_DRM_UNSPECIFIED";
                                                                break;
                                                            case 6001:
                                                                codeName = "ERROR_CODE_DRM_SCHEME_UNSUPPORTED";
                                                                break;
                                                            case 6002:
                                                                codeName = "ERROR_CODE_DRM_PROVISIONING_FAILED";
                                                                break;
                                                            case 6003:
                                                                codeName = "ERROR_CODE_DRM_CONTENT_ERROR";
                                                                break;
                                                            case 6004:
                                                                codeName = "ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED";
                                                                break;
                                                            case 6005:
                                                                codeName = "ERROR_CODE_DRM_DISALLOWED_OPERATION";
                                                                break;
                                                            case 6006:
                                                                codeName = "ERROR_CODE_DRM_SYSTEM_ERROR";
                                                                break;
                                                            case 6007:
                                                                codeName = "ERROR_CODE_DRM_DEVICE_REVOKED";
                                                                break;
                                                            case 6008:
                                                                codeName = "ERROR_CODE_DRM_LICENSE_EXPIRED";
                                                                break;
                                                            default:
                                                                // Any code not named above is split by size. 1000000
                                                                // or more counts as custom, so 1000000 gives custom
                                                                // error code, while 6009 or -1 gives invalid error
                                                                // code.
                                                                if (errorCode >= 1000000) {
                                                                    isCustom = true;
                                                                } else {
                                                                    isCustom = false;
                                                                }
                                                                // Both branches assign codeName before the break, so
                                                                // it is definitely assigned for the event line
                                                                // below.
                                                                if (isCustom) {
                                                                    codeName = "custom error code";
                                                                    break;
                                                                } else {
                                                                    codeName = "invalid error code";
                                                                    break;
                                                                }
                                                        }
                                                }
                                        }
                                }
                        }
                }
        }
        // The event text joins the captured media name and the resolved name. A name of clip with
        // code 2001 yields Mídia clip: ERROR_CODE_IO_NETWORK_CONNECTION_FAILED. The level and
        // category are the same for every code, including custom and invalid ones.
        healthStore.addEvent("ERROR", "PLAYBACK", "Mídia " + this.mediaName + ": " + codeName);
        // Returning here ends the coroutine in its first step, since there is no suspension point
        // to resume from.
        return Unit.INSTANCE;
    }
}
