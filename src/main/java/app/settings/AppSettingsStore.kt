// app.settings.AppSettingsStore is app.settings.ClearCacheState, the display settings, under another first-commit name.
package app.settings

typealias AppSettingsStore = ClearCacheState
