// d0.p0_2 is app.settings.ClearCacheState, the display settings, under the first commit's name.
package d0

typealias p0_2 = app.settings.ClearCacheState
