// Stand-in for a library internal that no public API reaches, used only by a copy of library code (see README).
package app.tvplayer.tasks

/** Stands for "no value yet", so that the first value always differs. */
object UnsetToken
