package app.tvplayer.tasks

/** Stands for "no value yet", so that the first value always differs. */
object UnsetToken
