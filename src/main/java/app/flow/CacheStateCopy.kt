// Stand-in for a library internal that no public API reaches, used only by a copy of library code (see README).
package app.flow

/** The distinct-until-changed flow whose collector DistinctStateCollector mode 0 is. */
internal class CacheStateCopy
