package app.flow

/** The distinct-until-changed flow whose collector DistinctStateCollector mode 0 is. */
internal class CacheStateCopy
