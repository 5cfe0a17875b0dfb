// Stand-in for a library internal that no public API reaches, used only by a first-commit library copy (see README).
package app.flow

/** The distinct-until-changed flow whose collector DistinctStateCollector mode 0 is. */
internal class CacheStateCopy
