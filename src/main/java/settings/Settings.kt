// settings.TvSettings is app.settings.ClearCacheState and settings.VideoRotation is app.display.VideoRotation, under the first commit's names.
package settings

typealias TvSettings = app.settings.ClearCacheState
typealias VideoRotation = app.display.VideoRotation
